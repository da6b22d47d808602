/*
 * Runs each prepared sentence group through the named entity classer and writes the top result
 * back into the group and into a results vector indexed like the selection. The run goes through
 * the groups in order, ticking the monitor once per group. If the user cancels, only the rows
 * handled so far get their column updated; otherwise every selected row does. The column updates
 * are posted to the UI thread with syncExec.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.models.Classifier;
import com.ibm.nlutools.util.Tree;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;

class ClassifyResultsRunnable implements IRunnableWithProgress
{
  /**
   * Filled by ClassifyQueryRunnable, one entry per selected row, and null where a row has no
   * group.
   */
  private final Vector sentenceGroups;
  /**
   * Results are placed at the index of their group, so an index here matches an index in items.
   */
  final Vector results;
  final Item[] items;
  final RunNamedEntityModelAction action;

  ClassifyResultsRunnable(final RunNamedEntityModelAction action, final Vector sgs, final Vector results, final Item[] selection)
  {
    this.action = action;
    this.sentenceGroups = sgs;
    this.results = results;
    this.items = selection;
  }

  @Override
  public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
  {
    IProgressMonitor progress_monitor = monitor;
    // Falls back to a do-nothing monitor so the calls below never need a null check.
    if (null == progress_monitor) {
      progress_monitor = new NullProgressMonitor();
    }
    progress_monitor.beginTask(Messages
      .getString("SentenceList.Running_selected_sentences_through_Named_Entity_Model_120"), //$NON-NLS-1$
      sentenceGroups.size());
    for (int i = 0; i < sentenceGroups.size(); i++) {
      final SentenceGroup sg = (SentenceGroup) sentenceGroups.get(i);
      String context = null;
      Tree project = null;
      try {
        context = (String) sg.get("CONTEXT"); //$NON-NLS-1$
        project = (Tree) sg.get("CLASS_TREE"); //$NON-NLS-1$
      } catch (final Exception e) {
        e.printStackTrace();
        continue;
      }
      if (null != context && null != project) {
        final Vector classes = Classifier.queryModel(action.sentenceList.classer, context, project);
        if (null != classes) {
          // Take the first result
          if (classes.size() > 0) {
            final Tree result = (Tree) classes.get(0);
            try {
              sg.set("CLASS_TREE", result); //$NON-NLS-1$
              sg.set("CLASS_TREE_STATUS", "UNVERIFIED"); //$NON-NLS-1$ //$NON-NLS-2$
            } catch (final DataAccessException e) {
              e.printStackTrace();
            }
            // Add the result to the result list
            if (results.size() < i) {
              results.setSize(i);
            }
            results.add(i, result);
          }
        }
      }
      progress_monitor.worked(1);
      // On cancel only items 0 to i are updated, since later rows were never classified.
      if (progress_monitor.isCanceled()) {
        // Update the selected items only
        final Item[] itemsArray = new Item[i + 1];
        for (int k = 0; k <= i; k++) {
          itemsArray[k] = items[k];
        }
        // Just update the Class column
        Display.getDefault().syncExec(new UpdateSelectedRunnable(this, itemsArray));
        break;
      }
    }
    if (!progress_monitor.isCanceled()) {
      // Just update the Class column
      Display.getDefault().syncExec(new UpdateAllRunnable(this));
    }
    progress_monitor.done();
  }
}
