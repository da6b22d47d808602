/*
 * Sorts the sentence list when a column header is clicked; each column's data holds its Integer
 * index. Clicking the last-sorted column again swaps its arrow image and reverses the direction.
 * Clicking another column sets the down image, sorts ascending and records that column as last
 * sorted.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

class TextColumnSortListener extends SelectionAdapter {

	private final SentenceList sentenceList;

	TextColumnSortListener(SentenceList sentenceList){
		this.sentenceList = sentenceList;
	}

	public void widgetSelected(SelectionEvent e){
		TableColumn selectedColumn = (TableColumn) e.widget;
		String selectedColumnName = selectedColumn.getText();

		int colSelected = ((Integer) selectedColumn.getData()).intValue();
		if(colSelected == this.sentenceList.lastSortedColumnIndex){
			if(selectedColumn.getImage() == this.sentenceList.sortDownImage)
			{
				selectedColumn.setImage(this.sentenceList.sortUpImage);
				this.sentenceList.isSortAscending = false;
			}
			else if(selectedColumn.getImage() == this.sentenceList.sortUpImage){
				selectedColumn.setImage(this.sentenceList.sortDownImage);
				this.sentenceList.isSortAscending = true;
			}
			this.sentenceList.sortColumn(this.sentenceList.lastSortedColumnIndex, true, this.sentenceList.isSortAscending, selectedColumnName);
		}
		else{

			selectedColumn.setImage(this.sentenceList.sortDownImage);
			this.sentenceList.isSortAscending = true;
			selectedColumn.setImage(this.sentenceList.isSortAscending ? this.sentenceList.sortDownImage
					: this.sentenceList.sortUpImage);
			this.sentenceList.lastSortedColumnIndex = ((Integer) selectedColumn.getData()).intValue();
			this.sentenceList.sortColumn(this.sentenceList.lastSortedColumnIndex, true, true, selectedColumnName);
		}
		// Flips the flag after sorting, so it holds the opposite of the direction just applied; a
		// first click sorts ascending and leaves the flag false. The same-column branch sets the
		// flag from the image, so this flip does not steer that branch.
		if(this.sentenceList.isSortAscending){
			this.sentenceList.isSortAscending = false;
		}
		else{
			this.sentenceList.isSortAscending = true;
		}
	}
}
