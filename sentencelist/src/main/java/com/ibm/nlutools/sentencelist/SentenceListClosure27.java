package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.action.Action;

class SentenceListClosure27 extends Action {

	private final SentenceList list;

	SentenceListClosure27(SentenceList list) {
		super();
		this.list = list;
	}

	/**
	 * Reloads the sentence list.
	 */
	public void run() {
		list.refresh();
	}
}
