package com.ibm.nlutools.sentenceeditor.dialogs;

import com.ibm.nlutools.sentenceeditor.SentencePlugin;

import java.util.HashMap;

import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Dialog for creating a new tag, label, or named entity class with a description
 */

public abstract class NewItemDialog extends Dialog {

	// Member fields
	private HashMap existingItems;
	/**
	 * A non-null value is preset into the name field, which is then locked, and OK starts enabled.
	 */
	private String nameText = null;

	// Widgets
	private Text name, description;

	int mode = 0;
	
	public NewItemDialog (Shell parent, HashMap existingItems, int mode) {
		super(parent);
		this.existingItems = existingItems;
		this.mode = mode;
	}

	public NewItemDialog (Shell parent, HashMap existingItems, int mode, String nameText) {
		super(parent);
		this.existingItems = existingItems;
		this.mode = mode;
		this.nameText = nameText;
	}

	protected Control createDialogArea(Composite parent) {
		//hook the dialog to the context-sensitive help view
		WorkbenchHelp.setHelp (parent, "com.ibm.nlutools.editor.doc.newitemdialog");

		Composite comp = (Composite) super.createDialogArea(parent);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));


		// Make the dialog obtain its icon from the parent shell
	    ((Dialog) this).getShell().setImage(((Dialog) this).getShell().getParent().getShell().getImage());

		// Title for the dialogue
    	if (mode == ItemChoosingDialog.TAG_MODE) {
        	((Dialog) this).getShell().setText(SentencePlugin.getResourceString("itemchoosingdialog.new.tag"));
    	} else if (mode == ItemChoosingDialog.LABEL_MODE) {
        	((Dialog) this).getShell().setText(SentencePlugin.getResourceString("itemchoosingdialog.new.label"));
    	} else if (mode == ItemChoosingDialog.CLASS_MODE) {
        	((Dialog) this).getShell().setText(SentencePlugin.getResourceString("itemchoosingdialog.new.class"));
    	}

  	    Label name_label = new Label(comp, SWT.LEFT);
	    name_label.setText(SentencePlugin.getResourceString("NewItemDialog.Name__4"));

	    name = new Text(comp, SWT.SINGLE|SWT.BORDER);
	    GridData data = new GridData(GridData.FILL_HORIZONTAL);
	    data.widthHint = 150;
	    name.setLayoutData(data);
	    name.setTextLimit(64);
	    name.addKeyListener(new KeyListener() {
		    public void keyPressed(KeyEvent e) {
		    }
		    // Runs on key release, after the key has changed the text; duplicate check uses the raw
		    // text while ROOT and empty checks use the trimmed text.
		    public void keyReleased(KeyEvent e) {
		    	// if there isn't anything in the name box or what's there is ROOT
		    	// or what's in there already exists
		    	if (name.getText() == null || name.getText().trim().length()==0 || name.getText().trim().equals("ROOT") || 
		    			existingItems.containsKey(name.getText()) || 
		    			existingItems.containsKey(name.getText()+"-E")) {
		    		// restrict the user from choosing "ok"
		    		NewItemDialog.super.getButton(0).setEnabled(false);
		    	} else {
		    		NewItemDialog.super.getButton(0).setEnabled(true);
		    	}
		    }
		});
	    // traverse listener so when the user hits return, 
	    // the focus goes to the description text box.
	    name.addTraverseListener(new TraverseListener() {
	    	public void keyTraversed(TraverseEvent e) {
		    	// Return moves focus to the description instead of triggering the default OK
		    	// button.
		    	if(e.detail == SWT.TRAVERSE_RETURN) {
		    		e.doit = false;
		    		description.setFocus();
		    	}
	    	}
	    });

	    // create verify listeners to ensure that letters are transformed
	    // into lower case (tags) or upper case (everything else)
	    VerifyListener v1 = new VerifyListener() {
	    	// Tag names are forced to lower case; any character other than a letter or '-' rejects
	    	// the whole insertion, including a pasted string.
	    	public void verifyText(VerifyEvent event) {
	    		boolean okay = true;
	    		StringBuffer sb = new StringBuffer();
	    		for (int index=0; index<event.text.length(); index++) {
	    			char c = event.text.charAt(index);
	    			if (Character.isLowerCase(c)) {
	    				// allow it
	    			} else if (Character.isUpperCase(c)) {
	    				// transform it
	    				c = Character.toLowerCase(c);
	    			} else if (c == '-') {
	    				// allow it
	    			} else {
	    				// reject the whole string
	    				okay = false;
	    			}
	    			sb.append(c);
	    		}
	    		// reject the text if the string contains any characters other than letters and '-'
	    		event.doit = okay;
	    		// transform the whole text to lowercase
	    		event.text = sb.toString();
	    	}
	    };
	    VerifyListener v2 = new VerifyListener() {
	    	// Non-tag names (labels and classes) are forced to upper case, with the same
	    	// all-or-nothing rejection as v1.
	    	public void verifyText(VerifyEvent event) {
	    		boolean okay = true;
	    		StringBuffer sb = new StringBuffer();
	    		for (int index=0; index<event.text.length(); index++) {
	    			char c = event.text.charAt(index);
	    			if (Character.isUpperCase(c)) {
	    				// allow it
	    			} else if (Character.isLowerCase(c)) {
	    				// transform it
	    				c = Character.toUpperCase(c);
	    			} else if (c == '-') {
	    				// allow it
	    			} else {
	    				// reject the whole string
	    				okay = false;
	    			}
	    			sb.append(c);
	    		}
	    		// reject the text if the string contains any characters other than letters and '-'
	    		event.doit = okay;
	    		// transform the whole text to uppercase
	    		event.text = sb.toString();
	    	}
	    };

	    // decide which verifier to attach to this text widget
    	if (mode == ItemChoosingDialog.TAG_MODE) {
    		name.addVerifyListener(v1);
    	} else {
    		name.addVerifyListener(v2);
    	}

    	// if there's a preset name, set it in the
    	// name text box and disable the ability to modify it.
    	if (nameText != null) {
    		name.setText(nameText);
    		name.setEnabled(false);
    	}

  	    Label desc_label = new Label(comp, SWT.LEFT);
	    desc_label.setText(SentencePlugin.getResourceString("NewItemDialog.Description__5"));

	    description = new Text(comp, SWT.SINGLE|SWT.BORDER);
	    data = new GridData(GridData.FILL_HORIZONTAL);
	    // Limits stay in step with the name field's 64; longer pasted text is cut to 128
	    // characters.
	    data.widthHint = 250;
	    description.setLayoutData(data);
	    description.setTextLimit(128);
	    description.addTraverseListener(new TraverseListener() {
	    	public void keyTraversed(TraverseEvent e) {
		    	if(e.detail == SWT.TRAVERSE_RETURN) {
		    		e.doit = false;
					Button btn = NewItemDialog.super.getButton(0); 
					// Return submits only when OK is enabled, so it cannot get around the name
					// check.
					if (btn != null && btn.isEnabled()) {
						NewItemDialog.this.okPressed();
					}
		    	}
	    	}
	    });
	    
		return comp;
	}

	public void okPressed() {
		// addItem runs before the dialog closes, while the name and description widgets can still
		// be read.
		addItem(name.getText(), description.getText());
		super.okPressed();
	}
	
	public abstract void addItem(String name, String description);

	protected void createButtonsForButtonBar(Composite parent) {
	    super.createButtonsForButtonBar(parent);
		Button btn = NewItemDialog.super.getButton(0);
		if (btn != null) {
		    	// unless this is a preset name dialog, disable "ok" by default
		    	// until text is entered
		    	if (nameText == null) {
					btn.setEnabled(false);
		    	}
		}
	}
	
}
