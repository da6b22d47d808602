/*
 * Runs the action-classification model over the selected table rows. It loads the model named by
 * the project's data-AC property into the sentence list. It then runs ActionGroupCollector and
 * ActionClassificationWorker one after the other in the workbench window's progress context, and
 * the worker reads the groups the collector filled. The model reference is cleared afterward.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlu.engines.AC;
import com.ibm.nlutools.IdePlugin;

import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Item;

class RunActionModelAction extends Action
{
    final SentenceList sentenceList;

	RunActionModelAction( SentenceList sentenceList, String name )
	{
		super( name );
        this.sentenceList = sentenceList;
	}

    public void run()
    {
		Item selection[] = sentenceList.getTableSelection();
		if (selection == null || selection.length == 0)
		{
			// nothing selected
		}
		else
		{
			String ACmodel = IdePlugin.getProjectProperty(
							sentenceList.project, "data-AC" );
			boolean loaded = false;
			try
			{
				// Any exception from loading leaves loaded false, so the error dialog shows
				// instead of a run.
				sentenceList.acModel = AC.getAC( ACmodel );
				loaded = true;
			}
			catch ( Exception ex )
            {}

			if ( loaded == false )
			{
                // Throw up an error to the user
                Status errorStatus = new Status(IStatus.ERROR, "com.ibm.nlutools.sentencelist", 0,
                        Messages.getString("SentenceList.The_action_classification_model_could_not_be_loaded_128"), null);
                ErrorDialog.openError(sentenceList.getSite().getShell(),
                        Messages.getString("SentenceList.Error_querying_model_129"), //$NON-NLS-1$
                        Messages.getString("SentenceList.An_error_occured_while_querying_the_model_130"), //$NON-NLS-1$
                        errorStatus);
				return;
			}

			Vector groups = new Vector();
			Vector results = new Vector();
			ActionGroupCollector actionGroupCollector = new ActionGroupCollector(this, selection, groups);
			
			try
			{
				// This run is forked but not cancelable. An exception is only printed, so the
				// worker still runs on whatever groups were gathered.
				sentenceList.getSite().getWorkbenchWindow().run( true, false, actionGroupCollector );
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			ActionClassificationWorker actionObject = new ActionClassificationWorker(this, groups, results, selection);
			try
			{
				sentenceList.getSite().getWorkbenchWindow().run( true, true, actionObject );
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The reference is cleared only after the worker returns, because the worker reads
				// acModel from the sentence list for every row.
				sentenceList.acModel = null;
			}
		}
	}
}
