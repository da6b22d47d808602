package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Opens the database options dialog for the project of the first selected node, then refreshes its
 * tree state.
 */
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

			for (; node.getParent().getName() != "root"; node = node.getParent());
			parent = (TreeParent) node;
			ProjectTreeParent projectparent = (ProjectTreeParent) parent;
			EditProjectDBOptions editdlg = new EditProjectDBOptions(
					navigator.getViewSite().getShell(),
					projectparent.getProject());

			int ret2 = editdlg.open();
			// Window.CANCEL is 1, so the refresh runs after OK, even when saving failed.
			if (ret2 != 1) {
				projectparent.refresh();
                // A status of 1 shows the project ungrayed; any other value grays it.
                if(projectparent.getStatus()==1)
                	navigator.filterviewer.setGrayed(
							projectparent, false);

                else
                	navigator.filterviewer.setGrayed(
							projectparent, true);
				navigator.filterviewer.refresh();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
