/*
 * Reloads the dictionary view by calling its refresh method; any exception is printed rather than
 * passed up.
 */
package com.ibm.nlutools.dictionary;

import org.eclipse.jface.action.Action;

class RefreshAction extends Action {
	private final DictionaryView view;
	RefreshAction(DictionaryView view, String text) {
		super(text);
		this.view = view;
	}
	public void run() {
		try {
			//call refresh method
			view.refresh();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
