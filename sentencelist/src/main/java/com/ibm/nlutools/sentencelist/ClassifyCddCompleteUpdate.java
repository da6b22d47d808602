package com.ibm.nlutools.sentencelist;

import java.util.Vector;

/**
 * Runs on the UI thread after a complete run. It writes CDD results and UNVERIFIED status into all
 * selected rows.
 */
class ClassifyCddCompleteUpdate implements Runnable {
	private final ClassifyCddWorker worker;

	ClassifyCddCompleteUpdate(ClassifyCddWorker worker) {
		this.worker = worker;
	}

	/**
	 * Applies results to the full selection and is reached only when the worker was not canceled.
	 * The flag is false, as in the cancel path.
	 */
	public void run() {
		//display values on table right away
		worker.action.sentenceList.changeColumnValue(worker.items, worker.results, worker.action.sentenceList.getPropertyLabel("CDD"), false); //$NON-NLS-1$

		//add unverified for cdd status
		Vector status = new Vector(1);
		status.add(String.valueOf("UNVERIFIED")); //$NON-NLS-1$
		worker.action.sentenceList.changeColumnValue(worker.items, status, "CDD Status", false);
	}
}
