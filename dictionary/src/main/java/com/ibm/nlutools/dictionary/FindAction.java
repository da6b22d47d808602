/*
 * Opens a FindDialog on the dictionary view, passing the literal "Child" and the view's type; run
 * does nothing after open returns.
 */
package com.ibm.nlutools.dictionary;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

class FindAction extends Action {
	private final DictionaryView view;
	FindAction(DictionaryView view, String text) {
		super(text);
		this.view = view;
	}
	public void run() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	    FindDialog dialog = new FindDialog(view, "Child", view.type);
	    dialog.open();
	}
}
