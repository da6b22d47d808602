package com.ibm.nlutools.dictionary;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Incremental find: every edit sends the whole text to simpleFind. Only a Cancel button is shown.
 */
public class SimpleFindDialog extends Dialog {
	private ISimpleFind simpleFind;
	private Text vocabText;
	private String letter;

	SimpleFindDialog(Shell shell, String letter, ISimpleFind simpleFind) {
		super(shell);
		setShellStyle(SWT.DIALOG_TRIM);

		this.letter = letter;
		this.simpleFind = simpleFind;
		// A search for the initial letter runs here, before the dialog is opened.
		simpleFind.simpleFind(letter);
	}
// ============================================================
// createButtonsForButtonBar()
//
// OVERRIDES method of Dialog
// Stops the ok button from appearing on the bar of the dialog
    protected void createButtonsForButtonBar(Composite parent) {
        // Cancel is created as a non-default button, so Enter in the field does not close the
        // dialog.
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL,
                false);
    }
  // ==========================================================================
  // createDialogArea()
  // OVERRIDES method of Dialog
  // This method sets up all the screen UI.
  // Returns the composite control which serves as the Find dialog

	protected Control createDialogArea(Composite parent) {
		Composite contents = (Composite) super.createDialogArea(parent);

		getShell().setText(DictionaryPlugin.getResourceString("find.findTitle"));

		GridLayout mainLayout = new GridLayout();
		mainLayout.numColumns = 1;
		contents.setLayout(mainLayout);

		vocabText = new Text(contents, SWT.BORDER);
		// The text is set before the listener is added, so the initial letter is not searched a
		// second time.
		vocabText.setText(letter);
		// Puts the caret at offset 1, after the initial letter, so typing extends it.
		vocabText.setSelection(1);
		vocabText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				simpleFind.simpleFind(vocabText.getText());
			}
		});
		GridData vocabTextGD = new GridData();
		vocabTextGD.widthHint = 200;
		vocabText.setLayoutData(vocabTextGD);
		return contents;
	}
}
