/*
 * Takes a vocabulary file name and a size, but the constructor stores neither.
 */
package com.ibm.nlutools.util;

public class Vocab {

	public Vocab(String vocabFile, int size) {
	}

}
