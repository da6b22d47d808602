/*
 * Removes the bendpoint at the index and keeps that same object, so undo can insert it back at the
 * same index.
 */
package com.ibm.nlutools.designer.model.commands;

import org.eclipse.draw2d.Bendpoint;

/**
 * Removes a bendpoint from a wire.
 */
public class DeleteBendpointCommand extends BendpointCommand {

	private Bendpoint bendpoint;

	public void execute() {
		bendpoint = (Bendpoint) wire.getBendpoints().get(index);
		wire.removeBendpoint(index);
	}

	public void undo() {
		wire.insertBendpoint(index, bendpoint);
	}
}
