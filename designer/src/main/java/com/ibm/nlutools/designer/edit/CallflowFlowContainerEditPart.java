/*
 * Edit part of a container whose figure lines up its children in a flow layout. Its layout policy
 * only builds creation commands. The insertion reference chosen under the mouse becomes an index
 * into the diagram's child list, so the new child lands at the drop position. Moving children
 * within the container and bringing in children from elsewhere yield no command, so neither is
 * allowed.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.CreateCommand;
import com.ibm.nlutools.designer.model.Diagram;
import com.ibm.nlutools.designer.model.Subpart;

import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.FlowLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Edit part of a flow container: its children are lined up one after the other, and a new child
 * is inserted where it is dropped.
 */
public class CallflowFlowContainerEditPart extends CallflowContainerEditPart {

	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new FlowLayoutEditPolicy() {
			// With no command, a child from another container cannot be dropped in here.
			protected Command createAddCommand(EditPart child, EditPart after) {
				return null;
			}

			// With no command, children cannot be reordered inside this container.
			protected Command createMoveChildCommand(EditPart child, EditPart after) {
				return null;
			}

			protected Command getCreateCommand(CreateRequest request) {
				CreateCommand cmd = new CreateCommand();
				Diagram parent = (Diagram) getHost().getModel();
				cmd.setParent(parent);
				cmd.setChild((Subpart) request.getNewObject());
				EditPart after = getInsertionReference(request);
				List children = parent.getChildren();
				// A null reference means the drop was after the last child, and the command gets
				// -1. Otherwise the index is the position of the reference's model, so a drop
				// before the second of three children gives index 1.
				cmd.setIndex(after == null ? -1 : children.indexOf(after.getModel()));
				return cmd;
			}

			protected Command getDeleteDependantCommand(org.eclipse.gef.Request request) {
				return null;
			}
		});
	}

	/**
	 * The flow layout places children one after another; the figure is opaque so its own
	 * background is painted under them.
	 */
	protected IFigure createFigure() {
		Figure figure = new Figure();
		figure.setLayoutManager(new FlowLayout());
		figure.setBorder(new LineBorder());
		figure.setOpaque(true);
		return figure;
	}
}
