package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.figures.ColorConstants;
import com.ibm.nlutools.designer.figures.DecisionFigure;
import com.ibm.nlutools.designer.model.Decision;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;

/**
 * Bridges the Decision model element and its figure.
 */
public class DecisionEditPart extends EditableEditPart {

	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new CallflowContainerHighlightEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new PromptEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new HMIHYXYLayoutEditPolicy());
	}

	protected IFigure createFigure() {
		// No audio listener is added, and getAudioRect returns null, so a decision never plays
		// audio.
		return new DecisionFigure();
	}

	protected DecisionFigure getDecisionFigure() {
		return (DecisionFigure) getFigure();
	}

	public IFigure getContentPane() {
		return getDecisionFigure().getContentsPane();
	}

	public void setSelected(int value) {
		super.setSelected(value);
		refreshVisuals();
	}

	/** The border shows the selection; the text fields are reloaded from the model. */
	protected void refreshVisuals() {
		super.refreshVisuals();
		getDecisionFigure().setBorderColor(getSelected() == SELECTED ? ColorConstants.logicSecondarySelectedColor : ColorConstants.logicPrimarySelectedColor);
		Decision model = (Decision) getModel();
		// A decision shows just its text, id and alias; it has no grammar or audio fields.
		getDecisionFigure().setParams(model.getText(), model.getId(), model.getAlias());
	}

	protected Rectangle getAudioRect() {
		// With null, launchAudio ignores every press.
		return null;
	}
}
