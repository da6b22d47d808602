/*
 * Supplies the AV engine's inputs: a classifier action and class/words pairs.
 */
package com.ibm.nlu.asm.engines;

public interface AvRequest {
	public String getAction();

	public String[][] getClassWordsPairs();
}
