/*
 * Opens a properties dialog for the first selected row of the sentence table tree, which must be
 * non-empty since selection[0] is read unchecked. A row with no data gets its sentence group
 * generated by the list and stored on the item with setData, so later runs reuse it. If no group
 * is generated, an error dialog is shown instead.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.SentenceGroup;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.custom.TableTreeItem;

class SentenceListClosure28 extends Action {

	private final SentenceList list;

	SentenceListClosure28(SentenceList list, String label) {
		super(label);
		this.list = list;
	}

	public void run() {
		TableTreeItem[] selection = list.tabletree.getSelection();
		if (selection[0].getData() == null) {
			TableTreeItem[] temp = new TableTreeItem[1];
			temp[0] = selection[0];
			SentenceGroup[] group = list.generateSentenceGroups(temp, null, true);
			if (group.length > 0) {
				selection[0].setData(group[0]);
				new PropertiesDialog(group[0]).open();
			} else {
				Status status = new Status(IStatus.ERROR, "com.ibm.nlutools.sentencelist", //$NON-NLS-1$
						0, "The ", null); //$NON-NLS-1$
				ErrorDialog.openError(list.getSite().getShell(), Messages.getString("SentenceList.Error_retrieving_sentence_data._11"), //$NON-NLS-1$
						Messages.getString("SentenceList.An_error_occured_while_retrieving_the_data_for_this_sentence_group._12"), //$NON-NLS-1$
						status);
			}
		} else {
			new PropertiesDialog((SentenceGroup) selection[0].getData()).open();
		}
	}
}
