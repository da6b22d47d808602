/*
 * Outline tree entry for a call flow element. It listens to its model only while active, and on
 * any property change it redraws its icon and text. Delete requests go through the same component
 * policy as the diagram.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.CallflowElement;
import com.ibm.nlutools.designer.model.Subpart;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractTreeEditPart;

/**
 * Outline entry of a call flow element: its icon and text.
 */
public class CallflowTreeEditPart extends AbstractTreeEditPart implements PropertyChangeListener {

	public CallflowTreeEditPart(Object model) {
		super(model);
	}

	public void activate() {
		// Registered only after activation, so model events are not handled before the part is
		// active.
		super.activate();
		((CallflowElement) getModel()).addPropertyChangeListener(this);
	}

	public void deactivate() {
		((CallflowElement) getModel()).removePropertyChangeListener(this);
		// Unregistered before deactivating, so a removed entry stops reacting to model changes.
		super.deactivate();
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new CallflowElementEditPolicy());
	}

	public void propertyChange(PropertyChangeEvent evt) {
		refreshVisuals();
	}

	protected void refreshVisuals() {
		Object model = getModel();
		// Only Subpart models carry an icon; other models show text alone, taken from toString.
		if (model instanceof Subpart)
			setWidgetImage(((Subpart) model).getIconImage());
		setWidgetText(model.toString());
	}
}
