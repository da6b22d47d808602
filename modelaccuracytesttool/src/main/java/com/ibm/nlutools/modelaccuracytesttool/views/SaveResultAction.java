package com.ibm.nlutools.modelaccuracytesttool.views;

import org.eclipse.jface.action.Action;

/**
 * Saves the test result of the view.
 */
class SaveResultAction extends Action {

	SaveResultAction(ModelAccuracyTest v) {
		view = v;
	}

	public void run() {
	    // Delegates to the view, which owns the test result.
	    view.saveTestResult();
	}
	private final ModelAccuracyTest view;
}
