/*
 * Stand-in for the host voice toolkit's NLU test listener: how a recognizer running an NLU test
 * reports to its user.
 */
package com.ibm.voicetools.engines;

import java.util.Hashtable;

public interface EngineNLUTestListener {

	/** A phrase was recognized; the text is under the key "Phrase". */
	void wordRecognized(Hashtable word);

	/** The engine changed state: 1 connecting, 2 listening, 3 disconnected, 6 invalid task, 101 start-up error. */
	void engineState(float state);
}
