/*
 * Runnable queued by DbAliasKeyListener that rechecks the page's completion through setPageDone.
 */
package com.ibm.nlutools.wizards;

	class DbAliasKeyUpdate implements Runnable {

		private final DbAliasKeyListener listener;
		DbAliasKeyUpdate(DbAliasKeyListener listener){
			this.listener = listener;
		}
		public void run(){
			listener.page.setPageDone();
		}
	}
