/*
 * Expands one table tree row on the UI thread, and at level 1 its children too. An SWT.Expand
 * event is fired by hand for each row it opens.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.widgets.Event;

class ExpandItemRunnable implements Runnable
{
  private final TableTreeItem item;
  private final ExpandAllRunnable runnable;
  
  ExpandItemRunnable(final ExpandAllRunnable o, final TableTreeItem item)
  {
    runnable = o;
    this.item = item;
  }

  @Override
  public void run()
  {
    // Expand any leaf items one level down
    if (!item.getExpanded()) {
      item.setExpanded(true);
      final Event e = new Event();
      e.item = item;
      runnable.action.sentenceList.tabletree.notifyListeners(SWT.Expand, e);
      // At level 0 only the row opens; once a full Expand All has raised the level to 1, a second
      // one also opens the children.
      if (1 == runnable.action.sentenceList.level) {
        final TableTreeItem[] subitems = item.getItems();
        for (int k = 0; k < subitems.length; k++) {
          if (!subitems[k].getExpanded()) {
            subitems[k].setExpanded(true);
            final Event f = new Event();
            f.item = subitems[k];
            runnable.action.sentenceList.tabletree.notifyListeners(SWT.Expand, f);
          }
        }
      }
    } else {
      // A row that is already open still gets its children opened at level 1, but only children
      // that have items of their own.
      if (1 == runnable.action.sentenceList.level) {
        final TableTreeItem[] subitems = item.getItems();
        for (int k = 0; k < subitems.length; k++) {
          if (!subitems[k].getExpanded() && subitems[k].getItemCount() != 0) {
            subitems[k].setExpanded(true);
            final Event f = new Event();
            f.item = subitems[k];
            runnable.action.sentenceList.tabletree.notifyListeners(SWT.Expand, f);
          }
        }
      }
    }
  }
}
