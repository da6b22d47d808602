package com.ibm.nlutools.designer.edit;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;

/**
 * Edit part of the whole call flow: a freeform layer where the nodes are placed and created.
 */
public class DiagramEditPart extends CallflowContainerEditPart {

	protected void createEditPolicies() {
		// The root policy keeps a delete request from removing the diagram itself.
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new HMIHYXYLayoutEditPolicy());
	}

	protected IFigure createFigure() {
		FreeformLayer layer = new FreeformLayer();
		layer.setLayoutManager(new FreeformLayout());
		// Leaves 5 pixels of empty margin on every side of the layer.
		layer.setBorder(new MarginBorder(5));
		return layer;
	}

	/** The diagram fills the viewer; it has no constraint of its own. */
	protected void refreshVisuals() {
	}
}
