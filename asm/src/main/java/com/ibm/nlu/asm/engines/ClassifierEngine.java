/*
 * Classifies a request into a response, given a response implementation.
 */
package com.ibm.nlu.asm.engines;

public interface ClassifierEngine {

	public ClassifierResponse process(ClassifierRequest req, ClassifierResponseImpl resp);

}
