/*
 * Cheat sheet action that shows the model test tool view on the first page of the active window,
 * opening it only when that page does not already contain it.
 */
package com.ibm.nlutools.cheatsheets;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.cheatsheets.ICheatSheetAction;
import org.eclipse.ui.cheatsheets.ICheatSheetManager;

public class ModelTestTool extends Action implements ICheatSheetAction {

	/**
	 * @see org.eclipse.ui.cheatsheets.ICheatSheetAction#run(String[], ICheatSheetManager)
	 */
	public void run(String[] params, ICheatSheetManager manager) {
		// The window's first page is used rather than its active page.
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages()[0];
		if( activePage.findView("com.ibm.nlutools.modeltesttool.views.ModelTestToolView")==null ) {
			try {
				activePage.showView("com.ibm.nlutools.modeltesttool.views.ModelTestToolView");
			} catch (PartInitException e1) {
				// A failure to create the view is only printed; the step still returns normally.
				e1.printStackTrace();
			}
		}
	}
}
