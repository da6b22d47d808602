/*
 * Shows the properties dialog for the first selected row. The row's sentence group is built on
 * first use and cached in its item data. Later calls open the dialog straight from that cache.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.SentenceGroup;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.widgets.Item;

/**
 * 
 * Pops up a dialog that shows the properties for the currently selected SGS.
 *
 */
class ShowSentencePropertiesAction extends Action
{
  private final SentenceList sentenceList;

  ShowSentencePropertiesAction(final SentenceList sentenceList, final String label)
  {
    super(label);
    this.sentenceList = sentenceList;
  }

  public void run()
  {
    final Item[] selection = sentenceList.getTableSelection();
    // A row with no data has not had its sentence group built yet.
    if (null == selection[0].getData()) {
      // Generate the sentence group for the selected sentence.
      final Item item[] = new TableTreeItem[1];
      item[0] = selection[0];
      // Passes no monitor and true, the opposite flag to the one ClassifyQueryRunnable uses.
      final SentenceGroup sgs[] = sentenceList.generateSentenceGroups(item, null, true);
      if (sgs.length > 0) {
        // Cached on the row, so the next call takes the else branch and skips generation.
        selection[0].setData(sgs[0]);
        final PropertiesDialog pd = new PropertiesDialog(sgs[0]);
        pd.open();
      } else {
        // An empty result means no group could be built, so an error dialog is shown instead.
        final Status status = new Status(IStatus.ERROR, "com.ibm.nlutools.sentencelist", 0, "The ", null); //$NON-NLS-1$ //$NON-NLS-2$
        ErrorDialog.openError(sentenceList.getSite().getShell(), Messages
          .getString("SentenceList.Error_retrieving_sentence_data._11"), //$NON-NLS-1$
          Messages.getString("SentenceList.An_error_occured_while_retrieving_the_data_for_this_sentence_group._12"), //$NON-NLS-1$
          status);
      }
    } else {
      new PropertiesDialog((SentenceGroup) selection[0].getData()).open();
    }
  }
}
