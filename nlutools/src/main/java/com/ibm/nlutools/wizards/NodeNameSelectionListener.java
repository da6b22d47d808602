package com.ibm.nlutools.wizards;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 *           NodenameSelectionListener: Finds out which nodename is selected from the 
 *                                      nodename drop down and associates the appropriate
 *                                      host and service with it.
 * 
 */
class NodeNameSelectionListener extends SelectionAdapter{
	private final DBAdminCreatePage page;		
	NodeNameSelectionListener(DBAdminCreatePage page){
				this.page = page;
	}
	public void widgetSelected(final SelectionEvent e) {
		// A typed name missing from the maps gives null here, which setText does not accept.
		String hostName =(String) page.nodeMap.get(page.nodeNameCombo.getText());
		page.host.setText(hostName);
		String srvcName =(String) page.svcMap.get(page.nodeNameCombo.getText());
		page.service.setText(srvcName);
		// A listed node's host and service come from the maps, so they are locked.
		page.host.setEnabled(false);
		page.service.setEnabled(false);
	}
}
