package com.ibm.nlu.nlp;

/**
 * Runs the top-level engines of an NLP configuration in document order. Each engine gets the SI
 * returned by the one before it; a final SI ends the pipeline.
 */
public class NLP {

  /**
   * Creates and initializes every top-level engine, so configuration errors show up here.
   */
  public void init(NLPConfig config) {
    NLPConfig[] engines = config.getEngineConfigs();
    for (int i = 0; i < engines.length; i++)
      engines[i].getEngine();
  }

  public SI process(SI si, NLPConfig config) {
    NLPConfig[] engines = config.getEngineConfigs();
    // Finality is checked before each engine, so an SI that is already final runs no engine at
    // all.
    for (int i = 0; i < engines.length && !si.isFinal(); i++)
      si = engines[i].getEngine().process(si, engines[i]);
    return si;
  }
}
