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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * This class represents a simple find dialog which allows users to enter a string - each
 * change of the string is passed on to the simple find.
 */
public class SimpleFindDialog extends Dialog
{
	private ISimpleFind simpleFind;
	private Text vocabText;
	private String letter;

	/**
	 * The initial letter is searched at once in the constructor, before the dialog is shown; each
	 * later edit of the text searches again.
	 */
	SimpleFindDialog(Shell shell, String letter, ISimpleFind simpleFind)
	{
		super(shell);
		setShellStyle(SWT.DIALOG_TRIM);
		this.letter = letter;
		this.simpleFind = simpleFind;
		simpleFind.simpleFind(letter);
	}

	/**
	 * Add our "Cancel" button to the dialog.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * This method overrides the createDialogArea method in Dialog to add controls to the dialog area.
	 * 
	 * @param parent
	 *            the parent composite.
	 */

	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);
		parent.getShell().setText(DictionaryPlugin.getResourceString("simplefind.title"));
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);

		Label label = new Label(composite, SWT.LEFT);
		label.setText(DictionaryPlugin.getResourceString("simplefind.description"));
		GridData labelData = new GridData(GridData.FILL_BOTH);
		labelData.verticalSpan = 2;
		label.setLayoutData(labelData);

		vocabText = new Text(composite, SWT.BORDER);
		vocabText.setText(letter);
		// The caret goes after the first character, on the assumption that letter is exactly one
		// character long; an empty letter would put the position past the end of the text.
		vocabText.setSelection(1);
		vocabText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Every keystroke triggers a new search with the full current text, including when
				// the text is empty.
				simpleFind.simpleFind(vocabText.getText());
			}
		});
		GridData gd = new GridData();
		gd.widthHint = 200;
		vocabText.setLayoutData(gd);
		return composite;
	}
}
