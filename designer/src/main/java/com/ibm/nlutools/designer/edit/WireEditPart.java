/*
 * Connects a Wire model object to its connection figure. Between activate and deactivate the part
 * listens to the wire, and between activateFigure and deactivateFigure it listens to the figure's
 * connection router. propertyChange sends router changes to refreshBendpoints and
 * refreshBendpointEditPolicy, "value" changes to refreshVisuals and "bendpoint" changes to
 * refreshBendpoints. Bendpoints are copied from the model as relative bendpoints unless the router
 * is Manhattan, which also removes the bendpoint edit policy. The line colour shows the wire's
 * boolean value.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.figures.FigureFactory;
import com.ibm.nlutools.designer.model.Wire;
import com.ibm.nlutools.designer.model.WireBendpoint;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ManhattanConnectionRouter;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.RelativeBendpoint;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * The WireEditPart is responsible for bridging the Wire model Element with
 * the Wire figure to provide updates to the diagram.
 */

public class WireEditPart extends AbstractConnectionEditPart implements PropertyChangeListener {

	/**
	 * Created on the first getAccessibleEditPart call and reused afterwards.
	 */
	AccessibleEditPart acc;

	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#activate()
	 */
	public void activate() {
		// The superclass activates first; the listener is removed again in deactivate before the
		// superclass deactivates.
		super.activate();
		((Wire)getModel()).addPropertyChangeListener(this);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.GraphicalEditPart#activateFigure()
	 */
	public void activateFigure() {
		super.activateFigure();
		// Only the "connectionRouter" property of the figure is observed, which is what keeps
		// bendpoints and their edit policy in step with the router.
		getFigure().addPropertyChangeListener("connectionRouter", this);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#createEditPolicies()
	 */
	protected void createEditPolicies() {

		// Wires that are not selectable get no endpoint policy; installing null clears the role.
		if (getWire().isSelectable()) {
			installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new WireEndpointEditPolicy());
		} else {
			installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, null);
		}
		
		// Whether bendpoints can be edited depends on the figure's current router, checked here
		// when policies are first created.
		refreshBendpointEditPolicy();

		installEditPolicy(EditPolicy.CONNECTION_ROLE, new WireEditPolicy());
	}

	/**
	 * Both colours are created once on the default display when the class loads and are shared by
	 * every wire part.
	 */
	public static final Color alive = new Color(Display.getDefault(),0, 74, 168);
	public static final Color dead = new Color(Display.getDefault(),0, 0, 0);
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.GraphicalEditPart#createFigure()
	 */
	protected IFigure createFigure() {

		// With no model there is no figure to build, so null is returned.
		if (getWire() == null) {
			return null;
		}
		return FigureFactory.createNewBendableWire(getWire());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#deactivate()
	 */
	public void deactivate() {
		((Wire)getModel()).removePropertyChangeListener(this);
		super.deactivate();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.GraphicalEditPart#deactivateFigure()
	 */
	public void deactivateFigure() {
		getFigure().removePropertyChangeListener("connectionRouter", this);
		super.deactivateFigure();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#getAccessibleEditPart()
	 */
	public AccessibleEditPart getAccessibleEditPart() {
		// Lazy creation gives each part a single accessible object whose name is the localized
		// "Wire.LabelText" string.
		if (acc == null) {
			acc = new AbstractGraphicalEditPart.AccessibleGraphicalEditPart(){
				public void getName(AccessibleEvent e) {
					e.result = CallFlowResourceHandler.getString("Wire.LabelText");
				}
			};
		}
		return acc;
	}

	/**
	 * Returns the model 
	 */
	protected Wire getWire() {
		return (Wire) getModel();
	}

	/**
	 * Returns the wire figure 
	 */
	protected IFigure getWireFigure() {
		// The figure is cast unchecked, so it must be a PolylineConnection.
		return (PolylineConnection) getFigure();
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		if ("connectionRouter".equals(property)) { //$NON-NLS-1$
			// Bendpoints are refreshed before the policy so a change to Manhattan routing stops at
			// the router check instead of setting constraints.
			refreshBendpoints();
			refreshBendpointEditPolicy();
		}
		
		// A value change also refreshes the bendpoints, because refreshVisuals calls
		// refreshBendpoints.
		if("value".equals(property))
			refreshVisuals();
		if("bendpoint".equals(property))
			refreshBendpoints();
	}

	/**
	 * Copies the model's bendpoints onto the connection figure,
	 * unless the figure is routed Manhattan-style.
	 */
	protected void refreshBendpoints() {
		// Manhattan routing computes its own path, so the model bendpoints are left off the
		// figure.
		if (getConnectionFigure().getConnectionRouter() instanceof ManhattanConnectionRouter) {
			return;
		}
	
		List modelConstraint = getWire().getBendpoints();
		List figureConstraint = new ArrayList();
		for (int i=0; i<modelConstraint.size(); i++) {
	
			WireBendpoint wb = (WireBendpoint)modelConstraint.get(i);
			RelativeBendpoint rb = new RelativeBendpoint(getConnectionFigure());
			rb.setRelativeDimensions(wb.getFirstRelativeDimension(), wb.getSecondRelativeDimension());
			// Weights spread the bendpoints evenly along the wire: with three bendpoints they are
			// 0.25, 0.5 and 0.75.
			rb.setWeight((i+1)/ (float)(modelConstraint.size() + 1));
			figureConstraint.add(rb);
		}

		// The whole list replaces the figure's routing constraint, so an empty model list gives a
		// wire with no bendpoints.
		getConnectionFigure().setRoutingConstraint(figureConstraint);
	}

	/**
	 * Installs the bendpoint edit policy, or removes it when the
	 * connection is routed Manhattan-style.
	 */
	private void refreshBendpointEditPolicy() {
		// Under Manhattan routing the bendpoint role is cleared, so no bendpoint handles or
		// commands are offered.
		if (getConnectionFigure().getConnectionRouter() instanceof ManhattanConnectionRouter)
			installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, null);
		else
			installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, new WireBendpointEditPolicy());
	}
	
	protected void refreshVisuals() {
		refreshBendpoints();
		
		// True draws the wire in the blue alive colour and false draws it in black.
		if(getWire().getValue())
			getWireFigure().setForegroundColor(alive);
		else
			getWireFigure().setForegroundColor(dead);
	}

}
