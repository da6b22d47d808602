/*
 * Runs on the UI thread after an uncancelled reparse. It writes the task's results into the
 * PARSE_TREE property column for all items, then writes UNVERIFIED into Parse Tree Status.
 */
package com.ibm.nlutools.sentencelist;

import java.util.Vector;

class ParseTreeFinalUpdate implements Runnable {
  private final ParseTreeTask task;

  ParseTreeFinalUpdate(ParseTreeTask task) {
    this.task = task;
  }

  public void run() {
    task.action.sentenceList.changeColumnValue(task.items, task.results, task.action.sentenceList
      .getPropertyLabel("PARSE_TREE"), false);
    Vector status = new Vector(1);
    status.add(String.valueOf("UNVERIFIED"));
    task.action.sentenceList.changeColumnValue(task.items, status, "Parse Tree Status", false);
  }
}
