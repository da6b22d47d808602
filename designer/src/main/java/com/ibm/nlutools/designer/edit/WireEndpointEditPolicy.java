/*
 * Couples the host wire's line width to its selection handles. The width is 2 while the handles
 * are shown and 1 once they are removed.
 */
package com.ibm.nlutools.designer.edit;

import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;

/**
 * Draws a selected wire twice as thick.
 */
public class WireEndpointEditPolicy extends ConnectionEndpointEditPolicy {

	protected void addSelectionHandles() {
		super.addSelectionHandles();
		((PolylineConnection) getHostFigure()).setLineWidth(2);
	}

	protected void removeSelectionHandles() {
		// Resets to a fixed 1, not to whatever width the figure had before it was selected.
		super.removeSelectionHandles();
		((PolylineConnection) getHostFigure()).setLineWidth(1);
	}
}
