package com.ibm.nlutools.models;

/**
 * Filled by native code: one action the model ranks for a query, with its score.
 */
public class ActionClassificationResult {
	public String name;
	/**
	 * The score is stored as the native side sets it, with no range or order checked here.
	 */
	public double score;
}
