/*
 * Action that switches the same outline page to its overview view by passing the overview id to
 * showPage.
 */
package com.ibm.nlutools.designer;

import org.eclipse.jface.action.Action;

class CallRoutingEditorShowOverviewAction extends Action {
	private final CallRoutingEditor.OutlinePage outlinePage;
	CallRoutingEditorShowOverviewAction(CallRoutingEditor.OutlinePage page) {
		this.outlinePage = page;
	}
	public void run() {
		this.outlinePage.showPage(CallRoutingEditor.OutlinePage.ID_OVERVIEW);
	}
}
