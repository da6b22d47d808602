/*
 * Trains a maximum-entropy text classifier through a native library and turns the result into an
 * AC model file. The addSentence overloads collect sentences. train then numbers every class label
 * and n-gram context, writes events and candidate features to files under a prefix in the
 * temporary directory, and runs the native trainer on them. The weights read back from the .param
 * file are paired line by line with the .features file and written, through the index maps, as
 * class, context and weight triples. The index maps and counters are never reset, so a later train
 * call keeps the earlier numbering.
 */
package com.ibm.nlu.tools.ac;

import com.ibm.nlu.adt.ADTUtil;
import com.ibm.nlu.adt.BidiHashMap;
import com.ibm.nlu.adt.BidiMap;
import com.ibm.nlu.engines.AC;
import com.ibm.nlu.lio.IO;
import com.ibm.nlu.lio.Reader;
import com.ibm.nlu.lio.Writer;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.WordUtil;
import com.ibm.nlutools.models.ModelOutputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MaxEntTrainer 
implements Trainer
{
  /**
   * Every train call reprocesses all of these sentences, and the set's iteration order, not
   * insertion order, decides which index each label and context gets.
   */
  private Set sentences     = new HashSet();
  
  /**
   * N-gram order passed to WordUtil.ngrams in both passes of preprocess, so both passes see the
   * same contexts.
   */
  public int ngramOrder     = 2;
  /**
   * We need to retain id-to-(classlabel|context) information
   * past the learning process outputs AC etc. for this trainer.
   */
  public boolean persistContextAndClass = false;

  /**
   * Maps each interned n-gram to its index, held as an interned decimal string; the inverse map
   * turns indices read from the .features file back into n-gram text.
   */
  private BidiMap context2idx = new BidiHashMap();
  /**
   * Next free context index; it grows by one per new n-gram and is never reset.
   */
  private int contextIdx      = 0;
  
  /**
   * Same scheme for class labels: label to decimal-string index, with classIdx as the next free
   * number.
   */
  private BidiMap classes2idx = new BidiHashMap();
  private int classIdx        = 0;
  
  /**
   * Scratch list reused for the n-grams of one sentence; it is cleared after each sentence so
   * lists never carry over.
   */
  private Collection tmp = new ArrayList();

  /**
   * Loads the native trainer library named jnimaxent through the JVM's library search path.
   */
  public MaxEntTrainer() throws IOException
  {
    loadNative("jnimaxent");
  }


  public MaxEntTrainer(String jnimaxent) throws IOException
  {
    this(new File(jnimaxent));
  }


  /**
   * System.load needs an absolute path, hence the canonical path of the given file.
   */
  public MaxEntTrainer(File jnimaxent) throws IOException
  {
    System.load(jnimaxent.getCanonicalPath());
  }


  
  private void loadNative(String libname)
  {
    System.loadLibrary(libname);
  }
  
  /**
   * Native trainer entry point; file names arrive as bytes produced by String.getBytes, so they
   * use the platform default charset.
   */
  private native 
  void train( byte[] eventsFile,
              byte[] featuresFile,
              byte[] modelFile,
              byte[] paramFile,
              byte[] gaussianFile,
              byte[] performanceTableFile,
              byte[] confusionMatrixFile,
              byte[] histTrainFeaturesFile,
              byte[] auxiliaryFile,
              int     nbPerformanceTableSteps,
              int     nbConfusionMatrixSteps,
              int     maxIteration,
              int     cuttoffThreshold,
              int     cuttoffIteration,
              int     nbFeaturesToSelect,
              double  convergenceTolerance,
              double  gaussianVar
             ); 
  
  /**
   * Gives only the events file, features file and model prefix, with null for every other file and
   * fixed settings: -1 for the step counts, cutoffs and feature selection, a maximum iteration of
   * 1, tolerance 2.0 and Gaussian variance 0.5.
   */
  private void train(byte[] eventsFileName, byte[] featuresFileName, byte[] model)
  {
    train(eventsFileName, featuresFileName, model, null, null, null, null, 
            null, null, -1, -1, 1, -1, -1, -1, 2.0, .5);
  }
  
  
  public void addSentence(String text, String target, double weight)
  {
    addSentence(new SentenceData(text, target, weight));
  }
  
  
  /**
   * Storage is a HashSet, so sentences equal under SentenceData's equals collapse into one entry.
   */
  public void addSentence(SentenceData sentence)
  {
    sentences.add(sentence);
  }
  
  
  public void addSentence(SentenceData[] sentences)
  {
    for (int i = 0; i < sentences.length; i++)
    {
      addSentence(sentences[i]);
    }
  }


  public AC train(String file) throws Exception
  {
    ////////////////////////////////////////////////////////////////////////////
    //                First create useful canonical path names...             //           
    file   = new File(file).getCanonicalPath();
    ////////////////////////////////////////////////////////////////////////////
    
    String prefix = new File(System.getProperty("java.io.tmpdir")).getCanonicalPath()
                    + File.separator
                    + new File(file).getName();
    // For file /work/hr.acm and temporary directory /tmp the prefix is /tmp/hr.acm. preprocess
    // must run first because the native call reads the /tmp/hr.acm.events and .features files it
    // writes.
    preprocess(prefix);

    System.out.println("MaxEntTrainer.train()");
    train(new StringBuffer().append(prefix).append(".events").toString().getBytes(),
          new StringBuffer().append(prefix).append(".features").toString().getBytes(),
          prefix.getBytes()
         );
   
    // The two readers advance in lockstep, one .param line per .features line, so each weight
    // pairs with the class/context pair on the same line number.
    Reader features = IO.reader(new StringBuffer().append(prefix).append(".features").toString());
    Reader param    = IO.reader(new StringBuffer().append(prefix).append(".param").toString());
   
    //////////////////////////////////////////////////////////////////////////
    //                      Decompose into AC...                            //
    ModelOutputStream mos = 
      new ModelOutputStream(
        new BufferedOutputStream(
          new FileOutputStream(file)));
      
      String line  = null;
      String[] tmp = new String[2]; 
      while ( (line = features.read()) != null)
      {
        // Splits the feature line into class index and context index, which the inverse maps turn
        // back into label and n-gram before writing.
        tmp  = (String[]) WordUtil.split(tmp, line);
        line = param.read();
        mos.write((String) classes2idx.inverse().get(tmp[0]), 
                  (String) context2idx.inverse().get(tmp[1]), 
                  Double.parseDouble(line)
                 );
      }
      
      features.close();
      param.close();
      mos.flush();
      mos.close();
    /////////////////////////////////////////////////////////////////////////// 
  
    return new AC(file);
  }

  /**
   * Makes two passes over the sentences: the first assigns indices and the second writes events
   * using them, so every n-gram met in the second pass is already in context2idx.
   */
  private void preprocess(String prefix) throws IOException
  {
    //////////////////////////////////////////////////////////////////////////
    Writer contexts =  
      persistContextAndClass ? 
          IO.writer(new StringBuffer().append(prefix).append(".contexts").toString())
          : null;
    Writer classes = 
      persistContextAndClass ? 
          IO.writer(new StringBuffer().append(prefix).append(".classes").toString())
          : null;
    /////////////////////////////////////////////////////////////////////////
    //                  Number all the features and class labels...
    Iterator sentenceIt = sentences.iterator();
    while (sentenceIt.hasNext())
    {
      //////////////////////////////////////////////////////////////////////
      //                          Get class labels...
      SentenceData sentence = 
        (SentenceData) sentenceIt.next();
      String target         = sentence.target.intern();
      // Only a label seen for the first time gets a new index, so targets met in the order A, B, A
      // yield A=0 and B=1.
      if (!classes2idx.containsKey(target))
      {
        //////////////////////////////////////////////////////////////////
        String idx = Integer.toString(classIdx).intern();
        classes2idx.put(target, idx);
        if (classes != null)
        {
          classes.writeln(new StringBuffer().append(idx).append(" ").append(target).toString());
        }
        classIdx++;
      }
      //////////////////////////////////////////////////////////////////////
      //                         Get features...
      tmp = (List) WordUtil.ngrams(tmp, sentence.text, ngramOrder);
      Iterator ngramIt  = tmp.iterator();
      while (ngramIt.hasNext())
      {
        String ngram = ((String) ngramIt.next()).intern();
        if (!context2idx.containsKey(ngram))
        {
          //////////////////////////////////////////////////////////////////
          String idx = Integer.toString(contextIdx).intern();
          context2idx.put(ngram, idx);
          if (contexts != null)
          {
            contexts.writeln(new StringBuffer().append(idx).append(" ").append(ngram).toString());
          }
          contextIdx++;
        }
      }
      tmp.clear();
    }
    if (contexts != null)
    { 
      contexts.close();
    }
    if (classes != null)
    {
      classes.close();
    }
    //////////////////////////////////////////////////////////////////////////
    
    //////////////////////////////////////////////////////////////////////////
    //             Create and serialise maxent style events
    List eventContexts      = new ArrayList();
    // Each event line is the literal 1, the sentence's class index, then the context indices
    // joined by WordUtil.join.
    Writer events           = IO.writer(new StringBuffer().append(prefix).append(".events").toString());
    Iterator eventSentenceIt = sentences.iterator();
    while (eventSentenceIt.hasNext())
    {
      SentenceData sentence           = (SentenceData) eventSentenceIt.next();
      eventContexts.clear();
      tmp.clear();

      // ADTUtil.map fills eventContexts from this sentence's n-grams through context2idx; both
      // lists were cleared just above so nothing from the previous sentence remains.
      ADTUtil.map((List) WordUtil.ngrams(tmp, sentence.text, ngramOrder), eventContexts, context2idx);


      //////////////////////////////////////////////////////////////////  
      //                  Make indexed event...
      events.writeln(new StringBuffer().
          append("1 ").append((Object) classes2idx.get(sentence.target)).append(" ").
          append(WordUtil.join(eventContexts)).toString());
    }
    events.close();
    //////////////////////////////////////////////////////////////////////////

  
    //////////////////////////////////////////////////////////////////////////
    //       Every class/context index pair is a candidate feature
    Writer features = IO.writer(new StringBuffer().append(prefix).append(".features").toString());
    Iterator classValueIt = classes2idx.values().iterator();
    while (classValueIt.hasNext())
    {
      Object classIdx         = classValueIt.next();
      Iterator contextValueIt = context2idx.values().iterator();
      while (contextValueIt.hasNext())
      {
        features.writeln(new StringBuffer().append(classIdx).append(" ")
                            .append(contextValueIt.next()).toString());
      }
    }
    features.close();
    //////////////////////////////////////////////////////////////////////////
  }
  
  
  /**
   * Returns null, and the remaining Trainer methods below do nothing, with getters returning zero
   * and trainingReport null.
   */
  public AC trainIncremental(AC ac)
  { 
    return null;
  }


  public void   setIterations(int iterations){}
  public int    getIterations(){ return 0;}


  public void   addIterListener(TrainerListener l){}
  
  
  public List   trainingReport()
  {
    return null;
  }



  public void   setSpeedVsAccuracy(double speedVsAccuracy){}
  public int    getSpeedVsAccuracy(){ return 0;}

  public void   setParam(String key, String val){}
  public void   setParam(String key, double val){}
  public void   setParam(String key, int val)   {}
  public int    numSteps(){ return 0; }

  
  /**
   * Reads CSV lines with the target in column 0 and the text in column 1, trains into a model
   * file, then prints target and score for up to four classifications of a sample phrase; runtime
   * memory totals are logged before and after.
   */
  public static void main(String[] args) throws Exception
  {
    MaxEntTrainer t = new MaxEntTrainer();
    System.currentTimeMillis();
    Reader r = IO.reader("c:/tmp/action-sentences.csv");
    String line = null;
    Log.logAppInfo(null, new StringBuffer().append("starting...").append(Runtime.getRuntime().totalMemory()).toString());
    List tmp = new ArrayList();
    while ((line = r.read()) != null)
    {
      tmp = (List) WordUtil.split(tmp, line, ",");
      t.addSentence((String) tmp.get(1), (String) tmp.get(0), 1.0D);
      tmp.clear();
    }
    AC ac = t.train("c:/tmp/hr.acm");
    AC.Result[] results = ac.classify("direct deposit", 4).getResults();
    for (int i = 0; i < results.length; i++)
    {
      System.out.println(new StringBuffer().append("action - ").append(results[i].getTarget()).append(" score - ").append(results[i].getScore()).toString());
    }
    Log.logAppInfo(null, new StringBuffer().append("done...").append(Runtime.getRuntime().totalMemory()).toString());
  }
}
