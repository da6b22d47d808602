/*
 * Removes every row from the view's results table, so a later save writes only rows added after
 * the clear.
 */
package com.ibm.nlutools.modeltesttool.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearResultsListener extends SelectionAdapter {
    private final ModelTestToolView view;

    ClearResultsListener(ModelTestToolView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent e) {
        view.table.removeAll();
    }
}
