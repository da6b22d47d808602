/*
 * Asks the owning list to show its "Word" dictionary, printing any exception's stack trace instead
 * of passing it on.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.action.Action;

class SentenceListClosure29 extends Action {

	private final SentenceList list;

	SentenceListClosure29(SentenceList list) {
		super();
		this.list = list;
	}

	public void run() {
		try {
			list.showDictionary("Word"); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
