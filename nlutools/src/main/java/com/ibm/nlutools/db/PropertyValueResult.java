/*
 * Read view of one stored value and its named attributes.
 */
package com.ibm.nlutools.db;

public interface PropertyValueResult {
  public PropertyResult getProperty();

  public Object getValue();
  
  public String getAttribute(String name);
  
  public String toString();
}
