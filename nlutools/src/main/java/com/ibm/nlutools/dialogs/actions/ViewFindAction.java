package com.ibm.nlutools.dialogs.actions;

import com.ibm.nlutools.IFindTarget;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Find action whose enablement follows the find target of a workbench part.
 */
public class ViewFindAction extends Action  {

	protected IFindTarget	fTarget;
	protected IWorkbenchPart fWorkbenchPart;
	protected IWorkbenchWindow fWorkbenchWindow;

	/**
	 * Creates a find action for the given workbench part.
	 */
	public ViewFindAction(IWorkbenchPart workbenchPart) {
		
		super();
		this.fWorkbenchPart = workbenchPart;
		update();
	}
	
	/**
	 * Updates the state of the find action according
	 * to the ability of the target to perform a find action.
	 */
	public void update() {
		
		// This only uses the window's active part when no part was given, and fWorkbenchWindow is
		// never set in this class.
		if (fWorkbenchPart == null && fWorkbenchWindow!= null) {
			fWorkbenchPart = fWorkbenchWindow.getPartService().getActivePart();
		}

		if (fWorkbenchPart != null) {
			// The part is asked for its find target through the adapter class.
			fTarget = (IFindTarget) fWorkbenchPart.getAdapter(IFindTarget.class);	
		}
		else
			fTarget = null;

		// The action is enabled only when a target exists and reports that it can perform a find.
		setEnabled(fTarget != null && fTarget.canPerformFind());
	}
}
