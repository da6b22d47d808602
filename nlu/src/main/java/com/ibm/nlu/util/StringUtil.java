package com.ibm.nlu.util;

/**
 * String helpers.
 */
public class StringUtil {

  /**
   * Replaces every occurrence of from[i] with to[i] in one pass from left to right; at each
   * position the first matching from entry wins, and replaced text is not scanned again, so
   * escaping "&" to "&amp;" and "<" to "&lt;" turns "<&" into "&lt;&amp;".
   */
  public static String escape(String s, String[] from, String[] to) {
    if (s == null) return null;
    StringBuffer sb = new StringBuffer(s.length());
    int pos = 0;
    next:
    while (pos < s.length()) {
      for (int i = 0; i < from.length; i++) {
        if (from[i].length() > 0 && s.startsWith(from[i], pos)) {
          sb.append(to[i]);
          pos += from[i].length();
          continue next;
        }
      }
      sb.append(s.charAt(pos++));
    }
    return sb.toString();
  }
}
