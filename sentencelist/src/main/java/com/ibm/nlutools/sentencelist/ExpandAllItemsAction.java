/*
 * Starts expanding every row of the multi-value table tree on a background thread. The thread
 * hands each expansion back to the UI thread.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.TableTreeItem;

/**
 * Expands all items.  <br><br>
 *
 */
class ExpandAllItemsAction extends Action
{
  final SentenceList sentenceList;

  ExpandAllItemsAction(final SentenceList sentenceList)
  {
    this.sentenceList = sentenceList;
  }

  public void run()
  {
    if (!sentenceList.isMultipleValueView) {
      return;
    }
    final TableTreeItem items[] = (TableTreeItem[]) sentenceList.getTableItems();
    // The task is started here on the UI thread, with one unit of work per table item.
    // ExpandAllRunnable reports each unit.
    final IProgressMonitor monitor = sentenceList.statusMgr.getProgressMonitor();
    monitor.beginTask(Messages.getString("SentenceList.Expand_All_Items_101"), sentenceList.getTableItemCount()); //$NON-NLS-1$
    // Clears a cancel left over from an earlier run, which would otherwise stop the new one at
    // once.
    monitor.setCanceled(false);
    new Thread(new ExpandAllRunnable(this, items, monitor)).start();
  }
}
