/*
 * Exposes one recognition result's utterance text and confidence, both as strings.
 */
package com.ibm.nlu.asm.engines;

public interface RecoResult {
	public String getUtterance();

	public String getConfidence();
}
