package com.ibm.nlutools.dictionary;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * A dialog for editing a vocabulary entry.
 */
public class EditVocabularyDialog extends Dialog {

  private Composite container;
  private String vocab;
  private Shell myShell;
  private Text text;
  private String labelText;
  private String title;
  private String value;
  private String contextId;

  /**
   * @param vocab The initial vocabulary text.
   * @param title The dialog title.
   * @param labelText The text of the label above the input field.
   * @param contextId The context help id.
   */
  EditVocabularyDialog(
    String vocab,
    String title,
    String labelText,
    String contextId) {

    // The dialog is parented on the active workbench window's shell.
    super(
      PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
    this.vocab = vocab;
    this.labelText = labelText;
    this.title = title;
    this.contextId = contextId;
  }

  protected Control createDialogArea(Composite parent) {

    // Set the title
    parent.getShell().setText(title);

    // Set up the context sensitive help
    WorkbenchHelp.setHelp(parent, contextId);

    // Layout for the vocabulary area
    GridLayout holderLayout = new GridLayout();
    // Vertical gap between the label and the input field.
    holderLayout.verticalSpacing = 15;

    // The vocabulary area
    Composite editArea = new Composite(parent, SWT.NULL);
    GridData editAreaData = new GridData();
    editAreaData.widthHint = 450;
    editArea.setLayoutData(editAreaData);
    editArea.setLayout(holderLayout);

    // the label
    Label vocabLabel = new Label(editArea, SWT.WRAP);
    vocabLabel.setText(labelText);
    GridData vocabLabelData = new GridData();
    // The 430 hint inside the 450-wide area makes the wrapping label wrap instead of widening the
    // dialog.
    vocabLabelData.widthHint = 430;
    vocabLabelData.grabExcessHorizontalSpace = false;
    vocabLabel.setLayoutData(vocabLabelData);

    // the text
    text = new Text(editArea, SWT.BORDER);
    text.setText(vocab);
    // The whole initial text is selected so typing replaces it. vocab must not be null.
    text.setSelection(0, vocab.length());
    GridData textData = new GridData();
    textData.widthHint = 430;
    textData.grabExcessHorizontalSpace = false;
    text.setLayoutData(textData);

    return editArea;
  }

  public String getValue() {
    return value;
  }

  protected void okPressed() {
    // The text is copied before the dialog closes and its widgets are disposed. getValue stays
    // null if the dialog is cancelled.
    value = text.getText();
    super.okPressed();
  }
}
