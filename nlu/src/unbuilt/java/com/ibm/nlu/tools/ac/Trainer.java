/*
 * Declares the contract shared by the classifier trainers: sentences are added with a target label
 * and weight, then train writes a model for the given file and returns it as an AC.
 */
package com.ibm.nlu.tools.ac;

import com.ibm.nlu.engines.AC;

import java.util.List;

public interface Trainer
{
  public void addSentence(String text, String target, double weight);
  public void addSentence(SentenceData sentence);
  public void addSentence(SentenceData[] sentences);
  public AC   train(String file) throws Exception;
  public AC   trainIncremental(AC ac);  
  public void setIterations(int iterations);
  public int  getIterations();
  public int  numSteps();
  public void addIterListener(TrainerListener l);
  public List trainingReport(); 
  public void setSpeedVsAccuracy(double speedVsAccuracy);
  public int  getSpeedVsAccuracy();
  public void setParam(String key, String val);
  public void setParam(String key, double val);
  public void setParam(String key, int val);
  
}
