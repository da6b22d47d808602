/*
 * Handles header clicks on the sentence table. Each column stores its index as an Integer in
 * getData, and that index is compared with lastSortedColumnIndex on SentenceList. Clicking the
 * current column sorts in the direction held by isSortAscending. Clicking a new column makes it
 * the sorted column and sorts it with ascending set to true. In both cases isSortAscending is
 * flipped afterward, so repeated clicks on one column alternate direction.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

//This is the class for listening to column selections
class TableTreeColumnSortListener extends SelectionAdapter {
	private final SentenceList sentenceList;

	TableTreeColumnSortListener(SentenceList sentenceList) {
		this.sentenceList = sentenceList;
	}

	public void widgetSelected(SelectionEvent event) {
		TableColumn column = (TableColumn)event.widget;

		// The column's data must be an Integer, or the cast throws.
		if (((Integer)column.getData()).intValue() == sentenceList.lastSortedColumnIndex) {
			column.setImage(sentenceList.isSortAscending ? sentenceList.sortDownImage : sentenceList.sortUpImage);
			sentenceList.sortColumn(sentenceList.lastSortedColumnIndex, true, sentenceList.isSortAscending);
		} else {
			column.setImage(sentenceList.isSortAscending ? sentenceList.sortDownImage : sentenceList.sortUpImage);
			sentenceList.lastSortedColumnIndex = (Integer)column.getData();
			sentenceList.sortColumn(sentenceList.lastSortedColumnIndex, true, true);
		}

		// The flip comes after sorting, so the next click on the same column uses the opposite
		// direction. For example, ascending then descending then ascending.
		if (sentenceList.isSortAscending)
			sentenceList.isSortAscending = false;
		else
			sentenceList.isSortAscending = true;
	}
}
