/*
 * Interface for building an AC model: callers add sentences, each with a target label and a
 * weight, and then call train to get the model; the remaining methods configure iterations, speed,
 * parameters, progress listeners and debugging.
 */
package com.ibm.nlu.tools.ac;

import com.ibm.nlu.engines.AC;

import java.util.List;

public interface Trainer {

   public void addSentence(String text, String target, double weight);
   public void addSentence(SentenceData sentence);
   public void addSentence(SentenceData[] sentences);

   /**
    * TFIDFTrainer builds its model from every sentence added before this call and returns itself.
    */
   public AC train(String acfile) throws Exception;
   public AC trainIncremental(AC model);

   public void setIterations(int iters);
   public int getIterations();
   public int numSteps();

   public void addIterListener(TrainerListener listener);
   public List trainingReport();

   public void setSpeedVsAccuracy(double knob);
   public int getSpeedVsAccuracy();

   public void setParam(String paramName, String value);
   public void setParam(String paramName, double value);
   public void setParam(String paramName, int value);

   public void setDebug(int level);
}
