/*
 * Cuts the selection: the inherited copy puts the selected edit parts on the clipboard, then each
 * part's delete command runs together as one command.
 */
package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Copies the selected elements to the clipboard and deletes them from the diagram.
 */
public class CutAction extends CopyAction {

	public static final String CUT = "cfdCut"; //$NON-NLS-1$

	public CutAction(IWorkbenchPart part) {
		super(part);
	}

	protected void init() {
		setId(CUT);
		setText(CallFlowResourceHandler.getString("CutAction.Text")); //$NON-NLS-1$
	}

	public void run() {
		// The selection is read before copying so the same list feeds both the clipboard and the
		// delete request.
		List selected = getSelectedObjects();
		super.run();
		GroupRequest request = new GroupRequest(RequestConstants.REQ_DELETE);
		request.setEditParts(selected);
		CompoundCommand command = new CompoundCommand();
		for (int i = 0; i < selected.size(); i++)
			command.add(((EditPart) selected.get(i)).getCommand(request));
		// Executing through the action puts the whole cut on the command stack as a single
		// undoable step.
		execute(command);
	}
}
