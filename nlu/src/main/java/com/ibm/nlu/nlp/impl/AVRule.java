package com.ibm.nlu.nlp.impl;

import com.ibm.nlu.nlp.SI;
import com.ibm.nlu.util.XML;

/**
 * An extract parameter of the parser engine: for every parse node with the rule's name it adds an
 * attribute-value pair to the SI. The attribute defaults to the node name; the value is the
 * rule's value, or else the canonical words the node covers, which are then marked consumed.
 */
class AVRule {
  private String attribute;
  private String value;

  AVRule(XML rule) {
    // Without an attribute child element, the name child element is the attribute.
    attribute = rule.get("attribute", rule.get("name", ""));
    value = rule.get("value", "");
  }

  /**
   * @param idx index of the first word the parse node covers
   */
  void apply(SI si, XML parse, String[] canon, boolean[] consumed, int idx) {
    // Clamped to the canonical words, e.g. idx 3 with 4 covered words and 5 canon words covers
    // only indexes 3 and 4.
    int end = Math.min(idx + countWords(parse), canon.length);
    StringBuffer words = new StringBuffer();
    for (int i = idx; i < end; i++) {
      if (words.length() > 0) words.append(' ');
      words.append(canon[i]);
      // Words are marked consumed even when a fixed value replaces them.
      consumed[i] = true;
    }
    si.addAV(attribute, value.length() > 0 ? value : words.toString());
  }

  // A node without child elements covers one word, as in NLPParser.extractAV2.
  private static int countWords(XML parse) {
    XML[] kids = parse.getChildren();
    if (kids.length == 0) return 1;
    int count = 0;
    for (int i = 0; i < kids.length; i++)
      count += countWords(kids[i]);
    return count;
  }
}
