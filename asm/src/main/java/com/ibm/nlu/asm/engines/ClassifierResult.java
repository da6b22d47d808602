/*
 * One classifier result, read through the action string it names.
 */
package com.ibm.nlu.asm.engines;

public interface ClassifierResult {
	public String getAction();
}
