/*
 * Action that reloads the sentence list through its refresh method.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.action.Action;

class RefreshAction extends Action {

	private final SentenceList sentenceList;

	RefreshAction(SentenceList sentenceList) {
		this.sentenceList = sentenceList;
	}

	public void run() {
		sentenceList.refresh();
	}
}
