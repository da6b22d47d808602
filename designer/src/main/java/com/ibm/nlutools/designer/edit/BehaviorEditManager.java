/*
 * Opens the behavior editor with the current label preselected and always sends the edit request
 * on commit. After the editor closes, it removes the behavior from its parent diagram if the label
 * is empty.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.model.Behavior;
import com.ibm.nlutools.designer.model.Diagram;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.model.commands.DeleteCommand;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.swt.graphics.Font;

/**
 * Direct edit manager for behaviors. Removes the behavior from the diagram
 * when the edit ends with an empty label.
 */
public class BehaviorEditManager extends DirectEditManager
{
	Font scaledFont;

	/**
	 * Constructor
	 *  
	 */
	public BehaviorEditManager(GraphicalEditPart source, Class editorType,
			CellEditorLocator locator)
	{
		super(source, editorType, locator);
	}

	/*
	 * @see org.eclipse.gef.tools.DirectEditManager#initCellEditor()
	 */
	protected void initCellEditor()
	{  
		// If the label is not one of the combinations, this is null and the editor keeps its
		// default selection.
		Integer index = 
		    CallRoutingEditor.getIndexOfBehavior(
            (((Behavior) getEditPart().getModel()).getLabelContents()));
		if (index != null)
		    getCellEditor().setValue(index);
	}

	protected void bringDown()
	{
		Integer selectedValue = (Integer) getCellEditor().getValue();
		super.bringDown();
		// The inherited commit calls bringDown only after running the command, so this check sees
		// the committed label. A cancelled edit that leaves a label empty also deletes the
		// behavior. The parent edit part must be an HMIHYEditPart whose model is a Diagram. The
		// delete runs directly rather than through a command stack.
		Behavior part = (Behavior) getEditPart().getModel();
		if (part.getLabelContents() == null
				|| part.getLabelContents().length() == 0)
		{
			HMIHYEditPart pParent = (HMIHYEditPart) getEditPart().getParent();
			DeleteCommand cmd = new DeleteCommand();
			cmd.setParent((Diagram) pParent.getModel());
			cmd.setChild((Subpart) getEditPart().getModel());
			cmd.execute();
			return;
		}
	}

	/*
	 * @see org.eclipse.gef.tools.DirectEditManager#commit()
	 */
	protected void commit()
	{
	    // Marking the editor dirty makes the inherited commit send the direct edit request even
	    // when the selection did not change.
	    setDirty(true);
		super.commit();
	}
}
