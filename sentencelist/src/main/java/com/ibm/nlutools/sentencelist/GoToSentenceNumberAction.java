/*
 * Asks for a sentence number and opens the sentence properties editor on the matching sentence.
 * The dialog only accepts digit strings. The number becomes a SENT_NUM search. On a match, the
 * editor is opened with an empty-list input and the first matching sentence is set on it. With no
 * match, an error dialog is shown.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.ISentencePropertiesEditor;
import com.ibm.nlutools.SentenceListEditorInput;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;

/**
 * The "Go to sentence" action handler
 * 
 */
class GoToSentenceNumberAction extends Action
{
  private final SentenceList sentenceList;

  GoToSentenceNumberAction(final SentenceList sentenceList)
  {
    this.sentenceList = sentenceList;
  }

  public void run()
  {
    // Rejects any non-digit text while the user types, so the OK button can only return digits or
    // an empty string.
    final IInputValidator digitsValidator = new DigitsValidator(this);
    // Prompt for a line number
    final InputDialog dialog = new InputDialog(sentenceList.getViewSite().getShell(), Messages
      .getString("SentenceList.Go_to_Sentence_Number..._105"), //$NON-NLS-1$
      Messages.getString("SentenceList.Enter_the_number_of_the_sentence_to_edit__106"), null, digitsValidator); //$NON-NLS-1$
    // Blocks here, so value is the button the user pressed.
    dialog.setBlockOnOpen(true);
    final int value = dialog.open();
    if (Window.OK == value) {
      String sent_num_str = dialog.getValue();
      if (null == sent_num_str) {
        return;
      }
      // The input carries no real list: index 0, no filter name and an EmptySentenceList. The
      // sentence itself is set on the editor after it opens.
      final SentenceListEditorInput sl_input = new SentenceListEditorInput();
      sl_input.setIndex(0);
      sl_input.setFilterName(null);
      sl_input.setProject(sentenceList.project);
      sl_input.setList(new EmptySentenceList(this));
      try {
        // The first sentence in the list
        SearchCriteria sc = new SearchCriteria();
        // The typed text is used as given, for example "42" searches for SENT_NUM 42.
        sc.include("SENT_NUM",sent_num_str);
        SentenceBuffer sentences = sentenceList.getSentences(sc);
        // Only the first match is used when several sentences share the number.
        if (sentences.size() > 0) {
          // Open the actual editor on the selected sentence
          final ISentencePropertiesEditor editor = (ISentencePropertiesEditor)sentenceList.getSite().getPage()
            .openEditor(sl_input, "com.ibm.nlutools.sentenceeditor.sentencepropertieseditor"); //$NON-NLS-1$
          // Done after openEditor returns the editor, which the cast expects to be an
          // ISentencePropertiesEditor.
          editor.setSentence(sentences.get(0));
        } else {
          /*
           * Show an error dialog.
           */
          final Status status = new Status(IStatus.ERROR, "com.ibm.nlutools.sentencelist", 0, Messages //$NON-NLS-1$
            .getString("SentenceList.The_sentence_number_requested_does_not_exist_in_the_database._111"), //$NON-NLS-1$
            null);
          ErrorDialog.openError(sentenceList.getSite().getShell(),
            Messages.getString("SentenceList.Error_112"), Messages //$NON-NLS-1$
              .getString("SentenceList.A_sentence_editor_could_not_be_launched._113"), status); //$NON-NLS-1$
          // Ends here, so a missing sentence never reaches the exception handler.
          return;
        }
      } catch (final Exception e) {
        // A failed search or editor open is only printed to the console.
        e.printStackTrace();
      }
    }
  }
}
