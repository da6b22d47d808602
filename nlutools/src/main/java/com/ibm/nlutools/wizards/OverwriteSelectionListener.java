package com.ibm.nlutools.wizards;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 *           OverwriteSelectionListener: Finds out if overwrite button is pressed and take 
 *                                    appropriate action related to it.
 * 
 */
class OverwriteSelectionListener extends SelectionAdapter{
	private final DBAdminCreatePage page;		
	OverwriteSelectionListener(DBAdminCreatePage page){
				this.page = page;
	}
	public void widgetSelected(final SelectionEvent e) {
//	 activate object related to remote when appropriate others not
			if(page.overwrite.getSelection()) {
				page.host.setEnabled(true);
				page.service.setEnabled(true);
				page.dbalias.setEnabled(true);
				page.overwriteFlag = true;
			}else{
				page.host.setEnabled(false);
				// srvc is never set in the shown code, so service stays enabled after unchecking.
				if (page.srvc != null)
					page.service.setEnabled(false);
				page.dbalias.setEnabled(false);
				page.overwriteFlag = false;
			}
	}
}
