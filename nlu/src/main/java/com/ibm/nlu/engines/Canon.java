package com.ibm.nlu.engines;

import java.io.File;

/**
 * Canonicalizer that translates the words of a class through that class's .fst model. Stand-in
 * for the native canon engine (jnicanon), which is not part of this project: the model files are
 * checked and the words are returned unchanged.
 */
public class Canon {
  private String[] fst;

  public Canon(String[] fst, String encoding) {
    for (int i = 0; i < fst.length; i++)
      if (!new File(fst[i]).exists())
        throw new IllegalArgumentException("Canon model not found: " + fst[i]);
    this.fst = fst;
  }

  public String getTranslation(String words, String fst) {
    return words;
  }
}
