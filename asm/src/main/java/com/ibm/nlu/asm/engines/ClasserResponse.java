/*
 * Classer output: its classed results plus a feedback string.
 */
package com.ibm.nlu.asm.engines;

public interface ClasserResponse {
	public ClasserResult[] getResults();

	public String getFeedback();
}
