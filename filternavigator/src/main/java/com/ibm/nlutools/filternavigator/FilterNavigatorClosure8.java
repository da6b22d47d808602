/*
 * Action that opens the database options dialog for the project owning the first selected tree
 * node and, unless it is cancelled, reloads the project and updates its gray state.
 */
package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;

class FilterNavigatorClosure8 extends Action {
	private final FilterNavigator navigator;

	FilterNavigatorClosure8(FilterNavigator filternavigator) {
		navigator = filternavigator;
	}

	public void run() {
		try {
			TreeParent parent = null;
			ISelection selection = navigator.filterviewer.getSelection();

			TreeObject node = (TreeObject) ((IStructuredSelection) selection)
					.getFirstElement();

			// Climbs until the node's parent is named "root"; the node left is the top-level
			// project node, and a project node selected directly stays put.
			for (; node.getParent().getName() != "root"; node = node.getParent());
			parent = (TreeParent) node;
			ProjectTreeParent projectparent = (ProjectTreeParent) parent;
			EditProjectDBOptions editdlg = new EditProjectDBOptions(
					navigator.getViewSite().getShell(),
					projectparent.getProject());

			// The refresh runs after OK, even when saving failed.
			if (editdlg.open() != Window.CANCEL) {
				projectparent.refresh();
                // A connected project shows ungrayed; any other status grays it.
                if(projectparent.getStatus()==ProjectTreeParent.CONNECTED)
                	navigator.filterviewer.setGrayed(
							projectparent, false);

                else
                	navigator.filterviewer.setGrayed(
							projectparent, true);
				navigator.filterviewer.refresh();

			}
		} catch (Exception e) {
			// Any failure, such as an empty selection, ends the action with only a printed trace.
			e.printStackTrace();
		}
	}
}
