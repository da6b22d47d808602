package com.ibm.nlutools.sentencelist;

import java.util.Vector;

/**
 * Runs on the UI thread after a complete run. It writes ACTION results and UNVERIFIED status into
 * all selected rows.
 */
class SentenceList$35 implements Runnable {
	private final SentenceList$33 owner;

	SentenceList$35(SentenceList$33 owner) {
		this.owner = owner;
	}

	public void run() {
		//display values on table right away
		owner.owner.sentenceList.changeColumnValue(owner.items, owner.results, owner.owner.sentenceList.getPropertyLabel("ACTION"), true); //$NON-NLS-1$

		//add unverified for action status
		Vector status = new Vector(1);
		status.add(String.valueOf("UNVERIFIED")); //$NON-NLS-1$
		owner.owner.sentenceList.changeColumnValue(owner.items, status, "Action Status", false);
	}
}
