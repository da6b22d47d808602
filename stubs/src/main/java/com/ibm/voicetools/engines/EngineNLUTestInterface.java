/*
 * Stand-in for the host voice toolkit's NLU test recognizer interface: connect to a task, then
 * listen until stopped.
 */
package com.ibm.voicetools.engines;

public interface EngineNLUTestInterface {

	void connect(String task) throws EngineNotFoundException;

	void startTest(String vocabulary, String context) throws EngineNotFoundException;

	void stopTest() throws EngineNotFoundException;
}
