/*
 * Runs each collected sentence group's CLASSED_TEXT through the list's action classification
 * model. It stores the top result as the group's ACTION with an UNVERIFIED status and records the
 * same value in results at the group's index. Progress ticks once per group. On cancel, only the
 * rows handled so far go to the UI through ActionClassifyPartialUpdate; otherwise
 * ActionClassifyFinalUpdate refreshes every row. Both updates run synchronously on the display
 * thread before the monitor is marked done.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlu.engines.AC;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SentenceGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.widgets.Display;

class ActionClassifyTask implements IRunnableWithProgress {
  private final Vector sentenceGroups;
  /**
   * Filled at positions that match sentenceGroups and items, then read by the update runnables.
   */
  final Vector results;
  final TableTreeItem[] items;

  final SentenceListClosure36 action;

  ActionClassifyTask(SentenceListClosure36 action, Vector sentenceGroups, Vector results, TableTreeItem[] items) {
    this.action = action;
    this.sentenceGroups = sentenceGroups;
    this.results = results;
    this.items = items;
  }

  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    IProgressMonitor realMonitor = monitor;
    if (realMonitor == null)
      realMonitor = new NullProgressMonitor();

    realMonitor.beginTask(Messages.getString("SentenceList.Running_selected_sentences_through_Action_Classification_Model_131"), sentenceGroups.size()); //$NON-NLS-2$
    for (int index = 0; index < sentenceGroups.size(); index++) {
      SentenceGroup sg = (SentenceGroup) sentenceGroups.elementAt(index);
      String text = null;

      try {
        text = (String) sg.get("CLASSED_TEXT");
      } catch (Exception e) {
        e.printStackTrace();
        // A group whose text can't be read is skipped before that step's progress tick and cancel
        // check.
        continue;
      }
      if (text != null) {
        AC.ResultList resultList = action.sentenceList.acModel.classify(text, 4);
        if (resultList != null && resultList.size() > 0) {
          // Index 0 holds the top result.
          AC.Result topResult = (AC.Result) resultList.get(0);

          try {
            ArrayList actions = new ArrayList(1);
            actions.add(topResult.getTarget());
            sg.setMultiple("ACTION", actions);
            sg.set("ACTION_STATUS", "UNVERIFIED");

            // Pads with nulls so the add below lands at this group's index. For example, with two
            // results stored and index 4, setSize(4) leaves slots 2 and 3 null and the value goes
            // into slot 4.
            if (results.size() < index)
              results.setSize(index);
            results.add(index, (sg.get("ACTION")).toString());
          } catch (DataAccessException dae) {
            dae.printStackTrace();
          }
        }
      }
      realMonitor.worked(1);
      if (realMonitor.isCanceled()) {
        // Process any sentences that have been processed thus far and display the results through the UI.
        TableTreeItem[] tmp = new TableTreeItem[index+1];
        for (int i = 0; i <= index; i++) {
          tmp[i] = items[i];
        }
        ActionClassifyPartialUpdate actionClassPartialUpdate = 
          new ActionClassifyPartialUpdate(this, tmp);
        Display.getDefault().syncExec(actionClassPartialUpdate);
        break;
      }
    }

    if (!realMonitor.isCanceled()) {
      ActionClassifyFinalUpdate actionClassFinalUpdate = new ActionClassifyFinalUpdate(this);
      Display.getDefault().syncExec(actionClassFinalUpdate);
    }
    realMonitor.done();
  }
}
