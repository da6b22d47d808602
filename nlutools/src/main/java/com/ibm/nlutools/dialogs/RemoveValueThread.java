/*
 * Deletes one property value off the UI thread, but only when no sentences use it. It sums the
 * counts of sentences matching the search criteria. A non-zero total shows an error through
 * ShowDeleteErrorRunnable, which clears performAction, and a read failure clears it too. Otherwise
 * the value is removed from data and RemoveItemRunnable drops its row.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;

class RemoveValueThread extends Thread {
	/**
	 * Cleared on the UI thread by ShowDeleteErrorRunnable; syncExec returns only after that, so
	 * the check in run sees it.
	 */
	public boolean performAction;
	private final SearchCriteria search;
	final String property;
	final String value;
	final int selected;
	final RemoveButtonListener listener;
	
	RemoveValueThread(RemoveButtonListener listener, 
			SearchCriteria sc,
			String property,
			String value,
			int selected) {
		this.listener = listener;
		this.search = sc;
		this.property = property;
		this.value = value;
		this.selected = selected;
		this.performAction = true;
	}
	
	public void run() {
		super.run();
		int count = 0;
		StringBuffer sb = new StringBuffer();
		try {
			SentenceBuffer sb2 = listener.dialog.data.getSentences(search);
			while(sb2.hasMoreElements()) {
				count += sb2.next().getCount();

			}
			if (count != 0) {
				listener.dialog.thisDisplay.syncExec(new ShowDeleteErrorRunnable(this));
			}
		} catch (DataAccessException e1) {
			e1.printStackTrace();
			performAction = false;
		}
		
		if (performAction) {
			try {
				listener.dialog.data.removePropertyValue(property, value);
				listener.dialog.thisDisplay
					.syncExec(new RemoveItemRunnable(this));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
