/*
 * Holds a search value and its type, read back through getString and getType.
 */
package com.ibm.nlutools.dictionary;

public class Find {

  private String value;
  private String type;

  public Find(String value, String type) {
    this.value = value;
    this.type = type;
  }

  public String getString() {
    return value;
  }

  public String getType() {
    return type;
  }

}
