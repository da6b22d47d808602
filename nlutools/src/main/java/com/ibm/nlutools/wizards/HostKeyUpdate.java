/*
 * Runnable queued by HostKeyListener that rechecks completion through setPageDone.
 */
package com.ibm.nlutools.wizards;

class HostKeyUpdate implements Runnable {

	private final HostKeyListener listener;
	HostKeyUpdate(HostKeyListener listener){
		this.listener = listener;
	}
	public void run(){
		listener.page.setPageDone();
	}
}
