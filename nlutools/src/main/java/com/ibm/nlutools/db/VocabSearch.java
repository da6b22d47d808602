/*
 * Describes one vocabulary search term: a spelling, a numeric type drawn from the constants below,
 * and a not flag reported by isNot. The class has no setters, so clone simply builds a new
 * instance from the three fields. toString maps the type to a readable name, and any other number
 * prints as UNKNOWN.
 */
package com.ibm.nlutools.db;

public class VocabSearch implements Cloneable{

	public static final int SEARCH_TYPE_WORD = 1;
	public static final int SEARCH_TYPE_TAG = 2;
	public static final int SEARCH_TYPE_LABEL = 3;
	public static final int SEARCH_TYPE_ANY = -1;
	
	public static final int SEARCH_TYPE_CLASS_TREE_WORD = 10;
	public static final int SEARCH_TYPE_CLASS_TREE_LABEL = 11;
	
	public static final int SEARCH_TYPE_PARSE_TREE_WORD = 12;
	public static final int SEARCH_TYPE_PARSE_TREE_TAG = 13;
	public static final int SEARCH_TYPE_PARSE_TREE_LABEL = 14;
	
	private int searchType;
	private String spelling;
	private boolean not;
	
	/**
	 * Protected, so only this package and subclasses can call it; the copy shares the spelling
	 * string, which is immutable.
	 */
	protected synchronized Object clone() {
		return new VocabSearch(this.spelling, this.searchType, this.not);
	}

/**
 * Leaves not at its default of false.
 */
public VocabSearch(String spelling, int searchType) {
		this.spelling = spelling;
		this.searchType = searchType;
	}

	public VocabSearch(String spelling, int searchType, boolean not) {
		this(spelling, searchType);
		this.not = not;
	}

	public String getSpelling() {
		return spelling;
	}

	public int getType() {
		return searchType;
	}

	public boolean isNot() {
		return not;
	}
	public String toString(){
		String output = "";
		output += "SearchType: ";
		switch(this.searchType){
			case VocabSearch.SEARCH_TYPE_ANY :
				output += "ANY";
				break;
			case VocabSearch.SEARCH_TYPE_CLASS_TREE_LABEL :
				output += "Class Tree label/namedentity";
				break;
			case VocabSearch.SEARCH_TYPE_CLASS_TREE_WORD :
				output += "Class Tree word";
				break;
			case VocabSearch.SEARCH_TYPE_LABEL :
				output += "Label";
				break;
			case VocabSearch.SEARCH_TYPE_PARSE_TREE_LABEL :
				output += "Parse Tree Label";
				break;
			case VocabSearch.SEARCH_TYPE_PARSE_TREE_TAG :
				output += "Parse Tree Tag";
				break;
			case VocabSearch.SEARCH_TYPE_PARSE_TREE_WORD :
				output += "Parse Tree Word";
				break;
			case VocabSearch.SEARCH_TYPE_TAG :
				output += "Tag";
				break;
			case VocabSearch.SEARCH_TYPE_WORD :
				output += "Word";
				break;
			default :
				output += "UNKNOWN";
				break;
		}
		// A null spelling prints as null; e.g. type 2 with spelling x gives "SearchType: Tag x".
		output += " ";
		output += this.spelling;
		return output;
	}
}
