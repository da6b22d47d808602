package com.ibm.nlu.nlp;

/**
 * One stage of the NLP pipeline. An engine is created and initialized once from its configuration
 * and then processes semantic interpretations.
 */
public interface INLPEngine {
  /**
   * Called once, before any process call, with the engine's own element as config.
   */
  public void init(NLPConfig config);

  /**
   * Returns the SI that carries this engine's results.
   */
  public SI process(SI input, NLPConfig config);
}
