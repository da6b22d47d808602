/*
 * On each key press in the node name drop-down, queues NodeNameKeyUpdate to run after the text
 * changes.
 */
package com.ibm.nlutools.wizards;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class NodeNameKeyListener 
	extends KeyAdapter{

final DBAdminCreatePage page;
NodeNameKeyListener(DBAdminCreatePage page){
	this.page = page;

}
public void keyPressed(KeyEvent e)
{
	page.display.asyncExec(new NodeNameKeyUpdate(this));
}
}
