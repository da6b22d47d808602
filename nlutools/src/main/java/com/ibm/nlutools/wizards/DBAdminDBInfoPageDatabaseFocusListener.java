package com.ibm.nlutools.wizards;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Leaving the database list rechecks whether the page is complete.
 */
class DBAdminDBInfoPageDatabaseFocusListener extends FocusAdapter {
	private final DBAdminDBInfoPage page;
	DBAdminDBInfoPageDatabaseFocusListener(DBAdminDBInfoPage page) {
		this.page = page;
	}
	/**
	 * This also refreshes databaseName, userName and passName from the controls.
	 */
	public void focusLost(FocusEvent e) {
		page.isPageDone();
	}
}
