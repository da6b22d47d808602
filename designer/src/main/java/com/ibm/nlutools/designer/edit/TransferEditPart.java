/*
 * Connects a Transfer model object to its TransferFigure and mirrors the Statement edit part step
 * for step. The figure comes from FigureFactory with this part attached as audio listener, and
 * refreshVisuals sets the border colour from the selection state and pushes the transfer's text,
 * id, alias, audio and speech into the figure. setSelected triggers that refresh, and getAdapter
 * supplies viewport exposure and accessible anchor locations midway between paired anchors.
 */
package com.ibm.nlutools.designer.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.ibm.nlutools.designer.figures.ColorConstants;
import com.ibm.nlutools.designer.figures.FigureFactory;
import com.ibm.nlutools.designer.figures.TransferFigure;
import com.ibm.nlutools.designer.model.Transfer;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.AccessibleAnchorProvider;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.ExposeHelper;
import org.eclipse.gef.editparts.ViewportExposeHelper;

/**
 * The TransferEditPart is responsible for bridging the Transfer model Element with
 * the Transfer figure to provide updates to the diagram.
 */
public class TransferEditPart extends EditableEditPart {

	/* (non-Javadoc)
	 * @see com.ibm.nlutools.designer.edit.EditableEditPart#createEditPolicies()
	 */
	protected void createEditPolicies() {
		super.createEditPolicies();
		// Added after super.createEditPolicies so this highlight policy is the one left in the
		// selection feedback role.
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new CallflowContainerHighlightEditPolicy());

	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.GraphicalEditPart#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// The adapter is matched by reference. Unmatched keys go to super.getAdapter.
		if (adapter == ExposeHelper.class)
			return new ViewportExposeHelper(this);
		if (adapter == AccessibleAnchorProvider.class)
			return new DefaultAccessibleAnchorProvider() {
				public List getSourceAnchorLocations() {
					List locations = new ArrayList();
					// The loop length comes from the source list, and each index is also used to
					// read the target list.
					Vector sources = getNodeFigure().getSourceConnectionAnchors();
					Vector targets = getNodeFigure().getTargetConnectionAnchors();
					for (int i = 0; i < sources.size(); i++) {
						ConnectionAnchor sourceAnchor = (ConnectionAnchor) sources.get(i);
						ConnectionAnchor targetAnchor = (ConnectionAnchor) targets.get(i);
						// The midpoint of the two reference points becomes one location; for
						// example (0,0) and (40,20) yield (20,10).
						Rectangle r = new Rectangle(sourceAnchor.getReferencePoint(), targetAnchor.getReferencePoint());
						locations.add(r.getCenter());
					}
					return locations;
				}
				public List getTargetAnchorLocations() {
					// Keyboard navigation sees the same set of points for connection sources and
					// targets.
					return getSourceAnchorLocations();
				}
			};

		return super.getAdapter(adapter);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
	 */
	protected IFigure createFigure() {
		TransferFigure f = (TransferFigure) FigureFactory.createNewTransfer();
		// The part listens to the figure's audio events from the moment the figure exists.
		f.addAudioListener(this);
		return f;
	}

	protected TransferFigure getTransferFigure() {
		return (TransferFigure) getFigure();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.GraphicalEditPart#getContentPane()
	 */
	public IFigure getContentPane() {
		return getTransferFigure().getContentsPane();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#setSelected(int)
	 */
	public void setSelected(int value) {
		super.setSelected(value);
		// Refreshing after the superclass records the value makes the border reflect the new
		// selection.
		refreshVisuals();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractEditPart#refreshVisuals()
	 */
	protected void refreshVisuals() {
		super.refreshVisuals();
		int selected = getSelected();
		if (selected == SELECTED_NONE)
			getTransferFigure().setBorderColor(ColorConstants.logicPrimarySelectedColor);
		if (selected == SELECTED_PRIMARY)
			getTransferFigure().setBorderColor(ColorConstants.logicPrimarySelectedColor);
		if (selected == SELECTED)
			getTransferFigure().setBorderColor(ColorConstants.logicSecondarySelectedColor);
			
			// Without braces only the preceding call belongs to the if, so the model is copied
			// into the figure for every selection state.
			Transfer transfer = (Transfer) getModel();
			getTransferFigure().setParams(transfer.getText(), transfer.getId(), transfer.getAlias(), transfer.getAudio(), transfer.getSpeech());
	}

	protected Rectangle getAudioRect() {
		// Supplies the figure's audio rectangle for the audio handling in EditableEditPart.
		return getTransferFigure().getAudioRect();
	}
}
