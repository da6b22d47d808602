/*
 * Runs under a progress monitor, asking the dialog's page for the previous parents of tags with
 * the given name among its items, and appends them to the caller's vector in place.
 */
package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Gathers the previous parents of the chosen tag name for the dialog's new items.
 */
class TagAddingParentsLoader implements IRunnableWithProgress {

	private final TagAddingDialog dialog;
	private final String name;
	private final Vector parentList;

	TagAddingParentsLoader(TagAddingDialog dialog, String name, Vector parentList) {
		this.dialog = dialog;
		this.name = name;
		this.parentList = parentList;
	}

	public void run(IProgressMonitor m) {
		Vector prevs = dialog.page.loadPreviousParents(dialog.page.items, SentenceItem.TYPE_TAG, name, m);
		// A null answer leaves the vector unchanged; earlier entries are kept either way.
		if (prevs != null)
			parentList.addAll(prevs);
	}
}
