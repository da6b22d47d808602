package com.ibm.nlutools.db;

/**
 * Pairs a phrase with the parent to search in; unlike ExtensionSearch it has no direction and is
 * not cloneable.
 */
public class PhraseExtensionSearch {
	
	// The start child of the extension to search
	private PhraseSearch phrase;
	// The parent POS or Vocab to search in
	private VocabSearch parent;

	/**
	 * Constructor for PhraseExtensionSearch.
	 */
	public PhraseExtensionSearch(PhraseSearch phrase, VocabSearch parent) {
		super();
		this.phrase = phrase;
		this.parent = parent;
	}

	/**
	 * Method getPhrase.
	 * @return PhraseSearch
	 */
	public PhraseSearch getPhrase() {
		return phrase;
	}

	/**
	 * Method getParent.
	 * @return VocabSearch
	 */
	public VocabSearch getParent() {
		return parent;
	}
	
}
