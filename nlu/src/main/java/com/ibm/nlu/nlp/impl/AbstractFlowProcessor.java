package com.ibm.nlu.nlp.impl;

import com.ibm.nlu.nlp.INLPEngine;

/**
 * Base of the engines that hand an SI on to the engine configured for its target.
 */
public abstract class AbstractFlowProcessor implements INLPEngine {
  /**
   * Protected, so only subclasses create instances.
   */
  protected AbstractFlowProcessor() {
  }
}
