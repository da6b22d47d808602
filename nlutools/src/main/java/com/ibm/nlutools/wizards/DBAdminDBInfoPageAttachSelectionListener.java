package com.ibm.nlutools.wizards;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The attach button catalogs the remote database, then rechecks whether the page is complete.
 */
class DBAdminDBInfoPageAttachSelectionListener extends SelectionAdapter {
	private final DBAdminDBInfoPage page;
	DBAdminDBInfoPageAttachSelectionListener(DBAdminDBInfoPage page) {
		this.page = page;
	}
	public void widgetSelected(SelectionEvent e) {
		// isPageDone runs even when the attach fails, so the page state follows whatever dbcombo
		// now selects.
		page.doAttach();
		page.isPageDone();
	}
}
