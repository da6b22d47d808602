/*
 * Deletes the workspace projects that own the nodes selected in the filter tree, after the user
 * confirms. Each selected node is walked up to its top-level project node and that project is
 * collected. A one-or-many confirmation message is built from the collected projects, and on OK
 * they are all deleted in a single workspace call.
 */
package com.ibm.nlutools.filternavigator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

class FilterNavigatorConfirmDeleteProjectsAction extends Action 
{
	private final FilterNavigator parent; 

	FilterNavigatorConfirmDeleteProjectsAction (FilterNavigator parent) 
	{ 
		this.parent = parent; 
	} 
	
	public void run() 
	{
		// Get source selection
		ISelection sel = parent.filterviewer.getSelection();
		ArrayList projList = new ArrayList();
		// Build a list of selected Projects
		Iterator itr = ((IStructuredSelection) sel).iterator();
		while (itr.hasNext())
		{
			TreeObject node = (TreeObject)itr.next();
			// Climbs until the node's parent is the "root" string, leaving node on a top-level
			// project entry; each selected node adds one entry, so two nodes from one project add
			// that project twice.
			while (node.getParent().getName() != "root")
			{
				node = node.getParent();
			}
			// The cast throws ClassCastException if that top-level node is not a
			// ProjectTreeParent.
			node = (ProjectTreeParent)node;
			projList.add(((ProjectTreeParent)node).getProject());
		}

		String msg;
		// With one project the message names it, e.g. "Foo"; otherwise it gives the count, e.g.
		// "3", and an empty selection gives "0".
		String title = (projList.size()==1)
						? FilterNavigatorPlugin.getResourceString("FilterNavigator.ProjectDeleteConfirmation.DialogMessage.One")
						: FilterNavigatorPlugin.getResourceString("FilterNavigator.ProjectDeleteConfirmation.DialogMessage.Many");
		String msgArg = (projList.size() == 1)
						? ((IProject)projList.get(0)).getName()
						: String.valueOf(projList.size());
		msg = MessageFormat.format(title, msgArg);
		
		if (MessageDialog.openConfirm (
				parent.shell,
				FilterNavigatorPlugin.getResourceString ("FilterNavigator.ProjectDeleteConfirmation.DialogTitle"),
				msg))
		{
			IResource [] resList = new IResource [projList.size()];
			itr = projList.iterator();
			int x = 0;
			while (itr.hasNext())
			{
				resList[x++] = (IResource) itr.next();
			}
			IProgressMonitor mon = new NullProgressMonitor ();
			try
			{
				// The true argument forces deletion even when resources are out of sync with the
				// file system; NullProgressMonitor reports no progress.
				ResourcesPlugin.getWorkspace ().delete (resList, true, mon);
			}
			catch (Exception e) {}
		}
	} 
}
