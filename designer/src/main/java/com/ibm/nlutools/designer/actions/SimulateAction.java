/*
 * Plays a call flow as a speech or DTMF simulation. The option passed to the constructor picks the
 * id, label and tooltip, and is handed to the model's play methods as an Integer. 0 is speech, and
 * any other value is set up as DTMF. The action is always enabled.
 */
package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.edit.DiagramEditPart;
import com.ibm.nlutools.designer.model.Editable;
import com.ibm.nlutools.designer.model.Start;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class SimulateAction extends SelectionAction {
    
    public static CallRoutingEditor editor;
    private int option;//0=speech, 1=DTMF
   
    public static final String SIMULATE_SPEECH = "SimulateSpeech";
    public static final String SIMULATE_DTMF = "SimulateDTMF";
    
    public static final int SIMULATE_SPEECH_OPTION = 0;
    public static final int SIMULATE_DTMF_OPTION = 1;
    
    public SimulateAction(IWorkbenchPart part, int option){
        super(part);
        // The static editor is overwritten by each new instance, so it holds the most recently
        // constructed editor.
        this.editor = (CallRoutingEditor)part;
        this.option = option;
        if (this.option == SIMULATE_SPEECH_OPTION){
	    	setId(SIMULATE_SPEECH);
	    	setText("Simulate");
	        setToolTipText(CallFlowResourceHandler.getString("SimulateAction.SpeechTip"));
        } else {
            setId(SIMULATE_DTMF);
            setText(CallFlowResourceHandler.getString("SimulateAction.DTMFText"));
            setToolTipText(CallFlowResourceHandler.getString("SimulateAction.DTMFTip"));
        	
        }
    }
    
    public void run(){
    	
    	List selObj = getSelectedObjects();
    	// With nothing selected, nothing plays.
    	if (selObj.isEmpty()){
    		return;
    	}

    	EditPart ep = (EditPart)selObj.get(0);
    	Object element = ep;
		// Selecting the diagram, or a part whose model is not Editable, plays from the first Start
		// among the diagram's children; with no Start nothing plays.
		if( ep instanceof DiagramEditPart || !(ep.getModel() instanceof Editable)){

	        // Play from the diagram's start node
	        List children = ((CallRoutingEditor)getWorkbenchPart()).getLogicDiagram().getChildren();
	        for (int i = 0; i < children.size(); i++) {
	            element = children.get(i);
	            if (element instanceof Start) {
	                ((Start)element).playAudio(new Integer(option));
	                break;
	            }
	        }
		} 
		else {
			((Editable) ep.getModel()).play(new Integer(option));
		}
    }
    
    protected boolean calculateEnabled(){
        return true;
    }
}
