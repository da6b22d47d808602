/*
 * Builds a TF-IDF classifier by acting as an AC itself. addSentence accumulates integer weight
 * counts for each extracted n-gram and target, and registers each target with a sequential id.
 * train turns those counts into normalized tf*idf weights stored in the inherited model map, keyed
 * by n-gram with a list of TargetWt entries, and can smooth them with per-target cutoffs. main
 * loads sentences from an XML sentence list or a doc list and saves the trained model.
 */
package com.ibm.nlu.tools.ac;

import com.ibm.nlu.adt.Int;
import com.ibm.nlu.engines.AC;
import com.ibm.nlu.engines.Extractor;
import com.ibm.nlu.engines.Feature;
import com.ibm.nlu.tools.SentenceList;
import com.ibm.nlu.tools.SentenceTree;
import com.ibm.nlu.util.IO;
import com.ibm.nlu.util.StringList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TFIDFTrainer extends AC implements Trainer {
	
	protected boolean doSmooth = true;
	protected int ngramOrder   = 4;

	/**
	 * Maps each n-gram name to a HashMap from target to Int count; nglist keeps the n-grams in
	 * first-seen order for computeTFIDF.
	 */
	HashMap counts = new HashMap(1000);
	StringList nglist = new StringList();

	public TFIDFTrainer() {
		extractor = new Extractor();
	}


	public void addSentence(String text, String target, double weight) {
		Feature[] ngrams = extractor.extract(text);
		for (int i = 0; i < ngrams.length; i++) {
			// maintain counts for ngram,target pairs
			// create a new HashMap for tracking counts for the current ngram
			// then look in the ngram bucket for the count for this target
			// and either set it to the weight or add the weight
			HashMap ngramBucket = (HashMap)counts.get(ngrams[i].name);
			if (ngramBucket == null) {
				ngramBucket = new HashMap();
				counts.put(ngrams[i].name, ngramBucket);
				nglist.add(ngrams[i].name);
			}
			Int c = (Int)ngramBucket.get(target);
			// The weight is truncated to int, so 2.9 counts as 2 and 0.5 adds nothing; a zero
			// weight on a new pair adds no entry, which can leave an n-gram's bucket empty.
			if (c == null) { if ((int)weight != 0) ngramBucket.put(target,new Int((int)weight)); }
			else  c.v += (int)weight;
		}
		// Targets get ids in order of first appearance, the first being 0, even when all their
		// weights truncated to zero.
		if (!targetMap.containsKey(target)) {
			targetMap.put(target,new Int(targetList.size()));
			targetList.add(target);
		}
	}	

	public void addSentence(SentenceData sentence) {
		addSentence(sentence.text, sentence.target, sentence.weight);
	}
	

	public void addSentence(SentenceData[] sentences) {
		for (int i = 0; i < sentences.length; i++) {
			addSentence(sentences[i]);
		}
	}
	
	/**
	 * Replaces model with a map from n-gram to TargetWt list whose weights, taken together over
	 * all n-gram/target pairs, form a unit-length vector.
	 */
	private void computeTFIDF() {
		HashMap tfmap = new HashMap();
		HashMap idfmap = new HashMap();
		double tf,idf,rms = 0.0D;
		
		int numTargets = targetMap.size();
		for (Iterator it = nglist.iterator(); it.hasNext(); ) {
			String ngram = (String)it.next();
			HashMap targets = (HashMap)counts.get(ngram);
			int ngram_targets = targets.size(); // number of targets for this ngram
			// With 3 targets, an n-gram seen under one gets ln 4 ≈ 1.386 and one seen under all
			// three ln(4/3) ≈ 0.288; an empty bucket gives an infinite idf but adds no entries, so
			// that n-gram never reaches the model.
			idf = Math.log((double)(numTargets+1)/ngram_targets);
			idfmap.put(ngram, new Double(idf));

			for (Iterator it1 = targets.entrySet().iterator(); it1.hasNext();) {
				Map.Entry e1 = (Map.Entry)it1.next();
				// A count of 1 gives tf 1 and a count of 3 gives about 2.099.
				tf = Math.log(((Int)e1.getValue()).v)+1.0D;
				String target = (String)e1.getKey();
				ArrayList list = null;
				if ((list = (ArrayList)tfmap.get(ngram)) == null) {
					list = new ArrayList();
					tfmap.put(ngram, list);
				}
				list.add(new TargetWt(((Int)targetMap.get(target)).v, tf));
				// Sum of squared tf*idf over every pair; its square root is inverted below so the
				// second loop can multiply.
				rms += tf*idf*tf*idf;
			}
		}
		rms = Math.sqrt(rms);	
		System.out.println("RMS="+Double.toString(rms));
		rms = 1.0D/rms; // multiply instead of divide later on
		
		for (Iterator it1 = tfmap.entrySet().iterator(); it1.hasNext();) {
			Map.Entry e = (Map.Entry)it1.next();
			String ngram = (String)e.getKey();
			ArrayList list = (ArrayList)e.getValue();
			for (Iterator it11 = list.iterator(); it11.hasNext();) {
				TargetWt res = (TargetWt)it11.next();
				// Each stored tf becomes tf*idf/rms, e.g. tf 1, idf 1.386 and rms 2.772 give 0.5.
				res.wt = (float)(res.wt * ((Double)idfmap.get(ngram)).doubleValue() * rms);
			}
		}
		model = tfmap;
		tfmap = null;
	}
	
	/**
	 * Computes the model and, when smoothing is on, smooths it and saves it to tmpac.unsmooth
	 * relative to the working directory; the trainer itself is returned as the model.
	 */
	public AC train(String acfile) throws Exception {
		computeTFIDF(); // sets model
		if (doSmooth) {
			String tmp = "tmpac.unsmooth";
			smooth(tmp, acfile, unigramMaxDocs, bigramMaxDocs, trigramMaxDocs, quadgramMaxDocs, unigramCutoff, bigramCutoff, trigramCutoff, quadgramCutoff);
			save(tmp, true);
		}
		return this;
	}
	
	public AC trainIncremental(AC ac) {
		return ac;
	}
	

	public void 	setIterations(int iter){}
	public int 	getIterations(){ return 0;}
	public int 	numSteps(){ return 0; }
				

	public void 	addIterListener(TrainerListener l){}
	public List	trainingReport(){ return new ArrayList();};


	public void 	setSpeedVsAccuracy(double speedVSaccuracy){}
	public int	getSpeedVsAccuracy(){ return 0;}

	public void 	setParam(String key, String value){}
	public void 	setParam(String key, double value){}
	public void 	setParam(String key, int    value){}
	
	// smoothing is not part of TFIDF, but as we reuse AC...
	int unigramMaxDocs = 5, bigramMaxDocs = 5, trigramMaxDocs = 5, quadgramMaxDocs = 5;
	/**
	 * Per-length smoothing limits: an n-gram carried by more targets than its MaxDocs value is
	 * smoothed, and each Cutoff is the percentage setcutoffs uses for that length.
	 */
	int unigramCutoff = 95, bigramCutoff = 90, trigramCutoff = 90, quadgramCutoff = 90;	
	/**
	 * Per target id, four thresholds in n-gram length order, filled by setcutoffs.
	 */
	ArrayList[] ac_ngl_cutoff; 
	public void setSmooth(boolean smooth) { doSmooth = smooth; }
	private native long init();
	private native void add(long ac, String ss, String ss1, double d);
	private native void build(String s);
	private native void write(String s, boolean b);

	/**
	 * Counts spaces plus one, so "a b c" gives 3, a string with no spaces gives 1 and doubled
	 * spaces count twice.
	 */
	int ngramlen(String ngram) {
		int i, nwords = 1;
		for (i = 0; i < ngram.length(); i++) {
			if (ngram.charAt(i) == ' ') nwords++;
		}
		return nwords;
	}

	/**
	 * Groups model weights by target and n-gram length (only one to four words fit the four
	 * buckets), sorts each group descending and takes the score at index n - pct*n/100; with 40
	 * unigram scores and cutoff 95, integer arithmetic gives 40 - 38 = 2, so the third-highest
	 * weight is the threshold.
	 */
	void setcutoffs(int unigramcutoff, int bigramcutoff, int trigramcutoff, int quadgramcutoff) {
		// compute cutoffs to decide what part of ngrams to keep
		ac_ngl_cutoff = new ArrayList[targetMap.size()];
		for (int i = 0; i < targetMap.size(); i++) ac_ngl_cutoff[i] = new ArrayList();
		ArrayList ac_ngl_scores[][] = new ArrayList[targetMap.size()][];
		for (int i = 0; i < targetMap.size(); i++) {
			ArrayList tmp[] = {new ArrayList(), new ArrayList(), new ArrayList(),new ArrayList()};
			ac_ngl_scores[i] = tmp;
		}
		for (Iterator it = model.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry e = (Map.Entry)it.next();
			String ngram = (String)e.getKey();
			ArrayList list = (ArrayList)e.getValue();
			for (int i = 0; i < list.size(); i++) {
				TargetWt res = (TargetWt)list.get(i);
				ac_ngl_scores[res.id][ngramlen(ngram)-1].add(new Double(res.wt));
			}
		}
		for (int tgt = 0; tgt < ac_ngl_scores.length; tgt++) {
			for (int i = 0; i < 4; i++) {
				int nscores1 = ac_ngl_scores[tgt][i].size();
				int cutindex = 0;
				Collections.sort(ac_ngl_scores[tgt][i], Collections.reverseOrder());
				switch(i) {
					case 0: cutindex = nscores1 - unigramcutoff * nscores1/100; break;
					case 1: cutindex = nscores1 - bigramcutoff * nscores1/100; break;
					case 2: cutindex = nscores1 - trigramcutoff * nscores1/100; break;
					case 3: cutindex = nscores1 - quadgramcutoff * nscores1/100; break;
				}
				// A target with no n-grams of a given length gets a lowest-possible cutoff, so
				// each entry stays at the position of its length.
				if (cutindex < ac_ngl_scores[tgt][i].size())
					ac_ngl_cutoff[tgt].add(ac_ngl_scores[tgt][i].get(cutindex));
				else
					ac_ngl_cutoff[tgt].add(new Double(Double.NEGATIVE_INFINITY));
			}
		}
	}

	/**
	 * For each n-gram carried by more targets than the limit for its length, any weight below that
	 * target's cutoff for the length becomes the wt of the element Collections.max selects from
	 * the list; n-grams at or under the limit keep their weights.
	 */
	void smooth(String in, String out, int unimax, int bimax, int trimax, int quadmax, int unicutoff, int bicutoff, int tricutoff, int quadcutoff) {

		setcutoffs(unicutoff, bicutoff, tricutoff, quadcutoff);
		for (Iterator it = model.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry e = (Map.Entry)it.next();
			String ngram = (String)e.getKey();
			ArrayList list = (ArrayList)e.getValue();
			int nglen = ngramlen(ngram);
			int nscores = list.size();  // number of non-zero candidates 
			int maxdocs = 0;
			switch(nglen) {
				case 1: maxdocs = unimax;  break;
				case 2: maxdocs = bimax;   break;
				case 3: maxdocs = trimax;  break;
				case 4: maxdocs = quadmax; break;
			}

			if (list.contains("MUMBLE")) nscores--; 
			if (nscores > maxdocs) {
				double min = ((TargetWt)Collections.max(list)).wt;
				for (int i = 0; i < list.size(); i++) {
					TargetWt res = (TargetWt)list.get(i);
					// Looks up the cutoff by position nglen-1, which matches the n-gram length.
					if (res.wt < ((Double)ac_ngl_cutoff[res.id].get(nglen-1)).doubleValue())
						res.wt = (float)min;
				}
			}
		}
	}
	
	
  	/**
  	 * Usage is train [-s] doclist outprefix, where -s turns smoothing on and shifts the other two
  	 * arguments by one. A file with an xml extension is read as a sentence list using each tree's
  	 * classed text, first action and weight; any other file is read as a doc list in batches. The
  	 * model goes to outprefix.acmod, and elapsed time is printed in whole seconds.
  	 */
  	public static void main(String[] args) throws Exception
  	{
	    	long t1 = System.currentTimeMillis();
    		// Too few arguments, with the -s flag counted, prints usage and exits with status -1.
    		if (args.length < 2 || (args[0].equals("-s") && args.length < 3)) {
      			System.err.println("train [-s] doclist outprefix");
      			System.exit(-1);
    		}
		boolean doSmooth;
		String train;
		String out;
		if (args[0].equals("-s")) {
			doSmooth = true; train = args[1]; out = args[2];
		} else {
			doSmooth = false; train = args[0]; out = args[1];
		}
    		TFIDFTrainer trainer = new TFIDFTrainer();
		trainer.setSmooth(doSmooth);

    /////////////////////////////////////////////////////////////////////
    //                      add sentences...                           //
    		
    		
    		if (IO.getExtension(train).equals("xml")) {
      			SentenceList sl = new SentenceList(train);
      			SentenceTree tree;
      			while((tree = sl.next()) != null) {
        			SentenceData s = new SentenceData (tree.getClassedText(), 
                                        tree.getActions(0), tree.getWeight());
        			trainer.addSentence(s);
      			}
    		} else {
      			DocList docList = new DocList(train);
      			SentenceData[] sentences;
      			while ((sentences = docList.next()) != null) {
				trainer.addSentence(sentences);
      			}
    		}
    		AC model = trainer.train("");
    		model.save(out + ".acmod", true);
    		long t2 = System.currentTimeMillis();
		System.out.println("Elapsed time = " + (t2 - t1)/1000);
	}

}
