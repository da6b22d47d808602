/*
 * Trains a linear classifier through a native library. Sentences go through a LinearExtractor,
 * their n-grams and targets get gap-free indices in ngvoc and targetMap in first-seen order, and
 * each sentence goes at once to the native trainer behind actrain. train writes those indices as
 * the dictionary and classname files and runs the native build. It then reads linear.mdl back into
 * the inherited model and targetList and saves the AC file. All sentences must be added before
 * train.
 */
package com.ibm.nlu.tools.ac;

import com.ibm.nlu.adt.Int;
import com.ibm.nlu.engines.AC;
import com.ibm.nlu.engines.Feature;
import com.ibm.nlu.engines.LinearExtractor;
import com.ibm.nlu.lio.UTFWriter;
import com.ibm.nlu.tools.ModelBuildException;
import com.ibm.nlu.tools.SentenceList;
import com.ibm.nlu.tools.SentenceTree;
import com.ibm.nlu.util.StringList;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Trainer that numbers n-grams and targets, passes the features to the jnilinear native trainer,
 * then reads its linear.mdl output back into the AC model.
 */
public class LinearTrainer extends AC implements Trainer {
	static {
		// Loaded when the class is first used, so the native methods are bound before any
		// constructor runs.
		System.loadLibrary("jnilinear");
	}
	
	int debug;
	
	HashMap ngvoc;
	BufferedWriter data;
	int iters;
	long actrain;
	ArrayList listeners;

	private native long init();
	
	private native void add(long handle, int target, int [] ngidx, float [] ctidx, double weight);
	
	private native void build(long handle, String acfile);
		
	public LinearTrainer() throws Exception {
		iters=100;
		ngvoc = new HashMap();
		// A zero handle from init means the native trainer could not be set up.
		actrain = init();
		if (actrain == 0L) throw new ModelBuildException("Unable to allocate trainer");
		listeners = new ArrayList();
		extractor = new LinearExtractor();
		scaling=1;
		((LinearExtractor)extractor).setEnd("=");
	}

	public void addSentence(String text, String target, double weight) {
		Feature [] ng = extractor.extract(text);
		// The last extracted feature is left out of both arrays.
		int nglen = ng.length -1;
		int [] ngidx = new int[nglen];
		float [] ctidx = new float[nglen];
		
		Feature f;
		// Each unseen n-gram takes the current map size as its index, so features "a","b","a" give
		// a=0, b=1; targets are numbered the same way.
		for (int i=0;i<nglen;i++) {
			if (!ngvoc.containsKey(ng[i].name))
				ngvoc.put(ng[i].name, new Int(ngvoc.size()));
		}
		if (!targetMap.containsKey(target))
			targetMap.put(target, new Int(targetMap.size()));

		int ctr=0;
		for (int i=0;i<nglen;i++) {
			f = ng[i];
			ngidx[i] = ((Int)ngvoc.get(f.name)).v;
			// Each feature's weight sits at the same position as its index in ngidx.
			ctidx[i] = f.wt;
		}

		int tgt = ((Int)targetMap.get(target)).v;
		add(actrain, tgt, ngidx, ctidx, weight);
	}

	public void addSentence(SentenceData sentence) {
		addSentence (sentence.text, sentence.target, sentence.weight);
	}

	public void addSentence(SentenceData [] sentences) {
		for (int i=0; i<sentences.length; i++) {
			addSentence (sentences[i]);
		}
	}

	public AC train(String acfile) throws ModelBuildException {
		try {
			// Both files go to the working directory, line i holding the name with index i.
			writeDict ("dictionary");
			writeClasses("classname");
		} catch (IOException e) {
			throw new ModelBuildException(0, "Unable to write dictionary or classname",e);
		}
		build(actrain, acfile);
		
		// add bogus callback - to show it done
		callback(targetMap.size());
		
		// do the reload and save
		try {
			reload();
			save(acfile);
			// Only with debug at 0 are the intermediate files removed after saving.
			if (debug == 0) {
				(new File ("dictionary")).delete();
				(new File ("classname")).delete();
				(new File ("linear.mdl")).delete();
			}

		} catch (Exception e) {
			throw new ModelBuildException(0, "Unable to build finished model " + acfile, e);
		}
		return this;
	}
	
	public AC trainIncremental (AC model) {
		return model;
	}

	public void setIterations (int iters) {
		this.iters=iters;
	}
	
	public int getIterations() {
		return this.iters;
	}
	
	public void addIterListener (TrainerListener listener) {
		listeners.add(listener);
	}

	public int numSteps () {
		return targetMap.size()+1;
	}
	
	public List trainingReport() {
		return new ArrayList();
	}

	public void setSpeedVsAccuracy (double knob) {
		;
	}
	
	public int getSpeedVsAccuracy () { return 0; }


	public void setParam (String name, String value) {
		;
	}
	
	public void setParam (String name, double value) {
		;
	}
	
	public void setParam (String name, int value) {
		;
	}


	
	private void callback (int i) {
		Iterator it = listeners.iterator();
		while (it.hasNext()) {
			TrainerListener l = (TrainerListener)it.next();
			l.next(i);
		}
	}
	
	/**
	 * Inverts ngvoc so slot i holds the n-gram with index i; every slot is filled because
	 * addSentence assigns indices without gaps.
	 */
	private void writeDict(String filename) throws IOException {
		UTFWriter dict = new UTFWriter(filename);
		String [] ngramlist = new String [ngvoc.size()];
		Iterator it = ngvoc.keySet().iterator();
		while (it.hasNext()) {
			String ngram = (String)it.next();
			int idx = ((Int)ngvoc.get(ngram)).v;
			ngramlist[idx]=ngram;
		}
		for (int i=0; i<ngramlist.length; i++) {
			dict.write (ngramlist[i] + "\n");
		}
		dict.close();
	}

	private void writeClasses (String filename) throws IOException {
		UTFWriter dict = new UTFWriter(filename);
		String [] tgtlist = new String [targetMap.size()];
		Iterator it = targetMap.keySet().iterator();
		while (it.hasNext()) {
			String target = (String)it.next();
			int idx = ((Int)targetMap.get(target)).v;
			tgtlist[idx]=target;
		}
		for (int i=0; i<tgtlist.length; i++) {
			dict.write (tgtlist[i] + "\n");
		}
		dict.close();
	}
	
	
	/**
	 * Rebuilds the inherited model: each n-gram maps to a list of per-target weights, _BIAS_ holds
	 * one bias per target, and targetList position k names target index k.
	 */
	private void reload() throws IOException {
		
		// build the target array
		String [] tgts = new String [targetMap.size()];
		Iterator it = targetMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry)it.next();
			tgts[((Int)e.getValue()).v] = (String)e.getKey();
		}
		targetList = Arrays.asList(tgts);
		// clear the model
		model.clear();
		
		// build ngram array
		String [] ng = new String [ngvoc.size()];
		Iterator it1 = ngvoc.entrySet().iterator();
		while (it1.hasNext()) {
			Map.Entry e = (Map.Entry)it1.next();
			String ngram = (String)e.getKey();
			model.put(ngram, new ArrayList());
			int idx = ((Int)e.getValue()).v;
			ng[idx] = ngram;
		}
		
		// add bias list to model
		ArrayList biaslist = new ArrayList(targetMap.size());
		model.put("_BIAS_", biaslist);
		
		// load the data	
		BufferedReader in = new BufferedReader(new FileReader("linear.mdl"));
		try {
		String line = in.readLine();
		// The first line is a header and is skipped; an empty file means build produced nothing.
		if (line == null) throw new ModelBuildException("Failed to create intermediate model");
		
		int ltype = 0;
		int tgtnum = 0;

		// read the file
		while ( (line = in.readLine()) != null) {
			StringTokenizer tok = new StringTokenizer(line);
			// After the header, lines come in pairs, a bias line whose sixth token is the bias and
			// then a weight line; tgtnum advances after each pair, so the k-th pair belongs to
			// target k.
			if (ltype == 0) {
				// skip the five leading fields; the sixth is the bias
				tok.nextToken();
				tok.nextToken();
				tok.nextToken();
				tok.nextToken();
				tok.nextToken();
				float bias = Float.parseFloat(tok.nextToken());
				biaslist.add(new AC.TargetWt(tgtnum, bias));
				ltype = 1;
			} else {
				int num = Integer.parseInt(tok.nextToken());
				// A first token of -1 marks a dense line with one weight per n-gram in index
				// order; otherwise index/weight pairs follow, so "3 0 0.5 4 -1.2" adds 0.5 to
				// n-gram 0 and -1.2 to n-gram 4.
				if (num == -1) {
					int ngidx = 0;
					while (tok.hasMoreTokens()) {
						float v = Float.parseFloat(tok.nextToken());
						((List)model.get(ng[ngidx])).add(new AC.TargetWt(tgtnum, v));
						ngidx ++;
					}
				} else {
					while (tok.hasMoreTokens()) {
						int ngidx = Integer.parseInt(tok.nextToken());
						float v = Float.parseFloat(tok.nextToken());
						((List)model.get(ng[ngidx])).add(new AC.TargetWt(tgtnum, v));
					}
				}
				ltype=0;
				tgtnum++;
			}
		}
		} finally {
			in.close();
		}

	}
	
	public static void main (String[] argv) throws Exception {
		long t1 = System.currentTimeMillis();
		
		if (argv.length < 2) {
			System.err.println ("train outprefix doclist");
			System.exit (-1);
		}

		String out = argv[0];
	
		LinearTrainer trainer = new LinearTrainer();
		// progress listener
		
		final class ml implements TrainerListener {
			public void next(int i) {
				System.out.println ("Done with " + i);
			}
		}
		
		trainer.addIterListener(new ml());
	
		// Each argument after the output prefix is a sentence list; a tree with several actions
		// becomes one sample per action, sharing its classed text and weight.
		for (int i=1; i<argv.length;i++) {
			String train = argv[i];
			SentenceList sl = new SentenceList(train);
			SentenceTree tree;
			while ((tree = sl.next()) != null) {
				StringList actions = tree.getActions();
				for (int j=0; j<actions.size();j++) {
					SentenceData s = new SentenceData (tree.getClassedText(), tree.getActions(j), tree.getWeight());
					trainer.addSentence(s);
				}
			}
		}

		System.out.println ("\nTraining ...");
		trainer.train (out + ".acmod");
		long t2 = System.currentTimeMillis();
		// Integer division reports whole seconds.
		System.err.println ("Elapsed time = " + ((t2-t1)/1000));
		
	}

	public void setDebug(int level) {
		debug = level;
	}
	
	
}
