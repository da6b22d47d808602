/*
 * Opens the model test tool view from a workbench action. Only run does any work. It takes the
 * first page of the active window and shows the view there unless that page already holds it, so
 * repeated clicks do not open a second copy. The init, dispose and selectionChanged callbacks keep
 * no state and do nothing.
 */
package com.ibm.nlutools.modeltesttool;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ModelTestToolActionSet implements IWorkbenchWindowActionDelegate {
    public ModelTestToolActionSet() {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // The pages come from whichever window is active when the action fires, not from a window
        // passed to init.
        IWorkbenchPage[] pages = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages();

        if (pages[0].findView("com.ibm.nlutools.modeltesttool.views.ModelTestToolView") == null) {
            try {
                pages[0].showView("com.ibm.nlutools.modeltesttool.views.ModelTestToolView");
            } catch (PartInitException e) {
                // If the view fails to initialise, the error is only printed to the console and
                // the action returns normally.
                e.printStackTrace();
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }

}
