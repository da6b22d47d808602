package com.ibm.nlu.engines;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Named-entity classer. Stand-in for the native classer engine (libclasser/libjniclasser), which
 * is not part of this project: the model and grammar files are checked and remembered, and
 * queryModel returns the utterance as one result of plain words, with no entity found.
 */
public class Classer {
  private String model;
  private String encoding;
  private Map grammars = new HashMap();

  public Classer(String model) {
    this(model, null, null);
  }

  public Classer(String model, String vocab, String encoding) {
    if (!new File(model).exists())
      throw new IllegalArgumentException("Classer model not found: " + model);
    this.model = model;
    this.encoding = encoding;
  }

  public void setGrammar(String name, String file) {
    grammars.put(name, file);
  }

  public ClasserResult[] queryModel(String utterance) {
    // StringTokenizer splits on whitespace, so runs of spaces give no empty words and a blank
    // utterance gives an empty word array.
    StringTokenizer tok = new StringTokenizer(utterance);
    ClasserWord[] words = new ClasserWord[tok.countTokens()];
    for (int i = 0; i < words.length; i++)
      words[i] = new ClasserWord(tok.nextToken(), "text", i, 0, 0);
    // Always exactly one result, with a null script.
    return new ClasserResult[] { new ClasserResult(words, null) };
  }
}
