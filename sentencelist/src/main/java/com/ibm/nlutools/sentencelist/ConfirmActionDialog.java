/*
 * Shows a message with two radio buttons that ask whether a property value should be added to the
 * values the selected sentences already have or should replace them. createDialogArea builds the
 * widgets, and each radio's selection listener writes the shared editValueAsSet flag. The caller
 * opens the dialog and then reads the choice through isEditValueAsSet. The replace option starts
 * selected and the flag starts true, so a user who confirms without clicking either radio gets
 * replace.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Asks whether a property value should be added to the existing values
 * or replace them for the selected sentences.
 */
public class ConfirmActionDialog extends Dialog {

	/**
	 * True means replace the existing values and false means add to them; it starts true to match
	 * the radio selected at build time.
	 */
	boolean editValueAsSet = true;
	private String title = null;

	private String infoStr = null;

	protected ConfirmActionDialog(Shell parentShell, String info) {
		super(parentShell);
		infoStr = info;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		GridLayout layout = new GridLayout();

        // Messages returns the key wrapped in exclamation marks when it is missing, so the shell
        // shows a visible placeholder title rather than no title.
        title = Messages.getString("ConfirmActionDialog.title");
        if (title != null)
        	((Decorations) getShell()).setText(title);
        
        layout.marginWidth = 10;
        layout.horizontalSpacing = 10;
        composite.setLayout(layout);
        Label message = new Label(composite, SWT.LEFT | SWT.DRAG);
        message.setText(infoStr);
        
        // Empty label spanning three rows of the one-column grid, which separates the message from
        // the radio buttons.
        Label space = new Label(composite, SWT.NULL);
        GridData breakField = new GridData(GridData.BEGINNING);
		breakField.horizontalSpan = 1;
		breakField.verticalSpan = 3;
		space.setLayoutData(breakField);
        
		// Selecting the add option clears the flag; SWT radio buttons in one composite are
		// mutually exclusive, so choosing one deselects the other.
		final Button yes = new Button(composite, SWT.RADIO);
		yes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editValueAsSet = false;
			}
		});
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_END);
		yes.setLayoutData(gd);		
		yes.setText(Messages.getString("ConfirmActionDialog.Add_this_value_to_the_list_of_values_of_this_property_for_the_selected_sentence(s)._2")); //$NON-NLS-1$
		yes.setSelection(false);
		
		final Button no = new Button(composite, SWT.RADIO);
		no.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editValueAsSet = true;
			}
		});

		GridData gd2 = new GridData(GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		gd2.verticalSpan = 3;
		no.setLayoutData(gd2);		
		no.setText(Messages.getString("ConfirmActionDialog.Change_the_value_of_this_property_to_be_the_only_value_for_the_selected_sentence(s)._3")); //$NON-NLS-1$
		// Preselecting replace keeps the visible choice in step with the flag's initial true
		// value.
		no.setSelection(true);
	
		return composite;
	}

	/**
	 * Create Help for Confirm Action popup window
	 */
    protected void createButtonsForButtonBar(Composite parent) {
        WorkbenchHelp.setHelp(parent, "com.ibm.nlutools.editor.doc.confirmAction");
        super.createButtonsForButtonBar(parent);
    }

	/*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#close()
     */
    public boolean close() {
        return super.close();
    }
	
	/**
	 * @return - true if the user wants to replace the value
	 */
	public boolean isEditValueAsSet()
	{
		return editValueAsSet;
	}
}
