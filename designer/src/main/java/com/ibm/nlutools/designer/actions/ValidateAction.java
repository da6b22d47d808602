/*
 * Validates the call flow by first checking that the diagram has exactly one Start node, then
 * asking that node to validate the flow; the action is always enabled.
 */
package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.model.Start;
import com.ibm.nlutools.designer.model.ValidationDialog;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.gef.ui.actions.EditorPartAction;
import org.eclipse.ui.IEditorPart;

public class ValidateAction extends EditorPartAction {
    public static CallRoutingEditor editor;
    
    public static final String VALIDATE = "Validate";
    
    public ValidateAction(IEditorPart part) {
        super(part);
        // Each new instance overwrites the static editor field.
        this.editor = (CallRoutingEditor) part;
    	setId(VALIDATE);
    	setText(CallFlowResourceHandler.getString("ValidateAction.ValidateText"));
        setToolTipText(CallFlowResourceHandler.getString("ValidateAction.ValidateTip"));
    }

	protected boolean calculateEnabled(){
        return true;
    }
	    
    public void run() {
        List children = ((CallRoutingEditor) getEditorPart()).getLogicDiagram().getChildren();
        Object element = null;
        Start start = null;
        // A second Start shows the Error1 message and stops at once; after the loop, no Start
        // shows Error2. Either dialog is parented on the shell of
        // CallRoutingEditor.getCurrentEditor(), not necessarily this action's editor.
        for (int i = 0; i < children.size(); i++) {
            element = children.get(i);
            if (element instanceof Start) {
                if (start != null) {
                	String des = CallFlowResourceHandler.getString("ValidateAction.Error1");
					new ValidationDialog(
	                        CallRoutingEditor.getCurrentEditor().getEditorSite().getShell(), 
	                        CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle")).showMessage(des);
                	return;
                }
                start = (Start)element;
            }
        }
        if (start == null) {
            String des = CallFlowResourceHandler.getString("ValidateAction.Error2");
            new ValidationDialog(
                    CallRoutingEditor.getCurrentEditor().getEditorSite().getShell(), 
                    CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle")).showMessage(des);
            return;
        }
        // Reached only with exactly one Start, which runs the rest of the validation.
        start.Validate();
    }
}
