/*
 * Edit part of a goto element. Its target is chosen from a combo box instead of typed text. It
 * installs its own node and component policies. It has no audio and no layout policy, and each
 * refresh shows its text, id and alias.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.figures.ColorConstants;
import com.ibm.nlutools.designer.figures.GotoFigure;
import com.ibm.nlutools.designer.model.Goto;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;

/**
 * Bridges the Goto model element and its figure.
 */
public class GotoEditPart extends EditableEditPart {

	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new CallflowContainerHighlightEditPolicy());
		// Installed in the same role as the CallflowNodeEditPolicy set by the superclass, so this
		// policy replaces it.
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new GotoNodeEditPolicy());
		// A goto gets its own component policy instead of the add-child one.
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new GotoEditPolicy());
	}

	protected IFigure createFigure() {
		return new GotoFigure();
	}

	protected GotoFigure getGotoFigure() {
		return (GotoFigure) getFigure();
	}

	public IFigure getContentPane() {
		return getGotoFigure().getContentsPane();
	}

	public void setSelected(int value) {
		super.setSelected(value);
		refreshVisuals();
	}

	/** The border shows the selection; the text fields are reloaded from the model. */
	protected void refreshVisuals() {
		super.refreshVisuals();
		getGotoFigure().setBorderColor(getSelected() == SELECTED ? ColorConstants.logicSecondarySelectedColor : ColorConstants.logicPrimarySelectedColor);
		Goto model = (Goto) getModel();
		getGotoFigure().setParams(model.getText(), model.getId(), model.getAlias());
	}

	/** The target is chosen from a combo box of the possible gotos. */
	public void performDirectEdit() {
		if (manager == null)
			manager = new EditableEditManager(this, ComboBoxCellEditor.class, new EditableCellEditorLocator(getEditableFigure()));
		manager.show();
	}

	protected Rectangle getAudioRect() {
		// With null, launchAudio ignores presses on a goto.
		return null;
	}
}
