/*
 * Outline entry for a diagram, whose child entries come from the diagram's own child list.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.CallflowElement;
import com.ibm.nlutools.designer.model.Diagram;

import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * Outline entry of a diagram, with its children below it.
 */
public class CallflowContainerTreeEditPart extends CallflowTreeEditPart {

	public CallflowContainerTreeEditPart(Object model) {
		super(model);
	}

	protected List getModelChildren() {
		return ((Diagram) getModel()).getChildren();
	}

	/**
	 * A change of the child list rebuilds the child entries; every other property goes to the base
	 * tree part's handling.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (CallflowElement.CHILDREN.equals(evt.getPropertyName()))
			refreshChildren();
		else
			super.propertyChange(evt);
	}
}
