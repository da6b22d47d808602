/*
 * Delegates every run of the action to the view's refresh method, holding no state of its own.
 */
package com.ibm.nlutools.modelaccuracytesttool.views;

import org.eclipse.jface.action.Action;

/**
 * This is the refresh button
 */
class RefreshAction extends Action {

	RefreshAction(ModelAccuracyTest v) {
		view = v;
	}

	public void run() {
	    view.refresh();
    }
	
	private final ModelAccuracyTest view;
}
