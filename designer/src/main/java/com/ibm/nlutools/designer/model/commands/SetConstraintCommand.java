/*
 * Holds a node's new bounds, taken from a rectangle split into location and size, and applies
 * them; execute first saves the node's current size and location for undo.
 */
package com.ibm.nlutools.designer.model.commands;

import com.ibm.nlutools.designer.model.Subpart;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Moves and resizes a node.
 */
public class SetConstraintCommand extends Command {

	private Point newPos;
	private Dimension newSize;
	private Point oldPos;
	private Dimension oldSize;
	private Subpart part;

	public void execute() {
		oldSize = part.getSize();
		oldPos = part.getLocation();
		part.setLocation(newPos);
		part.setSize(newSize);
	}

	/**
	 * Redo reapplies the new bounds without reading the old ones again, so undo keeps using the
	 * values the first execute saved.
	 */
	public void redo() {
		part.setSize(newSize);
		part.setLocation(newPos);
	}

	public void undo() {
		part.setSize(oldSize);
		part.setLocation(oldPos);
	}

	public void setLocation(Rectangle r) {
		newPos = r.getLocation();
		newSize = r.getSize();
	}

	public void setPart(Subpart part) {
		this.part = part;
	}
}
