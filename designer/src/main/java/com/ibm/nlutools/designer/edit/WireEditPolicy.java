/*
 * Answers a delete request on a wire with a ConnectionCommand that names the host part's Wire
 * model.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.Wire;
import com.ibm.nlutools.designer.model.commands.ConnectionCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Handles delete requests to delete a Wire on the diagram.
 */


public class WireEditPolicy extends ConnectionEditPolicy {


	/*
	 * @see ConnectionEditPolicy#getDeleteCommand(GroupRequest)
	 */
	protected Command getDeleteCommand(GroupRequest request) {
		ConnectionCommand command = new ConnectionCommand();
		// Only the wire is given to the command, so the host model must be a Wire.
		command.setWire((Wire)getHost().getModel());
		return command;
	}
}
