/*
 * Inserts a bendpoint made from the two relative dimensions at the wire's index; undo removes
 * whatever bendpoint sits at that index.
 */
package com.ibm.nlutools.designer.model.commands;

import com.ibm.nlutools.designer.model.WireBendpoint;

/**
 * Adds a bendpoint to a wire.
 */
public class CreateBendpointCommand extends BendpointCommand {

	public void execute() {
		WireBendpoint wbp = new WireBendpoint();
		wbp.setRelativeDimensions(d1, d2);
		wire.insertBendpoint(index, wbp);
	}

	public void undo() {
		wire.removeBendpoint(index);
	}
}
