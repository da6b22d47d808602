package com.ibm.nlutools.sentencelist.search;

import com.ibm.nlutools.IFindTarget;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;

/**
 * The sentence-list side of find: match everything, open a result list, or step to the next hit.
 */
public interface ISentenceListFindTarget extends IFindTarget{
	/**
	 * Find all matches described by the given find options
	 * @param sb The sentence buffer to be searched
	 * @param option The find options
	 * @return A SentenceBuffer object containing the matches
	 */
	public abstract SentenceBuffer findAll(
		SentenceBuffer sb,
		FindOption option);
	/**
	 * Show all matches of a search in a new sentence list
	 * @param search_criteria The search expression
	 */
	void launchNewSentenceList(SearchCriteria search_criteria);
	
	/**
	 * Find and select the next match.
	 * @param foption - the FindOption object from the GUI control
	 * @return The index of the matching SentenceGroup in the table
	 */
	public int findAndSelect(FindOption foption);
	
}
