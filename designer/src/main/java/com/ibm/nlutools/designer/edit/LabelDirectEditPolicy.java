/*
 * Direct edit policy for a response label. While the user types, the label figure shows the
 * current text. On commit, the text becomes a LabelCommand on the label's model.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.CallflowLabel;
import com.ibm.nlutools.designer.model.commands.LabelCommand;

import org.eclipse.draw2d.Label;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;

/**
 * Turns the text typed into a response label into a LabelCommand.
 */
public class LabelDirectEditPolicy extends DirectEditPolicy {

	protected Command getDirectEditCommand(DirectEditRequest request) {
		// The cell editor is expected to hold a string, so it must be a text editor.
		String text = (String) request.getCellEditor().getValue();
		return new LabelCommand((CallflowLabel) getHost().getModel(), text);
	}

	protected void showCurrentEditValue(DirectEditRequest request) {
		((Label) getHostFigure()).setText((String) request.getCellEditor().getValue());
		// Repaints at once, so each keystroke shows without waiting for the next update cycle.
		getHostFigure().getUpdateManager().performUpdate();
	}
}
