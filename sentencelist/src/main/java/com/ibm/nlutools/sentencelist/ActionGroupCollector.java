package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.SentenceGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Item;

/**
 * Builds the list of sentence groups for the selected rows, one per row and null where a row has
 * none, so the worker's results stay at their rows' positions.
 */
class ActionGroupCollector implements IRunnableWithProgress
{
	private final Item selection[];
	private final Vector groups;
    private final RunActionModelAction action;

    ActionGroupCollector(RunActionModelAction action, Item[] selection, Vector groups)
    {
        this.action = action;
        this.selection = selection;
        this.groups = groups;
    }
    
	public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
	{
		// A null array leaves the groups vector empty, and the worker then does no work.
		SentenceGroup[] sentGroups = action.sentenceList.generateSentenceGroups(selection, monitor, false);
		if(sentGroups == null)
			return;
		for(int i = 0; i < sentGroups.length; i++)
		{
			// a null group is kept too, so each group stays at its row's position
			groups.add(sentGroups[i]);
		}
	}
}
