/*
 * Holds SentenceGroup results in an ArrayList that is created lazily on the first
 * addSentenceGroup, and walks them with a forward cursor: hasMoreElements compares the cursor with
 * the list size, and next returns the group at the cursor and then advances it.
 */
package com.ibm.nlutools.db;

import java.util.ArrayList;
import java.util.List;

public class SentenceBuffer2DBImpl implements SentenceBuffer {

	private List sentences = null;
	private int index = 0;
	private SearchCriteria searchCriteria;


	public boolean hasMoreElements() {
		if (this.sentences == null)
			return false;
		if (this.index == this.sentences.size())
			return false;
		return true;
	}

	public SentenceGroup get(int i) {
		return (SentenceGroup)this.sentences.get(i);
	}

	public SentenceGroup next() {
		// No bounds check here: calling next before any add, or after hasMoreElements turns false,
		// makes the list access throw.
		return (SentenceGroup)this.sentences.get(this.index++);
	}

	public void addSentenceGroup(SentenceGroup sentenceGroup) {
		if (this.sentences == null)
			this.sentences = new ArrayList();
		this.sentences.add(sentenceGroup);
	}

	public int size() {
		if (this.sentences == null)
			return 0;
		return this.sentences.size();
	}

public SearchCriteria getSearchCriteria() {
		// Hands back a clone of the stored criteria; if setSearchCriteria was never called, the
		// field is null and this throws NullPointerException.
		return (SearchCriteria) this.searchCriteria.clone();
	}

void setSearchCriteria(SearchCriteria searchCriteria) {
		this.searchCriteria = searchCriteria;
	}

}
