/*
 * On selection, opens a Stats dialog built from the view's statsInfo on the view site's shell;
 * since it blocks, the handler returns only after the dialog closes. Default selection does
 * nothing.
 */
package com.ibm.nlutools.modelaccuracytesttool.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

//--- Listener that opens the statistics dialog.
class StatisticsSelectionListener extends SelectionAdapter {

	StatisticsSelectionListener(ModelAccuracyTest v) {
        view = v;
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		return;
	}

	public void widgetSelected(SelectionEvent e) {
		Stats statsTable = new Stats(view.getViewSite().getShell(), view.statsInfo);
		statsTable.setBlockOnOpen(true);
		statsTable.open();
	}
	private final ModelAccuracyTest view;
}
