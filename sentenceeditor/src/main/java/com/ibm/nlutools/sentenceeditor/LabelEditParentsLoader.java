/*
 * Runs as a progress runnable for the label edit dialog: it asks the dialog's page for the
 * previous parents of one label name and appends them to the caller's vector.
 */
package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Gathers the previous parents of the chosen label name for the dialog's new items.
 */
class LabelEditParentsLoader implements IRunnableWithProgress {

	private final LabelEditDialog dialog;
	private final String name;
	private final Vector parentList;

	LabelEditParentsLoader(LabelEditDialog dialog, String name, Vector parentList) {
		this.dialog = dialog;
		this.name = name;
		this.parentList = parentList;
	}

	public void run(IProgressMonitor m) {
		// The monitor is passed on to the page, and a null result adds nothing to parentList.
		Vector prevs = dialog.page.loadPreviousParents(dialog.page.items, SentenceItem.TYPE_LABEL, name, m);
		if (prevs != null)
			parentList.addAll(prevs);
	}
}
