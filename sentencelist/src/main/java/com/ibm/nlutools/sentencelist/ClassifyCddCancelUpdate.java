/*
 * Runs on the UI thread after a canceled context-dependence classification. It pushes the partial
 * results into the CDD column for the processed rows, then passes a one-element UNVERIFIED vector
 * for their CDD Status column.
 */
package com.ibm.nlutools.sentencelist;

import java.util.Vector;

import org.eclipse.swt.custom.TableTreeItem;

class ClassifyCddCancelUpdate implements Runnable {
	private final TableTreeItem[] items;

	private final ClassifyCddWorker worker;

	ClassifyCddCancelUpdate(ClassifyCddWorker worker, TableTreeItem[] items) {
		this.worker = worker;
		this.items = items;
	}

	public void run() {
		//display values on table right away
		worker.action.sentenceList.changeColumnValue(items, worker.results, worker.action.sentenceList.getPropertyLabel("CDD"), false); //$NON-NLS-1$

		//add unverified for cdd status
		Vector status = new Vector(1);
		status.add(String.valueOf("UNVERIFIED")); //$NON-NLS-1$
		worker.action.sentenceList.changeColumnValue(items, status, "CDD Status", false);
	}
}
