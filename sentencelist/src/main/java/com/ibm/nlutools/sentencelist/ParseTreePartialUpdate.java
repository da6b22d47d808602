/*
 * Runs on the UI thread when a reparse is cancelled. It writes the task's results into the
 * PARSE_TREE property column only for the already processed leading rows in tmp, then writes
 * UNVERIFIED into their Parse Tree Status.
 */
package com.ibm.nlutools.sentencelist;

import java.util.Vector;

import org.eclipse.swt.custom.TableTreeItem;

class ParseTreePartialUpdate implements Runnable {
  private final TableTreeItem[] tmp;
  private final ParseTreeTask task;

  ParseTreePartialUpdate(ParseTreeTask task, TableTreeItem[] tmp) {
    this.task = task;
    this.tmp = tmp;
  }

  public void run() {
    task.action.sentenceList.changeColumnValue(tmp, task.results, task.action.sentenceList
      .getPropertyLabel("PARSE_TREE"), false);
    Vector status = new Vector(1);
    status.add(String.valueOf("UNVERIFIED"));
    task.action.sentenceList.changeColumnValue(tmp, status, "Parse Tree Status", false);
  }
}
