package com.ibm.nlutools.models;

/**
 * Raw parser output: a score and a text parse that is not yet converted.
 */
public class ParserNativeResult 
{
	public double score = 0.0;
	public String tbi = null;
}
