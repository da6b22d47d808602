/*
 * Runs action classification on the selected rows. It loads the model named by the project's
 * data-AC property into sentenceList.acModel, and shows an error dialog and stops if that fails.
 * It then passes a shared sentence-group vector to a non-cancellable SentenceListClosure37 run,
 * then to a cancellable ActionClassifyTask run. The model field is cleared afterwards, so it holds
 * a model only during this call.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlu.engines.AC;
import com.ibm.nlutools.IdePlugin;

import java.util.Vector;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.custom.TableTreeItem;

class SentenceListClosure36 extends Action {
  final SentenceList sentenceList;

  SentenceListClosure36(SentenceList sentenceList, String name) {
    super(name);
    this.sentenceList = sentenceList;
  }

  public void run() {
    final TableTreeItem item[] = sentenceList.tabletree.getSelection();

    //If nothing is selected, do nothing.
    if ((item == null) || (item.length == 0))
      return;

    boolean success = false;

    String model = IdePlugin.getProjectProperty(sentenceList.project, "data-AC");
    // Any exception from loading counts as a failure, since success is set only after getAC
    // returns.
    try {
      sentenceList.acModel = AC.getAC(model);
      success = true;
    } catch (Exception e) {
    }
    if (!success) {
      Status s = new Status(Status.ERROR, "com.ibm.nlutools.sentencelist", 0, Messages.getString("SentenceList.The_action_classification_model_could_not_be_loaded_128"), null); //$NON-NLS-2$
      ErrorDialog.openError(sentenceList.getSite().getShell(), Messages.getString("SentenceList.Error_querying_model_129"), Messages.getString("SentenceList.An_error_occured_while_querying_the_model_130"), s); //$NON-NLS-2$
      return;
    }

    final Vector sentenceGroups = new Vector();
    final Vector results = new Vector();

    final SentenceListClosure37 collector = new SentenceListClosure37(this, item, sentenceGroups);
    final ActionClassifyTask task = new ActionClassifyTask(this, sentenceGroups, results, item);
    try {
      sentenceList.getSite().getWorkbenchWindow().run(true, false, collector);
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      sentenceList.getSite().getWorkbenchWindow().run(true, true, task);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Drops the model reference whether the task finished, was cancelled or threw.
      sentenceList.acModel = null;
    }
  }
}
