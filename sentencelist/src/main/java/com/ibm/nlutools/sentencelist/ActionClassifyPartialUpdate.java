/*
 * Runs on the UI thread when action classification is cancelled. It writes the task's results into
 * the ACTION property column only for the leading rows in tmp, which are the rows already
 * processed, then writes UNVERIFIED into their Action Status column.
 */
package com.ibm.nlutools.sentencelist;

import java.util.Vector;

import org.eclipse.swt.custom.TableTreeItem;

class ActionClassifyPartialUpdate implements Runnable {
  private final TableTreeItem[] tmp;
  private final ActionClassifyTask task;

  ActionClassifyPartialUpdate(ActionClassifyTask task, TableTreeItem[] tmp) {
    this.task = task;
    this.tmp = tmp;
  }

  public void run() {
    task.action.sentenceList.changeColumnValue(tmp, task.results, task.action.sentenceList
      .getPropertyLabel("ACTION"), true);
    Vector status = new Vector(1);
    status.add(String.valueOf("UNVERIFIED"));
    task.action.sentenceList.changeColumnValue(tmp, status, "Action Status", false);
  }
}
