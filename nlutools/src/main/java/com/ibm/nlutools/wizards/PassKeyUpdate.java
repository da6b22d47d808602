/*
 * Runnable queued by PassKeyListener that rechecks the page's completion through setPageDone.
 */
package com.ibm.nlutools.wizards;

	class PassKeyUpdate implements Runnable {

		private final PassKeyListener listener;
		PassKeyUpdate(PassKeyListener listener){
			this.listener = listener;
		}
		public void run(){
			listener.page.setPageDone();
		}
	}
