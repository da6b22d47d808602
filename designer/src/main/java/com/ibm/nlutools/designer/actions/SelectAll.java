/*
 * Selects every top-level object of the call flow diagram in the editor's graphical viewer,
 * replacing any earlier selection; the action is always enabled.
 */
package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.edit.DiagramEditPart;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class SelectAll extends SelectionAction {
	
	private static final String SELECTALL_REQUEST = "SelectAll";
	
    public static final String SELECTALL = "Select All";
    
    	
	Request request = new Request(SELECTALL_REQUEST);
    /**
     * Overwritten by each constructor, so it holds the most recently constructed editor.
     */
    public static CallRoutingEditor editor;
    
    
    public SelectAll(IWorkbenchPart part){
        super(part);
    	setId(SELECTALL);
    	setText(CallFlowResourceHandler.getString("SelectAll.Text"));
        setToolTipText(CallFlowResourceHandler.getString("SelectAll.Text"));
        editor = (CallRoutingEditor) part;
    }
    
    protected boolean calculateEnabled(){
        return canPerformAction();
    }
    
    private boolean canPerformAction(){
        return true;
    }
    
    public void run(){    
    	// The local editor hides the static field, so selection always works on this action's own
    	// workbench part.
    	CallRoutingEditor editor = (CallRoutingEditor) getWorkbenchPart();
    	GraphicalViewer gv = null;
		// Both the viewer and the root edit part come from the editor's adapters.
		gv = (GraphicalViewer)editor.getAdapter(GraphicalViewer.class);

		ScalableFreeformRootEditPart sfrep = null;
		sfrep = (ScalableFreeformRootEditPart)editor.getAdapter(ScalableFreeformRootEditPart.class);

    	// The root edit part's first child is cast to the diagram edit part, whose children are
    	// the diagram's nodes.
    	DiagramEditPart dep = (DiagramEditPart)sfrep.getChildren().get(0);
    	List l = dep.getChildren();
    	// Clearing the selection first means the result holds exactly the diagram's direct
    	// children; nested parts are not added.
    	gv.deselectAll();
    	for( int i = 0; i < l.size(); i++ )
    	{
    		gv.appendSelection((EditPart)l.get(i));
    	}
    }
}
