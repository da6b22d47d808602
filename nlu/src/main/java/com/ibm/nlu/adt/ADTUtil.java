package com.ibm.nlu.adt;

import com.ibm.nlu.util.Util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/** <p>
* General utilities for use of Java collections
* </p>
*/
public class ADTUtil {
  /**<p>
  * Adds the mapped value of each element of a collection to another collection using a given mapping
  * </p>
  */
  public static void map( Collection src, Collection dest, Map map ) {
    // Each source element is looked up in turn, so dest receives src.size() entries; an element
    // absent from the map adds null.
    for( Iterator i = src.iterator(); i.hasNext(); ) { 
      dest.add( map.get( i.next() ) );
    }
  }
  
  private static void testReverse() {
    // Checks both an even and an odd length, since odd lengths must leave the middle element in
    // place.
    Util.assertTrue( 
        Arrays.equals( reverse( new String[] { "0", "1", "2", "3" } ), new String[] { "3", "2", "1", "0" } ),
        new RuntimeException( "ADTUtil.testReverse() failed" ) 
    );

    Util.assertTrue( 
        Arrays.equals( reverse( new String[] { "0", "1", "2", "3", "4" } ), new String[] { "4", "3", "2", "1", "0" } ),
        new RuntimeException( "ADTUtil.testReverse() failed" ) 
    );
  }
  /**<p>
  * Reverse an array in place.
  * </p>
  */
  public static Object[] reverse( Object[] o ) {
    if( o == null ) return null;
    Object tmp = null;
    // Integer division alone gives the same result: length 5 gives half 2, leaving the middle
    // element where it is.
    int half = o.length % 2 == 0 ? o.length / 2 : ( o.length-1 ) / 2;
    for( int i=0; i<half; i++ ) {
      swap( o, i, o.length-i-1 );
    }
    // The same array is returned after being reversed in place, so callers may chain the call.
    return o;
  }

  /**<p>
  * Swap two elements in an array
  * </p>
  */
  public static void swap( Object[] o, int a, int b ) {
    // The caller must pass indexes inside the array; a equal to b leaves it unchanged.
    Object tmp = o[a];
    o[a] = o[b];
    o[b] = tmp;
  }
  
  public static void main(String[] args) {
    testReverse();
  }

}
