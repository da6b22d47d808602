/*
 * Runnable queued by ServiceKeyListener that rechecks the page's completion through setPageDone.
 */
package com.ibm.nlutools.wizards;

	class ServiceKeyUpdate implements Runnable {

		private final ServiceKeyListener listener;
		ServiceKeyUpdate(ServiceKeyListener listener){
			this.listener = listener;
		}
		public void run(){
	
			listener.page.setPageDone();
		}
	}
