package com.ibm.nlutools.wizards;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection of the remote database server: sets the mode, then rechecks completion and shows or
 * hides the remote controls.
 */
class RemoteSelectionListener extends SelectionAdapter {
	private final DBAdminCreatePage page;
	RemoteSelectionListener(DBAdminCreatePage page) {
		this.page = page;
	}
	public void widgetSelected(SelectionEvent e) {
		page.isRemote = true;
		page.setPageDone();
		page.showControls(page.isRemote);
	}
}
