package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.SentenceGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Item;

/**
 * Collects the sentence groups for the selected rows, one per row and null where a row has none;
 * the parse worker reads the first one to pick its initial parser.
 */
class ParseTreeGroupCollector implements IRunnableWithProgress
{
    private final Item[] selection;
    private final Vector groups;
    private final RunParserModelAction parseTreeAction;

	ParseTreeGroupCollector(RunParserModelAction parseTreeAction, Item[] selection, Vector groups)
	{
		this.parseTreeAction = parseTreeAction;
        this.selection = selection;
        this.groups = groups;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {
        // A null result leaves the vector empty.
        SentenceGroup[] sentGroups = this.parseTreeAction.sentenceList.generateSentenceGroups(selection, monitor, false);
		if(sentGroups == null)
			return;
		for(int i = 0; i < sentGroups.length; i++)
		{
			// a null group is kept too, so each group stays at its row's position
			groups.add(sentGroups[i]);
		}
	}

}
