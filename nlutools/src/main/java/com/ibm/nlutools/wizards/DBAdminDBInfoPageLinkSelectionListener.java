package com.ibm.nlutools.wizards;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The link box shows the controls for attaching a remote database; while they show, the database
 * list is locked until an attach reloads it.
 */
class DBAdminDBInfoPageLinkSelectionListener extends SelectionAdapter {
	private final DBAdminDBInfoPage page;
	DBAdminDBInfoPageLinkSelectionListener(DBAdminDBInfoPage page) {
		this.page = page;
	}
	public void widgetSelected(SelectionEvent e) {
		boolean link = page.linkcb.getSelection();
		page.showCtrls(link);
		// The list is enabled again by unchecking the box, or by doAttach after a successful
		// connection.
		page.dbcombo.setEnabled(!link);
	}
}
