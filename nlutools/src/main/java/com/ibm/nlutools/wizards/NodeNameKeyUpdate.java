/*
 * Typing a node name treats it as new: host and service are cleared and enabled for manual entry,
 * then completion is rechecked.
 */
package com.ibm.nlutools.wizards;

class NodeNameKeyUpdate 
	implements Runnable{
	
	private final NodeNameKeyListener listener;
	NodeNameKeyUpdate(NodeNameKeyListener listener){
		this.listener = listener;
	}
	
	public void run(){
		
		listener.page.host.setText("");
		listener.page.service.setText("");
		listener.page.host.setEnabled(true);
		listener.page.service.setEnabled(true);
		listener.page.setPageDone();
	}
}
