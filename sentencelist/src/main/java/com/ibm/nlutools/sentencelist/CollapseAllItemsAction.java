/*
 * Collapses every top-level row of the multi-value table tree and the two levels beneath it. It
 * then lowers the shared expansion level that ExpandItemRunnable reads.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.TableTreeItem;

/**
 * Collpases all sentence groups
 * 
 */
class CollapseAllItemsAction extends Action
{
  private final SentenceList sentenceList;

  CollapseAllItemsAction(final SentenceList sentenceList)
  {
    this.sentenceList = sentenceList;
  }

  public void run()
  {
    // Only the multiple-value view uses a table tree, so nothing happens in the flat view.
    if (!sentenceList.isMultipleValueView) {
      return;
    }
    final TableTreeItem items[] = (TableTreeItem[]) sentenceList.getTableItems();
    for (int i = 0; i < items.length; i++) {
      if (items[i].getExpanded()) {
        items[i].setExpanded(false);
      }
      // Children are collapsed whether or not their parent was open.
      final TableTreeItem subitems[] = items[i].getItems();
      for (int j = 0; j < subitems.length; j++) {
        subitems[j].setExpanded(false);
        if (subitems[j].getItemCount() > 0) {
          final TableTreeItem chksubs[] = subitems[j].getItems();
          for (int k = 0; k < chksubs.length; k++) {
            chksubs[k].setExpanded(false);
          }
        }
      }
    }
    // Decrement level indicator
    if (0 != sentenceList.level) {
      sentenceList.level--;
    }
  }
}
