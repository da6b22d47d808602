package com.ibm.nlu.engines;

/**
 * One classing of an utterance: its words, and an optional script that builds the semantic
 * interpretation of the embedded grammars.
 */
public class ClasserResult {
  public ClasserWord[] words;
  /**
   * May be null, as in Classer.queryModel; then there is no script to run.
   */
  public String siScript;

  public ClasserResult(ClasserWord[] words, String siScript) {
    this.words = words;
    this.siScript = siScript;
  }
}
