/*
 * Stand-in for the host voice toolkit's grammar test tool, which checks a phrase against a compiled
 * speech grammar (.fsg) through the speech engine. No speech engine is available here, so no
 * grammar accepts any phrase: every test reports "invalid".
 */
package com.ibm.voicetools.grammar.testtool;

public class JGramTest {

	/**
	 * Tests the phrase against the grammar file with the given code page. The answer starts with
	 * "valid" when the grammar accepts the phrase and with "invalid" otherwise.
	 */
	public String TestString(String grammarFile, String phrase, int codePage) {
		return "invalid: no speech engine to load " + grammarFile;
	}

	/**
	 * Releases the loaded grammars.
	 */
	public void unload() {
	}
}
