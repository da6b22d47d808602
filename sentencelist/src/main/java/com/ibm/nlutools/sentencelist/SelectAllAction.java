/*
 * Selects all text in an active text cell editor, or otherwise every row of the table.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Text;

/**
 * Selects all rows & columns depending upon the current focus.<br><br>
 *
 */
class SelectAllAction extends Action
{
  private final SentenceList sentenceList;

  SelectAllAction(final SentenceList sentenceList)
  {
    this.sentenceList = sentenceList;
  }

  public void run()
  {
    // While a cell is being edited, select-all acts on that editor's text, not on the rows.
    if (sentenceList.cellEditor != null && sentenceList.cellEditor.isActivated()) {
      if (sentenceList.cellEditor instanceof TextCellEditor) {
        ((Text) sentenceList.cellEditor.getControl()).selectAll();
      }
    } else {
      // A select-all made in code fires no SWT selection event, so selectionChanged is called by
      // hand.
      sentenceList.fTable.selectAll();
      sentenceList.selectionChanged();      
    }
  }
}
