/*
 * Classifies the CLASSED_TEXT of each collected sentence group with the action model held on the
 * sentence list, stores the top target as the group's ACTION with status UNVERIFIED, and records
 * that value at the row's index in the shared results vector. It runs off the UI thread with one
 * progress step per group. On cancel it hands the processed rows to ActionCancelUpdate; after a
 * full pass ActionCompleteUpdate updates the whole selection. Both run through a blocking
 * UI-thread call.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlu.engines.AC.Result;
import com.ibm.nlu.engines.AC.ResultList;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SentenceGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;

class ActionClassificationWorker implements IRunnableWithProgress
{
	private final Vector groups;
	final Vector results;
	final Item selection[];
    final RunActionModelAction action;
	
    ActionClassificationWorker(RunActionModelAction action, Vector groups, Vector results, Item[] selection)
    {
        this.action = action;
        this.groups = groups;
        this.results = results;
        this.selection = selection;
    }
    
	public void run( IProgressMonitor monitor )
            throws InvocationTargetException, InterruptedException
	{
		IProgressMonitor monitor2 = monitor;
		if ( monitor2 == null )
			monitor2 = new NullProgressMonitor();
		int counter = 0;
		monitor2.beginTask(
                Messages.getString("SentenceList.Running_selected_sentences_through_Action_Classification_Model_131"), //$NON-NLS-1$
				groups.size());
        for(counter = 0; counter < groups.size(); counter++)
		{
			SentenceGroup currSentGroup = (SentenceGroup)groups.get(counter);
			String classedText = null;
			try
			{
				// When a group's read throws, including a null group, the row is skipped with no
				// progress step and no cancel check.
				classedText = (String)currSentGroup.get("CLASSED_TEXT");
			}
			catch ( Exception ex )
			{
                ex.printStackTrace();
				continue;
			}
			if(classedText != null)
			{
				ResultList acResults = action.sentenceList.acModel.classify( classedText, 4 );
				if(acResults != null && acResults.size() > 0)
				{
					Result firstResult = acResults.get(0);
					try
					{
						ArrayList toSet = new ArrayList(1);
						toSet.add(firstResult.getTarget());
						currSentGroup.setMultiple("ACTION", toSet);
						currSentGroup.set("ACTION_STATUS", "UNVERIFIED");
						// This pads with nulls so the value lands at this row's index. With
						// results empty and counter 3, setSize(3) then add(3, ...) puts the value
						// at index 3.
						if ( results.size() < counter )
							results.setSize(counter);
						results.add(counter, currSentGroup.get("ACTION").toString());
					}
					catch(DataAccessException dae)
					{
						dae.printStackTrace();
					}
				}
			}
			
			monitor2.worked(1);
			if( monitor2.isCanceled() )
			{
				// update only the rows processed so far
				Item[] updateItems = new Item[counter+1];
				for ( int i = 0; i <= counter; i++ )
					updateItems[i] = selection[i];
				Display.getDefault().syncExec(new ActionCancelUpdate(this, updateItems));
				break;
			}
		}
		if ( !monitor2.isCanceled() )
            Display.getDefault().syncExec( new ActionCompleteUpdate(this) );
		monitor2.done();
	}
}
