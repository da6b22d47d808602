/*
 * Classifies each collected sentence group's CLASSED_TEXT with the list's context dependence
 * model. It stores the top result as the group's CDD with an UNVERIFIED status and records the
 * same target in results at the group's index. Progress ticks once per group. On cancel, only the
 * rows handled so far reach the UI through CddClassifyPartialUpdate; otherwise
 * CddClassifyFinalUpdate refreshes all rows, synchronously on the display thread.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlu.engines.AC;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SentenceGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.widgets.Display;

class CddClassifyTask implements IRunnableWithProgress {
  private final Vector sentenceGroups;
  final Vector results;
  final TableTreeItem[] items;

  final SentenceListClosure41 action;

  CddClassifyTask(SentenceListClosure41 action, Vector sentenceGroups, Vector results, TableTreeItem[] items) {
    this.action = action;
    this.sentenceGroups = sentenceGroups;
    this.results = results;
    this.items = items;
  }

  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    IProgressMonitor realMonitor = monitor;
    if (realMonitor == null)
      realMonitor = new NullProgressMonitor();

    realMonitor.beginTask(Messages.getString("SentenceList.Running_selected_sentences_through_Action_Classification_Model_141"), sentenceGroups.size()); //$NON-NLS-2$
    for (int index = 0; index < sentenceGroups.size(); index++) {
      SentenceGroup sg = (SentenceGroup) sentenceGroups.elementAt(index);
      String text = null;

      try {
        text = (String) sg.get("CLASSED_TEXT");
      } catch (Exception e) {
        e.printStackTrace();
        continue;
      }
      if (text != null) {
        // cddModel is loaded by SentenceListClosure41 before this task runs and is set back to
        // null once the task ends.
        AC.ResultList resultList = action.sentenceList.cddModel.classify(text, 4);
        if (resultList != null && resultList.size() > 0) {
          // Index 0 holds the top result once the list is known to be non-empty.
          AC.Result topResult = (AC.Result) resultList.get(0);

          try {
            sg.set("CDD", topResult.getTarget());
            sg.set("CDD_STATUS", "UNVERIFIED");
          } catch (DataAccessException dae) {
            dae.printStackTrace();
          }
          // Pads with nulls so the target lands at this group's index. For example, with one
          // stored result and index 3, slots 1 and 2 become null and the target goes into slot 3.
          if (results.size() < index)
            results.setSize(index);
          results.add(index, topResult.getTarget());
        }
      }
      realMonitor.worked(1);
      if (realMonitor.isCanceled()) {
        // Process any sentences that have been processed thus far and display the results through the UI.
        TableTreeItem[] tmp = new TableTreeItem[index+1];
        for (int i = 0; i <= index; i++) {
          tmp[i] = items[i];
        }
        CddClassifyPartialUpdate cddClassPartialUpdate = new CddClassifyPartialUpdate(this, tmp);
        Display.getDefault().syncExec(cddClassPartialUpdate);
        break;
      }
    }

    if (!realMonitor.isCanceled()) {
      CddClassifyFinalUpdate cddClassFinalUpdate = new CddClassifyFinalUpdate(this);
      Display.getDefault().syncExec(cddClassFinalUpdate);
    }
    realMonitor.done();
  }
}
