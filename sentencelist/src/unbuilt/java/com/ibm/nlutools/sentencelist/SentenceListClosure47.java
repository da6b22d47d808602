/*
 * Handles clicks on table column headers by sorting the SentenceList on the clicked column and
 * alternating the direction on repeated clicks, keeping the last sorted column and the direction
 * flag in the list.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

class SentenceListClosure47 extends SelectionAdapter {
    private final SentenceList sentenceList;

    SentenceListClosure47(SentenceList sentencelist)
    {
        super();
        sentenceList = sentencelist;
    }

    /**
     * Each column's data must be an Integer index; index 1 is refused with a message and leaves
     * the sort state unchanged.
     */
    public void widgetSelected(SelectionEvent se)
    {
        TableColumn tc = (TableColumn)se.widget;
        if(((Integer)tc.getData()).intValue() == 1)
        {
            sentenceList.showMessage(Messages.getString("SentenceList.Cannot_sort_on_sentence_number_column_156"));
            return;
        }
        // isSortAscending holds the direction for the next click on the same column: a first click
        // on column 3 sorts with true and leaves the flag false, a second sorts with false and
        // shows the up image, and a third sorts with true again.
        if(((Integer)tc.getData()).intValue() == sentenceList.lastColumnSortedIndex)
        {
            if(sentenceList.isSortAscending)
                tc.setImage(sentenceList.sortDownImage);
            else
                tc.setImage(sentenceList.sortUpImage);
            sentenceList.sortColumn(sentenceList.lastColumnSortedIndex, false, sentenceList.isSortAscending);
        } else
        {
            tc.setImage(sentenceList.sortDownImage);
            sentenceList.lastColumnSortedIndex = (Integer)tc.getData();
            sentenceList.sortColumn(sentenceList.lastColumnSortedIndex, false, true);
            sentenceList.isSortAscending = true;
        }
        // The flip runs after both branches, so a click on a new column always leaves the flag
        // false.
        if(sentenceList.isSortAscending)
            sentenceList.isSortAscending = false;
        else
            sentenceList.isSortAscending = true;
    }
}
