package com.ibm.nlutools.wizards;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Choosing a database rechecks whether the page is complete.
 */
class DBAdminDBInfoPageDatabaseSelectionListener extends SelectionAdapter {
	private final DBAdminDBInfoPage page;
	DBAdminDBInfoPageDatabaseSelectionListener(DBAdminDBInfoPage page) {
		this.page = page;
	}
	/**
	 * A selection alone does not change databaseName; isPageDone copies it from the combo.
	 */
	public void widgetSelected(SelectionEvent e) {
		page.isPageDone();
	}
}
