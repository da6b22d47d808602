package com.ibm.nlutools.models;

import com.ibm.nlutools.util.Tree;

/**
 * Parser output, with the native text parse converted into a Tree.
 */
public class ParserResult 
{
	public double score = 0.0;
	public Tree tree = null;
}
