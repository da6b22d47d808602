package com.ibm.nlutools.wizards;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Typing a database name rechecks whether the database can be attached.
 */
class DBAdminDBInfoPageDbNameKeyListener extends KeyAdapter {
	private final DBAdminDBInfoPage page;
	DBAdminDBInfoPageDbNameKeyListener(DBAdminDBInfoPage page) {
		this.page = page;
	}
	public void keyPressed(KeyEvent e) {
		// Deferred so the check runs after the keystroke has reached the field.
		page.display.asyncExec(new Runnable() {
			public void run() {
				// The attach button follows this check, enabled only when all seven values are
				// filled in.
				page.isreadyForAttach();
			}
		});
	}
}
