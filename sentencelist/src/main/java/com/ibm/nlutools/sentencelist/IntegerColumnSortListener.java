package com.ibm.nlutools.sentencelist;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Listener to listen to column selection events for sorting.
 * 
 */
class IntegerColumnSortListener extends SelectionAdapter
{

    /**
     * Sort state lives on the list: lastSortedColumnIndex, isSortAscending and the arrow images
     * are read and written there directly.
     */
    private final SentenceList sentenceList;
    
    IntegerColumnSortListener( SentenceList sentenceList )
    {
        this.sentenceList = sentenceList;
    }
    
    
    /**
     * Clicking the column sorted last time flips its order, any other column starts ascending, and
     * isSortAscending is always inverted at the end so the next click on that column reverses.
     */
    public void widgetSelected(SelectionEvent e) 
    {
        
        // Column data holds the column's index as an Integer, which is compared with
        // lastSortedColumnIndex below.
        TableColumn column = (TableColumn)e.widget;
        // The header text is passed to sortColumn together with the column index.
        String columnText = column.getText();
        
        // the sentence number column cannot be sorted
        if( ((Integer)column.getData()).intValue() == 1 )
        {
            sentenceList.showMessage( Messages.getString( "SentenceList.Cannot_sort_on_sentence_number_column_156") ); //$NON-NLS-1$
                // Leaves the sort index, order flag and arrow image unchanged.
                return;
        }
        
        //check to see if the columnSelect event is for the same column as last time.
        if( ((Integer)column.getData()).intValue() == sentenceList.lastSortedColumnIndex  )
        {
            //if it is, check whether it is presently sorting ascending or descending
            if( sentenceList.isSortAscending)
            {
                //Sorting order is going to change. Change icon to down arrow to indicate future earliest in sequence is at top.
                column.setImage( sentenceList.sortDownImage );
                
                //call the sorton column method
                sentenceList.sortColumn( sentenceList.lastSortedColumnIndex, false, sentenceList.isSortAscending, columnText);
            }
            else
            {
                //Sorting order is going to change. Change icon to up arrow to indicate future earliest in seq. is at bottom.
                column.setImage( sentenceList.sortUpImage );
                
                //call the sorton column method
                sentenceList.sortColumn( sentenceList.lastSortedColumnIndex, false, sentenceList.isSortAscending, columnText);
                
            }
        }
        else
        {   
            //make the sort order that of the new column selected
            column.setImage( sentenceList.sortDownImage );
            
            // Stored before sorting so a second click on this column takes the toggle branch.
            sentenceList.lastSortedColumnIndex = (Integer)column.getData();
            
            // A new column always sorts ascending; the inversion below then leaves isSortAscending
            // false, so the next click on it sorts descending.
            sentenceList.sortColumn( sentenceList.lastSortedColumnIndex, false, true, columnText);
            // Only the clicked column gets an arrow image; a column sorted earlier keeps its old
            // image.
            sentenceList.isSortAscending = true;
        }
                
        //finally, invert the sort order
        if( sentenceList.isSortAscending)
        {
            // For one column: first click sorts ascending and leaves the flag false, second sorts
            // descending and leaves it true, third sorts ascending again.
            sentenceList.isSortAscending = false;
        }
        else
        {
            sentenceList.isSortAscending = true;
        }   
        
    }
    
    
}
