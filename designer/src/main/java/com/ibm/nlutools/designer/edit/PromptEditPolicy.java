package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.CallflowLabel;
import com.ibm.nlutools.designer.model.Diagram;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

/**
 * Handles the "Add Child" request of prompts, confirmations, decisions and processing elements by
 * adding a response label below the existing ones.
 */
public class PromptEditPolicy extends CallflowElementEditPolicy {

	private static final String ADDCHILD_REQUEST = "Add Child"; //$NON-NLS-1$

	public Command getCommand(Request request) {
		if (ADDCHILD_REQUEST.equals(request.getType()))
			return getAddChildCommand();
		return super.getCommand(request);
	}

	/**
	 * The host edit part is passed on so execute can set the prompt auto mode flag.
	 */
	protected Command getAddChildCommand() {
		AddChildCommand command = new AddChildCommand();
		command.setParent((Subpart) getHost().getModel());
		command.setHost(getHost());
		return command;
	}

	/**
	 * Adds one response label to the parent, which grows by one 18 pixel row; undo removes it.
	 */
	public static class AddChildCommand extends Command {
		protected EditPart host = null;
		protected Diagram parent = null;
		public CallflowLabel label = null;
		protected String contents = new String(""); //$NON-NLS-1$
		/** Always seven strings, the label's synonyms, DTMF key and score. */
		protected Vector items = new Vector(7);

		public AddChildCommand() {
			super(CallFlowResourceHandler.getString("AddChildAction.AddChild.ActionLabelText")); //$NON-NLS-1$
			for (int i = 0; i < 7; i++)
				items.add(new String("")); //$NON-NLS-1$
		}

		public void setHost(EditPart host) {
			this.host = host;
		}

		public void setParent(Subpart parent) {
			this.parent = (Diagram) parent;
		}

		public void setContents(String text) {
			contents = new String(text);
		}

		/** Copies the first seven entries; entries that are missing or not strings are skipped. */
		public void setItems(Vector newItems) {
			for (int i = 0; i < 7; i++) {
				try {
					if (!items.get(i).equals(newItems.get(i)))
						items.set(i, new String((String) newItems.get(i)));
				} catch (Exception e) {
				}
			}
		}

		public void execute() {
			Dimension size = parent.getSize();
			size.height += 18;
			parent.setSize(size);
			label = new CallflowLabel();
			// Labels stack down one 18 pixel row per existing child. For example, 3 children put
			// the new label at y 54.
			label.setLabelLocation(new Point(size.width / 4, parent.getChildren().size() * 18));
			Dimension labelSize = label.getSize();
			// The label starts a quarter of the way in and fills the other three quarters. For
			// example, width 200 gives x 50 and width 150.
			labelSize.width = (size.width / 4) * 3;
			label.setLabelSize(labelSize);
			label.setLabelContents(contents);
			label.setLabelName(contents);
			label.setParentModel(parent);
			label.setItems(items);
			// Only prompt hosts get the auto mode flag. Redo calls execute, so it sets the flag
			// again.
			if (host instanceof PromptEditPart)
				((PromptEditPart) host).setPromptAutoMode();
			parent.addChild(label);
		}

		public void undo() {
			// Undo leaves the prompt auto mode flag as execute set it.
			if (label != null) {
				Dimension size = parent.getSize();
				size.height -= 18;
				parent.setSize(size);
				parent.removeChild(label);
				label = null;
			}
		}

		public void redo() {
			execute();
		}
	}
}
