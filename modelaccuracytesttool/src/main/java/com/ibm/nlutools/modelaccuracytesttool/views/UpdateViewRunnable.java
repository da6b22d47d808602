/*
 * Runs on the UI thread after LoadModelJob loads data: fills the table from error_sentences,
 * retitles the part, then re-enables the job's controls and actions.
 */
package com.ibm.nlutools.modelaccuracytesttool.views;

import com.ibm.nlutools.modelaccuracytesttool.ModelAccuracyTestPlugin;

class UpdateViewRunnable implements Runnable {
	UpdateViewRunnable(LoadModelJob _job) {
		job = _job;
	}

	public void run() {
		job.view.populateTableViewer(job.view.error_sentences);
		// The row count is read after populating, so title T, project P and 12 rows gives "T - P -
		// 12 " followed by the resource string.
		job.view.setPartName(job.view.title + " - " + job.view.project.getName() + " - " + job.view.getTableItemCount() + " " + ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.title"));
		for (int i = 0; i < job.controls.length; i++) {
            job.controls[i].setEnabled(true);
		}
		for (int i = 0; i < job.actions.length; i++) {
            job.actions[i].setEnabled(true);
		}
	}

	private final LoadModelJob job;
}
