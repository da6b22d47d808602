/*
 * Action that shows the sentence list's Phrase dictionary; any exception from showDictionary is
 * printed rather than passed to the caller.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.action.Action;

class ShowPhraseDictionaryAction extends Action {

	private final SentenceList sentenceList;

	ShowPhraseDictionaryAction(SentenceList sentenceList) {
		this.sentenceList = sentenceList;
	}

	public void run() {
		try {
			sentenceList.showDictionary("Phrase"); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
