package com.ibm.nlutools.wizards;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Leaving the database list rechecks whether the page is complete.
 */
class DBAdminDBInfoPageClosure extends FocusAdapter {
	private final DBAdminDBInfoPage page;
	DBAdminDBInfoPageClosure(DBAdminDBInfoPage page) {
		this.page = page;
	}
	public void focusLost(FocusEvent e) {
		page.isPageDone();
	}
}
