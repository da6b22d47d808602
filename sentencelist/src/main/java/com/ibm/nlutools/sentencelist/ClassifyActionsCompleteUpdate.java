package com.ibm.nlutools.sentencelist;

import java.util.Vector;

/**
 * Runs on the UI thread after a complete run. It writes ACTION results and UNVERIFIED status into
 * all selected rows.
 */
class ClassifyActionsCompleteUpdate implements Runnable {
	private final ClassifyActionsWorker worker;

	ClassifyActionsCompleteUpdate(ClassifyActionsWorker worker) {
		this.worker = worker;
	}

	/**
	 * Covers the full selection, not only the processed rows. Reached only when the worker was not
	 * canceled.
	 */
	public void run() {
		//display values on table right away
		worker.action.sentenceList.changeColumnValue(worker.items, worker.results, worker.action.sentenceList.getPropertyLabel("ACTION"), true); //$NON-NLS-1$

		//add unverified for action status
		Vector status = new Vector(1);
		// A single status value is applied to every selected item.
		status.add(String.valueOf("UNVERIFIED")); //$NON-NLS-1$
		worker.action.sentenceList.changeColumnValue(worker.items, status, "Action Status", false);
	}
}
