package com.ibm.nlutools.wizards;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Typing a database alias rechecks whether the database can be attached.
 */
class DBAdminDBInfoPageDbAliasKeyListener extends KeyAdapter {
	private final DBAdminDBInfoPage page;
	DBAdminDBInfoPageDbAliasKeyListener(DBAdminDBInfoPage page) {
		this.page = page;
	}
	public void keyPressed(KeyEvent e) {
		// Deferred so the check runs after the keystroke has reached the field.
		page.display.asyncExec(new Runnable() {
			public void run() {
				// This needs userName and passName from an earlier isPageDone call, because they
				// are null until then.
				page.isreadyForAttach();
			}
		});
	}
}
