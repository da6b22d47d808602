/*
 * Action that collects the projects behind every selected tree node and deletes them from the
 * workspace in one call. Each node is climbed to its top-level project node, so several selected
 * nodes of one project put that project in the list more than once.
 */
package com.ibm.nlutools.filternavigator;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

class FilterNavigatorDeleteProjectsAction extends Action {
	private final FilterNavigator navigator;

	FilterNavigatorDeleteProjectsAction(FilterNavigator filternavigator) {
		navigator = filternavigator;
	}

	public void run() {
		ISelection selection = this.navigator.filterviewer.getSelection();
		ArrayList projects = new ArrayList();
		Iterator it = ((IStructuredSelection) selection).iterator();
		while (it.hasNext()) {
			TreeObject node = (TreeObject) it.next();
			// Same reference comparison with "root" as the other actions; it walks up to the node
			// just below the root.
			for (; node.getParent().getName() != "root"; node = node.getParent());
			ProjectTreeParent pTree = (ProjectTreeParent) node;
			IProject iProject = pTree.getProject();
			projects.add(iProject);

		}

		// Copies the list into the array that the workspace delete call takes, one slot per
		// collected project.
		IResource[] resources = new IResource[projects.size()];
		Iterator it2 = projects.iterator();
		int i = 0;

		while (it2.hasNext()) {
			IResource r = (IResource) it2.next();
			resources[i++] = r;
		}

		// Force is set, so resources out of sync with the file system are still deleted; any
		// failure is dropped silently.
		NullProgressMonitor monitor = new NullProgressMonitor();
		try {
			ResourcesPlugin.getWorkspace().delete(resources, true,
					monitor);
		} catch (Exception e) {
		}
	}
}
