package com.ibm.nlutools.sentencelist;

import java.util.Vector;

import org.eclipse.swt.custom.TableTreeItem;

/**
 * Runs on the UI thread after a cancel. It writes the partial CDD results and UNVERIFIED status
 * into the processed rows only.
 */
class SentenceList$39 implements Runnable {
	private final TableTreeItem[] items;

	private final SentenceList$38 owner;

	SentenceList$39(SentenceList$38 owner, TableTreeItem[] items) {
		this.owner = owner;
		this.items = items;
	}

	public void run() {
		//display values on table right away
		owner.owner.sentenceList.changeColumnValue(items, owner.results, owner.owner.sentenceList.getPropertyLabel("CDD"), false); //$NON-NLS-1$

		//add unverified for cdd status
		Vector status = new Vector(1);
		status.add(String.valueOf("UNVERIFIED")); //$NON-NLS-1$
		owner.owner.sentenceList.changeColumnValue(items, status, "CDD Status", false);
	}
}
