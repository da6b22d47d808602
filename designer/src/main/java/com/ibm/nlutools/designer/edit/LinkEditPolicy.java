/*
 * Supplies the command that adds one label-and-Goto row to a link in answer to an "Add Link"
 * request. The command grows the parent by one 18 px row and builds a label and a Goto that refer
 * to each other. It adds both as children and wires the label's out terminal to a Goto input
 * terminal. Undo removes both and shrinks the parent again. Redo reruns execute, which builds
 * fresh objects.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.CallflowLabel;
import com.ibm.nlutools.designer.model.Diagram;
import com.ibm.nlutools.designer.model.Goto;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.model.Wire;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

public class LinkEditPolicy extends CallflowElementEditPolicy {



	public Command getCommand(Request request) {
		if (ADDCHILD_REQUEST.equals(request.getType()))
			return getAddChildCommand();
		return super.getCommand(request);
	}

	protected Command getAddChildCommand() {
		AddChildCommand cmd = new AddChildCommand();
		cmd.setParent((Subpart) getHost().getModel());
		return cmd;
	}

	/**
	 * This request type string is the one getCommand matches.
	 */
	private static final String ADDCHILD_REQUEST = "Add Link";

	public static class AddChildCommand extends Command {
		protected Diagram parent = null;
		public CallflowLabel label = null;
		public Goto to = null;
		protected String contents = new String("");
		/**
		 * Seven item strings, all empty until setItems replaces them; they are handed to the new
		 * label in execute.
		 */
		protected Vector items = new Vector(7);

		public AddChildCommand() {
			super(CallFlowResourceHandler.getString("AddChildAction.AddChild.ActionLabelText")); //$NON-NLS-1$
			int size = 7;
			for (int i=0; i<size; i++)
				items.add(new String(""));
		}

		public void setParent(Subpart newParent) {
			parent = (Diagram) newParent;
		}

		public void setContents(String newContents) {
			contents = new String(newContents);
		}
		 public void setItems(Vector newItems) {
			 // Only the first seven entries are read. A missing, null or non-String entry throws
			 // inside the loop, and that slot keeps its old value.
			 for (int i=0; i<7; i++) {
				 try {
					 if (!items.get(i).equals(newItems.get(i)))
						 items.set(i, new String((String)newItems.get(i)));
				 } catch (Exception e) {}
			 }
		 }

		public void execute() {

			Dimension size = parent.getSize();
			size.height += 18;
			parent.setSize(size);

			Dimension itemSize = new Dimension();
			to = new Goto();
			// The row index is taken before this pair is added. With 4 existing children, the new
			// row sits at y = 4 / 2 * 18 = 36.
			to.setLocation(new Point(size.width / 9 * 5, (parent.getChildren().size() / 2) * 18));
			itemSize.width = size.width / 9 * 4;
			// Items are 19 px tall, while rows are spaced 18 px apart.
			itemSize.height = 19;
			to.setSize(itemSize);


			label = new CallflowLabel();
			label.setLabelLocation(new Point(0, (parent.getChildren().size() / 2) * 18));
			Dimension labelSize = label.getSize();
			labelSize.width = size.width / 9 * 4;
			labelSize.height = 19;
			label.setLabelSize(labelSize);
			label.setLabelContents(contents);
			label.setLabelName(contents);
			label.setParentModel(parent);
			label.setItems(items);

			label.setGoto(to);
			to.setLabel(label);
			// The Goto is added before the label, giving the alternating order
			// LinkEditPart.resizeChildren relies on.
			parent.addChild(to);
			parent.addChild(label);
			connect(label, CallflowLabel.TERMINAL_OUT, to, Goto.TERMINALS_IN[1]);
		}

		protected static void connect(Subpart source, String sourceTerminal, Subpart target, String targetTerminal) {
			Wire c = new Wire();
			// The wire cannot be selected, and it is attached at both ends so source and target
			// both hold it.
			c.makeUnselectable();
			c.setSource(source);
			c.setSourceTerminal(sourceTerminal);
			c.setTarget(target);
			c.setTargetTerminal(targetTerminal);
			c.attachSource();
			c.attachTarget();
		}

		public void undo() {
			// Undo removes the label and its Goto and shrinks the parent; the wire leaves the
			// diagram with them.
			if (label != null) {
				Dimension size = parent.getSize();
				size.height -= 18;
				parent.setSize(size);

				parent.removeChild(label);
				label = null;
			}
			if (to != null) {
				parent.removeChild(to);
				to = null;
			}
		}

		public void redo() {
			// Redo creates a new label and Goto rather than restoring the removed ones.
			execute();
		}
	}
}
