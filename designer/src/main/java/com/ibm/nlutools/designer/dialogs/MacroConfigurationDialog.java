/*
 * A modal dialog that lets the user choose a rotation mode from three fixed keywords and enter a
 * useon string, with both prefilled from the constructor arguments. The constructor builds
 * localized labels that line up with rotateChoices. createDialogArea shows those labels in a
 * read-only combo, next to a text field. okPressed maps the selected label back to its keyword and
 * stores the text, so getRotate and getUseon return the edited values after OK, and the original
 * arguments if the dialog was cancelled.
 */
package com.ibm.nlutools.designer.dialogs;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MacroConfigurationDialog extends Dialog {
	private Text useonText;
	private Combo rotateCombo;
	private String rotate;
	private String useon;
	/**
	 * These are the stored keywords, while the combo shows rotateText. The two arrays are matched
	 * by index, so changing the order or count here means changing the labels in the constructor
	 * too.
	 */
	public String rotateChoices[] = { "recycle", //$NON-NLS-1$ 
		                          "last",  //$NON-NLS-1$ 
	                                  "random" }; //$NON-NLS-1$ 
	private String rotateText[];

	public MacroConfigurationDialog(Shell parentShell, String rotate, String useon) {
		super(parentShell);
		this.rotate=rotate;
		this.useon=useon;
		rotateText = new String[rotateChoices.length];
		// the index will match the entry from rotateChoices
		rotateText[0]=CallFlowResourceHandler.getString("MacroConfigurationDialog.3"); 
		rotateText[1]=CallFlowResourceHandler.getString("MacroConfigurationDialog.4"); 
		rotateText[2]=CallFlowResourceHandler.getString("MacroConfigurationDialog.5"); 
	}
	
	protected Control createDialogArea(Composite parent) {
	    Composite composite = (Composite)super.createDialogArea(parent);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);

		Label description = new Label(composite, SWT.NONE);
		description.setText(CallFlowResourceHandler.getString("MacroConfigurationDialog.6")); //$NON-NLS-1$
		rotateCombo = new Combo(composite, SWT.READ_ONLY);
		rotateCombo.setItems(rotateText);
		// Selecting index 0 first means a null or unknown rotate still leaves a selection for
		// okPressed. For example, rotate "last" then moves the selection to index 1.
		rotateCombo.select(0);
		if (rotate!=null) {
			// figure out which one of these we're dealing with
			for (int i=0; i<rotateChoices.length; i++) {
				if (rotate.equals(rotateChoices[i])) {
					rotateCombo.select(i);
				}
			}
		}

		description = new Label(composite, SWT.NONE);
		description.setText(CallFlowResourceHandler.getString("MacroConfigurationDialog.7")); //$NON-NLS-1$
		useonText = new Text(composite, SWT.BORDER);
		GridData stackData = new GridData(GridData.FILL_HORIZONTAL);
		useonText.setLayoutData(stackData);
		if (useon!=null) {
			useonText.setText(useon);
		}
		
		return composite;		
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	protected Point getInitialSize() {
		// Fixed initial width and height in pixels.
		return new Point(500, 126);
	}

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(CallFlowResourceHandler.getString("MacroConfigurationDialog.8")); //$NON-NLS-1$
    }
    
    protected void okPressed() {
    	// Converts the display index back to its keyword, relying on the selection made in
    	// createDialogArea.
    	rotate=rotateChoices[rotateCombo.getSelectionIndex()];
    	useon=useonText.getText();
        super.okPressed();
    }

	public String getRotate() {
		return rotate;
	}

	public String getUseon() {
		return useon;
	}

}
