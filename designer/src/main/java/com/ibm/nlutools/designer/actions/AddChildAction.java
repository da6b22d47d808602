package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.model.CallRouter;
import com.ibm.nlutools.designer.model.Confirmation;
import com.ibm.nlutools.designer.model.Decision;
import com.ibm.nlutools.designer.model.Processing;
import com.ibm.nlutools.designer.model.Prompt;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Adds a child or result to Prompt, CallRouter, Processing and Decision nodes; the label text
 * changes with the node type.
 */
public class AddChildAction extends SelectionAction {

	// The request identifiers.
	private static final String ADDCHILD_REQUEST = "Add Child"; //$NON-NLS-1$
	public static final String ADDCHILD = "Add Child"; //$NON-NLS-1$

	Request request;

	public AddChildAction(IWorkbenchPart workbenchPart) {
		super(workbenchPart);

		request = new Request(ADDCHILD_REQUEST);

		setId(ADDCHILD);

		setText(CallFlowResourceHandler.getString("AddChildAction.AddChild.ActionLabelText")); //$NON-NLS-1$
		setToolTipText(CallFlowResourceHandler.getString("AddChildAction.AddChild.ActionToolTipText")); //$NON-NLS-1$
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
	 * is one on which {@link AddChildAction} works; also updates the label.
	 * 
	 * @return a boolean
	 */
	private boolean canPerformAction() {
		// Only the first selected object decides enablement, though the command is built for every
		// selected part.
		if (getSelectedObjects().isEmpty())
			return false;

		try {
			List allNodes = this.getSelectedObjects();
			if (allNodes.size() >= 0 && allNodes.get(0) instanceof EditPart) {
				EditPart ep = (EditPart) allNodes.get(0);

				// Prompt, CallRouter, Processing and Decision nodes can take children
				if (ep.getModel() instanceof Confirmation) {
					return false;
				} else if (ep.getModel() instanceof Prompt) {
					setText(CallFlowResourceHandler.getString("AddChildAction.AddChild.ActionLabelText")); //$NON-NLS-1$
					return true;
				} else if (ep.getModel() instanceof CallRouter) {
					//Custom Routing Behavior
					setText("Add Custom Routing Behavior"); //$NON-NLS-1$
					return true;
				} else if (ep.getModel() instanceof Processing || ep.getModel() instanceof Decision) {
						setText(CallFlowResourceHandler.getString("AddChildAction.AddResult")); //$NON-NLS-1$
						return true;
				} else {
					return false;
				}
			}
			return false;
		} catch (Exception e) {
			System.out.println("throw in canPerformAction: AddChildAction"); //$NON-NLS-1$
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
		compoundCmd.setDebugLabel("AddChildAction"); //$NON-NLS-1$

		for (int i = 0; i < selected.size(); i++) {
			EditPart child = (EditPart) selected.get(i);
			// The same request is sent to each selected part, and each reply is added to the
			// compound command.
			compoundCmd.add(child.getCommand(request));
		}

		return compoundCmd;
	}

	/**
	 * Performs the add child action on the selected EditPart objects .
	 */
	public void run() {
		// Runs through the command stack so the addition can be undone.
		execute(getCommand());
	}

}
