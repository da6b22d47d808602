package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Gathers the previous parents of the chosen label name for the dialog's new items.
 */
class LabelAddingParentsLoader implements IRunnableWithProgress {

	private final LabelAddingDialog owner;
	private final String name;
	private final Vector parentList;

	LabelAddingParentsLoader(LabelAddingDialog owner, String name, Vector parentList) {
		this.owner = owner;
		this.name = name;
		this.parentList = parentList;
	}

	public void run(IProgressMonitor m) {
		Vector prevs = owner.page.loadPreviousParents(owner.page.items, SentenceItem.TYPE_LABEL, name, m);
		if (prevs != null)
			parentList.addAll(prevs);
	}
}
