/*
 * Host and service are looked up separately in two maps, keyed by the combo's text; a null map or
 * a node with no entry leaves that field's text unchanged.
 */
package com.ibm.nlutools.wizards;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting a listed node fills in its host and service and locks them.
 */
class DBAdminDBInfoPageNodeNameSelectionListener extends SelectionAdapter {
	private final DBAdminDBInfoPage page;
	DBAdminDBInfoPageNodeNameSelectionListener(DBAdminDBInfoPage page) {
		this.page = page;
	}
	public void widgetSelected(SelectionEvent e) {
		String node = page.nodeNameCombo.getText();
		if (page.nodeMap != null && page.nodeMap.get(node) != null)
			page.hn.setText((String) page.nodeMap.get(node));
		if (page.svcMap != null && page.svcMap.get(node) != null)
			page.sn.setText((String) page.svcMap.get(node));
		// Both fields are locked even when neither map had the node; typing a node name unlocks
		// them.
		page.hn.setEnabled(false);
		page.sn.setEnabled(false);
		page.isreadyForAttach();
	}
}
