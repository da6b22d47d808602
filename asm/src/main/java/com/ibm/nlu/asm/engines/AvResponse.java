/*
 * Exposes the attribute/value pairs produced by the AV engine.
 */
package com.ibm.nlu.asm.engines;

import com.ibm.nlu.asm.util.AV;

public interface AvResponse {

  public AV[] getPairs();

}
