/*
 * Runs on the UI thread after a context-dependence run is canceled. It writes the worker's CDD
 * results and an UNVERIFIED CDD status only into the rows from the first selected row through the
 * row being processed at cancel.
 */
package com.ibm.nlutools.sentencelist;

import java.util.Vector;

import org.eclipse.swt.widgets.Item;

class CddCancelUpdate implements Runnable
{
    private final Item updateItems[];
    private final CddWorker worker;

	CddCancelUpdate(CddWorker worker, Item[] updateItems)
    {
        this.worker = worker;
        this.updateItems = updateItems;
    }

    public void run()
    {
		worker.action.sentenceList.changeColumnValue(this.updateItems, worker.results, worker.action.sentenceList.getPropertyLabel("CDD"), false);
		Vector statusVals = new Vector(1);
        statusVals.add(String.valueOf("UNVERIFIED"));
		worker.action.sentenceList.changeColumnValue(this.updateItems, statusVals, "CDD Status", false);
	}
    
}
