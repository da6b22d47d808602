/*
 * Typing a node name unlocks the host and service that a listed node filled in: once the keystroke
 * lands, both are cleared and enabled, and attach readiness is rechecked.
 */
package com.ibm.nlutools.wizards;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class DBAdminDBInfoPageNodeNameKeyListener extends KeyAdapter {
	private final DBAdminDBInfoPage page;
	DBAdminDBInfoPageNodeNameKeyListener(DBAdminDBInfoPage page) {
		this.page = page;
	}
	public void keyPressed(KeyEvent e) {
		page.display.asyncExec(new Runnable() {
			public void run() {
				page.hn.setText("");
				page.sn.setText("");
				page.hn.setEnabled(true);
				page.sn.setEnabled(true);
				page.isreadyForAttach();
			}
		});
	}
}
