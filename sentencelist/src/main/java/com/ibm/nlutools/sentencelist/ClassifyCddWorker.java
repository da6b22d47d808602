package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.models.ActionClassification;
import com.ibm.nlutools.models.ActionClassificationResult;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.widgets.Display;

/**
 * Runs each sentence group through the loaded classification model. It stores the entry at index 0
 * as CDD, marked UNVERIFIED, then refreshes the table on the UI thread.
 */
class ClassifyCddWorker implements IRunnableWithProgress {
	private final Vector sentenceGroups;

	final Vector results;

	final TableTreeItem[] items;

	final ClassifyCddAction action;

	/**
	 * The vectors are held by reference, not copied. run fills results in place, and the update
	 * runnables are given this worker.
	 */
	ClassifyCddWorker(ClassifyCddAction action, Vector sentenceGroups, Vector results, TableTreeItem[] items) {
		this.action = action;
		this.sentenceGroups = sentenceGroups;
		this.results = results;
		this.items = items;
	}

	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Fall back to a no-op monitor when none is supplied
		IProgressMonitor monitor2 = monitor;
		if (monitor2 == null)
			monitor2 = new NullProgressMonitor();
		// One unit of work per sentence group.
		monitor2.beginTask(Messages.getString("SentenceList.Running_selected_sentences_through_Action_Classification_Model_141"), //$NON-NLS-1$
				sentenceGroups.size());

		for (int i = 0; i < sentenceGroups.size(); i++) {
			SentenceGroup sg = (SentenceGroup)sentenceGroups.get(i);
			String query = null;
			try {
				// A group whose text cannot be read is skipped with no result and no progress
				// tick.
				query = (String)sg.get("CLASSED_TEXT"); //$NON-NLS-1$
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

			if (query != null) {
				// A null or empty model answer leaves the group unchanged and adds no result, but
				// the group still counts as worked.
				final Vector v = ActionClassification.queryModel(query);
				ActionClassificationResult s = null;

				if (v != null && v.size() > 0) {
					s = (ActionClassificationResult)v.get(0);
					try {
						sg.set("CDD", s.name); //$NON-NLS-1$
						sg.set("CDD_STATUS", "UNVERIFIED"); //$NON-NLS-1$ //$NON-NLS-2$
					} catch (DataAccessException e) {
						// A failed store is only printed. The name still goes into results, so the
						// table can show a value that was not saved.
						e.printStackTrace();
					}

					//add result to list
					if (results.size() < i)
						results.setSize(i);
					results.add(i, s.name);
				}
			}

			monitor2.worked(1);

			if (monitor2.isCanceled()) {
				// On cancel only the first i+1 items, those already processed, get the partial
				// results.
				TableTreeItem[] canceledItems = new TableTreeItem[i + 1];

				for (int j = 0; j <= i; j++) {
					canceledItems[j] = this.items[j];
				}

				// syncExec blocks this worker until the UI thread has applied the partial update.
				Display.getDefault().syncExec(new ClassifyCddCancelUpdate(this, canceledItems));

				break; // we have canceled the operation
			}
		}

		// only update if not canceled
		if (!monitor2.isCanceled()) {
			Display.getDefault().syncExec(new ClassifyCddCompleteUpdate(this));
		}
		// Reached on both the cancel and the normal path.
		monitor2.done();
	}
}
