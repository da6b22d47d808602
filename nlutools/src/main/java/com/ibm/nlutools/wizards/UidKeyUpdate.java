/*
 * Runnable queued by UidKeyListener that rechecks completion through setPageDone.
 */
package com.ibm.nlutools.wizards;

	class UidKeyUpdate implements Runnable {

		private final UidKeyListener listener;
		UidKeyUpdate(UidKeyListener listener){
			this.listener = listener;
		}
		public void run(){
			listener.page.setPageDone();
		}
	}
