/*
 * Replaces a label's contents with undo support; a null new text becomes an empty string, and
 * execute saves the current contents just before replacing them so undo can restore them.
 */
package com.ibm.nlutools.designer.model.commands;

import com.ibm.nlutools.designer.model.CallflowLabel;

import org.eclipse.gef.commands.Command;

/**
 * Sets the text of a response label.
 */
public class LabelCommand extends Command {

	private CallflowLabel label;
	private String newName;
	private String oldName;

	public LabelCommand(CallflowLabel l, String s) {
		label = l;
		newName = (s != null) ? s : ""; //$NON-NLS-1$
	}

	public void execute() {
		oldName = label.getLabelContents();
		label.setLabelContents(newName);
	}

	public void undo() {
		label.setLabelContents(oldName);
	}
}
