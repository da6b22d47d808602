/*
 * Classifies the selected rows with the project's named entity model in two progress runs that
 * share one vector. The first run builds a sentence group per row into that vector. The second
 * classifies the groups and updates the table. The classer is stored on the sentence list only for
 * the length of the action.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlu.engines.Classer;
import com.ibm.nlutools.IdePlugin;

import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Item;

class RunNamedEntityModelAction extends Action
{
  final SentenceList sentenceList;

  RunNamedEntityModelAction(final SentenceList sentenceList, final String label)
  {
    super(label);
    this.sentenceList = sentenceList;
  }

  public void run()
  {
    final Item[] selection = sentenceList.getTableSelection();
    // With no selected row there is nothing to classify.
    if (null == selection || 0 == selection.length) {
      return;
    }
    // Initialize the classer object
    final String model = IdePlugin.getProjectProperty(sentenceList.project, "data-NAMEDENTITY"); //$NON-NLS-1$
    // Stored on the sentence list because ClassifyResultsRunnable reads it from there.
    sentenceList.classer = new Classer(model);
    if (null == sentenceList.classer) {
      final Status status = new Status(IStatus.ERROR, "com.ibm.nlutools.sentencelist", 0, //$NON-NLS-1$
        Messages.getString("SentenceList.The_named_entity_model_could_not_be_loaded_117"), //$NON-NLS-1$
        null);
      ErrorDialog.openError(sentenceList.getSite().getShell(),
        Messages.getString("SentenceList.Error_querying_model_118"), Messages //$NON-NLS-1$
          .getString("SentenceList.An_error_occured_while_querying_the_model_119"), status); //$NON-NLS-1$
      return;
    }
    // Now generate the sentence groups for each of the selected
    // sentences
    final Vector sgs = new Vector();
    final Vector results = new Vector();
    final ClassifyQueryRunnable operation = new ClassifyQueryRunnable(this, selection, sgs);
    try {
      // Forked but not cancelable; the wizard-style run blocks until all groups are built.
      sentenceList.getSite().getWorkbenchWindow().run(true, false, operation);
    } catch (final Exception e) {
      // After a failure the classifying step still runs, with whatever groups sgs already holds.
      e.printStackTrace();
    }
    // Run all sentences through the Named Entity model
    final ClassifyResultsRunnable perform_query = new ClassifyResultsRunnable(this, sgs, results, selection);
    try {
      // This run can be canceled, and ClassifyResultsRunnable then updates only the rows done so
      // far.
      sentenceList.getSite().getWorkbenchWindow().run(true, true, perform_query);
    } catch (final Exception e) {
      e.printStackTrace();
    } finally {
      /*
       * Release the handle.
       */
      sentenceList.classer = null;
    }
  }
}
