package com.ibm.nlutools.models;

/**
 * One classification result: the slice of native words that belongs to it.
 */
public class ClassifierResult {
	public ClassifierWord[] words;
}
