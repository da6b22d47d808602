/*
 * Shows drop feedback on a container. While a move, add, clone, create or connection request is
 * over the host, its figure's background turns light gray. Erasing the feedback restores the
 * colour it had before. The saved colour doubles as the flag for whether the tint is showing.
 */
package com.ibm.nlutools.designer.edit;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;
import org.eclipse.swt.graphics.Color;

/**
 * Tints the host's background while something is dragged, created or connected over it, and
 * puts the old colour back afterwards.
 */
public class CallflowContainerHighlightEditPolicy extends GraphicalEditPolicy {

	/**
	 * Colour to restore; null whenever no tint is showing.
	 */
	private Color revertColor;

	private IFigure getContainerFigure() {
		return ((GraphicalEditPart) getHost()).getFigure();
	}

	public void eraseTargetFeedback(Request request) {
		if (revertColor != null) {
			getContainerFigure().setBackgroundColor(revertColor);
			revertColor = null;
		}
	}

	public EditPart getTargetEditPart(Request request) {
		// Only hover requests make the host the target here; any other request gets null from this
		// policy.
		return RequestConstants.REQ_SELECTION_HOVER.equals(request.getType()) ? getHost() : null;
	}

	public void showTargetFeedback(Request request) {
		Object type = request.getType();
		if (RequestConstants.REQ_MOVE.equals(type) || RequestConstants.REQ_ADD.equals(type)
				|| RequestConstants.REQ_CLONE.equals(type) || RequestConstants.REQ_CREATE.equals(type)
				|| RequestConstants.REQ_CONNECTION_START.equals(type) || RequestConstants.REQ_CONNECTION_END.equals(type)
				|| RequestConstants.REQ_RECONNECT_SOURCE.equals(type) || RequestConstants.REQ_RECONNECT_TARGET.equals(type)) {
			// Feedback is shown again and again while the cursor moves; saving only the first time
			// keeps the gray from being recorded as the colour to restore.
			if (revertColor == null) {
				revertColor = getContainerFigure().getBackgroundColor();
				getContainerFigure().setBackgroundColor(ColorConstants.lightGray);
			}
		}
	}
}
