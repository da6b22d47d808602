/*
 * Sorts the sentence list when a column header is clicked. It uses the column index kept in the
 * column's data and the sort state held on the sentence list.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

// Supporting class
class TableColumnSortListener extends SelectionAdapter {
	private final SentenceList sentenceList;

	/**
	 * Constructor for TableColumnSortListener.
	 */
	TableColumnSortListener(SentenceList sl) {
		sentenceList = sl;
	}

	/**
	 * @see SelectionListener#widgetSelected(SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		String lastSorted = null;
		TableColumn column = (TableColumn) e.widget;
		String colLabel = column.getText();
		int columnNumber =
			((Integer) column.getData()).intValue();

		// Clicking the last sorted column again flips the direction. Clicking another column sorts
		// it ascending and records it as the last sorted. For example, clicking column 2 twice
		// sorts ascending, then descending.
		if (columnNumber == sentenceList.lastSortedColumnIndex) {
			sentenceList.isSortAscending = !sentenceList.isSortAscending;
			lastSorted = colLabel;
			sentenceList.sortColumn(
				sentenceList.lastSortedColumnIndex,
				sentenceList.isSortAscending,
				lastSorted);
		} else {
			sentenceList.isSortAscending = true;
			sentenceList.lastSortedColumnIndex =
				((Integer) column.getData()).intValue();
			sentenceList.sortColumn(
				sentenceList.lastSortedColumnIndex,
				true,
				colLabel);
		}
	}
}
