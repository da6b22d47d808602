/*
 * Classifies each collected group's CLASSED_TEXT with the context-dependence model on the sentence
 * list, stores the top target as CDD with status UNVERIFIED, and keeps it at the row's index in
 * the shared results vector. It runs off the UI thread with one monitor step per group. A cancel
 * hands the processed rows to CddCancelUpdate, and a full pass hands the whole selection to
 * CddCompleteUpdate, each through a blocking UI-thread call.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlu.engines.AC.Result;
import com.ibm.nlu.engines.AC.ResultList;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SentenceGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;

class CddWorker implements IRunnableWithProgress
{
	private final Vector groups;
	final Vector results;
	final Item selection[];
    final RunContextDependenceModelAction action;
	
    CddWorker(RunContextDependenceModelAction action, Vector groups, Vector results, Item[] selection)
    {
        this.action = action;
        this.groups = groups;
        this.results = results;
        this.selection = selection;
    }

    public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
	{
		IProgressMonitor monitor2 = monitor;
		if ( monitor2 == null )
			monitor2 = new NullProgressMonitor();
		int counter = 0;
		monitor2.beginTask(Messages.getString("SentenceList.Running_selected_sentences_through_Action_Classification_Model_141"), groups.size()); //$NON-NLS-1$
		for(counter = 0; counter < groups.size(); counter++)
		{
			SentenceGroup currSentGroup = (SentenceGroup)groups.get(counter);
			String classedText = null;
			try
			{
				// A null group or a failed read skips the row with no progress step and no cancel
				// check.
				classedText = (String)currSentGroup.get("CLASSED_TEXT");
			}
			catch ( Exception ex )
			{
                ex.printStackTrace();
				continue;
			}
			if(classedText != null)
			{
				ResultList acResults = action.sentenceList.cddModel.classify(classedText, 4);
				if(acResults != null && acResults.size() > 0)
				{
					Result firstResult = acResults.get(0);
					try
					{
						currSentGroup.set("CDD", firstResult.getTarget());
						currSentGroup.set("CDD_STATUS", "UNVERIFIED");
					}
					catch(DataAccessException dae)
					{
						dae.printStackTrace();
					}
					// This runs even when storing into the group failed, so the table still gets
					// the model's target. The padding keeps the target at index counter.
					if ( results.size() < counter )
						results.setSize(counter);
					results.add(counter, firstResult.getTarget());
				}
			}
			
			monitor2.worked(1);
			if( monitor2.isCanceled() )
			{
				// update only the rows processed so far
				Item[] updateItems = new Item[counter+1];
				for ( int i = 0; i <= counter; i++ )
					updateItems[i] = selection[i];
				Display.getDefault().syncExec(new CddCancelUpdate(this, updateItems));
				break;
			}
		}
		if ( !monitor2.isCanceled() )
            Display.getDefault().syncExec( new CddCompleteUpdate(this));
		monitor2.done();
	}
}
