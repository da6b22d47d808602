/*
 * Follows a Goto node to its destination. The action is enabled when the first selected edit part
 * models a Goto whose destination is unset or names a workspace destination with a non-blank local
 * resource. When the Goto has no destination, run executes the commands that the selected parts
 * return for the Select GoTo request. Otherwise it opens the destination's workspace file in its
 * default editor. Destinations come from the owning editor's list.
 */
package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.Destination;
import com.ibm.nlutools.designer.edit.GotoEditPart;
import com.ibm.nlutools.designer.model.Goto;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class SelectGotoAction extends SelectionAction {
	
	private static final String SELECTGOTO_REQUEST = "Select GoTo";
	
    public static final String SELECTGOTO = "Go There";
    
	Request request;
	private CallRoutingEditor parent = null;
    
    public SelectGotoAction(IWorkbenchPart part){
        super(part);
		parent = (CallRoutingEditor) part;
		request = new Request(SELECTGOTO_REQUEST);
    	setId(SELECTGOTO);
    	setText(CallFlowResourceHandler.getString("SelectGotoAction.Text"));
        setToolTipText(CallFlowResourceHandler.getString("SelectGotoAction.Text"));
    }
    
    protected boolean calculateEnabled(){
        return canPerformAction();
    }
    
    private boolean canPerformAction(){
    	
    	if (getSelectedObjects().isEmpty())
    		return false;
    	
    	// An exception during the checks is printed and the action stays disabled.
    	try
    	{
    		List selObj = getSelectedObjects();
        	if( selObj.size() < 0 )
        	{
        		return false;
        	}
        	if( !(selObj.get(0) instanceof EditPart ))
        	{
        		return false;
        	}

        	EditPart ep = (EditPart)selObj.get(0);
        	
        	if( !( ep.getModel() instanceof Goto ))
        	{
        		return false;
        	}
        	
        	return canPerformOnLocalGoto((Goto)ep.getModel());
    	}
    	catch( Exception e ){ System.out.println("throw in canPerformAction: SelectGotoAction"); }
    	
    	return false;
    }

    /**
     * A null destination counts as local, while the editor's default destination, matched ignoring
     * case, does not. Otherwise the first destination whose short name matches exactly decides:
     * enabled only when its trimmed local resource is non-empty. No match disables the action.
     */
    private boolean canPerformOnLocalGoto(Goto gt)
    {
    	Vector workspaceDests = parent.getDestinations();
    	String gtDest = gt.getDestination();
    	
    	if( gtDest == null )
    	{
    		return true;
    	}
    	
    	if( gtDest.equalsIgnoreCase(CallRoutingEditor.DEFAULT_DESTINATION) == true )
    	{
    		return false;
    	}
    	    	
    	for( int j = 0; j < workspaceDests.size(); j++ )
    	{
    		Destination dest = ((Destination) workspaceDests.get(j));
    		
    		if( dest.shortname.equals(gtDest) == true )
    		{
	    		if( dest.getLocalResource().trim().length() > 0 )
	    		{
	    			return true;
	    		}
	    		return false;
    		}
    	}
    	
    	return false;
    }
    
	/**
	 * Sends the same Select GoTo request to every selected edit part and gathers the returned
	 * commands into one compound command.
	 */
	private Command getCommand() {
		List selObj = getSelectedObjects();
    	CompoundCommand cc = new CompoundCommand();
    	cc.setDebugLabel("SelectGotoAction");
    	for (int i = 0; i < selObj.size(); i++){
    		EditPart ep = (EditPart)selObj.get(i);
        	cc.add(ep.getCommand(request));
    	}
        return cc;
    }
    
    public void run(){
    	
    	getSelectedObjects();
    	// The first selected part is cast to GotoEditPart, relying on the enablement check that
    	// its model is a Goto.
    	GotoEditPart gep = ((GotoEditPart) getSelectedObjects().get(0));
    	Goto gt = (Goto) gep.getModel();
    	Vector workspaceDests = parent.getDestinations();
    	String gtDest = gt.getDestination();
    	
    	if( gtDest == null )
    	{
    		execute(getCommand());
    	}

    	for( int j = 0; j < workspaceDests.size(); j++ )
    	{
    		Destination dest = ((Destination) workspaceDests.get(j));
    		
    		if( dest.shortname.equals(gtDest) == true )
    		{
	    		String fqPath = dest.getLocalResource().trim();
	    		
	    		// The trimmed local resource is read as a workspace-relative path; a destination
	    		// whose file does not exist is skipped and the loop goes on to the next match.
	    		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(fqPath));
	    		
	    		if( file.exists() == false )
	    		{
	    			continue;
	    		}
	    		try
	            {
	    			IEditorRegistry er = PlatformUI.getWorkbench().getEditorRegistry();
	    	        // The editor is chosen from the registry by the file's name, then opened on
	    	        // the active page of the owning editor's workbench window; an init failure is
	    	        // printed.
	    	        IEditorDescriptor ed = er.getDefaultEditor( file.getName() );
	
	    	        FileEditorInput fei = new FileEditorInput(file);
	
	    	        parent.getSite().getWorkbenchWindow().getActivePage().openEditor(fei, ed.getId());
	            }
	            catch (PartInitException e)
	            {
	                e.printStackTrace();
	            }
    		}
    	}
    }
}
