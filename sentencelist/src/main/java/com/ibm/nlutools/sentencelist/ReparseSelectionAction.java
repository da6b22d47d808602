/*
 * Reparses the selected table rows. ParseGroupCollector first gathers their sentence groups into a
 * shared vector in a forked run that can't be cancelled. ParseTreeTask then parses those groups in
 * a cancellable run and fills the shared results vector.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.models.Parser;

import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.TableTreeItem;

class ReparseSelectionAction extends Action {
  final SentenceList sentenceList;

  ReparseSelectionAction(SentenceList sentenceList, String name) {
    super(name);
    this.sentenceList = sentenceList;
  }

  public void run() {
    final TableTreeItem item[] = sentenceList.tabletree.getSelection();

    //If nothing is selected, do nothing.
    if ((item == null) || (item.length == 0))
      return;

    final Vector sentenceGroups = new Vector();
    final Vector results = new Vector();

    final ParseGroupCollector collector = new ParseGroupCollector(this, item, sentenceGroups);
    final ParseTreeTask task = new ParseTreeTask(this, sentenceGroups, results, item);
    try {
      // A collector failure is only printed, and the task still runs on whatever groups were
      // gathered.
      sentenceList.getSite().getWorkbenchWindow().run(true, false, collector);
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      // The parser model loaded by the task is unloaded in finally, whether the run ends normally,
      // throws or is cancelled.
      sentenceList.getSite().getWorkbenchWindow().run(true, true, task);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      //Close the model
      Parser.unloadModel();
    }
  }
}
