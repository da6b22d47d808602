package com.ibm.nlutools.db;

public class ExtensionSearch implements Cloneable {

	/**
	 * Codes accepted as searchDirection; toString names each and prints UNKNOWN for anything else.
	 */
	public static final String SEARCH_DIRECTION_UNARY = "U";
	public static final String SEARCH_DIRECTION_LEFT = "L";
	public static final String SEARCH_DIRECTION_MIDDLE = "M";
	public static final String SEARCH_DIRECTION_RIGHT = "R";
	public static final String SEARCH_DIRECTION_ANY = "A";
		
	// The start child of the extension to search
	private VocabSearch child;
	// The parent POS or Vocab to search in
	private VocabSearch parent;
	// The direction to search in.
	private String searchDirection;
	
	/**
	 *  Constructor for ExtensionSearch.
	 */
	public ExtensionSearch(VocabSearch child, VocabSearch parent, String searchDirection) {
		super();
		this.child = child;
		this.parent = parent;
		this.searchDirection = searchDirection;
	}

	protected synchronized Object clone() {
		// Deep copy: child and parent are cloned, so neither may be null; the direction string is
		// shared.
		return new ExtensionSearch((VocabSearch)child.clone(),(VocabSearch)parent.clone(),searchDirection);
	}
	
	/**
	 * Method getChild.
	 * @return VocabSearch
	 */
	public VocabSearch getChild() {
		return child;
	}

	/**
	 * Method getParent.
	 * @return VocabSearch
	 */
	public VocabSearch getParent() {
		return parent;
	}

	/**
	 * Method getDirection.
	 * @return String
	 */
	public String getDirection() {
		return searchDirection;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		String stringValue = "";
		
		// Throws NullPointerException if child or parent is null.
		stringValue = stringValue + "Search for: "+child.toString()
		+" going to "+parent.toString()
		+" AS ";
		
		if(searchDirection == SEARCH_DIRECTION_ANY)
			stringValue = stringValue + "ANY";
		else if(searchDirection == SEARCH_DIRECTION_LEFT)
			stringValue = stringValue + "Left";
		else if(searchDirection == SEARCH_DIRECTION_MIDDLE)
			stringValue = stringValue + "Middle";
		else if(searchDirection == SEARCH_DIRECTION_RIGHT)
			stringValue = stringValue + "Right";
		else if(searchDirection == SEARCH_DIRECTION_UNARY)
			stringValue = stringValue + "Unary";
		else
			stringValue = stringValue + "UNKNOWN";
		
		return stringValue;
	}

}
