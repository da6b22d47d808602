/*
 * Edit part of a disconnect element. It adds only selection feedback to the inherited policies, so
 * it has no add-child or layout policy of its own. A press on its audio icon can play the element,
 * and each refresh reloads its text, id, alias, audio and speech.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.figures.ColorConstants;
import com.ibm.nlutools.designer.figures.DisconnectFigure;
import com.ibm.nlutools.designer.model.Disconnect;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;

/**
 * Bridges the Disconnect model element and its figure.
 */
public class DisconnectEditPart extends EditableEditPart {

	protected void createEditPolicies() {
		super.createEditPolicies();
		// No component policy is added at this level, unlike prompts, confirmations, decisions and
		// processing elements.
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new CallflowContainerHighlightEditPolicy());
	}

	protected IFigure createFigure() {
		DisconnectFigure figure = new DisconnectFigure();
		// Lets the figure report presses so launchAudio can test them against the audio icon.
		figure.addAudioListener(this);
		return figure;
	}

	protected DisconnectFigure getDisconnectFigure() {
		return (DisconnectFigure) getFigure();
	}

	public IFigure getContentPane() {
		return getDisconnectFigure().getContentsPane();
	}

	public void setSelected(int value) {
		super.setSelected(value);
		refreshVisuals();
	}

	/** The border shows the selection; the text fields are reloaded from the model. */
	protected void refreshVisuals() {
		super.refreshVisuals();
		getDisconnectFigure().setBorderColor(getSelected() == SELECTED ? ColorConstants.logicSecondarySelectedColor : ColorConstants.logicPrimarySelectedColor);
		Disconnect model = (Disconnect) getModel();
		// Unlike a confirmation, no grammar is shown.
		getDisconnectFigure().setParams(model.getText(), model.getId(), model.getAlias(), model.getAudio(), model.getSpeech());
	}

	protected Rectangle getAudioRect() {
		return getDisconnectFigure().getAudioRect();
	}
}
