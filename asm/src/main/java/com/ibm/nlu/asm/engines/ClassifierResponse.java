/*
 * Action classification output: the result list and its accept, ambiguous or no-match status.
 */
package com.ibm.nlu.asm.engines;

public interface ClassifierResponse {
	public ClassifierResult[] getResults();

	public ClassifierStatus getStatus();
}
