/*
 * Callback that takes a search string and returns no result.
 */
package com.ibm.nlutools.dictionary;

public interface ISimpleFind {
	public void simpleFind(String s);
}
