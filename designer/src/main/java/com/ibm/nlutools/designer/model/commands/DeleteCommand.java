/*
 * Deletion runs in a fixed order: each wire touching the node is recorded and detached at both
 * ends, the node's position among its parent's children is noted, and only then is the node
 * removed. Undo runs in reverse: the node goes back at the noted position first, then each
 * recorded wire is attached again.
 */
package com.ibm.nlutools.designer.model.commands;

import com.ibm.nlutools.designer.model.Diagram;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.model.Wire;

import java.util.List;
import java.util.Vector;

import org.eclipse.gef.commands.Command;

/**
 * Removes a node from its diagram together with the wires that start or end at it; undo puts the
 * node back at its place and reconnects the wires.
 */
public class DeleteCommand extends Command {

	private Subpart child;
	private Diagram parent;
	private int index = -1;
	private List sourceConnections = new Vector();
	private List targetConnections = new Vector();

	private void deleteConnections(Subpart part) {
		sourceConnections.addAll(part.getSourceConnections());
		for (int i = 0; i < sourceConnections.size(); i++) {
			Wire wire = (Wire) sourceConnections.get(i);
			wire.detachSource();
			wire.detachTarget();
		}
		targetConnections.addAll(part.getTargetConnections());
		for (int i = 0; i < targetConnections.size(); i++) {
			Wire wire = (Wire) targetConnections.get(i);
			wire.detachSource();
			wire.detachTarget();
		}
	}

	public void execute() {
		// Cleared first because redo reruns execute, so the lists hold only the wires present at
		// that run.
		sourceConnections.clear();
		targetConnections.clear();
		deleteConnections(child);
		// Read before removal, since undo reinserts at it: a node that was third goes back third.
		index = parent.getChildren().indexOf(child);
		parent.removeChild(child);
	}

	public void redo() {
		execute();
	}

	private void restoreConnections() {
		for (int i = 0; i < sourceConnections.size(); i++) {
			Wire wire = (Wire) sourceConnections.get(i);
			wire.attachSource();
			wire.attachTarget();
		}
		for (int i = 0; i < targetConnections.size(); i++) {
			Wire wire = (Wire) targetConnections.get(i);
			wire.attachSource();
			wire.attachTarget();
		}
	}

	public void setChild(Subpart c) {
		child = c;
	}

	public void setParent(Diagram p) {
		parent = p;
	}

	public void undo() {
		parent.addChild(child, index);
		restoreConnections();
	}
}
