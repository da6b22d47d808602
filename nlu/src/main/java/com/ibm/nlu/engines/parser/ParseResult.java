package com.ibm.nlu.engines.parser;

/**
 * The n-best parses of one utterance, best first.
 */
public class ParseResult {

  /** One parse: its XML markup, with the sentence element as the root, and its score. */
  public static class Parse {
    public String parse;
    public double score;

    public Parse(String parse, double score) {
      this.parse = parse;
      this.score = score;
    }
  }

  /**
   * Index 0 is the best parse; the array is empty when there is no parse.
   */
  public Parse[] list;

  public ParseResult(Parse[] list) {
    this.list = list;
  }
}
