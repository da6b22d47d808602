/*
 * Runs the selected rows of the sentence table tree through the project's named entity model and
 * writes the results back. The model is loaded first, and a failed load ends the action with an
 * error dialog. A first non-cancelable step collects the sentence groups of the selection; a
 * second, cancelable step queries the model with each group's CONTEXT and CLASS_TREE, stores the
 * best tree back as UNVERIFIED and collects it by index. The table columns are then updated on the
 * UI thread, and the model is unloaded in a finally block.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.models.Classifier;
import com.ibm.nlutools.util.Tree;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.widgets.Display;

class SentenceListClosure31 extends Action {

	final SentenceList list;

	SentenceListClosure31(SentenceList list, String label) {
		super(label);
		this.list = list;
	}

	public void run() {
		final TableTreeItem[] selection = list.tabletree.getSelection();
		// A null or empty selection ends the action before the model is loaded.
		if (selection == null || selection.length == 0)
			return;
		// load the model in memory
		if (!Classifier.loadModel(IdePlugin.getProjectProperty(list.project,
				"data-NAMEDENTITY"))) { //$NON-NLS-1$
			Status status = new Status(
					IStatus.ERROR,
					"com.ibm.nlutools.sentencelist", 0, Messages.getString("SentenceList.The_named_entity_model_could_not_be_loaded_117"), null); //$NON-NLS-1$
			ErrorDialog
					.openError(
							list.getSite().getShell(),
							Messages.getString("SentenceList.Error_querying_model_118"), //$NON-NLS-1$
							Messages.getString("SentenceList.An_error_occured_while_querying_the_model_119"), //$NON-NLS-1$
							status);
			return;
		}
		// collect the sentence groups of the selection, then query the model
		// for the best tree of each of them
		final Vector sentenceGroups = new Vector();
		final Vector results = new Vector();
		IRunnableWithProgress runnable = new SentenceListClosure32(this, selection, sentenceGroups);
		try {
			// Runs with fork true and cancel false; any exception is only printed, so the query
			// step still runs with whatever groups were collected.
			list.getSite().getWorkbenchWindow().run(true, false, runnable);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		IRunnableWithProgress processSelection = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
				// A null monitor is replaced so the progress calls below need no null checks.
				if (monitor == null) {
					monitor = new NullProgressMonitor();
				}
				monitor
						.beginTask(
								Messages
										.getString("SentenceList.Running_selected_sentences_through_Named_Entity_Model_120"), sentenceGroups.size()); //$NON-NLS-1$
				IProgressMonitor theMonitor = monitor;
				for (int i = 0; i < sentenceGroups.size(); i++) {
					SentenceGroup sentenceGroup = (SentenceGroup) sentenceGroups.get(i);
					String context = null;
					Tree classTree = null;
					try {
						context = (String) sentenceGroup.get("CONTEXT"); //$NON-NLS-1$
						classTree = (Tree) sentenceGroup.get("CLASS_TREE"); //$NON-NLS-1$
					} catch (Exception ex) {
						ex.printStackTrace();
						// A group whose properties cannot be read is skipped with no progress
						// tick, since continue bypasses worked(1).
						continue;
					}
					if (context != null && classTree != null) {
						Vector classTrees = Classifier.queryModel(context, classTree);
						if (classTrees != null && classTrees.size() > 0) {
							// Only the first tree the model returns is kept; a null or empty
							// answer leaves the group and results untouched.
							classTree = (Tree) classTrees.get(0);
							try {
								sentenceGroup.set("CLASS_TREE", classTree); //$NON-NLS-1$
								sentenceGroup.set("CLASS_TREE_STATUS", "UNVERIFIED"); //$NON-NLS-1$ //$NON-NLS-2$
							} catch (DataAccessException dataEx) {
								// A failed write is only printed, and the tree still goes into
								// results.
								dataEx.printStackTrace();
							}
							// results is padded up to index i so that each result keeps the index
							// of its group even when an earlier group added no result.
							results.setSize(i);
							results.add(i, classTree);
						}
					}
					theMonitor.worked(1);
					if (theMonitor.isCanceled()) {
						// On cancel only the rows processed so far get their columns updated;
						// cancelling after the third group (i = 2) passes selection[0] to
						// selection[2].
						final TableTreeItem[] partial = new TableTreeItem[i + 1];
						for (int j = 0; j <= i; j++) {
							partial[j] = selection[j];
						}
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								list.changeColumnValue(partial, results, list
										.getPropertyLabel("CLASS_TREE"), false); //$NON-NLS-1$
								Vector statusVector = new Vector(1);
								statusVector.add(String.valueOf("UNVERIFIED")); //$NON-NLS-1$
								list
										.changeColumnValue(partial, statusVector, "Named Entity Status", //$NON-NLS-1$
												false);
							}
						});
						break;
					}
				}
				// Without cancellation the whole selection is updated; syncExec is needed because
				// this runnable runs forked off the UI thread.
				if (!theMonitor.isCanceled()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							list.changeColumnValue(selection, results, list
									.getPropertyLabel("CLASS_TREE"), false); //$NON-NLS-1$
							Vector statusVector = new Vector(1);
							statusVector.add(String.valueOf("UNVERIFIED")); //$NON-NLS-1$
							list.changeColumnValue(selection, statusVector, "Named Entity Status", false); //$NON-NLS-1$
						}
					});
				}
				theMonitor.done();
			}
		};
		try {
			// This step can be cancelled, and the finally block unloads the model whether the
			// query finished, was cancelled or threw.
			list.getSite().getWorkbenchWindow().run(true, true, processSelection);
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			Classifier.unloadModel();
		}
	}
}
