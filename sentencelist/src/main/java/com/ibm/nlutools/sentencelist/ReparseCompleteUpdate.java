package com.ibm.nlutools.sentencelist;

import java.util.Vector;

/**
 * Runs on the UI thread after a complete run. It writes parse trees and UNVERIFIED status into all
 * selected rows.
 */
class ReparseCompleteUpdate implements Runnable {
	private final ReparseWorker worker;

	ReparseCompleteUpdate(ReparseWorker worker) {
		this.worker = worker;
	}

	/**
	 * Uses worker.items, the whole selection, where the cancel path passes only the processed
	 * rows.
	 */
	public void run() {
		//display values on table right away
		worker.action.sentenceList.changeColumnValue(worker.items, worker.results, worker.action.sentenceList.getPropertyLabel("PARSE_TREE"), false); //$NON-NLS-1$

		//add unverified for parse tree status
		Vector status = new Vector(1);
		// One value, so every row gets the same status.
		status.add(String.valueOf("UNVERIFIED")); //$NON-NLS-1$
		worker.action.sentenceList.changeColumnValue(worker.items, status, "Parse Tree Status", false);
	}
}
