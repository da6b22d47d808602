package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.model.Behavior;
import com.ibm.nlutools.designer.model.commands.BehaviorCommand;

import org.eclipse.draw2d.Label;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;

/**
 * Turns a combo box choice on a behavior into a BehaviorCommand that carries the chosen text.
 */
public class BehaviorDirectEditPolicy extends DirectEditPolicy
{
	/**
	 * Converts a combo box index to the behavior string; a negative index gives "".
	 */
	private String convertIndexToString(Integer pindex)
	{
		int index = pindex.intValue();
		// A combo cell editor reports -1 when nothing is selected.
		if (index < 0)
			return "";
		// The index is looked up in the same array that filled the combo, so it must still be in
		// range.
		return CallRoutingEditor.getCustomBehaviorCombinations()[index];
	}
	
	/*
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#getDirectEditCommand(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected Command getDirectEditCommand(DirectEditRequest request)
	{
	    EditPart hostPart = getHost();
        
        // A null command means the edit is not executable for hosts other than behaviors.
        if (!(hostPart instanceof BehaviorEditPart))
			return null;

	    BehaviorEditPart part = (BehaviorEditPart) hostPart;
        Behavior b = (Behavior) part.getModel();
        String label = b.getLabelContents();
        
        // We don't want labels for default actions to be changed so return null
        // If the label is that of a default node return null.
        if (     (label.equals(HMIHYEditPart.DEFAULT_CONFIDENT)) ||
                (label.equals(HMIHYEditPart.DEFAULT_CONFIRM)) ||
                (label.equals(HMIHYEditPart.DEFAULT_DISAMBIGUATE)) )
            return null;
	    
		String s = convertIndexToString(
			(Integer) request.getCellEditor().getValue());
		BehaviorCommand bcmd = new BehaviorCommand((Behavior) 
        ((BehaviorEditPart) getHost()).getModel(), s);
        return bcmd;
	}
	
	/*
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#showCurrentEditValue(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected void showCurrentEditValue(DirectEditRequest request)
	{
		// Live preview: the label follows the combo selection, and performUpdate repaints
		// immediately.
		String value = convertIndexToString(
			(Integer) request.getCellEditor().getValue());
		((Label) getHostFigure()).setText(value);
		getHostFigure().getUpdateManager().performUpdate();
	}
}
