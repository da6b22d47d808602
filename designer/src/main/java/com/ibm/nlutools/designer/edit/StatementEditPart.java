/*
 * Connects a Statement model object to its StatementFigure in the diagram. createFigure builds the
 * figure through FigureFactory and registers this part as its audio listener. refreshVisuals picks
 * a border colour from the selection state and copies the model's text, id, alias, audio and
 * speech into the figure, and setSelected re-runs it so the border follows each selection change.
 * getAdapter adds a viewport expose helper and an accessible anchor provider whose locations are
 * midpoints between paired source and target anchors.
 */
package com.ibm.nlutools.designer.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.ibm.nlutools.designer.figures.ColorConstants;
import com.ibm.nlutools.designer.figures.FigureFactory;
import com.ibm.nlutools.designer.figures.StatementFigure;
import com.ibm.nlutools.designer.model.Statement;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.AccessibleAnchorProvider;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.ExposeHelper;
import org.eclipse.gef.editparts.ViewportExposeHelper;

/**
 * The StatementEditPart is responsible for bridging the Statement model Element with
 * the Statement figure to provide updates to the diagram.
 */
public class StatementEditPart extends EditableEditPart {

	/* (non-Javadoc)
	 * @see com.ibm.nlutools.designer.edit.EditableEditPart#createEditPolicies()
	 */
	protected void createEditPolicies() {
		// The inherited policies are installed first; installing this highlight policy afterwards
		// under the selection feedback role replaces whatever the superclass put in that role.
		super.createEditPolicies();
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new CallflowContainerHighlightEditPolicy());

	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.GraphicalEditPart#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// The adapter is matched by identity, so the Class must be the one the caller passes in.
		// Any other key falls through to super.getAdapter.
		if (adapter == ExposeHelper.class)
			return new ViewportExposeHelper(this);
		if (adapter == AccessibleAnchorProvider.class)
			return new DefaultAccessibleAnchorProvider() {
				public List getSourceAnchorLocations() {
					List locations = new ArrayList();
					// Source and target anchors are paired by position, so the i-th source is
					// matched with the i-th target anchor.
					Vector sources = getNodeFigure().getSourceConnectionAnchors();
					Vector targets = getNodeFigure().getTargetConnectionAnchors();
					for (int i = 0; i < sources.size(); i++) {
						ConnectionAnchor sourceAnchor = (ConnectionAnchor) sources.get(i);
						ConnectionAnchor targetAnchor = (ConnectionAnchor) targets.get(i);
						// The rectangle spanned by the two reference points has its centre at
						// their midpoint, e.g. source (10,20) and target (30,60) give the location
						// (20,40).
						Rectangle r = new Rectangle(sourceAnchor.getReferencePoint(), targetAnchor.getReferencePoint());
						locations.add(r.getCenter());
					}
					return locations;
				}
				public List getTargetAnchorLocations() {
					// Target locations are the same midpoints, rebuilt from the current anchors on
					// every call.
					return getSourceAnchorLocations();
				}
			};
		return super.getAdapter(adapter);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
	 */
	protected IFigure createFigure() {
		StatementFigure f = (StatementFigure) FigureFactory.createNewStatement();
		// Registering here ties audio events from the new figure to this edit part for the
		// figure's whole life.
		f.addAudioListener(this);
		return f;
	}

	protected StatementFigure getStatementFigure() {
		return (StatementFigure) getFigure();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.GraphicalEditPart#getContentPane()
	 */
	public IFigure getContentPane() {
		return getStatementFigure().getContentsPane();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#setSelected(int)
	 */
	public void setSelected(int value) {
		super.setSelected(value);
		// The refresh runs after super.setSelected, so getSelected inside refreshVisuals already
		// reports the new value.
		refreshVisuals();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractEditPart#refreshVisuals()
	 */
	protected void refreshVisuals() {
		super.refreshVisuals();
		int selected = getSelected();
		if (selected == SELECTED_NONE)
			getStatementFigure().setBorderColor(ColorConstants.logicPrimarySelectedColor);
		if (selected == SELECTED_PRIMARY)
			getStatementFigure().setBorderColor(ColorConstants.logicPrimarySelectedColor);
		if (selected == SELECTED)
			getStatementFigure().setBorderColor(ColorConstants.logicSecondarySelectedColor);

		// The model is cast unchecked, so this part must only be created for Statement objects.
		Statement statement = (Statement) getModel();
		getStatementFigure().setParams(statement.getText(), statement.getId(), statement.getAlias(), statement.getAudio(), statement.getSpeech());
	}

	/**
	 * Hands the figure's audio area to the superclass, which owns the audio handling.
	 */
	protected Rectangle getAudioRect() {
		return getStatementFigure().getAudioRect();
	}
}
