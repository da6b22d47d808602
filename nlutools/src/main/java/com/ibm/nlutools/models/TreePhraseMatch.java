package com.ibm.nlutools.models;

import java.util.ArrayList;

/**
 * One phrase of the tree sent to the classifier: its word class and the value words under it.
 */
class TreePhraseMatch
{
	/**
	 * Both fields are package-private and stay null until a caller sets them.
	 */
	String wordClass;
	ArrayList valueList;
}
