package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.action.Action;

class PhraseDictionaryAction extends Action {

	private final SentenceList list;

	PhraseDictionaryAction(SentenceList list) {
		super();
		this.list = list;
	}

	public void run() {
		try {
			// Asks the owning list to show its "Phrase" dictionary, printing any exception's stack
			// trace instead of passing it on.
			list.showDictionary("Phrase"); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
