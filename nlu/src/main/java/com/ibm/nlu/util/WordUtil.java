package com.ibm.nlu.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Word helpers for the trainers: splitting, joining and n-gram contexts.
 */
public class WordUtil {

  /** Marks the start of a sentence in its n-grams. */
  public static final String START = "^";

  /** Marks the end of a sentence in its n-grams. */
  public static final String END = "$";

  public static final String SPACE = " ";

  /**
   * Adds each space separated part of string to c and returns c.
   */
  public static Collection split(Collection c, String string) {
    return split(c, string, SPACE);
  }

  /**
   * Adds each separator separated part of string to c and returns c; two separators in a row
   * give an empty part, and the text after the last separator is always added.
   */
  public static Collection split(Collection c, String string, String separator) {
    int start = 0;
    int end;
    while ((end = string.indexOf(separator, start)) != -1) {
      c.add(string.substring(start, end));
      start = end + separator.length();
    }
    c.add(string.substring(start));
    return c;
  }

  /**
   * Puts the space separated parts of string into strings, from index 0, and returns strings.
   * Parts beyond the length of strings are dropped.
   */
  public static String[] split(String[] strings, String string) {
    List parts = (List) split(new ArrayList(), string, SPACE);
    for (int i = 0; i < strings.length && i < parts.size(); i++) {
      strings[i] = (String) parts.get(i);
    }
    return strings;
  }

  /**
   * Adds the n-grams of text to c and returns c: the words of text (split at white space),
   * framed by START and END, give every n-gram of length order down to 1, longest first, each
   * joined by single spaces. These are the contexts that an engines.Extractor with the same
   * order and the markers START and END extracts, so "a b" with order 2 gives "^ a", "a b",
   * "b $", "^", "a", "b", "$".
   */
  public static Collection ngrams(Collection c, String text, int order) {
    List words = new ArrayList();
    words.add(START);
    for (StringTokenizer tok = new StringTokenizer(text); tok.hasMoreTokens();) {
      words.add(tok.nextToken());
    }
    words.add(END);
    for (int n = Math.min(order, words.size()); n > 0; n--) {
      for (int i = 0; i + n <= words.size(); i++) {
        StringBuffer ngram = new StringBuffer((String) words.get(i));
        for (int j = 1; j < n; j++) {
          ngram.append(SPACE).append(words.get(i + j));
        }
        c.add(ngram.toString());
      }
    }
    return c;
  }

  /**
   * Joins the elements of c with single spaces.
   */
  public static String join(Collection c) {
    StringBuffer sb = new StringBuffer();
    for (Iterator i = c.iterator(); i.hasNext();) {
      sb.append(i.next());
      if (i.hasNext()) sb.append(SPACE);
    }
    return sb.toString();
  }
}
