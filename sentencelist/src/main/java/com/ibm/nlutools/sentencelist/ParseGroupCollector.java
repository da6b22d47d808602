package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.SentenceGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.TableTreeItem;

/**
 * Gathers the sentence groups for the selected rows into the shared vector, dropping null entries.
 */
class ParseGroupCollector implements IRunnableWithProgress {
  private final TableTreeItem[] items;
  private final Vector sentenceGroups;

  private final ReparseSelectionAction action;

  ParseGroupCollector(ReparseSelectionAction action, TableTreeItem[] items, Vector sentenceGroups) {
    this.action = action;
    this.items = items;
    this.sentenceGroups = sentenceGroups;
  }

  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    SentenceGroup[] sg = action.sentenceList.generateSentenceGroups(items, monitor, false);
    // A null array leaves the vector empty.
    if (sg == null)
      return;
    for (int i = 0; i < sg.length; i++)
      if (sg[i] != null) {
        // Skipping nulls shifts positions, so later indexes may no longer match the selected
        // items.
        sentenceGroups.add(sg[i]);
      }
  }
}
