/*
 * Edit part for a CallRouter node, a container whose figure lists Behavior children in rows. It
 * installs its own component and XY layout policies, draws selection through the figure's border
 * colour, and pushes the model's text, id, alias and audio into the figure on each refresh. A
 * prompt auto-mode flag is shared with other classes: HMIHYEditPolicy's add-child command sets it,
 * and LabelEditManager reads and clears it once a child's label edit ends. Dropped .wav names
 * become the model's audio, and resizeChildren lays out the Behavior children from the model's
 * size.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.figures.ColorConstants;
import com.ibm.nlutools.designer.figures.FigureFactory;
import com.ibm.nlutools.designer.figures.HMIHYFigure;
import com.ibm.nlutools.designer.model.Behavior;
import com.ibm.nlutools.designer.model.CallRouter;
import com.ibm.nlutools.designer.model.Editable;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.AccessibleAnchorProvider;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.ExposeHelper;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editparts.ViewportExposeHelper;
import org.eclipse.jface.viewers.TextCellEditor;

public class HMIHYEditPart extends EditableEditPart {

	public static String DEFAULT_CONFIDENT = "Ready to Route";
	public static String DEFAULT_CONFIRM = "Confirmation Needed";
	public static String DEFAULT_DISAMBIGUATE = "Disambiguation Needed";

	/**
	 * While true, finishing a child's label edit in LabelEditManager either adds another child or
	 * deletes the untouched one.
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
		// These three roles replace whatever the superclass installed for the same roles.
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new CallflowContainerHighlightEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new HMIHYEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new HMIHYXYLayoutEditPolicy());
	}

	protected IFigure createFigure() {
		HMIHYFigure figure = (HMIHYFigure)FigureFactory.createNewHMIHY();
		// Registering this part as the audio listener is what routes drops on the figure to
		// handleDrop.
		figure.addAudioListener(this);
		int childCount = getModelChildren().size();
		if (childCount == 0) {
		}
		return figure;

	}

	public void activateDirectEdit() {
		Editable ed = (Editable) getModel();
		String s = ed.getText();
	}

	public Object getAdapter(Class type) {
		if (type == ExposeHelper.class) 
		{
			return new ViewportExposeHelper(this);
		}
		if (type == AccessibleAnchorProvider.class) 
		{
			// Accessible anchor locations are the same list for source and target.
			return new AbstractGraphicalEditPart.DefaultAccessibleAnchorProvider() {
				public List getSourceAnchorLocations() {
					List list = new ArrayList();
					Vector sourceAnchors = getNodeFigure().getSourceConnectionAnchors();
					Vector targetAnchors = getNodeFigure().getTargetConnectionAnchors();
					for (int i = 0; i < sourceAnchors.size(); i++) {
						ConnectionAnchor source = (ConnectionAnchor) sourceAnchors.get(i);
						ConnectionAnchor target = (ConnectionAnchor) targetAnchors.get(i);
						// Source and target anchors are paired by index. For example, reference
						// points (10,20) and (30,60) span a rectangle whose centre, (20,40), is
						// the reported location.
						Rectangle r = new Rectangle(source.getReferencePoint(), target.getReferencePoint());
						list.add(r.getCenter());	
					}
					return list;
				}
			
				public List getTargetAnchorLocations() {
					return getSourceAnchorLocations();
				}
			};
		}
		return super.getAdapter(type);
	}

	protected HMIHYFigure getPromptFigure() {
		return (HMIHYFigure) getFigure();
	}

	public IFigure getContentPane() {
		// Child figures are added to the figure's contents pane rather than to the figure itself,
		// so they lay out inside the node body.
		return getPromptFigure().getContentsPane();
	}


	public void setSelected(int value) {
		super.setSelected(value);
		refreshVisuals();
	}

	protected void refreshVisuals() {
		super.refreshVisuals();
		int selected = getSelected();
		if (selected == SELECTED_NONE) {
			// With no selection the border uses the primary colour, as it does for primary
			// selection; only secondary selection uses the other colour.
			getPromptFigure().setBorderColor(ColorConstants.logicPrimarySelectedColor);
		}
		if (selected == SELECTED_PRIMARY) {
			getPromptFigure().setBorderColor(ColorConstants.logicPrimarySelectedColor);
		}

		if (selected == SELECTED) {
			getPromptFigure().setBorderColor(ColorConstants.logicSecondarySelectedColor);
		}
		CallRouter model = (CallRouter) getModel();
		// The figure's text, id, alias and audio are reset from the model on every refresh, so a
		// model change shows up only after refreshVisuals runs.
		getPromptFigure().setParams(
			model.getText(),
			model.getId(),
			model.getAlias(),
			model.getAudio());  
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		// Grammar, alias and id changes repaint the figure here, and every event still reaches the
		// superclass afterwards.
		if (CallRouter.ID_GRAMMAR.equals(prop)
			|| Editable.ID_ALIAS.equals(prop)
			|| Editable.ID.equals(prop)) {
			refreshVisuals();
		}
		super.propertyChange(evt);
	}

	public void handleDrop(String event) {
		CallRouter model = (CallRouter) getModel();
		// Only names ending in ".wav" change the audio, but the figure is refreshed either way.
		if (event.endsWith(".wav")) {
			model.setAudio(event);
		}
		refreshVisuals();
	}

	protected Rectangle getAudioRect() {
		return getPromptFigure().getAudioRect();

	}


	public void resizeChildren() {
		System.out.println("HMIHYEditPart.resizeChildren()");
		CallRouter promptModel = (CallRouter) getModel();

		// The model's height is recomputed first, so the width read next is current.
		promptModel.setHeight();
		Dimension removedSize = promptModel.getSize();

		List children = getModelChildren();
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof Behavior) {
				Behavior model = (Behavior) children.get(i);
				Dimension labelSize = model.getSize();

				// Labels take three quarters of the parent width, using integer division first. A
				// width of 202 gives 50*3 = 150, placed at x = 202 - 150 = 52.
				labelSize.width = (removedSize.width / 4) * 3;
				model.setLabelSize(labelSize);

				model.setSize(labelSize);

				// Rows are 18 pixels apart by index in the full child list, so non-Behavior
				// children still take up a row slot.
				model.setLabelLocation(new Point(removedSize.width - labelSize.width, (i * 18)));
			}
		}
	}

	public void performDirectEdit() {
	    
		// The manager is built once and then reused for later direct edits.
		if(manager == null){
		   manager = new EditableEditManager(this,
			        	  TextCellEditor.class,
		                      new EditableCellEditorLocator(getEditableFigure())
		                      );	
		}
		manager.show();
	} // performDirectEdit()
	
}
