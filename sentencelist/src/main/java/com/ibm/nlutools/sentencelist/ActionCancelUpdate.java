/*
 * Runs on the UI thread after an action-classification run is canceled. It writes the worker's
 * collected ACTION values and an UNVERIFIED action status into only the rows it was given.
 */
package com.ibm.nlutools.sentencelist;

import java.util.Vector;

import org.eclipse.swt.widgets.Item;

class ActionCancelUpdate implements Runnable 
{
    /**
     * Holds the rows from the first selected row through the row being processed when the cancel
     * was seen.
     */
    private final Item updateItems[];
    private final ActionClassificationWorker worker;

    ActionCancelUpdate(ActionClassificationWorker worker, Item[] updateItems)
    {
        this.worker = worker;
        this.updateItems = updateItems;
    }
    
    public void run()
    {
    		worker.action.sentenceList.changeColumnValue(this.updateItems, worker.results, worker.action.sentenceList.getPropertyLabel("ACTION"), true);
            Vector statusVal = new Vector(1);
            statusVal.add(String.valueOf("UNVERIFIED"));
    		worker.action.sentenceList.changeColumnValue(this.updateItems, statusVal, "Action Status", false);
    }
}
