package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.Diagram;

import java.util.List;

/**
 * Edit part of a node whose model holds child nodes.
 */
public abstract class CallflowContainerEditPart extends CallflowEditPart {

	/**
	 * The model must be a Diagram; any other model fails the cast.
	 */
	protected List getModelChildren() {
		return ((Diagram) getModel()).getChildren();
	}
}
