package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.action.Action;

class ReloadListAction extends Action {

	private final SentenceList list;

	ReloadListAction(SentenceList list) {
		super();
		this.list = list;
	}

	public void run() {
		// Reloads the sentence list by delegating to its refresh method.
		list.refresh();
	}
}
