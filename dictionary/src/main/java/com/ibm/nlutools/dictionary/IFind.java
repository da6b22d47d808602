/*
 * Callback that runs a search and reports whether it found a match.
 */
package com.ibm.nlutools.dictionary;

public interface IFind {
	public abstract boolean find(Find find);
}
