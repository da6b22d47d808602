package com.ibm.nlu.engines;

/**
 * One word of a classer result. An input_index of -1 marks a grammar bracket word, whose spelling
 * is the grammar name; otherwise it is the word's position in the input.
 */
public class ClasserWord {
  public int input_index;
  public float score;
  public float cum_score;
  public String vocab;
  public String spelling;

  public ClasserWord(String spelling, String vocab, int input_index, float score, float cum_score) {
    this.spelling = spelling;
    this.vocab = vocab;
    this.input_index = input_index;
    this.score = score;
    this.cum_score = cum_score;
  }

  /**
   * Debug form spelling/vocab@index, e.g. "pay/text@2"; a grammar bracket word shows "@-1".
   */
  public String toString() {
    return spelling + "/" + vocab + "@" + input_index;
  }
}
