/*
 * Lets the user change the database connection of the project that holds the first selected node.
 * Afterwards it redraws that project in the tree. The code climbs from the selection to the node
 * just under "root" and opens the connection dialog on that node's project.
 */
package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

class EditProjectDBAction extends Action {
    private final FilterNavigator navigator;

    EditProjectDBAction (FilterNavigator navigator) {
        this.navigator = navigator;
    }

    public void run() {
        try {
        ISelection selection = navigator.filterviewer.getSelection();
        TreeObject node = (TreeObject) ((IStructuredSelection) selection).getFirstElement();

        //  Walk up to the project node just below the root
        while ( node.getParent().getName() != "root") {
       		node = node.getParent();
        }
        
        ProjectTreeParent p = (ProjectTreeParent) node;
        
        EditProjectDBOptions  options = new EditProjectDBOptions(navigator.getViewSite().getShell(),p.getProject());
        // open() blocks until the dialog closes, because the dialog sets block-on-open, so the
        // result is the button the user pressed.
        if(options.open() != Dialog.CANCEL)
        {
       	 // The project node is refreshed first, so the status tested next reflects the newly saved
       	 // connection.
       	 p.refresh();
       	 // Only a connected project shows ungrayed. Every other status grays it.
       	 if ( p.getStatus() == ProjectTreeParent.CONNECTED)
       	 {
       	  navigator.filterviewer.setGrayed(p,false);
       	 } else
       	 {
      	  navigator.filterviewer.setGrayed(p,true);
       	 }
       	 
      	 navigator.filterviewer.refresh();
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
