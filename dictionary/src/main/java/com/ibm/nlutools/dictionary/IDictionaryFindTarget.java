package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.IFindTarget;

/**
 * Interface for Find targets under Dictionary View
 *
 */
public interface IDictionaryFindTarget extends IFindTarget {

	/*
	 * Perform find
	 */
	boolean find(Find data);

	/*
	 * Simple Find
	 */
	void simpleFind(String word);


 }
