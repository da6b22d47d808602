package com.ibm.nlutools.wizards;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection of the local database server: sets the mode, then rechecks completion and shows or
 * hides the remote controls.
 */
class LocalSelectionListener extends SelectionAdapter {
	private final DBAdminCreatePage page;
	LocalSelectionListener(DBAdminCreatePage page) {
		this.page = page;
	}
	public void widgetSelected(SelectionEvent e) {
		// The flag is set first, because setPageDone and showControls both read the new mode.
		page.isRemote = false;
		page.setPageDone();
		page.showControls(page.isRemote);
	}
}
