/*
 * Runs on the UI thread after a canceled action classification. It pushes the partial results into
 * the ACTION column for the rows already processed, then passes a one-element UNVERIFIED vector
 * for their Action Status column.
 */
package com.ibm.nlutools.sentencelist;

import java.util.Vector;

import org.eclipse.swt.custom.TableTreeItem;

class ClassifyActionsCancelUpdate implements Runnable {
	private final TableTreeItem[] items;

	private final ClassifyActionsWorker worker;

	ClassifyActionsCancelUpdate(ClassifyActionsWorker worker, TableTreeItem[] items) {
		this.worker = worker;
		this.items = items;
	}

	public void run() {
		//display values on table right away
		worker.action.sentenceList.changeColumnValue(items, worker.results, worker.action.sentenceList.getPropertyLabel("ACTION"), true); //$NON-NLS-1$

		//add unverified for action status
		Vector status = new Vector(1);
		status.add(String.valueOf("UNVERIFIED")); //$NON-NLS-1$
		worker.action.sentenceList.changeColumnValue(items, status, "Action Status", false);
	}
}
