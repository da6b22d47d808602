/*
 * Builds the commands that create and reconnect wires between call flow nodes. Creation takes two
 * steps. When the wire is started, a command is made with the source node and source terminal and
 * stored in the request. When the wire is completed on another node, that same command is fetched
 * and given the target side. Reconnecting builds a fresh command around the existing wire that
 * sets only the end being moved. Each terminal comes from the host part's mapping of the chosen
 * anchor to a terminal name.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.model.Wire;
import com.ibm.nlutools.designer.model.commands.ConnectionCommand;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * Creates and reconnects wires: the terminal of each end is the name of the figure's anchor
 * nearest to where the wire was started or dropped.
 */
public class CallflowNodeEditPolicy extends GraphicalNodeEditPolicy {

	/**
	 * The host must be a CallflowEditPart; any other host fails the cast.
	 */
	protected CallflowEditPart getCallflowEditPart() {
		return (CallflowEditPart) getHost();
	}

	protected Subpart getSubpart() {
		return (Subpart) getHost().getModel();
	}

	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		ConnectionCommand command = new ConnectionCommand();
		command.setWire(new Wire());
		command.setSource(getSubpart());
		ConnectionAnchor ctor = getCallflowEditPart().getSourceConnectionAnchor(request);
		command.setSourceTerminal(getCallflowEditPart().mapConnectionAnchorToTerminal(ctor));
		// Stored so that getConnectionCompleteCommand, run on the target node, can finish this
		// same command rather than start a new one.
		request.setStartCommand(command);
		return command;
	}

	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		// Relies on the start command stored by getConnectionCreateCommand; the target node's own
		// policy fills in the target end.
		ConnectionCommand command = (ConnectionCommand) request.getStartCommand();
		command.setTarget(getSubpart());
		ConnectionAnchor ctor = getCallflowEditPart().getTargetConnectionAnchor(request);
		command.setTargetTerminal(getCallflowEditPart().mapConnectionAnchorToTerminal(ctor));
		return command;
	}

	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		// Only the source side is set; the wire's target is left as the command receives it.
		ConnectionCommand cmd = new ConnectionCommand();
		cmd.setWire((Wire) request.getConnectionEditPart().getModel());
		ConnectionAnchor ctor = getCallflowEditPart().getSourceConnectionAnchor(request);
		cmd.setSource(getSubpart());
		cmd.setSourceTerminal(getCallflowEditPart().mapConnectionAnchorToTerminal(ctor));
		return cmd;
	}

	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		// Mirror of the source reconnect: only the target node and terminal are set on the
		// existing wire.
		ConnectionCommand cmd = new ConnectionCommand();
		cmd.setWire((Wire) request.getConnectionEditPart().getModel());
		ConnectionAnchor ctor = getCallflowEditPart().getTargetConnectionAnchor(request);
		cmd.setTarget(getSubpart());
		cmd.setTargetTerminal(getCallflowEditPart().mapConnectionAnchorToTerminal(ctor));
		return cmd;
	}
}
