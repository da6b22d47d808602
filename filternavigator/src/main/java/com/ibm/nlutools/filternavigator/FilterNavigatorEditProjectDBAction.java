/*
 * Edits the database connection of the project that owns the selected tree node. Afterwards it
 * refreshes that project node and greys it unless the node reports CONNECTED.
 */
package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;

class FilterNavigatorEditProjectDBAction extends Action 
{
	private final FilterNavigator parent;

	FilterNavigatorEditProjectDBAction (FilterNavigator parent) 
	{
		this.parent = parent;
	}

	public void run() 
	{
		try
		{						// Get source selection
			IStructuredSelection ssel = (IStructuredSelection) parent.filterviewer.getSelection();
			TreeObject node = (TreeObject) ssel.getFirstElement();
			
			// Climbs parents until one is named "root", so theProj is the top-level project entry
			// above the selection.
			while (node.getParent().getName() != "root")
			{
				node = node.getParent();
			}
			ProjectTreeParent theProj = (ProjectTreeParent)node;

			EditProjectDBOptions dlg = new EditProjectDBOptions(parent.getViewSite().getShell(),theProj.getProject());
			// open() blocks until the dialog closes, so the refresh runs only after OK and is
			// skipped on Cancel.
			if (dlg.open() != Window.CANCEL)
			{
				theProj.refresh();
				// A connected project shows normally; any other status shows it grayed.
				if (theProj.getStatus() == ProjectTreeParent.CONNECTED)
					parent.filterviewer.setGrayed(theProj, false);
				else
					parent.filterviewer.setGrayed(theProj, true);
				
				parent.filterviewer.refresh();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
