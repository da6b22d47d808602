package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.model.Link;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Enabled when the first selected part's model is a Link; asks every selected part for an "Add
 * Link" command.
 */
public class AddChildLink extends SelectionAction {

	// The request identifiers.
	private static final String ADDCHILD_REQUEST = "Add Link"; //$NON-NLS-1$
	public static final String ADDCHILD = "Add Link"; //$NON-NLS-1$

	Request request;

	public AddChildLink(IWorkbenchPart workbenchPart) {
		super(workbenchPart);

		request = new Request(ADDCHILD_REQUEST);

		setId(ADDCHILD);

		setText(CallFlowResourceHandler.getString("AddChildLink.AddChild.ActionLabelText")); //$NON-NLS-1$
		setToolTipText(CallFlowResourceHandler.getString("AddChildLink.AddChild.ActionToolTipText")); //$NON-NLS-1$
	}

	/**
	 * Overridden to update this action's enabled state based on the selected
	 * EditPart.
	 * 
	 * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
	 */
	protected boolean calculateEnabled() {
		return canPerformAction();
	}

	/**
	 * Returns <code>true</code> if the first selected <code>EditPart</code>
	 * has a <code>Link</code> model.
	 * 
	 * @return a boolean
	 */
	private boolean canPerformAction() {
		if (getSelectedObjects().isEmpty())
			return false;

		try {			
			List allNodes = this.getSelectedObjects();			
			// Only the first selected object is inspected; the others may be of any type.
			if (allNodes.size() >= 0 && allNodes.get(0) instanceof EditPart && 
					((EditPart)allNodes.get(0)).getModel() instanceof Link) 
				return true;
								
			return false;
			
		} catch (Exception e) {
			// An exception disables the action rather than failing the update.
			System.out.println("throw in canPerformAction: AddChildLink"); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * Returns a Command to add a child to the selected object(s).
	 * 
	 * @return The command to add a child to the selected object(s)
	 */
	private Command getCommand() {
		List selected = getSelectedObjects();
		CompoundCommand compoundCmd = new CompoundCommand();
		compoundCmd.setDebugLabel("AddChildLink"); //$NON-NLS-1$

		for (int i = 0; i < selected.size(); i++) {
			EditPart child = (EditPart) selected.get(i);
			// Each part answers the shared request, and all replies go into one compound command,
			// so a single undo reverts them.
			compoundCmd.add(child.getCommand(request));
		}

		return compoundCmd;
	}

	/**
	 * Performs the add child action on the selected EditPart objects .
	 */
	public void run() {
		execute(getCommand());
	}

}
