/*
 * Builds a dialog that asks for a new item's name and description and hands both to a subclass to
 * store. The name field's case and the window title depend on the mode. After each key press, a
 * deferred check turns the OK button on or off, based on the name's content and the existing-item
 * keys. Return in the name field moves focus to the description field; Return there submits only
 * if OK is enabled. On submit, the subclass first validates the name. If validation fails, a
 * warning is shown and the dialog stays open.
 */
package com.ibm.nlutools.sentenceeditor.dialogs;

import com.ibm.nlutools.sentenceeditor.SentencePlugin;

import java.util.HashMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

public abstract class NewItemDialog extends Dialog {

	/**
	 * Map whose keys are the names already in use; the OK check looks up the untrimmed name text.
	 */
	private HashMap existingItems;
	private Text name, description;
	/**
	 * When non-null, the name field starts filled with this value and is disabled, and OK is not
	 * disabled at creation.
	 */
	private String nameText = null;
	/**
	 * Compared against ItemChoosingDialog's mode constants to pick the title and whether the name
	 * is forced to lower or upper case.
	 */
	int mode = 0;
	private Display display;

	public NewItemDialog(Shell parentShell, HashMap existingItems, int mode) {
		super(parentShell);
		this.existingItems = existingItems;
		this.mode = mode;
	}
	
	public NewItemDialog(Shell parentShell, HashMap existingItems, int mode, String nameText) {
		super(parentShell);
		this.existingItems = existingItems;
		this.mode = mode;
		this.nameText   = nameText;
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		WorkbenchHelp.setHelp(parent, "com.ibm.nlutools.editor.doc.newitemdialog");
		Composite dialogComposite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		dialogComposite.setLayout(layout);
		dialogComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		Shell shell = super.getShell();
	
		shell.setImage(shell.getParent().getShell().getImage());
	
	
		if (mode == ItemChoosingDialog.TAG_MODE)
			super.getShell().setText(SentencePlugin.getResourceString("itemchoosingdialog.new.tag"));
		else if (mode == ItemChoosingDialog.LABEL_MODE)
			super.getShell().setText(SentencePlugin.getResourceString("itemchoosingdialog.new.label"));
		else if (mode == ItemChoosingDialog.CLASS_MODE)
			super.getShell().setText(SentencePlugin.getResourceString("itemchoosingdialog.new.class"));
	
		Label label1 = new Label(dialogComposite, SWT.LEFT);
		label1.setText(SentencePlugin.getResourceString("NewItemDialog.Name__4"));	
	
		name = new Text(dialogComposite, SWT.BORDER | SWT.SINGLE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 150;
		name.setLayoutData(gridData);
		name.setTextLimit(64);
		display = dialogComposite.getDisplay();
		name.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// Deferred so the check reads the field after the keystroke has been applied, not
				// the text from before it.
				display.asyncExec(new Runnable() {
					public void run() {		
						// OK is enabled only for a name that is non-blank after trimming, is not
						// "ROOT" after trimming, and is not an exact key in existingItems, e.g.
						// "foo" when "foo" exists disables OK.
						if (name.getText() != null && (name.getText().trim().length() != 0) && 
								!name.getText().trim().equals("ROOT") && !existingItems.containsKey(name.getText())) {
							getButton(IDialogConstants.OK_ID).setEnabled(true);
						} else {
							getButton(IDialogConstants.OK_ID).setEnabled(false);
						}
					}
				});
			}
	
			public void keyReleased(KeyEvent e) {
			}
		});
		name.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					// Cancelling the traversal keeps Return from triggering the dialog's default
					// button.
					e.doit = false;
					description.setFocus();
				}
			}
		});
		// Upper-case letters are converted, and lower-case letters and '-' pass; any other
		// character rejects the whole insertion, e.g. typed or pasted "Ab-c" becomes "ab-c" but
		// "a1" is refused entirely.
		VerifyListener lowercase = new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				StringBuffer strbuf = new StringBuffer();
				String string = e.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				boolean valid = true;
				char c;
	
				for (int i = 0; i < chars.length; i++) {
					c = chars[i];
					if (!Character.isLowerCase(c)) {
						if (Character.isUpperCase(c))
						    c = Character.toLowerCase(c);
						else
						    if (c != '-')
						        valid = false;
					}
					strbuf.append(c);
				}
				// An empty insertion, as in a deletion, has no characters to check, so it stays
				// allowed.
				e.doit = valid;
				e.text = strbuf.toString();
			}
		};
		// Mirror of the lower-case filter: "ab-C" becomes "AB-C", and a digit or space refuses the
		// insertion.
		VerifyListener uppercase = new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				StringBuffer strbuf = new StringBuffer();
				String string = e.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				boolean valid = true;
				char c;
	
				for (int i = 0; i < chars.length; i++) {
					c = chars[i];
					if (!Character.isUpperCase(c)) {
						if (Character.isLowerCase(c))
						    c = Character.toUpperCase(c);
						else
						    if (c != '-')
						        valid = false;
					}
					strbuf.append(c);
				}
				e.doit = valid;
				e.text = strbuf.toString();
			}
		};
		// Only tag mode uses lower case; every other mode value gets upper case.
		if (mode == ItemChoosingDialog.TAG_MODE)
			name.addVerifyListener(lowercase);
		else
			name.addVerifyListener(uppercase);
		if (nameText != null) {
			name.setText(nameText);
			// A preset name cannot be edited, so no key presses re-evaluate OK for it.
			name.setEnabled(false);
		}
	
		label1 = new Label(dialogComposite, SWT.LEFT);
		label1.setText(SentencePlugin.getResourceString("NewItemDialog.Description__5"));	
	
		description = new Text(dialogComposite, SWT.BORDER | SWT.SINGLE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 250;
		description.setLayoutData(gridData);
		description.setTextLimit(128);
		description.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
					// Checking the enabled state here stops Return from submitting a name the key
					// check has rejected.
					Button ok = getButton(IDialogConstants.OK_ID);
					if (ok != null && ok.isEnabled())
						okPressed();
				}
			}
		});
	
		return dialogComposite;
	}

	
	public void okPressed() {
		// The subclass decides validity; addItem runs only when it passes, and super.okPressed
		// then closes the dialog.
		if (this.isValidToAddItem(name.getText())) {
			this.addItem(name.getText(), description.getText());
			super.okPressed();
		} else {
			// On rejection nothing is added and the dialog stays open so the user can change the
			// name.
			MessageDialog.openWarning(super.getShell(),
					SentencePlugin.getResourceString("NewItemDialog.Cannot_Add_Class"), //$NON-NLS-1$
					SentencePlugin.getResourceString("NewItemDialog.Class_Name_Exists_As_Word")); //$NON-NLS-1$
		}
	}
	
	public abstract void addItem(String name, String description);
	
	public abstract boolean isValidToAddItem(String word);

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// The superclass creates the buttons; getButton can return them only after this call.
		super.createButtonsForButtonBar(parent);
		// OK starts disabled for an empty name field and stays so until the key check accepts a
		// name.
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null && nameText == null)
			ok.setEnabled(false);
	}
}
