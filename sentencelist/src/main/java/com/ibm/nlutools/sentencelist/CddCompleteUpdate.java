/*
 * Runs on the UI thread once a context-dependence run finishes without cancel. It writes the
 * worker's CDD results and a single UNVERIFIED CDD Status value onto every selected row.
 */
package com.ibm.nlutools.sentencelist;

import java.util.Vector;

class CddCompleteUpdate implements Runnable
{
    private final CddWorker worker;

    CddCompleteUpdate(CddWorker worker)
    {
        this.worker = worker;
    }

	public void run()
    {
		worker.action.sentenceList.changeColumnValue(worker.selection, worker.results, worker.action.sentenceList.getPropertyLabel("CDD"), false);
		Vector statusVals = new Vector(1);
        statusVals.add(String.valueOf("UNVERIFIED"));
        worker.action.sentenceList.changeColumnValue(worker.selection, statusVals, "CDD Status", false);
	}
}
