/*
 * Runs the selected rows of the sentence list through the action-classification model, which is
 * loaded from the project's data-AC property. If loading fails, an error dialog reports it. The
 * work happens in two workbench-window runs that share two vectors. ClassifyActionsGroupCollector
 * first fills sentenceGroups from the selection, and then ClassifyActionsWorker reads those groups
 * and fills results. The model is unloaded in a finally block once the second run ends, whether or
 * not it throws.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.models.ActionClassification;

import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.TableTreeItem;

class ClassifyActionsAction extends Action {

	final SentenceList sentenceList;

	ClassifyActionsAction(SentenceList sentenceList, String title) {
		super(title);
		this.sentenceList = sentenceList;
	}

	public void run() {
		final TableTreeItem[] selection = sentenceList.tabletree.getSelection();
		// An empty selection returns before the model is loaded, so nothing is left to unload.
		if (selection == null || selection.length == 0)
			return;
		if (!ActionClassification.loadModel(IdePlugin.getProjectProperty(sentenceList.project, "data-AC"))) { //$NON-NLS-1$
			IStatus status = new Status(IStatus.ERROR,
					"com.ibm.nlutools.sentencelist", 0, Messages.getString( //$NON-NLS-1$
							"SentenceList.The_action_classification_model_could_not_be_loaded_128"), //$NON-NLS-1$
					null);
			ErrorDialog.openError(sentenceList.getSite().getShell(),
					Messages
							.getString("SentenceList.Error_querying_model_129"), //$NON-NLS-1$
					Messages
							.getString("SentenceList.An_error_occured_while_querying_the_model_130"), //$NON-NLS-1$
					status);
			return;
		}

		final Vector sentenceGroups = new Vector();
		final Vector results = new Vector();

		IRunnableWithProgress generateRunnable = new ClassifyActionsGroupCollector(this,
				selection, sentenceGroups);

		try {
			// This run is forked and cannot be cancelled. An exception here is only printed, and
			// the classifying run below still starts with whatever groups were collected.
			sentenceList.getSite().getWorkbenchWindow()
					.run(true, false, generateRunnable);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		IRunnableWithProgress runOnModel = new ClassifyActionsWorker(this,
				sentenceGroups, results, selection);

		try {
			sentenceList.getSite().getWorkbenchWindow()
					.run(true, true, runOnModel);
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			ActionClassification.unloadModel();
		}
	}
}
