/*
 * Classifies the selected rows with the context-dependence model named by the project's data-CDD
 * property. After the model loads, sentence groups are collected in a non-cancelable operation.
 * ClassifyCddWorker then runs in a cancelable one, reading the same sentenceGroups vector and
 * filling results. The model is unloaded in a finally block after the worker ends or throws. If
 * loading fails, an error dialog is shown and neither operation runs.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.models.ActionClassification;

import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.custom.TableTreeItem;

class ClassifyCddAction extends Action {
	final SentenceList sentenceList;

	ClassifyCddAction(SentenceList sentenceList, String text) {
		super(text);
		this.sentenceList = sentenceList;
	}

	@SuppressWarnings("rawtypes")
	public void run() {
		TableTreeItem[] items = this.sentenceList.tabletree.getSelection();

		// An empty selection returns before the model is loaded, so there is nothing to unload.
		if (null == items || items.length == 0)
			return;

		String model = IdePlugin.getProjectProperty(this.sentenceList.project, "data-CDD");//$NON-NLS-1$

		if (ActionClassification.loadModel(model) == false) {
			Status err = new Status(IStatus.ERROR, "com.ibm.nlutools.sentencelist", 0, Messages.getString("SentenceList.The_context_dependence_model_could_not_be_loaded_138"), null); //$NON-NLS-1$ //$NON-NLS-2$
			ErrorDialog.openError(sentenceList.getSite().getShell(), Messages.getString("SentenceList.Error_querying_model_139"), Messages.getString("SentenceList.An_error_occured_while_querying_the_model_140"), err); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		Vector sentenceGroups = new Vector();
		Vector results = new Vector();

		ClassifyCddGroupCollector op = new ClassifyCddGroupCollector(this, items, sentenceGroups);

		try {
			// fork=true moves collection off the UI thread, but run returns only when collection
			// ends. cancelable=false means the user cannot stop it. An exception is only printed,
			// and the worker still runs with whatever groups were added.
			sentenceList.getSite().getWorkbenchWindow().run(true, false, op);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ClassifyCddWorker op1 = new ClassifyCddWorker(this, sentenceGroups, results, items);

		try {
			// cancelable=true lets the user stop the worker through its monitor, which makes the
			// worker take its partial-update path.
			sentenceList.getSite().getWorkbenchWindow().run(true, true, op1);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ActionClassification.unloadModel();
		}
	}
}
