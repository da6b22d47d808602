package com.ibm.nlu.adt;

/**<p>
* Float wrapper so we can pass primitives by reference
* </p>
*/
public class Flt {
  public float v;
  
  public Flt() {
    this.v = 0;
  }

  public Flt( float v ) {
    this.v = v;
  }

  public Flt( double v ) {
    // Narrowing to float can lose precision or become infinity for large values.
    this.v = (float)v;
  }

  public Flt( int v ) {
    // Large ints above 2^24 may not be exactly representable as float.
    this.v = v;
  }

  public String toString() {
    return Float.toString(v);
  }
}
