/*
 * Prompts for a sentence number and opens that sentence in the sentence properties editor. The
 * number becomes the SENT_NUM criterion of a fresh search on the list's data source, and the first
 * match is handed to the editor; when nothing matches an error dialog is shown instead. The editor
 * input carries the list's project, index 0 and an ISentenceList whose methods return null or 0
 * and ignore changes, so the editor has no list to move through.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.ISentenceList;
import com.ibm.nlutools.ISentencePropertiesEditor;
import com.ibm.nlutools.SentenceListEditorInput;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;

import java.util.HashMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;

class SentenceListClosure23 extends Action {

	private final SentenceList list;

	SentenceListClosure23(SentenceList list) {
		super();
		this.list = list;
	}

	public void run() {
		InputDialog dialog = new InputDialog(list.getViewSite().getShell(), Messages.getString("SentenceList.Go_to_Sentence_Number..._105"), //$NON-NLS-1$
				Messages.getString("SentenceList.Enter_the_number_of_the_sentence_to_edit__106"), //$NON-NLS-1$
				null, new IInputValidator() {
					public String isValid(String input) {
						// An empty string passes, since the loop finds no non-digit, and that
						// empty value still reaches the search below.
						for (int i = 0; i < input.length(); i++) {
							if (!Character.isDigit(input.charAt(i))) {
								return Messages.getString("SentenceList.Only_digits_are_allowed._104"); //$NON-NLS-1$
							}
						}
						return null;
					}
				});
		dialog.setBlockOnOpen(true);
		if (dialog.open() == InputDialog.OK) {
			String value = dialog.getValue();
			if (value != null) {

				SentenceListEditorInput input = new SentenceListEditorInput();
				input.setIndex(0);
				input.setFilterName(null);
				input.setProject(list.project);
				input.setList(new ISentenceList() {
					
					public void sentenceChanged(HashMap changes) {
						
					}

					public SearchCriteria getSearchCriteria() {
						return null;
					}

					public SentenceGroup moveNext() {
						return null;
					}

					public SentenceGroup movePrev() {
						return null;
					}

					public int size() {
						return 0;
					}

					public SentenceGroup getSentenceAt(int index) {
						return null;
					}
				});
				try {
					SearchCriteria searchCriteria = new SearchCriteria();
					searchCriteria.include("SENT_NUM", value); //$NON-NLS-1$
					SentenceBuffer sentBuff = list.nluData.getSentences(searchCriteria);
					SentenceGroup sentence = null;
					// The editor is opened only when at least one row matches; any exception from
					// the search or from opening the editor is printed and nothing else happens.
					if (sentBuff.size() > 0) {
						
						ISentencePropertiesEditor editor = (ISentencePropertiesEditor) list.getSite()
								.getPage().openEditor(input, "com.ibm.nlutools.sentenceeditor.sentencepropertieseditor"); //$NON-NLS-1$
						sentence = (SentenceGroup) sentBuff.get(0);
						editor.setSentence(sentence);
					} else {
						Status status = new Status(IStatus.ERROR, "com.ibm.nlutools.sentencelist", //$NON-NLS-1$
								0, Messages.getString("SentenceList.The_sentence_number_requested_does_not_exist_in_the_database._111"), null); //$NON-NLS-1$
						ErrorDialog
								.openError(
										list.getSite().getShell(),
										Messages.getString("SentenceList.Error_112"), //$NON-NLS-1$
										Messages.getString("SentenceList.A_sentence_editor_could_not_be_launched._113"), //$NON-NLS-1$
										status);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
