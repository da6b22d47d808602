/*
 * Runs on the UI thread after an action-classification run that was not canceled. It writes the
 * worker's results into the action column for every selected row and passes a single UNVERIFIED
 * value for the Action Status column.
 */
package com.ibm.nlutools.sentencelist;

import java.util.Vector;

class ActionCompleteUpdate implements Runnable
{
    private final ActionClassificationWorker worker;

    ActionCompleteUpdate(ActionClassificationWorker worker)
    {
        this.worker = worker;
    }

    public void run()
    {
		worker.action.sentenceList.changeColumnValue(worker.selection, worker.results, worker.action.sentenceList.getPropertyLabel("ACTION"), true);
        Vector statusVal = new Vector(1);
        statusVal.add(String.valueOf("UNVERIFIED"));
		worker.action.sentenceList.changeColumnValue(worker.selection, statusVal, "Action Status", false);
    }
}
