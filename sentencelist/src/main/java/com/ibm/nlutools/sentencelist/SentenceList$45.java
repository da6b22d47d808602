package com.ibm.nlutools.sentencelist;

import java.util.Vector;

/**
 * Runs on the UI thread after a complete run. It writes parse trees and UNVERIFIED status into all
 * selected rows.
 */
class SentenceList$45 implements Runnable {
	private final SentenceList$43 owner;

	SentenceList$45(SentenceList$43 owner) {
		this.owner = owner;
	}

	public void run() {
		//display values on table right away
		owner.owner.sentenceList.changeColumnValue(owner.items, owner.results, owner.owner.sentenceList.getPropertyLabel("PARSE_TREE"), false); //$NON-NLS-1$

		//add unverified for parse tree status
		Vector status = new Vector(1);
		status.add(String.valueOf("UNVERIFIED")); //$NON-NLS-1$
		owner.owner.sentenceList.changeColumnValue(owner.items, status, "Parse Tree Status", false);
	}
}
