package com.ibm.nlutools.sentencelist;

import java.util.Vector;

import org.eclipse.swt.custom.TableTreeItem;

/**
 * Runs on the UI thread after a cancel. It writes the partial ACTION results and UNVERIFIED status
 * into the processed rows only.
 */
class SentenceList$34 implements Runnable {
	private final TableTreeItem[] items;

	private final SentenceList$33 owner;

	SentenceList$34(SentenceList$33 owner, TableTreeItem[] items) {
		this.owner = owner;
		this.items = items;
	}

	public void run() {
		//display values on table right away
		owner.owner.sentenceList.changeColumnValue(items, owner.results, owner.owner.sentenceList.getPropertyLabel("ACTION"), true); //$NON-NLS-1$

		//add unverified for action status
		Vector status = new Vector(1);
		status.add(String.valueOf("UNVERIFIED")); //$NON-NLS-1$
		owner.owner.sentenceList.changeColumnValue(items, status, "Action Status", false);
	}
}
