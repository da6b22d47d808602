/*
 * Edit part of a processing element. It adds selection feedback, a component policy with the
 * add-child request, and a layout policy for its contents pane. The part listens to the figure's
 * audio icon, and each refresh reloads its text, id, alias and audio.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.figures.ColorConstants;
import com.ibm.nlutools.designer.figures.ProcessingFigure;
import com.ibm.nlutools.designer.model.Processing;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;

/**
 * Bridges the Processing model element and its figure.
 */
public class ProcessingEditPart extends EditableEditPart {

	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new CallflowContainerHighlightEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new PromptEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new HMIHYXYLayoutEditPolicy());
	}

	protected IFigure createFigure() {
		ProcessingFigure figure = new ProcessingFigure();
		// Presses on the figure reach launchAudio, which plays the element only inside
		// getAudioRect.
		figure.addAudioListener(this);
		return figure;
	}

	protected ProcessingFigure getProcessingFigure() {
		return (ProcessingFigure) getFigure();
	}

	public IFigure getContentPane() {
		return getProcessingFigure().getContentsPane();
	}

	public void setSelected(int value) {
		super.setSelected(value);
		// Refreshing after the selection changes keeps the border colour in step.
		refreshVisuals();
	}

	/** The border shows the selection; the text fields are reloaded from the model. */
	protected void refreshVisuals() {
		super.refreshVisuals();
		getProcessingFigure().setBorderColor(getSelected() == SELECTED ? ColorConstants.logicSecondarySelectedColor : ColorConstants.logicPrimarySelectedColor);
		Processing model = (Processing) getModel();
		// Only the audio file is shown besides the text fields; there is no grammar or speech
		// here.
		getProcessingFigure().setParams(model.getText(), model.getId(), model.getAlias(), model.getAudio());
	}

	protected Rectangle getAudioRect() {
		// A non-null area means presses on the audio icon can start playback.
		return getProcessingFigure().getAudioRect();
	}
}
