package com.ibm.nlu.adt;

import java.util.Map;

/**<p>
 * BiDirectional interface for a Map.
 * </p>
 */
public interface BidiMap extends Map {
  /**<p>
   * @return The map from values back to keys
   */
  Map inverse();

}
