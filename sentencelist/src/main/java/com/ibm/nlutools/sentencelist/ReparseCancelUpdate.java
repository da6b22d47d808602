/*
 * Runs on the UI thread after a canceled reparse. It pushes the partial trees into the PARSE_TREE
 * column for the processed rows, then passes a one-element UNVERIFIED vector for their Parse Tree
 * Status column.
 */
package com.ibm.nlutools.sentencelist;

import java.util.Vector;

import org.eclipse.swt.custom.TableTreeItem;

class ReparseCancelUpdate implements Runnable {
	private final TableTreeItem[] items;

	private final ReparseWorker worker;

	ReparseCancelUpdate(ReparseWorker worker, TableTreeItem[] items) {
		this.worker = worker;
		this.items = items;
	}

	public void run() {
		//display values on table right away
		worker.action.sentenceList.changeColumnValue(items, worker.results, worker.action.sentenceList.getPropertyLabel("PARSE_TREE"), false); //$NON-NLS-1$

		//add unverified for parse tree status
		Vector status = new Vector(1);
		status.add(String.valueOf("UNVERIFIED")); //$NON-NLS-1$
		worker.action.sentenceList.changeColumnValue(items, status, "Parse Tree Status", false);
	}
}
