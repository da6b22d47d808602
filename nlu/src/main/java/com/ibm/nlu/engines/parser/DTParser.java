package com.ibm.nlu.engines.parser;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Decision-tree parser. Stand-in for the native parser engine (jniparser), which is not part of
 * this project: the model file is checked and parse returns no parse.
 */
public class DTParser {
  private String model;

  public DTParser(String model) throws FileNotFoundException {
    // A missing model fails at construction, with the path as the message.
    if (!new File(model).exists())
      throw new FileNotFoundException(model);
    this.model = model;
  }

  /**
   * Never null: callers always get a list, empty here, whatever nbest is.
   */
  public ParseResult parse(String utterance, int nbest) {
    return new ParseResult(new ParseResult.Parse[0]);
  }
}
