/*
 * Moves one or both ends of a wire to new nodes and terminals, or detaches the wire when no new
 * end is given. setWire supplies the wire and snapshots its ends for undo. The setters choose the
 * new ends, and execute applies only the ends that were set.
 */
package com.ibm.nlutools.designer.model.commands;

import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.model.Wire;

import org.eclipse.gef.commands.Command;

/**
 * Connects, reconnects or removes a wire. With a new source or target the wire is attached there;
 * with neither it is detached from both ends (delete).
 */
public class ConnectionCommand extends Command {

	protected Subpart oldSource;
	protected String oldSourceTerminal;
	protected Subpart oldTarget;
	protected String oldTargetTerminal;
	protected Subpart source;
	protected String sourceTerminal;
	protected Subpart target;
	protected String targetTerminal;
	protected Wire wire;

	public void execute() {
		if (source != null) {
			wire.detachSource();
			wire.setSource(source);
			wire.setSourceTerminal(sourceTerminal);
			wire.attachSource();
		}
		if (target != null) {
			wire.detachTarget();
			wire.setTarget(target);
			wire.setTargetTerminal(targetTerminal);
			wire.attachTarget();
		}
		// Reached only when neither new end is set: the wire is detached from both nodes and both
		// ends are nulled, while its terminal names are left as they were.
		if (source == null && target == null) {
			wire.detachSource();
			wire.detachTarget();
			wire.setTarget(null);
			wire.setSource(null);
		}
	}

	public void undo() {
		// Saves the current ends so that redo, which just reruns execute, reapplies them; after a
		// delete they are null, so redo deletes again.
		source = wire.getSource();
		target = wire.getTarget();
		sourceTerminal = wire.getSourceTerminal();
		targetTerminal = wire.getTargetTerminal();

		wire.detachSource();
		wire.detachTarget();

		wire.setSource(oldSource);
		wire.setTarget(oldTarget);
		wire.setSourceTerminal(oldSourceTerminal);
		wire.setTargetTerminal(oldTargetTerminal);

		wire.attachSource();
		wire.attachTarget();
	}

	public void redo() {
		execute();
	}

	public Subpart getSource() {
		return source;
	}

	public Subpart getTarget() {
		return target;
	}

	public Wire getWire() {
		return wire;
	}

	public void setSource(Subpart newSource) {
		source = newSource;
	}

	public void setSourceTerminal(String newSourceTerminal) {
		sourceTerminal = newSourceTerminal;
	}

	public void setTarget(Subpart newTarget) {
		target = newTarget;
	}

	public void setTargetTerminal(String newTargetTerminal) {
		targetTerminal = newTargetTerminal;
	}

	/** Remembers the wire's ends as they are now, for undo. */
	public void setWire(Wire w) {
		// Must be called before execute, because the old fields taken here are what undo restores.
		wire = w;
		oldSource = w.getSource();
		oldTarget = w.getTarget();
		oldSourceTerminal = w.getSourceTerminal();
		oldTargetTerminal = w.getTargetTerminal();
	}
}
