/*
 * Runs on the UI thread when CDD classification is cancelled. It writes the task's results into
 * the CDD property column only for the already processed leading rows in tmp, then writes
 * UNVERIFIED into their CDD Status column.
 */
package com.ibm.nlutools.sentencelist;

import java.util.Vector;

import org.eclipse.swt.custom.TableTreeItem;

class CddClassifyPartialUpdate implements Runnable {
  private final TableTreeItem[] tmp;
  private final CddClassifyTask task;

  CddClassifyPartialUpdate(CddClassifyTask task, TableTreeItem[] tmp) {
    this.task = task;
    this.tmp = tmp;
  }

  public void run() {
    task.action.sentenceList.changeColumnValue(tmp, task.results, task.action.sentenceList
      .getPropertyLabel("CDD"), false);
    Vector status = new Vector(1);
    status.add(String.valueOf("UNVERIFIED"));
    task.action.sentenceList.changeColumnValue(tmp, status, "CDD Status", false);
  }
}
