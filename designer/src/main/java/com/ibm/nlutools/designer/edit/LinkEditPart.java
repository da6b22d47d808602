/*
 * Controls a link container that holds rows, each with a label on the left and a Goto on the
 * right. When the figure is first created and the model has no children, one blank row is added.
 * Child or size changes re-lay the rows out from the link's current width. Removing a Goto or a
 * label child also deletes its partner from the model, so the two always leave together. Selection
 * changes recolour the border and refresh the parameter text shown by the figure.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.figures.ColorConstants;
import com.ibm.nlutools.designer.figures.FigureFactory;
import com.ibm.nlutools.designer.figures.LinkFigure;
import com.ibm.nlutools.designer.model.CallflowLabel;
import com.ibm.nlutools.designer.model.Diagram;
import com.ibm.nlutools.designer.model.Goto;
import com.ibm.nlutools.designer.model.Link;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.model.commands.DeleteCommand;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.ExposeHelper;
import org.eclipse.gef.editparts.ViewportExposeHelper;

public class LinkEditPart extends CallflowContainerEditPart {



	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy("Selection Feedback", new CallflowContainerHighlightEditPolicy());
		installEditPolicy("ComponentEditPolicy", new LinkEditPolicy());
	}

	protected IFigure createFigure() {
		IFigure figure = FigureFactory.createNewLink();
		if (getModelChildren().size() == 0) {
			// The add-row command runs directly rather than through a command stack, so the first
			// blank row belongs to the new link and is not an undoable step.
			LinkEditPolicy.AddChildCommand cmd = new LinkEditPolicy.AddChildCommand();
			cmd.setContents("");
			cmd.setParent((Subpart) getModel());
			cmd.execute();
		}
		return figure;
	}


        public Object getAdapter(Class key) {
          if (key == ExposeHelper.class)
            return new ViewportExposeHelper(this);
          return super.getAdapter(key);
        }

	protected LinkFigure getLinkFigure() {
		return (LinkFigure) getFigure();
	}

	/**
	 * @see org.eclipse.gef.EditPart#getContentPane()
	 */
	public IFigure getContentPane() {
		return getLinkFigure().getContentsPane();
	}

	public void setSelected(int value) {
		super.setSelected(value);
		refreshVisuals();
	}

	protected void refreshVisuals() {
		super.refreshVisuals();

		int selection = getSelected();
		// SELECTED_NONE and SELECTED_PRIMARY both get the primary selected colour, while SELECTED
		// gets the secondary one.
		if (selection == this.SELECTED_NONE) {
			getLinkFigure().setBorderColor(ColorConstants.logicPrimarySelectedColor);
		}
		if (selection == this.SELECTED_PRIMARY) {
			getLinkFigure().setBorderColor(ColorConstants.logicPrimarySelectedColor);
		}
		if (selection == this.SELECTED) {
			getLinkFigure().setBorderColor(ColorConstants.logicSecondarySelectedColor);
		}

		Link contentLink = (Link) getModel();
		getLinkFigure().setParams(contentLink.getText());
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
		// A children change re-lays the rows out and still reaches the superclass. A size change
		// is handled fully here and returns early.
		if ("Children".equals(property)) {
			resizeChildren();
			refreshVisuals();
		} else if (Subpart.ID_SIZE.equals(property)) {
			resizeChildren();
			refreshVisuals();
			return;
		}
		super.propertyChange(evt);
	}

    public void removeChild(EditPart child) {
        getParent();
        if (child instanceof GotoEditPart) {
            // The partner is read from the child's model before super.removeChild detaches the
            // child.
            CallflowLabel label = ((Goto) child.getModel()).getLabel();
            super.removeChild(child);
            // delete the associated label if it exists
            if (label != null) {
                // The link model serves as the parent that owns both halves of the pair.
                DeleteCommand deleteLabel = new DeleteCommand();
                deleteLabel.setParent((Diagram) getModel());
                deleteLabel.setChild(label);
                deleteLabel.execute();
            }
        } else
        if (child instanceof LabelEditPart) {
            Goto to = ((CallflowLabel) child.getModel()).getGoto();
            super.removeChild(child);
            // delete the associated goto if it exists
            if (to != null) {
                DeleteCommand deleteGoto = new DeleteCommand();
                deleteGoto.setParent((Diagram) getModel());
                deleteGoto.setChild(to);
                deleteGoto.execute();
            }
        } else {
            super.removeChild(child);
        }
    }

	public void resizeChildren() {
		Link contentLink = (Link) getModel();
		// The model recomputes its height before its size is read for the layout.
		contentLink.setHeight();
		Dimension size = contentLink.getSize();
		List children = getModelChildren();
		// Children are expected to alternate Goto then label, as AddChildCommand adds them, so i /
		// 2 is the row. Indices 0 and 1 land at y 0, and indices 2 and 3 at y 18.
		for(int i=0; i < children.size(); i++) {
			if (children.get(i) instanceof Goto) {
				Goto to = (Goto) children.get(i);
				Dimension itemSize = new Dimension(to.getSize());
				// This uses integer division. A width of 180 gives 180 / 9 * 4 = 80 for each item,
				// with Gotos starting at x = 180 / 9 * 5 = 100 and labels spanning x 0 to 80.
				itemSize.width = size.width / 9 * 4;

				to.setSize(itemSize);
				to.setLocation(new Point(size.width / 9 * 5, (i / 2) * 18));
			}
			else if (children.get(i) instanceof CallflowLabel) {
				CallflowLabel label = (CallflowLabel) children.get(i);
				Dimension itemSize = new Dimension(label.getSize());
				itemSize.width = size.width / 9 * 4;

				label.setLabelSize(itemSize);
				label.setLabelLocation(new Point(0, (i / 2) * 18));
			}
		}
	}

}
