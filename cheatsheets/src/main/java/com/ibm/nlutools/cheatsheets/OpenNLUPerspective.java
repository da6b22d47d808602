/*
 * Switches the active workbench page to the perspective whose id is the cheat sheet's first
 * parameter. When that parameter is missing a message goes to standard output, and any exception
 * raised during the switch is caught and logged as an error in the cheat sheet plug-in's log.
 */
package com.ibm.nlutools.cheatsheets;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.cheatsheets.ICheatSheetAction;
import org.eclipse.ui.cheatsheets.ICheatSheetManager;
import org.eclipse.ui.internal.cheatsheets.CheatSheetPlugin;

public class OpenNLUPerspective extends Action implements ICheatSheetAction {

	/**
	 * @see org.eclipse.ui.cheatsheets.ICheatSheetAction#run(String[], ICheatSheetManager)
	 */
	public void run(String[] params, ICheatSheetManager manager) {
		try {
			String perspectiveName = null;
			// A null params array prints the message below, but an empty array throws on params[0]
			// and ends up in the catch block.
			if (params != null && params[0] != null) {				
				perspectiveName = params[0];
				IWorkbench workbench = PlatformUI.getWorkbench();
				IPerspectiveRegistry reg = workbench.getPerspectiveRegistry();
				// An id with no registered perspective gives a null descriptor, which is passed on
				// to setPerspective unchanged.
				IPerspectiveDescriptor pd = reg.findPerspectiveWithId(perspectiveName);
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				IWorkbenchPage activePage = window.getActivePage();
				activePage.setPerspective(pd);
			} else {
				System.out.println("NLU perspective parameter not specified");
			}
		} catch (Exception e) {
			// log the failure to the cheat sheet plug-in log
			IStatus status = new Status(IStatus.ERROR, "org.eclipse.ui.cheatsheets", 0, org.eclipse.ui.internal.cheatsheets.Messages.ERROR_OPENING_PERSPECTIVE, null); //$NON-NLS-1$
	        // The status is built with null as its exception, so the log entry holds only the
	        // fixed message and not the cause.
	        ILog log = CheatSheetPlugin.getPlugin().getLog();
	        log.log(status);
		}
	}
}
