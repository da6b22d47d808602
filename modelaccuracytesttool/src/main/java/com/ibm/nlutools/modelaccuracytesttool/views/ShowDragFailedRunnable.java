/*
 * Shows the view's drag-failed message from the plugin's resources; a missing resource shows the
 * key text instead.
 */
package com.ibm.nlutools.modelaccuracytesttool.views;

import com.ibm.nlutools.modelaccuracytesttool.ModelAccuracyTestPlugin;

class ShowDragFailedRunnable implements Runnable {

	ShowDragFailedRunnable(ModelAccuracyTest.DnDJob _job ) {
		job = _job;
    }

	public void run() {
		job.view.showMessage(ModelAccuracyTestPlugin.getResourceString("SentenceList.Drag_Operation_failed._180"));
	}

	private final ModelAccuracyTest.DnDJob job;
}
