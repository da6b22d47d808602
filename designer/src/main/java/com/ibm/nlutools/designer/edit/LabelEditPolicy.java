/*
 * Lets a label accept native text drops: the dropped data becomes a LabelCommand on the host's
 * label model, and the host itself is reported as the drop target.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.CallflowLabel;
import com.ibm.nlutools.designer.model.commands.LabelCommand;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

public class LabelEditPolicy extends CallflowElementEditPolicy {


	public Command getCommand(Request request) {
		// The request type is matched by string, and every other type falls back to the inherited
		// behaviour.
		if ("$Native Drop Request".equals(request.getType()))
			return getDropTextCommand((NativeDropRequest)request);
		else
		    return super.getCommand(request);
	}

	protected Command getDropTextCommand( final NativeDropRequest request) {		
	  	// The request data is cast to String, so only text drops are expected.
	  	return new LabelCommand((CallflowLabel)getHost().getModel(), (String)request.getData());
	}	

/** Returns the host EditPart for native drop requests, otherwise the default target
 *  @see EditPolicy#getTargetEditPart(Request)
 */
    public EditPart getTargetEditPart(Request request) {
            if ("$Native Drop Request".equals(request.getType()))
                    return getHost();
            else
                return super.getTargetEditPart(request);
    }

}
