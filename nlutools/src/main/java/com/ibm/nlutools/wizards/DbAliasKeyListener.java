/*
 * On each key press in the alias field, queues DbAliasKeyUpdate so setPageDone runs after the text
 * changes.
 */
package com.ibm.nlutools.wizards;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class DbAliasKeyListener
	extends KeyAdapter{

final DBAdminCreatePage page;
DbAliasKeyListener(DBAdminCreatePage page){
	this.page = page;
}

public void keyPressed(KeyEvent e)
{
	page.display.asyncExec(new DbAliasKeyUpdate(this));
}
}
