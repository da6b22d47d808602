/*
 * Asks for a sentence number in a digits-only input dialog and looks it up in the list's data by
 * the SENT_NUM criterion. The first match opens in the sentence properties editor. The editor
 * input carries the project and an ISentenceList whose methods all return null, zero or nothing.
 * If no sentence matches, an error dialog is shown; any exception during lookup or opening is
 * printed and otherwise ignored.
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
import org.eclipse.jface.window.Window;
import org.eclipse.ui.part.ViewPart;

class GoToSentenceAction extends Action {

	private final SentenceList sentenceList;

	GoToSentenceAction(SentenceList sentenceList) {
		this.sentenceList = sentenceList;
	}

	public void run() {

		IInputValidator inputValidator = new IInputValidator() {

			// Returning null accepts the text, while the first non-digit returns the error
			// message. An empty string contains no non-digits, so it passes.
			public String isValid(String newText) {
				int errNumMesg = 1;
				for (int idx = 0; idx < newText.length(); idx++) {
					if (!Character.isDigit(newText.charAt(idx)))
						return Messages
								.getString("SentenceList.Only_digits_are_allowed._104"); //$NON-NLS-1$
				}

				return null;
			}
		};

		InputDialog inputDialog = new InputDialog(
				((ViewPart)sentenceList).getViewSite().getShell(),
				Messages
						.getString("SentenceList.Go_to_Sentence_Number..._105"), //$NON-NLS-1$
				Messages
						.getString("SentenceList.Enter_the_number_of_the_sentence_to_edit__106"), //$NON-NLS-1$
				null, inputValidator);
		inputDialog.setBlockOnOpen(true);
		// open waits here because of setBlockOnOpen(true), so its return code tells whether OK was
		// pressed.
		if (inputDialog.open() == Window.OK) {
			String result = inputDialog.getValue();
			if (result != null) {
	
				SentenceListEditorInput sentenceListEditorInput = new SentenceListEditorInput();
				// With index 0, no filter name and the stub list below, the editor input refers to
				// no list of sentences.
				sentenceListEditorInput.setIndex(0);
				sentenceListEditorInput.setFilterName(null);
				sentenceListEditorInput.setProject(sentenceList.project);
				sentenceListEditorInput.setList(new ISentenceList() {
					public SentenceGroup getSentenceAt(int currentSentence) {
						return null;
					}

					public int size() {
						return 0;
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

					public void sentenceChanged(HashMap sentenceModifications) {
					}
				});
				try {
					SentenceBuffer sentences = null;
					SearchCriteria sc = new SearchCriteria();
					// The entered text is used as is; for example, typing 42 matches sentences
					// whose SENT_NUM is 42.
					sc.include("SENT_NUM", result); //$NON-NLS-1$
					sentences = sentenceList.nluData.getSentences(sc);
					// When several sentences match, only the first is shown.
					if (sentences.size() > 0) {
						// Opens the editor by its id and casts the returned part to
						// ISentencePropertiesEditor so the found sentence can be set on it.
						ISentencePropertiesEditor editor = (ISentencePropertiesEditor) sentenceList.getSite().getPage().openEditor(sentenceListEditorInput, "com.ibm.nlutools.sentenceeditor.sentencepropertieseditor"); //$NON-NLS-1$
						editor.setSentence(sentences.get(0));
	
					} else {
						IStatus status = new Status(IStatus.ERROR,
								"com.ibm.nlutools.sentencelist", 0, Messages.getString( //$NON-NLS-1$
										"SentenceList.The_sentence_number_requested_does_not_exist_in_the_database._111"), //$NON-NLS-1$
								null);
						ErrorDialog.openError(sentenceList.getSite().getShell(),
								Messages
										.getString("SentenceList.Error_112"), //$NON-NLS-1$
								Messages
										.getString("SentenceList.A_sentence_editor_could_not_be_launched._113"), //$NON-NLS-1$
								status);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
