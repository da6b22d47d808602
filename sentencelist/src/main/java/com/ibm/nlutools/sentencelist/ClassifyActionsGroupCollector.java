/*
 * Builds sentence groups for the selected table rows inside a progress-reporting operation. It
 * appends the non-null ones to a vector the caller supplies. The vector is filled in place, so the
 * caller has to keep its own reference to read the groups afterward.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.SentenceGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.TableTreeItem;

class ClassifyActionsGroupCollector implements IRunnableWithProgress {
	private final TableTreeItem[] items;

	private final Vector sentenceGroups;

	private final ClassifyActionsAction action;

	ClassifyActionsGroupCollector(ClassifyActionsAction action, TableTreeItem[] items, Vector sentenceGroups) {
		this.action = action;
		this.items = items;
		this.sentenceGroups = sentenceGroups;
	}

	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		SentenceGroup[] sentenceGroups = action.sentenceList.generateSentenceGroups(items, monitor, false);
		// A null array leaves the caller's vector exactly as it was, so the next stage sees
		// whatever was already there.
		if (null == sentenceGroups)
			return;

		//
		// Store non-null results in vector for processing
		//
		for (int i = 0; i < sentenceGroups.length; i++) {
			// Null entries are dropped, so vector positions can drift from item positions. For
			// example, groups [A, null, B] become [A, B], and B moves from index 2 to index 1.
			if (sentenceGroups[i] != null)
				this.sentenceGroups.add(sentenceGroups[i]);
		}
	}
}
