/*
 * Runs the context-dependence model over the selected rows, and returns at once when nothing is
 * selected. Otherwise it loads the model named by the project's data-CDD property into the
 * sentence list's cddModel, and shows an error dialog if that load throws. CddGroupCollector then
 * fills the groups in a forked run that can't be canceled, and CddWorker classifies them in a
 * cancelable one.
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

class RunContextDependenceModelAction extends Action
{
	final SentenceList sentenceList;
    
	RunContextDependenceModelAction( SentenceList sentenceList, String name )
	{
		super( name );
        this.sentenceList = sentenceList;
	}
    
	public void run()
	{
		Item[] selection = sentenceList.getTableSelection();
		if(selection == null || selection.length == 0)
			return;
		
		String CDDProperty = IdePlugin.getProjectProperty(this.sentenceList.project, "data-CDD");
		boolean loaded = false;
		try
		{
			sentenceList.cddModel = AC.getAC(CDDProperty);
			loaded = true;
		}
		catch(Exception e) 
		{
		}

		if(loaded == false)
		{
            // Throw up an error to the user
            Status errorStatus = new Status(IStatus.ERROR, "com.ibm.nlutools.sentencelist", 0,
                    Messages.getString("SentenceList.The_context_dependence_model_could_not_be_loaded_138"), null);
            ErrorDialog.openError(this.sentenceList.getSite().getShell(),
                    Messages.getString("SentenceList.Error_querying_model_139"), //$NON-NLS-1$
                    Messages.getString("SentenceList.An_error_occured_while_querying_the_model_140"), //$NON-NLS-1$
                    errorStatus);
			return;
		}
		Vector sentenceGroups = new Vector();
		Vector results = new Vector();
		CddGroupCollector collector = new CddGroupCollector(this, selection, sentenceGroups);
		try
		{
			// A collector failure is only printed, and the worker still runs on the groups
			// gathered so far.
			sentenceList.getSite().getWorkbenchWindow().run( true, false, collector);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		CddWorker worker = new CddWorker(this, sentenceGroups, results, selection);
		try
		{
			sentenceList.getSite().getWorkbenchWindow().run( true, true, worker );
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The reference is cleared in finally after the worker returns, whether it completed,
			// was canceled or threw. The worker reads cddModel for each row.
			sentenceList.cddModel = null;
		}
	}
}
