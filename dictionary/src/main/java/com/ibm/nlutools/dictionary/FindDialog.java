/*
 * Shows a find window where the user types a vocabulary entry, picks whether to search it as a
 * child or as a parent, and sends the request to the IFind callback given at construction.
 * createDialogArea builds every widget and wires both the Find button and the Enter key to find().
 * find() wraps the text and the chosen direction in a Find object and shows a message in the
 * bottom status label when nothing matches. While the parent radio button is selected, the query
 * is kept in upper case. The standard button bar is suppressed, and the dialog's own Cancel button
 * closes it.
 */
package com.ibm.nlutools.dictionary;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.WorkbenchHelp;

public class FindDialog extends Dialog {
	/**
	 * Receives each request built by find(); its boolean result decides whether the not-found
	 * message is shown.
	 */
	private IFind find;
	Button childBtn;
	Button parentBtn;
	Text vocabText;
	String type; // "Word" or "Phrase"
	String searchType; // "Child" or "Parent"
	Label msgLabel;
	String dictionaryType;
	
	
	/**
	 * Parents the dialog to the active workbench window's shell, so it expects an active window at
	 * construction. searchType picks which radio button starts selected, and type picks the help
	 * context and the radio labels.
	 */
	public FindDialog(IFind find, String searchType, String type) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell());
		// Replaces the default Dialog shell style with title, close and border trim only, so no
		// modal flag is set here.
		setShellStyle(SWT.DIALOG_TRIM);

		this.find = find;
		this.searchType = searchType;
		this.type = type;
	}

	// ============================================================
	// createContents()
	//
	// OVERRIDES method of Dialog
	public Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		return contents;
	}
	
	// Stops the ok/cancel buttons from appearing on the bar of the dialog
	public Control createButtonBar(Composite parent) {
		return null;
	}

	// ==========================================================================
	// createDialogArea()
	// OVERRIDES method of Dialog
	// This method sets up all the screen UI.
	// Returns the composite control which serves as the Find dialog
	protected Control createDialogArea(Composite parent) {
		Composite contents = (Composite) super.createDialogArea(parent);

		getShell().setText(DictionaryPlugin.getResourceString("find.findTitle"));

		// Two columns: the option row and the text row each put their button in the right-hand
		// column, and the status label below spans both.
		GridLayout mainLayout = new GridLayout(2, false);
		contents.setLayout(mainLayout);
		
		// A type other than "Word" or "Phrase" gets no help context and leaves both radio buttons
		// without text.
		if (type.equals("Word"))
			WorkbenchHelp
					.setHelp(parent,
							"com.ibm.nlutools.editor.doc.word_dictionary");
		else if (type.equals("Phrase"))
			WorkbenchHelp
					.setHelp(parent,
							"com.ibm.nlutools.editor.doc.phrase_dictionary");
		
		// ******* word type options * *********
		Composite vocabTypeCmp = new Composite(contents, SWT.NONE);
		// Reuses the variable for the inner composite, which puts the label and both radio buttons
		// on one row.
		mainLayout = new GridLayout(3, false);
		vocabTypeCmp.setLayout(mainLayout);

		Label vocabTypeLbl = new Label(vocabTypeCmp, SWT.NONE);
		vocabTypeLbl.setText(DictionaryPlugin.getResourceString("find.vocabularytype.label"));
		GridData vocabTypeLblGD = new GridData(GridData.FILL_BOTH);
		vocabTypeLbl.setLayoutData(vocabTypeLblGD);

		childBtn = new Button(vocabTypeCmp, SWT.RADIO);
		if (type.equals("Word"))
			childBtn.setText(DictionaryPlugin.getResourceString("find.word.child.button"));
		else if (type.equals("Phrase"))
			childBtn.setText(DictionaryPlugin.getResourceString("find.phrase.child.button"));
		// If searchType is neither "Child" nor "Parent", no radio button starts selected, and
		// find() then searches as "Parent" because it tests only childBtn.
		if (searchType.equals("Child"))
			childBtn.setSelection(true);
		GridData childBtnGD = new GridData(GridData.FILL_BOTH);
		childBtn.setLayoutData(childBtnGD);
		childBtn.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// Selects the whole query so the next keystroke replaces it.
				vocabText.setSelection(0, vocabText.getText().length());
			}
		});

		parentBtn = new Button(vocabTypeCmp, SWT.RADIO);
		if (type.equals("Word"))
			parentBtn.setText(DictionaryPlugin.getResourceString("find.word.parent.button"));
		else if (type.equals("Phrase"))
			parentBtn.setText(DictionaryPlugin.getResourceString("find.phrase.parent.button"));
		if (searchType.equals("Parent"))
			parentBtn.setSelection(true);
		GridData parentBtnGD = new GridData(GridData.FILL_BOTH);
		parentBtn.setLayoutData(parentBtnGD);
		parentBtn.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				String vocabTextStr = vocabText.getText();
				// Switching to parent search upper-cases the existing query at once; the modify
				// listener keeps it upper case while typing.
				vocabText.setText(vocabTextStr.toUpperCase());
				vocabText.setSelection(0, vocabText.getText().length());
			}
		});

		// ***********************************

		// ******** Find button **************
		Button findBtn = new Button(contents, SWT.NONE);
		findBtn.setText(DictionaryPlugin.getResourceString("find.findNext"));
		findBtn.setSelection(true);
		findBtn.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				find();
			}
		});
		// *************************

		// *********** Vocabulary textbox ***************
		Composite vocab = new Composite(contents, SWT.NONE);
		FillLayout vocablTxtLayout = new FillLayout();
		vocab.setLayout(vocablTxtLayout);

		Label vocabLbl = new Label(vocab, SWT.NONE);
		vocabLbl.setText(DictionaryPlugin.getResourceString("find.vocabulary.label"));

		vocabText = new Text(vocab, SWT.BORDER | SWT.SINGLE);
		vocabText.setText("");
		vocabText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				vocabText.traverse(SWT.TRAVERSE_ARROW_PREVIOUS);
				// Only parent searches force upper case. The setText below fires this listener
				// again, but on that pass the text is already upper case, so the equals test ends
				// the recursion.
				if (parentBtn.getSelection()) {
					String s = vocabText.getText();
					if (!s.equals(s.toUpperCase())) {
						vocabText.setText(s.toUpperCase());
						// Places the caret after the last character so typing continues at the
						// end.
						vocabText.setSelection(s.length());
					}
				}
			}
		});
		
		vocabText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter in the text field runs the same search as the Find button.
				if(e.character == '\r') { find(); }
			} 
		});

		vocabText.forceFocus();
		// ***************************************************

		Button cancelButton = new Button(contents, SWT.NONE);
		cancelButton.setText(DictionaryPlugin.getResourceString("find.cancel"));
		cancelButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});

		// bottom status label to indicate success or failure with find
		GridData statusLabelGD = new GridData(GridData.FILL_BOTH);
		// Spanning both columns gives the status message its own row at the bottom of the dialog.
		statusLabelGD.horizontalSpan = 2;
		statusLabelGD.verticalAlignment = GridData.END;
		
		msgLabel = new Label(contents, SWT.RIGHT);
		msgLabel.setText("");
		msgLabel.setLayoutData(statusLabelGD);
		
		return contents;
	}

	final void find() {
		
		// The direction comes from childBtn alone. Example: text "run" with the child button
		// selected builds Find("run", "Child"); any other state builds Find("run", "Parent").
		Find find2 = new Find(vocabText.getText(), childBtn.getSelection() ? "Child" : "Parent");
		
		if (find.find(find2)) {

			// Clears a not-found notice left by an earlier search.
			msgLabel.setText("");			
			
		} else {

			msgLabel.setText(DictionaryPlugin.getResourceString("find.vocabularynotfound.label"));
		}
	}
}
