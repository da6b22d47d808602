/*
 * Handles a button selection by logging a load attempt to the view, starting LoadModelsRunnable on
 * a new thread, and then enabling the run-test control.
 */
package com.ibm.nlutools.modeltesttool.views;

import com.ibm.nlutools.modeltesttool.ModelTestToolPlugin;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener class for the Load Models Button.
 */
class ModelTestToolViewClosure5 extends SelectionAdapter{
		
		final ModelTestToolView view;
		
		
		ModelTestToolViewClosure5(ModelTestToolView v) {
			view = v;
		}
					
	
		public void widgetSelected(SelectionEvent event) {				
			view.addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.AttemptingLoad"));
			// The runnable receives this listener rather than the view, and start returns
			// immediately, so the next line runs before the background work completes.
			new Thread(new LoadModelsRunnable(this)) .start();
			view.enableRunTest();

		}
	}
