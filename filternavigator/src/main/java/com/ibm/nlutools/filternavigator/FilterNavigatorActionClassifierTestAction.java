package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Action that runs the model performance test in mode 1 for the first selected item.
 */
class FilterNavigatorActionClassifierTestAction extends Action
{
		private final FilterNavigator parent; 

		FilterNavigatorActionClassifierTestAction (FilterNavigator parent) 
		{ 
			this.parent = parent; 
		} 

		/**
		 * Only the first selected element is passed on; with nothing selected it is null, and any
		 * exception from the call is printed rather than thrown.
		 */
		public void run() 
		{  
			try
			{			// Get source selection
				IStructuredSelection ssel = (IStructuredSelection) parent.filterviewer.getSelection();
				Object selected = ssel.getFirstElement();
				// Mode 1, the action classifier test, here; FilterNavigatorLanguageModelTestAction
				// passes 2 for the same call.
				parent.showModelPerformanceTest(selected, 1);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
	    } 
}
