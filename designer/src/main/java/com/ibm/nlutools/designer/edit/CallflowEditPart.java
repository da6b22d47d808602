/*
 * GEF asks this base part for its model connections and for their anchors. Property events from
 * the Subpart are routed to a refresh of children, of incoming or outgoing connections, or of the
 * figure's bounds. The part is a listener only between activate and deactivate.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.figures.NodeFigure;
import com.ibm.nlutools.designer.figures.NodeLabelFigure;
import com.ibm.nlutools.designer.model.CallflowElement;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.model.Wire;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.requests.DropRequest;

/**
 * Base edit part of the call flow nodes: it listens to its Subpart, places its figure by the
 * model's location and size, and finds the connection anchors of the model's wires by terminal
 * name in the figure.
 */
public abstract class CallflowEditPart extends AbstractGraphicalEditPart implements NodeEditPart, PropertyChangeListener {

	/**
	 * Returning early when already active keeps the part from being added twice as a listener of
	 * its Subpart.
	 */
	public void activate() {
		if (isActive())
			return;
		super.activate();
		getSubpart().addPropertyChangeListener(this);
	}

	/**
	 * Pairs with activate, so the listener is removed once and only after activation added it.
	 */
	public void deactivate() {
		if (!isActive())
			return;
		super.deactivate();
		getSubpart().removePropertyChangeListener(this);
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new CallflowElementEditPolicy());
	}

	protected Subpart getSubpart() {
		return (Subpart) getModel();
	}

	/**
	 * GEF builds connection parts from these two wire lists and then asks this part for their
	 * anchors.
	 */
	protected List getModelSourceConnections() {
		return getSubpart().getSourceConnections();
	}

	protected List getModelTargetConnections() {
		return getSubpart().getTargetConnections();
	}

	/** The terminal name under which the figure registered the anchor. */
	protected String mapConnectionAnchorToTerminal(ConnectionAnchor c) {
		IFigure f = getFigure();
		if (f instanceof NodeFigure)
			return ((NodeFigure) f).getConnectionAnchorName(c);
		if (f instanceof NodeLabelFigure)
			return ((NodeLabelFigure) f).getConnectionAnchorName(c);
		return null;
	}

	/**
	 * Finds the anchor the figure registered under the terminal name. For another figure type or
	 * an unknown terminal, a chopbox anchor on the whole figure is used, so a wire always gets an
	 * anchor.
	 */
	private ConnectionAnchor getAnchor(String terminal) {
		IFigure f = getFigure();
		ConnectionAnchor a = null;
		if (f instanceof NodeFigure)
			a = ((NodeFigure) f).getConnectionAnchor(terminal);
		else if (f instanceof NodeLabelFigure)
			a = ((NodeLabelFigure) f).getConnectionAnchor(terminal);
		return (a != null) ? a : new ChopboxAnchor(f);
	}

	/**
	 * Used while a connection is drawn or reconnected: the request must be a DropRequest, and its
	 * location selects the source or target anchor of the figure.
	 */
	private ConnectionAnchor getAnchorAt(Request request, boolean source) {
		Point pt = new Point(((DropRequest) request).getLocation());
		IFigure f = getFigure();
		if (f instanceof NodeFigure)
			return source ? ((NodeFigure) f).getSourceConnectionAnchorAt(pt) : ((NodeFigure) f).getTargetConnectionAnchorAt(pt);
		if (f instanceof NodeLabelFigure)
			return source ? ((NodeLabelFigure) f).getSourceConnectionAnchorAt(pt) : ((NodeLabelFigure) f).getTargetConnectionAnchorAt(pt);
		return new ChopboxAnchor(f);
	}

	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connEditPart) {
		return getAnchor(((Wire) connEditPart.getModel()).getSourceTerminal());
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return getAnchorAt(request, true);
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connEditPart) {
		return getAnchor(((Wire) connEditPart.getModel()).getTargetTerminal());
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return getAnchorAt(request, false);
	}

	/**
	 * Children, inputs and outputs each refresh only their own list; any other property, such as
	 * location or size, is treated as a visual change.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if (CallflowElement.CHILDREN.equals(prop))
			refreshChildren();
		else if (CallflowElement.INPUTS.equals(prop))
			refreshTargetConnections();
		else if (CallflowElement.OUTPUTS.equals(prop))
			refreshSourceConnections();
		else
			refreshVisuals();
	}

	protected void refreshVisuals() {
		// The model's location and size become the figure's bounds in the parent's layout, so the
		// parent must be a graphical part. For example, location (10,20) and size 80x40 give a
		// rectangle from (10,20) to (90,60).
		Rectangle r = new Rectangle(getSubpart().getLocation(), getSubpart().getSize());
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), r);
	}
}
