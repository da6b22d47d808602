package com.ibm.nlutools.sentencelist;

import java.util.Vector;

/**
 * Runs on the UI thread after a complete run. It writes CDD results and UNVERIFIED status into all
 * selected rows.
 */
class SentenceList$40 implements Runnable {
	private final SentenceList$38 owner;

	SentenceList$40(SentenceList$38 owner) {
		this.owner = owner;
	}

	public void run() {
		//display values on table right away
		owner.owner.sentenceList.changeColumnValue(owner.items, owner.results, owner.owner.sentenceList.getPropertyLabel("CDD"), false); //$NON-NLS-1$

		//add unverified for cdd status
		Vector status = new Vector(1);
		status.add(String.valueOf("UNVERIFIED")); //$NON-NLS-1$
		owner.owner.sentenceList.changeColumnValue(owner.items, status, "CDD Status", false);
	}
}
