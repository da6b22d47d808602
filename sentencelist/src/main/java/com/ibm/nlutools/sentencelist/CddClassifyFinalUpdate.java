/*
 * Runs on the UI thread after an uncancelled CDD classification. It writes the task's results into
 * the CDD property column for all items, then writes UNVERIFIED into CDD Status.
 */
package com.ibm.nlutools.sentencelist;

import java.util.Vector;

class CddClassifyFinalUpdate implements Runnable {
  private final CddClassifyTask task;

  CddClassifyFinalUpdate(CddClassifyTask task) {
    this.task = task;
  }

  public void run() {
    task.action.sentenceList.changeColumnValue(task.items, task.results, task.action.sentenceList
      .getPropertyLabel("CDD"), false);
    Vector status = new Vector(1);
    status.add(String.valueOf("UNVERIFIED"));
    task.action.sentenceList.changeColumnValue(task.items, status, "CDD Status", false);
  }
}
