package com.ibm.nlutools.db;

/**
 * Holds the phrase text as given; null and empty are stored unchecked.
 */
public class PhraseSearch {

	private String phrase;
	
	/**
	 * Constructor for PhraseSearch.
	 */
	public PhraseSearch(String phrase) {
		super();
		this.phrase = phrase;
	}

	/**
	 * Method getPhrase.
	 * @return String
	 */
	public String getPhrase() {
		return phrase;
	}
}
