package com.ibm.nlu.asm.engines;

/**
 * One classing of the utterance, with its class/word pairs.
 */
public interface ClasserResult {
	/**
	 * The classed utterance, with the class markers stripped when strip is true.
	 */
	public String getClassedUtterance(boolean strip);

	/**
	 * Each row holds a class name and the words it encloses.
	 */
	public String[][] getClassWordsPairs();
}
