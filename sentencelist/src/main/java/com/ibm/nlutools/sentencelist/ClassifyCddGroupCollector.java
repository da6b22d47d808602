/*
 * Builds sentence groups for the selected rows inside a progress-reporting operation and appends
 * the non-null ones to the caller's vector. ClassifyCddAction hands that same vector to
 * ClassifyCddWorker, so this operation must complete first.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.SentenceGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.TableTreeItem;

class ClassifyCddGroupCollector implements IRunnableWithProgress {
	private final TableTreeItem[] items;

	private final Vector sentenceGroups;

	private final ClassifyCddAction action;

	ClassifyCddGroupCollector(ClassifyCddAction action, TableTreeItem[] items, Vector sentenceGroups) {
		this.action = action;
		this.items = items;
		this.sentenceGroups = sentenceGroups;
	}

	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		SentenceGroup[] sentenceGroups1 = action.sentenceList.generateSentenceGroups(items, monitor, false);
		// A null array adds nothing. The worker then sees an empty vector and processes no groups.
		if (null == sentenceGroups1)
			return;

		//
		// Store non-null results in vector for processing
		//
		for (int i = 0; i < sentenceGroups1.length; i++) {
			// Null entries are dropped, so vector indexes can differ from item indexes. For
			// example, [A, null, B] yields [A, B].
			if (sentenceGroups1[i] != null)
				sentenceGroups.add(sentenceGroups1[i]);
		}
	}
}
