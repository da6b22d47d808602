package com.ibm.nlu.adt;

/**<p>
* Integer wrapper so we can pass primitives by reference.
* </p>
*/
public class Int {
  /**
   * Public mutable field so a callee can write a result the caller reads back.
   */
  public int v;
  
  public Int() {
    this.v = 0;
  }
  public Int( int i ) {
    this.v = i;
  }

  public String toString() {
    return Integer.toString(v);
  }
}
