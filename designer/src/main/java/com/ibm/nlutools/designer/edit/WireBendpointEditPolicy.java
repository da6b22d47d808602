/*
 * Turns bendpoint requests on a wire connection into model commands that create, move or delete a
 * bendpoint. Create and move convert the request location into the connection's relative
 * coordinates and store it together with its offsets from the source and target anchor reference
 * points. Each command also records the Wire model taken from the request's source part and the
 * bendpoint index from the request.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.Wire;
import com.ibm.nlutools.designer.model.commands.BendpointCommand;
import com.ibm.nlutools.designer.model.commands.CreateBendpointCommand;
import com.ibm.nlutools.designer.model.commands.DeleteBendpointCommand;
import com.ibm.nlutools.designer.model.commands.MoveBendpointCommand;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.BendpointEditPolicy;
import org.eclipse.gef.requests.BendpointRequest;

/**
 * The WireBendpointEditPolicy handles changes to or creation of
 * Wire bendpoints.
 */

public class WireBendpointEditPolicy extends BendpointEditPolicy {


	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.BendpointEditPolicy#getCreateBendpointCommand(org.eclipse.gef.requests.BendpointRequest)
	 */
	protected Command getCreateBendpointCommand(BendpointRequest request) {
		CreateBendpointCommand command = new CreateBendpointCommand();

		Point p = request.getLocation();
		Connection conn = getConnection();

		// translateToRelative changes the point in place, so p is in connection coordinates from
		// here on.
		conn.translateToRelative(p);
		command.setLocation(p);

		Point pnt1 = getConnection().getSourceAnchor().getReferencePoint();
		Point pnt2 = getConnection().getTargetAnchor().getReferencePoint();
		// The anchor points are converted the same way, so all three points share one coordinate
		// space before any difference is taken.
		conn.translateToRelative(pnt1);
		conn.translateToRelative(pnt2);

		// Each offset is the bendpoint minus an anchor point; with p (50,40), source (10,10) and
		// target (90,70) the dimensions are (40,30) and (-40,-30).
		command.setRelativeDimensions(p.getDifference(pnt1), p.getDifference(pnt2));
		command.setWire((Wire)request.getSource().getModel());
		
		// The index fixes where in the wire's bendpoint list the new point goes.
		command.setIndex(request.getIndex());
		return command;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.BendpointEditPolicy#getMoveBendpointCommand(org.eclipse.gef.requests.BendpointRequest)
	 */
	protected Command getMoveBendpointCommand(BendpointRequest request) {
		MoveBendpointCommand command = new MoveBendpointCommand();

		Point p = request.getLocation();
		Connection conn = getConnection();

		// A moved bendpoint is expressed exactly like a new one, so it keeps its position relative
		// to both ends when those ends move later.
		conn.translateToRelative(p);
		command.setLocation(p);

		Point pnt1 = getConnection().getSourceAnchor().getReferencePoint();
		Point pnt2 = getConnection().getTargetAnchor().getReferencePoint();
		conn.translateToRelative(pnt1);
		conn.translateToRelative(pnt2);

		// The offsets replace the stored relative dimensions of the bendpoint at the request's
		// index.
		command.setRelativeDimensions(p.getDifference(pnt1), p.getDifference(pnt2));
		command.setWire((Wire)request.getSource().getModel());
		
		command.setIndex(request.getIndex());
		return command;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.BendpointEditPolicy#getDeleteBendpointCommand(org.eclipse.gef.requests.BendpointRequest)
	 */
	protected Command getDeleteBendpointCommand(BendpointRequest request) {
		BendpointCommand command = new DeleteBendpointCommand();
		// Deletion stores the location as given in the request, with no conversion, and identifies
		// the bendpoint by wire and index.
		command.setLocation(request.getLocation());
		command.setWire((Wire)request.getSource().getModel());
		command.setIndex(request.getIndex());
		return command;
	}
}
