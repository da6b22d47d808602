/*
 * Opens the sentence editor for the first selected row unless the view reports it locked, storing
 * that row in currentItem before launching.
 */
package com.ibm.nlutools.modelaccuracytesttool.views;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Item;

/**
 * This is the "edit sentence" button
 */
class EditSentenceAction extends Action {

	EditSentenceAction(ModelAccuracyTest v) {
		view = v;
	}

	public void run() {
		Item[] items = view.getTableSelection();
		if (!view.isItemLocked(items[0])) {
			view.currentItem = items[0];
			view.launchSentenceEditor();
		}
	}
	
	private final ModelAccuracyTest view;
}
