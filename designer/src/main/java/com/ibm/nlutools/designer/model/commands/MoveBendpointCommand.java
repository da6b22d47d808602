/*
 * Replaces the bendpoint at the index with a new one built from the two relative dimensions,
 * keeping the replaced object so undo puts it back at that index.
 */
package com.ibm.nlutools.designer.model.commands;

import com.ibm.nlutools.designer.model.WireBendpoint;

import org.eclipse.draw2d.Bendpoint;

/**
 * Moves a bendpoint of a wire.
 */
public class MoveBendpointCommand extends BendpointCommand {

	private Bendpoint oldBendpoint;

	public void execute() {
		WireBendpoint wbp = new WireBendpoint();
		wbp.setRelativeDimensions(d1, d2);
		oldBendpoint = (Bendpoint) wire.getBendpoints().get(index);
		wire.setBendpoint(index, wbp);
	}

	public void undo() {
		wire.setBendpoint(index, oldBendpoint);
	}
}
