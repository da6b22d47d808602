/*
 * Runs on the UI thread after a parse run finishes without cancel. It writes the worker's parse
 * trees into the parse-tree column for every selected row and a single UNVERIFIED value into Parse
 * Tree Status.
 */
package com.ibm.nlutools.sentencelist;

import java.util.Vector;

class ParseTreeCompleteUpdate implements Runnable
{
      
    private final ParseTreeWorker worker;

    ParseTreeCompleteUpdate(ParseTreeWorker worker)
	{
        this.worker = worker;
	}

	public void run()
	{
        worker.action.sentenceList.changeColumnValue(worker.selection, worker.results, worker.action.sentenceList.getPropertyLabel("PARSE_TREE"), false);
        Vector statusVals = new Vector(1);
        statusVals.add(String.valueOf("UNVERIFIED"));
        worker.action.sentenceList.changeColumnValue(worker.selection, statusVals, "Parse Tree Status", false);
	}
}
