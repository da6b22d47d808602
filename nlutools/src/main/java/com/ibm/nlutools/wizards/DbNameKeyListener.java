/*
 * On each key press in the database name field, queues DbNameKeyUpdate to run after the text
 * changes.
 */
package com.ibm.nlutools.wizards;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class DbNameKeyListener
	extends KeyAdapter{

final DBAdminCreatePage page;
DbNameKeyListener(DBAdminCreatePage page){
	
	this.page = page;
}

public void keyPressed(KeyEvent e)
{
	 page.display.asyncExec(new DbNameKeyUpdate(this));
}
}
