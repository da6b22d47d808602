/*
 * Runs the parser model over the selected rows, and does nothing when none are selected.
 * ParseTreeGroupCollector gathers the groups in a forked run that can't be canceled.
 * ParseTreeWorker, which loads its own parser models, then re-parses them in a cancelable one.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.models.Parser;

import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Item;

class RunParserModelAction extends Action
{
    final SentenceList sentenceList;

	RunParserModelAction(SentenceList sentenceList, String name)
	{
		super( name );
        this.sentenceList = sentenceList;
	}
    
    public void run()
    {
		Item selection[] = sentenceList.getTableSelection();
		if(selection == null || selection.length == 0)
			return;
		Vector groups = new Vector();
		Vector results = new Vector();

		ParseTreeGroupCollector groupCollector = new ParseTreeGroupCollector(this, selection, groups);
		try
		{
			sentenceList.getSite().getWorkbenchWindow().run( true, false, groupCollector);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		ParseTreeWorker worker = new ParseTreeWorker(this, groups, results, selection);
		try
		{
			sentenceList.getSite().getWorkbenchWindow().run( true, true, worker);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Unloads whichever model the worker left loaded, even when the worker failed or was
			// canceled.
			Parser.unloadModel();
		}
	}
}
