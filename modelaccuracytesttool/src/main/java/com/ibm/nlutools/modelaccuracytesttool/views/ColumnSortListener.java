/*
 * Sorts the table when a column header is clicked, keeping the sort state in the view's
 * lastSortedColumnIndex and isSortAscending fields and installing a new ColumnSorter each time.
 */
package com.ibm.nlutools.modelaccuracytesttool.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

class ColumnSortListener extends SelectionAdapter {
    ColumnSortListener(ModelAccuracyTest v) {
        view = v;
    }

    /**
     * Sent when a table column header is selected.
     * @param event selection event
     */
    public void widgetSelected(SelectionEvent event) {
        TableColumn col = (TableColumn) event.widget;
        col.getText();
        // Column data must hold an Integer index; clicking column 2 twice gives ascending then
        // descending, and clicking another column restarts at ascending.
        if (((Integer)col.getData()).intValue() == view.lastSortedColumnIndex) {
            view.isSortAscending = !view.isSortAscending;
        } else {
            view.isSortAscending = true;
            view.lastSortedColumnIndex = (Integer)col.getData();
        }
        view.viewer.setSorter(new ModelAccuracyTest.ColumnSorter(view, view.lastSortedColumnIndex, view.isSortAscending));
    }

    private final ModelAccuracyTest view;
}
