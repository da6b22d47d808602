package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.edit.CommentEditPart;
import com.ibm.nlutools.designer.edit.EditableEditPart;
import com.ibm.nlutools.designer.edit.LabelEditPart;
import com.ibm.nlutools.designer.model.Subpart;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Opens in-place editing on one selected node, comment or label.
 */
public class CFDirectEditAction extends SelectionAction {
	
    // The request identifiers.
  private static final String DIRECTEDIT_REQUEST = "Direct Edit"; //$NON-NLS-1$
  public static final String DIRECTEDIT = "Direct Edit"; //$NON-NLS-1$

  Request request;

	public CFDirectEditAction(IWorkbenchPart workbenchPart) {
	    super(workbenchPart);

	    request = new Request(RequestConstants.REQ_OPEN);

	    setId(DIRECTEDIT);
	  }

	  /**
	   * Overridden to update this action's enabled state based on the selected
	   * EditPart.
	   *
	   * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
	   */
	  protected boolean calculateEnabled() {
	    return canPerformAction();
	  }

	  /**
	   * Returns <code>true</code> if the first selected <code>EditPart</code>
	   * has a <code>Subpart</code> model.
	   *
	   * @return a boolean value
	   */
	  private boolean canPerformAction() {
	    // Enabled whenever the first selected model is a Subpart, even with several parts
	    // selected.
	    if (getSelectedObjects().isEmpty()) return false;
	    
	    try {
	        List allNodes = this.getSelectedObjects();
			if (allNodes.size() >= 0 && allNodes.get(0) instanceof EditPart && 
					((EditPart)allNodes.get(0)).getModel() instanceof Subpart) return true;
				    
			return false;
        } catch (Exception e) {
        }
	    // Exceptions fall through to here and leave the action disabled.
	    return false;
	  }

	  /**
	   * Performs the direct edit action on the single selected EditPart,
	   * if it supports direct editing.
	   */
	  public void run() {
	    List selected = getSelectedObjects();
	    // With more than one selection nothing happens, and edit parts of other types are ignored.
	    if (selected.size() == 1) {
	      EditPart child = (EditPart)selected.get(0);
	      if(child instanceof EditableEditPart)
	    	  ((EditableEditPart)child).performDirectEdit();
	      else if(child instanceof CommentEditPart)
	    	  ((CommentEditPart)child).performDirectEdit();
	      else if(child instanceof LabelEditPart)
	    	  ((LabelEditPart)child).performDirectEdit();
	    }
	  }

}
