/*
 * Runs the selected rows through the named-entity classifier, loaded from the project's
 * data-NAMEDENTITY property, in two forked workbench-window runs. The first run turns the
 * selection into SentenceGroup objects and gathers the non-null ones in sentenceGroups. The second
 * run queries the classifier with each group's CONTEXT and CLASS_TREE. It stores the first
 * returned tree back as CLASS_TREE, marked UNVERIFIED, and collects the trees in results. The
 * classification and status columns are then updated on the UI thread, and the model is unloaded
 * in a finally block.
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

class ClassifyNamedEntitiesAction extends Action {

	final SentenceList sentenceList;

	ClassifyNamedEntitiesAction(SentenceList sentenceList, String title) {
		super(title);
		this.sentenceList = sentenceList;
	}

	public void run() {
		final TableTreeItem[] selection = sentenceList.tabletree.getSelection();
		if (selection == null || selection.length == 0)
			return;
		if (!Classifier.loadModel(IdePlugin.getProjectProperty(sentenceList.project, "data-NAMEDENTITY"))) { //$NON-NLS-1$
			IStatus status = new Status(IStatus.ERROR,
					"com.ibm.nlutools.sentencelist", 0, Messages.getString( //$NON-NLS-1$
							"SentenceList.The_named_entity_model_could_not_be_loaded_117"), //$NON-NLS-1$
					null);
			ErrorDialog.openError(sentenceList.getSite().getShell(),
					Messages
							.getString("SentenceList.Error_querying_model_118"), //$NON-NLS-1$
					Messages
							.getString("SentenceList.An_error_occured_while_querying_the_model_119"), //$NON-NLS-1$
					status);
			return;
		}

		// Both vectors are shared between the two runnables: the first fills sentenceGroups, and
		// the second reads it and fills results by group index.
		final Vector sentenceGroups = new Vector();
		final Vector results = new Vector();

		IRunnableWithProgress generateRunnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
				SentenceGroup[] generateSentences = sentenceList.generateSentenceGroups(selection,
						monitor, false);

				// A null array or null entries simply leave fewer groups to classify.
				if (generateSentences != null) {
					for (int i = 0; i < generateSentences.length; i++) {
						if (generateSentences[i] != null)
							sentenceGroups.add(generateSentences[i]);
					}
				}
			}
		};

		try {
			sentenceList.getSite().getWorkbenchWindow()
					.run(true, false, generateRunnable);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		IRunnableWithProgress classifyRunnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
				// Substitutes a do-nothing monitor for a null one, so the beginTask, worked and
				// cancel calls below need no null checks.
				IProgressMonitor localMonitor = (monitor == null) ? new NullProgressMonitor()
						: monitor;
				localMonitor.beginTask(Messages.getString(
						"SentenceList.Running_selected_sentences_through_Named_Entity_Model_120"),
						sentenceGroups.size());

				for (int i = 0; i < sentenceGroups.size(); i++) {
					SentenceGroup aGroup = (SentenceGroup) sentenceGroups.get(i);
					Tree tree = null;
					String context = null;

					// A group whose properties cannot be read is skipped without counting a unit
					// of work.
					try {
						context = (String) aGroup.get("CONTEXT");
						tree = (Tree) aGroup.get("CLASS_TREE");
					} catch (Exception e1) {
						e1.printStackTrace();
						continue;
					}
					// Groups lacking either a context or a tree are not queried, but they still
					// count as one unit of work.
					if (context != null && tree != null) {
						Vector list = Classifier.queryModel(context, tree);

						if (list != null && list.size() > 0) {
							tree = (Tree) list.get(0);
							try {
								aGroup.set("CLASS_TREE", tree);
								aGroup.set("CLASS_TREE_STATUS", "UNVERIFIED");
							} catch (DataAccessException e) {
								e.printStackTrace();
							}
							// Keeps each tree at its group's index. For example, if group 0 yields
							// nothing and group 1 does, size 0 is less than 1, so the vector is
							// padded to [null] and the tree goes in at index 1.
							if (results.size() < i)
								results.setSize(i);
							results.add(i, tree);
						}
					}

					localMonitor.worked(1);

					// Cancel is checked only after a group is fully handled, so group i is always
					// complete before the partial update.
					if (localMonitor.isCanceled()) {
						// only the items processed so far get their columns updated
						final TableTreeItem[] processedSelection = new TableTreeItem[i + 1];

						for (int index = 0; index <= i; index++)
							processedSelection[index] = selection[index];

						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								sentenceList.changeColumnValue(processedSelection, results,
										sentenceList
												.getPropertyLabel("CLASS_TREE"), false); //$NON-NLS-1$
								Vector statusResults = new Vector(1);
								statusResults.add(String.valueOf("UNVERIFIED"));
								sentenceList.changeColumnValue(processedSelection, statusResults,
										"Named Entity Status", false); //$NON-NLS-1$

							}
						});
						break;
					}
				}
				// Without a cancel, every selected row is updated. syncExec is needed because the
				// forked runnable runs off the UI thread.
				if (!localMonitor.isCanceled()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							sentenceList.changeColumnValue(selection, results, sentenceList
									.getPropertyLabel("CLASS_TREE"), false); //$NON-NLS-1$
							Vector statusResults = new Vector(1);
							statusResults.add(String.valueOf("UNVERIFIED"));
							sentenceList.changeColumnValue(selection, statusResults,
									"Named Entity Status", false); //$NON-NLS-1$
						}
					});
				}
				localMonitor.done();
			}
		};

		try {
			sentenceList.getSite().getWorkbenchWindow()
					.run(true, true, classifyRunnable);
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			// Runs even when the classify run throws, so the model is not left loaded.
			Classifier.unloadModel();
		}
	}
}
