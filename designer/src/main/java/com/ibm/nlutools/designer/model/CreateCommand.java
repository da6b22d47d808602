/*
 * Undoable GEF command that puts a new Subpart into a Diagram. Setters supply the child, parent,
 * optional bounds, insert position and root edit part before execute runs. execute positions and
 * adds the child and, when a root is set, selects its edit part. redo repeats the add without
 * selecting, and undo removes the child.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;

public class CreateCommand extends Command {

	public static String ID_SELECT = "select"; //$NON-NLS-1$

	private Subpart child;
	private Rectangle rect;
	private Diagram parent;
	private int index = -1;
	protected RootEditPart root = null;

	public CreateCommand() {
		super(CallFlowResourceHandler.getString("CreateCommand.Label")); //$NON-NLS-1$
	}
	public void execute() {
		
		// Editable parents only accept labels
		if((parent instanceof Editable)&&(!(child instanceof CallflowLabel)))
			return;
		
		if (rect != null) {
			child.setLocation(rect.getLocation());
			// An empty rectangle, such as 0 by 0, keeps the child's own size, for example a
			// Comment's 60 by 20.
			if (!rect.isEmpty())
				child.setSize(rect.getSize());
		}
		
		// Any negative index, including the default -1, appends at the end; otherwise the child is
		// inserted at that position.
		if (index < 0)
			parent.addChild(child);
		else
			parent.addChild(child, index);
		
		if(root != null) {
			EditPart part = getEditPart(child);	
			if(part != null)	
				root.getViewer().appendSelection(part);
		}
	}
	
	private EditPart getEditPart(Subpart child) {

		// Only direct children of the root's contents are searched; a null result leaves the
		// selection unchanged.
		List listChildren = root.getContents().getChildren();

		for (int i = 0; i < listChildren.size(); i++) {
			Object o = listChildren.get(i);
			if (o instanceof EditPart) {
				EditPart editPart = (EditPart) o;
				
				if (editPart.getModel()==child)
					return editPart;
			} 
		}
		
		return null;
	}
	public Diagram getParent() {
		return parent;
	}
	public void redo() {
		// Unlike execute, redo does not update the selection.
		if((parent instanceof Editable)&&(!(child instanceof CallflowLabel)))
			return;
		if (rect != null) {
			child.setLocation(rect.getLocation());
			if (!rect.isEmpty())
				child.setSize(rect.getSize());
		}
		if (index < 0)
			parent.addChild(child);
		else
			parent.addChild(child, index);
	}
	public void setChild(Subpart newChild) {
		child = newChild;
	}
	public void setIndex(int i) {
		index = i;
	}
	public void setLocation(Rectangle r) {
		rect = r;
	}
	public void setParent(Diagram newParent) {
		parent = newParent;
	}
	public void undo() {
		parent.removeChild(child);
	}

	public void setRoot(RootEditPart r) {
		root = r;
	}
}
