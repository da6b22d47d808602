/*
 * Opens a properties dialog for the first selected row, building its SentenceGroup on demand when
 * the row has none. A built group is stored as the row's data, so later opens reuse it. An empty
 * result brings up an error dialog instead.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.SentenceGroup;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.custom.TableTreeItem;

class ShowPropertiesAction extends Action {

	private final SentenceList sentenceList;

	ShowPropertiesAction(SentenceList sentenceList, String title) {
		super(title);
		this.sentenceList = sentenceList;
	}

	public void run() {
		TableTreeItem[] items = sentenceList.tabletree.getSelection();

		// A row without data has not had its group loaded yet. Only this one row is passed, with a
		// null monitor.
		if (items[0].getData() == null) {
			TableTreeItem[] itemArray = new TableTreeItem[1];
			itemArray[0] = items[0];
			SentenceGroup[] sentences = sentenceList.generateSentenceGroups(itemArray, null, true);
			if (sentences.length > 0) {
				items[0].setData(sentences[0]);
				PropertiesDialog dialog = new PropertiesDialog(sentences[0]);
				dialog.open();
			} else {
				IStatus status = new Status(IStatus.ERROR, "com.ibm.nlutools.sentencelist", //$NON-NLS-1$
						0, "The ", null); //$NON-NLS-1$
				ErrorDialog.openError(sentenceList.getSite().getShell(),
						Messages
								.getString("SentenceList.Error_retrieving_sentence_data._11"), //$NON-NLS-1$
						Messages
								.getString("SentenceList.An_error_occured_while_retrieving_the_data_for_this_sentence_group._12"), //$NON-NLS-1$
						status);
			}
		} else {
			PropertiesDialog dialog = new PropertiesDialog((SentenceGroup)items[0].getData());
			dialog.open();
		}
	}
}
