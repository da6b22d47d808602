/*
 * Flips the view's mode between "GROUP_ON_CHILD" and "REGULAR", then re-sorts and rebuilds the
 * table.
 */
package com.ibm.nlutools.dictionary;

import org.eclipse.jface.action.Action;

class ToggleModeAction extends Action {
	private final DictionaryView view;
	ToggleModeAction(DictionaryView view, String label) {
		super(label);
		this.view = view;
	}
	public void run() {
		if(view.mode.equals("GROUP_ON_CHILD")) {
			view.mode = "REGULAR";
		}
		else {
			view.mode = "GROUP_ON_CHILD";
		}
		try {
			//call the sorting code again
			view.sort();
			
			//redo the display
			view.createTable();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
