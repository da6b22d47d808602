/*
 * Action that shows the sentence list's Word dictionary, printing any exception from
 * showDictionary instead of passing it on.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.action.Action;

class ShowWordDictionaryAction extends Action {

	private final SentenceList sentenceList;

	ShowWordDictionaryAction(SentenceList sentenceList) {
		this.sentenceList = sentenceList;
	}

	public void run() {
		try {
			sentenceList.showDictionary("Word"); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
