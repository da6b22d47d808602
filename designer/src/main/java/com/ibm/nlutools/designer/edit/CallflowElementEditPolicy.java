/*
 * Builds the command that deletes a node: the host's model is removed from the model of its parent
 * edit part, but only when that parent model is a Diagram.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.Diagram;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.model.commands.DeleteCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Deletes a node from the diagram that holds it.
 */
public class CallflowElementEditPolicy extends ComponentEditPolicy {

	protected Command createDeleteCommand(GroupRequest request) {
		Object parent = getHost().getParent().getModel();
		// A null command makes the delete request not executable, so a node under any other kind
		// of parent cannot be deleted this way.
		if (!(parent instanceof Diagram))
			return null;
		DeleteCommand deleteCmd = new DeleteCommand();
		deleteCmd.setParent((Diagram) parent);
		deleteCmd.setChild((Subpart) getHost().getModel());
		return deleteCmd;
	}
}
