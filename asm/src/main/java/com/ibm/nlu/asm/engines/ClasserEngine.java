package com.ibm.nlu.asm.engines;

public interface ClasserEngine {

	/**
	 * Implementations fill and return the supplied response object.
	 */
	public ClasserResponse process(ClasserRequest utt, ClasserResponseImpl resp);

}
