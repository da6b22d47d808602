/*
 * Bundles a child and a parent VocabSearch with a direction code for a search; its fields are set
 * only in the constructor, and the getters return them as stored.
 */
package com.ibm.nlutools.db;

public class ExtensionSearch {


	public static final String SEARCH_DIRECTION_UNARY = "U";
	public static final String SEARCH_DIRECTION_LEFT = "L";
	public static final String SEARCH_DIRECTION_MIDDLE = "M";
	public static final String SEARCH_DIRECTION_RIGHT = "R";
	public static final String SEARCH_DIRECTION_ANY = "A";
	
	private VocabSearch child;
	private VocabSearch parent;
	/**
	 * Expected to hold one of the SEARCH_DIRECTION constants, but the constructor stores whatever
	 * string it is given, including null.
	 */
	private String searchDirection;
	/*
		SearchDirection values:
			"U" = Unary Extension
			"L" = Left
			"M" = Middle
			"R" = Right 
			"A" = Any
		*/

	public ExtensionSearch (VocabSearch child, VocabSearch parent,  String searchDirection)
	{
		this.child = child;
		this.parent = parent;
		this.searchDirection = searchDirection;
	}
	
	
	public VocabSearch getChild()
	{
		return this.child;
	}
	
	
	public VocabSearch getParent()
	{
		return this.parent;
	}
	
	public String getDirection()
	{
		return this.searchDirection;
	}
}
