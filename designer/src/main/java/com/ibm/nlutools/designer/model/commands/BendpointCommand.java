package com.ibm.nlutools.designer.model.commands;

import com.ibm.nlutools.designer.model.Wire;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

/**
 * Base of the commands that change one bendpoint of a wire, found by its index.
 */
public class BendpointCommand extends Command {

	protected int index;
	protected Point location;
	protected Wire wire;
	protected Dimension d1, d2;

	public void setIndex(int i) {
		// The position in the wire's bendpoint list that the command inserts at or removes.
		index = i;
	}

	public void setLocation(Point p) {
		location = p;
	}

	public void setWire(Wire w) {
		wire = w;
	}

	/** The bendpoint's offsets from the wire's source and target anchors. */
	public void setRelativeDimensions(Dimension dim1, Dimension dim2) {
		d1 = dim1;
		d2 = dim2;
	}

	public void redo() {
		// redo repeats execute with the same stored fields, so execute must depend on those fields
		// alone.
		execute();
	}
}
