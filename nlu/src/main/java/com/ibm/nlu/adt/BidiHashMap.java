package com.ibm.nlu.adt;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**<p>
 * BiDirectional implementation of Map using two HashMaps.
 * </p>
 */
public class BidiHashMap implements BidiMap {
  private Map a2b = new HashMap();
  private Map b2a = new HashMap();

  /**<p>
   * @see java.util.Map#clear()
   */
  public void clear() {
    a2b.clear();
    b2a.clear();
  }

  /**<p>
   * @see java.util.Map#containsKey(java.lang.Object)
   */
  public boolean containsKey(Object key) {
    return a2b.containsKey(key);
  }

  /**<p>
   * @see java.util.Map#containsValue(java.lang.Object)
   */
  public boolean containsValue(Object value) {
    return a2b.containsValue(value);
  }

  /**<p>
   * @see java.util.Map#entrySet()
   */
  public Set entrySet() {
    // This view and the key and value views belong to the forward map only, so removing through
    // them leaves the inverse unchanged.
    return a2b.entrySet();
  }

  /**<p>
   * @see java.util.Map#equals(java.lang.Object)
   */
  public boolean equals(Object obj) {
    // Equality and hash come from the forward map, so this compares equal to any Map with the same
    // entries.
    return a2b.equals(obj);
  }

  /**<p>
   * @see java.util.Map#get(java.lang.Object)
   */
  public Object get(Object key) {
    return a2b.get(key);
  }

  /**<p>
   * @see java.util.Map#hashCode()
   */
  public int hashCode() {
    return a2b.hashCode();
  }

  /**<p>
   * @see java.util.Map#isEmpty()
   */
  public boolean isEmpty() {
    return a2b.isEmpty();
  }

  /**<p>
   * @see java.util.Map#keySet()
   */
  public Set keySet() {
    return a2b.keySet();
  }

  /**<p>
   * @see java.util.Map#put(java.lang.Object, java.lang.Object)
   */
  public Object put(Object key, Object value) {
    // The inverse entry is written first; if two keys share a value, the later key wins in the
    // inverse while both stay in the forward map.
    if (a2b.containsKey(key)) {
      Object old = a2b.get(key);
      Object back = b2a.get(old);
      if (b2a.containsKey(old) && (key == null ? back == null : key.equals(back))) {
        b2a.remove(old);
      }
    }
    b2a.put(value, key);
    return a2b.put(key, value);
  }

  /**<p>
   * @see java.util.Map#putAll(java.util.Map)
   */
  public void putAll(Map t) {
    // Same overwrite rule as put: duplicate values in t leave only one key reachable through the
    // inverse.
    a2b.putAll(t);
    for (Iterator i = t.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      b2a.put(e.getValue(), e.getKey());
    }
  }

  /**<p>
   * @see java.util.Map#remove(java.lang.Object)
   */
  public Object remove(Object key) {
    // If the key is absent, o is null and the inverse entry keyed by null is removed.
    Object o = a2b.remove(key);
    b2a.remove(o);
    return o;
  }

  /**<p>
   * @see java.util.Map#size()
   */
  public int size() {
    return a2b.size();
  }

  /**<p>
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return a2b.toString();
  }

  /**<p>
   * @see java.util.Map#values()
   */
  public Collection values() {
    return a2b.values();
  }

  /**<p>
   * @see com.ibm.nlu.adt.BidiMap#inverse()
   */
  public Map inverse() {
    // Returns the live inverse map; writing into it changes only that direction.
    return b2a;
  }

}
