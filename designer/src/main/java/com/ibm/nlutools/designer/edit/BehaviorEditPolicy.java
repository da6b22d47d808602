/*
 * Lets plain text dropped on a behavior replace its label. Native drop requests are claimed by the
 * host and turned into a BehaviorCommand carrying the dropped text. Other requests follow the
 * inherited policy, and no orphan command is offered.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.Behavior;
import com.ibm.nlutools.designer.model.commands.BehaviorCommand;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

public class BehaviorEditPolicy extends CallflowElementEditPolicy {

    /**
     * Handle the native drop request and forward to a BehaviorCommand with the
     * dropped text
     * 
     * @see NativeDropRequest#getData
     */
    public Command getCommand(Request request) {
        // The request type is matched by string, and a matching request must then be a
        // NativeDropRequest whose data is a String.
        if ("$Native Drop Request".equals(request.getType())) {
            return getDropTextCommand((NativeDropRequest) request);
        }
        return super.getCommand(request);
    }

    /**
     * Returning a null command means this policy offers no way to orphan a behavior.
     */
    protected Command getOrphanCommand() {
        return null;
    }
    
    /**
     * @param request
     * @return BehaviorCommand
     */
    protected Command getDropTextCommand(NativeDropRequest request) {
        final Behavior behavior = (Behavior) getHost().getModel();
        return new BehaviorCommand(behavior, (String) request.getData());
    }

    /*
     * @see org.eclipse.gef.EditPolicy#getTargetEditPart(org.eclipse.gef.Request)
     */
    public EditPart getTargetEditPart(Request request) {
        if ("$Native Drop Request".equals(request.getType())) {
            return getHost();
        }
        return super.getTargetEditPart(request);
    }
}
