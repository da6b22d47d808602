/*
 * Edit part of a confirmation element. It adds selection feedback, a component policy with the
 * add-child request, and a layout policy for its contents pane. It registers itself as the
 * figure's audio listener, so a press on the audio icon reaches launchAudio. Each refresh reloads
 * the text, id, alias, grammar, audio and speech fields.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.figures.ColorConstants;
import com.ibm.nlutools.designer.figures.ConfirmationFigure;
import com.ibm.nlutools.designer.model.Confirmation;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;

/**
 * Bridges the Confirmation model element and its figure.
 */
public class ConfirmationEditPart extends EditableEditPart {

	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new CallflowContainerHighlightEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new PromptEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new HMIHYXYLayoutEditPolicy());
	}

	protected IFigure createFigure() {
		ConfirmationFigure figure = new ConfirmationFigure();
		// Lets the figure report presses to this part, which checks them against getAudioRect.
		figure.addAudioListener(this);
		return figure;
	}

	protected ConfirmationFigure getConfirmationFigure() {
		return (ConfirmationFigure) getFigure();
	}

	public IFigure getContentPane() {
		// Child parts, such as response labels, are placed in the figure's contents pane rather
		// than its outer figure.
		return getConfirmationFigure().getContentsPane();
	}

	public void setSelected(int value) {
		super.setSelected(value);
		// Refreshing right after the selection changes keeps the border colour in step with it.
		refreshVisuals();
	}

	/** The border shows the selection; the text fields are reloaded from the model. */
	protected void refreshVisuals() {
		super.refreshVisuals();
		// The secondary colour is used only for the SELECTED state; primary selection and no
		// selection both use the primary colour.
		getConfirmationFigure().setBorderColor(getSelected() == SELECTED ? ColorConstants.logicSecondarySelectedColor : ColorConstants.logicPrimarySelectedColor);
		Confirmation model = (Confirmation) getModel();
		getConfirmationFigure().setParams(model.getText(), model.getId(), model.getAlias(), model.getGrammar(), model.getAudio(), model.getSpeech());
	}

	protected Rectangle getAudioRect() {
		return getConfirmationFigure().getAudioRect();
	}
}
