/*
 * Deletes from the workspace the project that owns each selected navigator node. Each selected
 * node is climbed through its parents until it sits just under the node named "root". That node is
 * treated as a ProjectTreeParent and its project is collected. All collected projects are then
 * copied into an array and deleted in one workspace call, with force set and a progress monitor
 * that reports nothing.
 */
package com.ibm.nlutools.filternavigator;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

@SuppressWarnings({"unchecked"})
class DeleteProjectsAction extends Action {
    private final FilterNavigator navigator;

    DeleteProjectsAction(FilterNavigator navigator) {
        this.navigator = navigator;
    }

    public void run() {
        ISelection selection = navigator.filterviewer.getSelection();
        ArrayList projects = new ArrayList();
        Iterator s = ((IStructuredSelection) selection).iterator();
        while (s.hasNext()) {
            TreeObject  node = (TreeObject)s.next();

            //  Walk up to the project node just below the root
            while ( node.getParent().getName() != "root") {
	    		node = node.getParent();
            }
            // Two selected nodes under the same project add that project twice, because the list
            // does not skip duplicates.
            projects.add(((ProjectTreeParent) node).getProject());
        }
        
        IResource[] projList = new IResource[projects.size()];
        s = projects.iterator();
        
        int count = 0;
        while ( s.hasNext()) {
        	projList[count++] = (IResource) s.next();
        }
        IProgressMonitor monitor = new NullProgressMonitor();
        try {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            // true is the force flag. Any exception from the delete is caught here, and the user
            // sees nothing.
            workspace.delete(projList, true, monitor);
        } catch (Exception e) {
        }
    }
    
}
