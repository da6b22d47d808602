/*
 * Undoable change of a behavior's label contents; a null new text is stored as an empty string.
 */
package com.ibm.nlutools.designer.model.commands;

import com.ibm.nlutools.designer.model.Behavior;

import org.eclipse.gef.commands.Command;

/**
 * Sets the text of a behavior.
 */
public class BehaviorCommand extends Command {

	private Behavior behavior;
	private String newName;
	private String oldName;

	public BehaviorCommand(Behavior b, String s) {
		behavior = b;
		newName = (s != null) ? s : ""; //$NON-NLS-1$
	}

	public void execute() {
		// Captured here rather than in the constructor, so undo restores the label as it was just
		// before this execute.
		oldName = behavior.getLabelContents();
		behavior.setLabelContents(newName);
	}

	public void undo() {
		behavior.setLabelContents(oldName);
	}
}
