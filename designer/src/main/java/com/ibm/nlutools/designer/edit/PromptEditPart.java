package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.figures.ColorConstants;
import com.ibm.nlutools.designer.figures.PromptFigure;
import com.ibm.nlutools.designer.model.Prompt;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;

/**
 * Bridges the Prompt model element and its figure.
 */
public class PromptEditPart extends EditableEditPart {

	/**
	 * Set when a response is added through the add child command; the label editor reads and
	 * clears it when the edit of that response ends.
	 */
	private boolean promptAutoMode = false;

	protected boolean isPromptAutoMode() {
		return promptAutoMode;
	}

	protected void setPromptAutoMode() {
		promptAutoMode = true;
	}

	protected void clrPromptAutoMode() {
		promptAutoMode = false;
	}

	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new CallflowContainerHighlightEditPolicy());
		// The add child command of this policy turns on this part's auto mode flag.
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new PromptEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new HMIHYXYLayoutEditPolicy());
	}

	protected IFigure createFigure() {
		PromptFigure figure = new PromptFigure();
		figure.addAudioListener(this);
		return figure;
	}

	protected PromptFigure getPromptFigure() {
		return (PromptFigure) getFigure();
	}

	public IFigure getContentPane() {
		return getPromptFigure().getContentsPane();
	}

	public void setSelected(int value) {
		super.setSelected(value);
		refreshVisuals();
	}

	/** The border shows the selection; the text fields are reloaded from the model. */
	protected void refreshVisuals() {
		super.refreshVisuals();
		// Only SELECTED gets the secondary colour. Primary selection and no selection look the
		// same.
		getPromptFigure().setBorderColor(getSelected() == SELECTED ? ColorConstants.logicSecondarySelectedColor : ColorConstants.logicPrimarySelectedColor);
		Prompt model = (Prompt) getModel();
		// Unlike processing elements, prompts also pass their grammar and speech values to the
		// figure.
		getPromptFigure().setParams(model.getText(), model.getId(), model.getAlias(), model.getGrammar(), model.getAudio(), model.getSpeech());
	}

	protected Rectangle getAudioRect() {
		return getPromptFigure().getAudioRect();
	}
}
