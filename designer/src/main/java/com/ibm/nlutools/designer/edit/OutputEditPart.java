package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.figures.OutputFigure;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;

/**
 * Edit part of a node with a single output, such as the start of the call flow.
 */
public class OutputEditPart extends CallflowEditPart {

	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new CallflowNodeEditPolicy());
	}

	protected IFigure createFigure() {
		OutputFigure figure = new OutputFigure();
		// The icon image is read once, when the figure is created.
		figure.setImage(getSubpart().getIconImage());
		return figure;
	}
}
