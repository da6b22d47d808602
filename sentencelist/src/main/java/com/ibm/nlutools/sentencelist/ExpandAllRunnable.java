/*
 * Walks the given rows on a worker thread and runs each expansion on the UI thread through
 * syncExec. A progress tick is posted after each row. When the walk ends, the expansion level is
 * raised and the task is closed.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.widgets.Display;

class ExpandAllRunnable implements Runnable
{
  private final TableTreeItem[] items;
  final IProgressMonitor monitor;

  final ExpandAllItemsAction action;

  ExpandAllRunnable(final ExpandAllItemsAction o, final TableTreeItem items[], final IProgressMonitor monitor)
  {
    action = o;
    this.items = items;
    this.monitor = monitor;
  }

  @Override
  public void run()
  {
    boolean canceled = false;
    // Cancel is checked after each row, so the row being expanded when cancel is pressed still
    // finishes.
    for (int i = 0; i < items.length && !canceled; i++) {
      final TableTreeItem item = items[i];
      Display.getDefault().syncExec(new ExpandItemRunnable(this, item));
      if (monitor.isCanceled()) {
        canceled = true;
      }
      // The tick is also posted for that last row, so work done matches rows handled.
      Display.getDefault().syncExec(new WorkedRunnable(this));
    }
    // Raised even after a cancel, so the next Expand All goes one level deeper.
    action.sentenceList.level++;
    Display.getDefault().syncExec(new DoneRunnable(this));
  }
}
