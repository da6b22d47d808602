/*
 * Handles lists in three forms: a blank-separated string where braces, brackets and quotes group
 * elements, an Object array of alternating keys and values, and a Hashtable. toArray splits
 * strings into elements and flattens tables. toString joins arrays and tables back, bracing
 * elements that are empty or contain spaces. strip removes enclosing braces. get, set and toTable
 * are built on these conversions.
 */
package com.ibm.nlu.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Some simple operations for manipulating lists of things in the tcl style.
 * A list is either formed with strings, separated by blanks
 * or a hashtable -- key value pairs
 */
public class TCLList { 

  /** returns the list representation */
  public static Object[] toArray(Object o) {
    // A null input gives an empty String array.
    if ( o == null ) return new String[]{};
    // Any object array is returned as is; primitive arrays fail with a ClassCastException.
    if ( o.getClass().isArray() ) return (Object[])o;
    if ( o instanceof Hashtable ) {
      Hashtable ht = (Hashtable)o;
      Enumeration keys = ht.keys();
      // Entries come out as key, value, key, value, in the table's key enumeration order.
      Object[] result = new Object[ht.size()*2];
      int i = 0;
      while ( keys.hasMoreElements() ) {
        result[i] = keys.nextElement();
        result[i+1] = ht.get(result[i]);
        i += 2;
      }
      return result;
    }

    // Outer braces around the whole string are removed before splitting.
    String tclList = strip(toString(o));
    Vector items = new Vector();
    int offset = 0;
    while ( offset < tclList.length() ) {
      // skip spaces
      while ( Character.isSpaceChar(tclList.charAt(offset)) ) ++offset;
      int valueStart = offset;
      // The depth count covers braces and square brackets, and brackets inside double quotes are
      // ignored. So "a {b c} \"d e\"" splits into three elements: a, {b c} and "d e".
      int depth = 0;
      boolean inQuote = false;
      while ( offset < tclList.length() &&
              ( !Character.isSpaceChar(tclList.charAt(offset)) ||
                depth > 0 ||
                inQuote ) ) {
        char c = tclList.charAt(offset);
        if ( !inQuote ) {
          if ( c == '{' ) ++depth;
          if ( c == '}' ) --depth;
          if ( c == '[' ) ++depth;
          if ( c == ']' ) --depth;
          if ( c == '"' ) inQuote = true;
        } else if ( c == '"' )
          inQuote = false;
        ++offset;
      }
      // The element keeps its own braces or quotes; get strips them from the value it returns.
      String value = tclList.substring(valueStart,offset);
      items.addElement(value);
    }

    String[] result = new String[items.size()];
    items.copyInto(result);
    return result;
  }

  /**
   * gets the value associated with property name.
   * This currently handles TCLlists, hashtables, and arrays.
   */
  public static String get(String itemName, Object tclList) {
    String result = "";

    if ( tclList == null ) return "";

    if (tclList instanceof Hashtable) {
      Hashtable ht = (Hashtable)tclList;
      result = toString(ht.get(itemName));
    }
    else
      if (tclList instanceof String) {
      // A string is first split into an array and then searched as a key/value array.
      result = get(itemName,toArray(strip((String)tclList)));
    } else
    if (tclList.getClass().isArray()) {
      Object[] list = (Object[])tclList;
      // Keys sit at even indexes and are compared ignoring case. There is no break, so the last
      // matching key wins.
      for ( int i = 0; i < list.length; i += 2 )
        if ( toString(list[i]).equalsIgnoreCase(itemName) )
          result = toString(list[i+1]);
    }
    // Outer braces are removed from the found value, so {x y} comes back as x y.
    return strip(result);
  }

  /**
   * sets the value associated with property name.
   * This currently handles TCLlists, arrays, and Hashtables.
   */
  public static Object set(String itemName, Object value, Object tclList) {
    Object result = tclList;

    // With no list, a new Hashtable holding the single entry is returned.
    if (tclList == null) {
      Hashtable ht = new Hashtable();
      ht.put(itemName,value);
      result = ht;
    }
    else if (tclList instanceof Hashtable) {
      Hashtable ht = (Hashtable)tclList;
      ht.put(itemName,value);
      result = ht;
    }
    else if (tclList instanceof String || tclList.getClass().isArray()) {
      boolean found = false;
      // An array argument is updated in place when the key exists. Every entry whose key matches,
      // ignoring case, gets the new value.
      Object[] list = tclList instanceof String ? toArray(tclList) : (Object[])tclList;
      for ( int i = 0; i < list.length; i += 2 )
        if ( toString(list[i]).equalsIgnoreCase(itemName) ) {
          // The cast requires the value to be a String whenever the key is already present in a
          // string or array list.
          list[i+1] = (String)value;
          found = true;
        }
      if ( !found ) {
        // A missing key yields a new array two longer, so callers must use the returned object.
        Object[] newList = new Object[ list.length + 2 ];
        for ( int i = 0; i < list.length; ++i ) newList[i] = list[i];
        newList[list.length+0] = itemName;
        newList[list.length+1] = value;
        list = newList;
      }
      // String input gets a rejoined string back; array input gets the array back.
      result = tclList instanceof String ? toString(list) : list;
    }
    return result;
  }

  /** Strips off outer braces for list elements */
  public static String strip(String tclList) {
    tclList = tclList.trim();
    boolean bWrapped = true;
    // The loop repeats, so "{{x}}" becomes "x". "{a} {b}" is left alone because depth falls below
    // zero at the inner '}'.
    while ( bWrapped &&
            tclList.length() >= 2 &&
            tclList.charAt(0) == '{' &&
            tclList.charAt(tclList.length()-1) == '}' ) {
      int depth = 0;
      for ( int i = 1; i < tclList.length()-1; ++i ) {
        if ( tclList.charAt(i) == '{' ) ++depth;
        if ( tclList.charAt(i) == '}' ) --depth;
        if ( depth < 0 ) bWrapped = false;
      }
      if ( bWrapped )
        tclList = tclList.substring(1,tclList.length()-1).trim();
    }

    return tclList;
  }

  /**
   * Objects that are not a String, Hashtable or array give an empty string.
   */
  public static String toString(Object o) {
    StringBuffer result = new StringBuffer();
    if ( o == null ) return "";
    if (o instanceof String) return (String)o;
    if (o instanceof Hashtable) {
      Hashtable ht = (Hashtable)o;
      Enumeration keys = ht.keys();
      int i = 0;
      while ( keys.hasMoreElements() ) {
        Object key = keys.nextElement();
        String arg = toString(key);
        // Empty keys or keys containing spaces are braced, so toArray later reads them back as
        // single elements.
        if ( arg.length() == 0 || arg.indexOf(" ") >= 0 ) arg = "{" + arg + "}";
        result.append( i == 0 ? arg : " " + arg  );
        arg = toString(ht.get(key));
        if ( arg.length() == 0 || arg.indexOf(" ") >= 0 ) arg = "{" + arg + "}";
        result.append( " " + arg );
        ++i;
      }
    }
    else if (o.getClass().isArray()) {
      Object[] args = (Object[])o;
      for ( int i = 0; i < args.length; ++i ) {
        String arg = toString(args[i]);
        if ( arg.length() == 0 || arg.indexOf(" ") >= 0 ) arg = "{" + arg + "}";
        result.append( i == 0 ? arg : " " + arg  );
      }
    }
    return result.toString();
  }

  public static Hashtable toTable(Object o) {
    Hashtable list = null;
    if (o == null)
      return new Hashtable();
    if (o.getClass().isArray()) {
      list = new Hashtable();
      Object[] items = (Object[])o;
      for (int i = 0; i < items.length; i += 2) {
        list.put(items[i], items[i + 1]);
      }
      return list;
    }
    // A string is parsed into pairs. Any other non-array object is cast to Hashtable.
    list =
      (o.getClass().equals(String.class) ? toTable(toArray((String)o)) : (Hashtable)o);
    return list;
  }

  /**
   * Append any object to a TCL list
   */
  public static String append(String tl, Object tclList) {
    String arg = toString(tclList);
    // A blank rendering of the argument leaves tl unchanged.
    return arg.trim().length() == 0 ? tl : tl + " " + arg;
  }

}
