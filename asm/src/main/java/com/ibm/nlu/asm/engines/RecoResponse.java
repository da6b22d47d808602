/*
 * Recognizer output, as an array of recognition results.
 */
package com.ibm.nlu.asm.engines;

public interface RecoResponse {
	public RecoResult[] getResults();
}
