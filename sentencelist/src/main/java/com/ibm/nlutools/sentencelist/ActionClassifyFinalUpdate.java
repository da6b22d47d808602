/*
 * Runs on the UI thread after an uncancelled action classification. It writes the task's results
 * into the ACTION property column for all the task's items, then writes UNVERIFIED into Action
 * Status.
 */
package com.ibm.nlutools.sentencelist;

import java.util.Vector;

class ActionClassifyFinalUpdate implements Runnable {
  private final ActionClassifyTask task;

  ActionClassifyFinalUpdate(ActionClassifyTask task) {
    this.task = task;
  }

  public void run() {
    task.action.sentenceList.changeColumnValue(task.items, task.results, task.action.sentenceList
      .getPropertyLabel("ACTION"), true);
    Vector status = new Vector(1);
    status.add(String.valueOf("UNVERIFIED"));
    task.action.sentenceList.changeColumnValue(task.items, status, "Action Status", false);
  }
}
