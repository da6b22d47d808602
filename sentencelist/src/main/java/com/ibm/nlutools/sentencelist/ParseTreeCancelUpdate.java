/*
 * Runs on the UI thread after a parse run is canceled. It writes the worker's parse-tree results
 * and an UNVERIFIED Parse Tree Status only into the rows from the first selected row through the
 * row being processed at cancel.
 */
package com.ibm.nlutools.sentencelist;

import java.util.Vector;

import org.eclipse.swt.widgets.Item;

class ParseTreeCancelUpdate implements Runnable
{
   
    private final Item updateItems[];
    private final ParseTreeWorker worker;

    ParseTreeCancelUpdate(ParseTreeWorker worker, Item[] updateItems)
	{
        this.worker = worker;
        this.updateItems = updateItems;
	}

	public void run()
	{
        worker.action.sentenceList.changeColumnValue(this.updateItems, worker.results, worker.action.sentenceList.getPropertyLabel("PARSE_TREE"), false);
        Vector statusVals = new Vector(1);
        statusVals.add(String.valueOf("UNVERIFIED"));
        worker.action.sentenceList.changeColumnValue(this.updateItems, statusVals, "Parse Tree Status", false);   
	}
	
}
