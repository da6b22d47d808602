/*
 * On each key press in the user ID field, queues UidKeyUpdate so setPageDone sees the updated
 * text.
 */
package com.ibm.nlutools.wizards;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class UidKeyListener
	extends KeyAdapter{

final DBAdminCreatePage page;
UidKeyListener(DBAdminCreatePage page){
	
	this.page = page;
}

public void keyPressed(KeyEvent e)
{
	page.display.asyncExec(new UidKeyUpdate(this));
}
}
