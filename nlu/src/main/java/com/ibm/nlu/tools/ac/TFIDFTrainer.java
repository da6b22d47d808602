package com.ibm.nlu.tools.ac;

import com.ibm.nlu.adt.Int;
import com.ibm.nlu.engines.AC;
import com.ibm.nlu.engines.Extractor;
import com.ibm.nlu.engines.Feature;
import com.ibm.nlu.tools.SentenceList;
import com.ibm.nlu.tools.SentenceTree;
import com.ibm.nlu.util.StringList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A toolkit for creating an AC model.
 * TFIDFTrainer can create AC models using a flat list of training sentences or with SentenceTree objects.
 * It also is able to extract raw training sentences from a tree of SENTENCE nodes in an XML file.
 * The class contains a main method that can be used to run TFIDFTrainer from the command line.
 */
public class TFIDFTrainer extends AC implements Trainer
{
   protected boolean doSmooth;

   protected int ngramOrder;

   HashMap counts;

   StringList nglist = new StringList();


   /**
    * Constructor.
    * Creates an AC trainer with default model settings.
    */
   public TFIDFTrainer() {
      doSmooth = true;
      ngramOrder = 4;

      counts = new HashMap(1000);
      extractor = new Extractor();
   }



   
   /**
    * Adds the features extracted from a sentence text to create the model.
    */
   public void addSentence(String text, String target, double weight) {

      // extract ngrams
      Feature[] ngrams;
      ngrams = extractor.extract(text);

      // for each ngram, map to targets
      for (int i=0; i<ngrams.length && (int)weight >= 1; i++) {
         // Each distinct n-gram gets one bucket mapping target name to its accumulated integer
         // count; nglist keeps first-seen order for later iteration.
         HashMap ngramBucket = (HashMap)counts.get(ngrams[i].name);
         if (ngramBucket == null) {
            ngramBucket = new HashMap();
            counts.put(ngrams[i].name, ngramBucket);
            nglist.add(ngrams[i].name);
         }
         Int c = (Int)ngramBucket.get(target);
         if (c == null) {
            // The weight is truncated to int, so a weight of 0.9 adds nothing and 2.7 adds 2.
            ngramBucket.put(target, new Int((int)weight));
         } else {
            c.v += (int)weight;
         }
      }
      // map new targets
      if (!targetMap.containsKey(target)) {
         // Target ids are dense and assigned in first-seen order, so an id is also the target's
         // index in targetList and in per-target arrays.
         targetMap.put(target, new Int(targetList.size()) );
         targetList.add(target);
      }
   }


   public void addSentence(SentenceData sentence) {
      addSentence(sentence.text, sentence.target, sentence.weight);
   }


   public void addSentence(SentenceData[] sentences) {
      for (int i=0; i<sentences.length; i++) {
         addSentence(sentences[i]);
      }
   }



   /**
    * Builds model as n-gram to list of TargetWt, where each weight is tf*idf divided by the root
    * of the sum of all squared tf*idf values.
    */
   private void computeTFIDF() {
   
      HashMap tfmap = new HashMap();
      HashMap idfmap = new HashMap();
      double rms = 0.0f;

      int numTargets = targetMap.size();

      // for each unique ngram
      for (Iterator it = nglist.iterator(); it.hasNext(); ) {

         String ngram = (String)it.next();

         // get target bucket
         HashMap targets = (HashMap)counts.get(ngram);

         // compute ngram idf values - in theory this could be done up front:
         int ngram_targets = targets.size();
         // The +1 keeps idf above zero even for an n-gram seen with every target: with 3 targets,
         // log(4/3) is about 0.29.
         double idf = Math.log( (double)(numTargets+1) / (double)(ngram_targets) );
         idfmap.put(ngram, new Double(idf));

         // for each target associated with that ngram
         for (Iterator targetIt = targets.entrySet().iterator(); targetIt.hasNext(); ) {

            Map.Entry targetEntry = (Map.Entry)targetIt.next();

            // compute target tf value
            double tf = 1.0 + Math.log(((Int)targetEntry.getValue()).v);

            // map ngram -> targetid, tfidf
            String target = (String)targetEntry.getKey();
            ArrayList list = (ArrayList)(tfmap.get(ngram));
            if (list==null) {
               list = new ArrayList();
               tfmap.put(ngram, list);
            }
            list.add(new TargetWt( ((Int)targetMap.get(target)).v, tf ));

            // accumulate value for rms
            rms += (tf*idf) * (tf*idf);
         }
      }

      // normalize the matrix
      rms = Math.sqrt(rms);
      System.out.println("RMS="+Double.toString(rms));
      // With no n-grams rms stays 0 and this becomes infinity.
      rms = 1.0 / rms;

      // multiply the idf values into the matrix
      for (Iterator it = tfmap.entrySet().iterator(); it.hasNext(); ) {
         Map.Entry e = (Map.Entry)it.next();
         String ngram = (String)e.getKey();
         ArrayList list = (ArrayList)e.getValue();
         for (Iterator listIt = list.iterator(); listIt.hasNext(); ) {
            TargetWt res = (TargetWt)listIt.next();
            // Idf and normalisation are applied only after rms is known, since the scale factor
            // depends on every entry.
            res.wt *= ( ((Double)idfmap.get(ngram)).doubleValue() ) * rms;
         }
      }

      model = tfmap;
      tfmap = null;

   }


   /**
    * Creates a model from the sentences added.
    */
   public AC train(String acfile) throws Exception {
      
      // computeTFIDF must run first because smooth reads model and targetMap.
      computeTFIDF();      

      if (doSmooth) {
         String tmp = "tmpac.unsmooth";
         // Smoothing changes model in place before this object is wrapped in an AC.
         smooth(tmp, acfile, unigramMaxDocs, bigramMaxDocs, trigramMaxDocs, quadgramMaxDocs, unigramCutoff, bigramCutoff, trigramCutoff, quadgramCutoff);
         save(tmp,true);
      }

      return this;
   }


   public AC trainIncremental(AC model) {
      return model;
   }



   // Trainer interface unimplemented methods

   public void setIterations(int iters) { }
   public int getIterations() { return 0; }
   public int numSteps() { return 0; }
   public void addIterListener(TrainerListener listener) { }
   public List trainingReport() { return new ArrayList(); }

   public void setSpeedVsAccuracy(double knob) { }
   public int getSpeedVsAccuracy() { return 0; }
   public void setParam(String name, String value) { }
   public void setParam(String name, double value) { }
   public void setParam(String name, int value) { }


   // smoothing params
   int unigramMaxDocs = 5;
   int bigramMaxDocs = 5;
   int trigramMaxDocs = 5;
   int quadgramMaxDocs = 5;
   int unigramCutoff = 95;
   int bigramCutoff = 90;
   int trigramCutoff = 90;
   int quadgramCutoff = 90;
   ArrayList[] ac_ngl_cutoff;


   public void setSmooth(boolean smooth) {
      doSmooth = smooth;
   }





   private native long init();
   private native void add(long help, String ngram, String target, double weight);
   private native void build(String arffFile);
   private native void write(String arffFile, boolean binary);


   /**
    * Counts words as spaces plus one, so "a b c" gives 3; results above 4 have no matching score
    * slot in setcutoffs or smooth.
    */
   int ngramlen(String ngram) {
      int nwords = 1;
      for (int i=0; i<ngram.length(); i++) {
         if (ngram.charAt(i)==' ') { nwords++; }
      }
      return nwords;
   }


   /**
    * For each target, records one weight threshold per n-gram length, in order of length, including
    * lengths with no scores.
    */
   void setcutoffs(int unigramcutoff, int bigramcutoff, int trigramcutoff, int quadgramcutoff) {

      ac_ngl_cutoff = new ArrayList[targetMap.size()];
      for (int i=0; i<targetMap.size(); i++) {
         ac_ngl_cutoff[i] = new ArrayList();
      }

      //// set up data structure

      ArrayList[][] ac_ngl_scores = new ArrayList[targetMap.size()][];

      for (int i=0; i<targetMap.size(); i++) {
         ArrayList[] tmp = { new ArrayList(),
                             new ArrayList(),
                             new ArrayList(),
                             new ArrayList() };

         ac_ngl_scores[i] = tmp;
      }

      // Go through model and set up values per sample
      // this can be made more efficient if necessary
      for (Iterator it = model.entrySet().iterator(); it.hasNext(); ) {
         Map.Entry e = (Map.Entry)it.next();

         String ngram = (String)e.getKey();
         ArrayList list = (ArrayList)e.getValue();

         // collect scores per target and ngram length
         for (int i=0; i<list.size(); i++) {
            TargetWt res = (TargetWt)list.get(i);
            ac_ngl_scores[res.id][ngramlen(ngram)-1].add(new Double(res.wt));
         }

      }

      //// now determine cutoffs
      // sort arraylists

      for (int tgt=0; tgt<ac_ngl_scores.length; tgt++) {

         for (int i=0; i<4; i++) {
            int nscores = ac_ngl_scores[tgt][i].size();
            int cutindex = 0;
            Collections.sort(ac_ngl_scores[tgt][i], Collections.reverseOrder());
            switch (i) {
               // With 20 unigram scores and cutoff 95, cutindex is 20 - 19 = 1, the second highest
               // score in descending order.
               case 0: cutindex = nscores - unigramcutoff*(nscores) / 100; break;
               case 1: cutindex = nscores - bigramcutoff*(nscores) / 100; break;
               case 2: cutindex = nscores - trigramcutoff*(nscores) / 100; break;
               case 3: cutindex = nscores - quadgramcutoff*(nscores) / 100; break;
            }
            // An empty list gives cutindex 0, which fails this check; such a length still adds a
            // threshold so later lengths keep their own index.
            if (cutindex < ac_ngl_scores[tgt][i].size()) {
               ac_ngl_cutoff[tgt].add(ac_ngl_scores[tgt][i].get(cutindex));
            } else if (nscores > 0) {
               ac_ngl_cutoff[tgt].add(ac_ngl_scores[tgt][i].get(nscores - 1));
            } else {
               ac_ngl_cutoff[tgt].add(new Double(Double.NEGATIVE_INFINITY));
            }
         }

      }

   }




   /**
    * An n-gram mapped to more than maxdocs targets has each weight below its target's cutoff for
    * that length replaced.
    */
   void smooth(String in, String out, int unimax, int bimax, int trimax, int quadmax, int unicutoff, int bicutoff, int tricutoff, int quadcutoff) {

      setcutoffs(unicutoff, bicutoff, tricutoff, quadcutoff);

      for (Iterator it = model.entrySet().iterator(); it.hasNext(); ) {
         Map.Entry e = (Map.Entry)it.next();

         String ngram = (String)e.getKey();
         ArrayList list = (ArrayList)e.getValue();

         int nglen = ngramlen(ngram);
         int nscores = list.size();
         int maxdocs = 0;

         switch (nglen) {
            case 1 : maxdocs = unimax; break;
            case 2 : maxdocs = bimax; break;
            case 3 : maxdocs = trimax; break;
            case 4 : maxdocs = quadmax; break;
         }

         // The list holds TargetWt objects, so this compares each of them against a String.
         if (list.contains("MUMBLE")) {
            nscores--;
         }

         if (nscores>maxdocs) {
            // ngram maps to too many targets: replace weights below the cutoff
            double min = ((TargetWt)Collections.max(list)).wt;
            for (int i=0; i<list.size(); i++) {
               TargetWt res = (TargetWt)list.get(i);
               if (res.wt < ((Double)(ac_ngl_cutoff[res.id]).get(nglen-1)).doubleValue() ){
                  res.wt = (float)min;
               }
            }
         }
      }

   }




   /**
    * Command-line entry point.
    */
   public static void main(String[] args) throws Exception {

      long t1 = System.currentTimeMillis();

      if (args.length<2 || (args[0].equals("-s") && args.length<3)) {
         System.err.println("train [-s] doclist outprefix");
         System.exit(-1);
      }

      boolean doSmooth;
      String train;
      String out;

      if (args[0].equals("-s")) {
         doSmooth = true;
         train = args[1];
         out   = args[2];
      } else {
         doSmooth = false;
         train = args[0];
         out   = args[1];
      }

      TFIDFTrainer trainer = new TFIDFTrainer();
      trainer.setSmooth(doSmooth);

      //setup and train
      if (train.endsWith("xml")) {
         SentenceList sl = new SentenceList(train);
         SentenceTree tree;
         while ((tree=sl.next())!=null) {
            SentenceData s = new SentenceData(tree.getClassedText(), tree.getActions(0), tree.getWeight());
            trainer.addSentence(s);
         }
      } else {
         DocList docs = new DocList(train);
         SentenceData[] datas;
         while ((datas=docs.next())!=null) {
            trainer.addSentence(datas);
         }
      }

      // The empty string is passed as acfile; the model is written below by model.save instead.
      AC model = trainer.train("");


      model.save(out+".acmod", true);
      long t2 = System.currentTimeMillis();

      System.out.println("Elapsed time = " + ((t2-t1)/1000));


   }   


   public void setDebug(int level) { }
   
}
