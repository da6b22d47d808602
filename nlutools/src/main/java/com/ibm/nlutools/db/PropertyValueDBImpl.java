/*
 * Holds one property value together with named string attributes and an id. Package code sets the
 * attributes and id, and callers read the value and attributes through PropertyValueResult.
 */
package com.ibm.nlutools.db;

import java.util.Enumeration;
import java.util.Hashtable;

class PropertyValueDBImpl implements PropertyValueResult {
  private Object value;

  /**
   * A Hashtable, so setAttribute throws on a null name or value.
   */
  private Hashtable attributes = new Hashtable();

  private int id;

  public PropertyResult getProperty() {
    return null;
  }

  public Object getValue() {
    return this.value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public String toString() {
    String returnStr = "VALUE: " + value + ", ";
    Enumeration e = attributes.keys();
    returnStr += "ATTRIBUTES: ";
    while (e.hasMoreElements()) {
      returnStr += attributes.get(e.nextElement()) + ", ";
    }
    return returnStr;
  }

  /**
   * A setAttribute call for that name must come first, since the lookup result is dereferenced.
   */
  public String getAttribute(String attributeName) {
    return attributes.get(attributeName).toString();
  }

  void setAttribute(String name, String value) {
    attributes.put(name, value);
  }

  void setId(int id) {
    this.id = id;
  }

  int getId() {
    return this.id;
  }
}
