/*
 * Raw native classifier output: a flat word array plus each result's start offset.
 */
package com.ibm.nlutools.models;

public class ClassifierNativeResult {
	ClassifierWord out_words[];
	int outphrase_indices[];
}
