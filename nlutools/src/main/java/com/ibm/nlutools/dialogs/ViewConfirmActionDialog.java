package com.ibm.nlutools.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Prompts the user to confirm the changes to a property.
 */

public class ViewConfirmActionDialog extends Dialog {
	/**
	 * Defaults to true so that the result matches the Replace radio button, which starts selected;
	 * it changes only when the user picks a button.
	 */
	boolean editValueAsSet = true;
	private String infoStr = null;
	private String title = null;

	/**
	 * View confirm action dialog constructor.
	 * 
	 * @param parentShell parent of the dialog
	 * @param infoStr the information string to display
	 */
	public ViewConfirmActionDialog(Shell parentShell, String infoStr) {
		
		super(parentShell);
		this.infoStr = infoStr;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	
	protected Control createDialogArea(Composite parent) {
		
		GridData gd = null;
		Label label = null;
		Button rbAddValues = null;
		Button rbReplaceValues = null;

		Composite composite = (Composite) super.createDialogArea(parent);
		
		GridLayout layout = new GridLayout();
		// The title is read here, not in the constructor, so it is applied to the shell each time
		// the dialog area is built.
		title = Messages.getString("ConfirmActionDialog.title"); //$NON-NLS-1$
	
		//Set title
		if (title != null)  {
			this.getShell().setText(title);
		}
		layout.marginWidth = 10;
		layout.horizontalSpacing =10;
		composite.setLayout(layout);
		
		// The raw style 16385 is passed straight to SWT, so changing it changes the label's
		// appearance.
		label = new Label(composite, 16385);
		label.setText(infoStr);
		
		// This empty label only takes up grid space (vertical span 3) to separate the message from
		// the radio buttons.
		label = new Label(composite, SWT.NONE);
		gd = new GridData(1);
		gd.horizontalSpan = 1;
		gd.verticalSpan = 3;
		
		label.setLayoutData(gd);
		
		rbAddValues = new Button(composite, SWT.RADIO);
		rbAddValues.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Choosing Add means the value is appended to the existing values instead of
				// replacing them.
				editValueAsSet = false;
			}
		});
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_END | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		rbAddValues.setLayoutData(gd);
		rbAddValues.setText(Messages.getString("ConfirmActionDialog.Add_this_value_to_the_list_of_values_of_this_property_for_the_selected_sentence(s)._2")); //$NON-NLS-1$
		rbAddValues.setSelection(false);
		
		rbReplaceValues = new Button(composite, SWT.RADIO);
		rbReplaceValues.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editValueAsSet = true;
			}
		});
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		gd.verticalSpan = 3;
		rbReplaceValues.setLayoutData(gd);
		rbReplaceValues.setText(Messages.getString("ConfirmActionDialog.Change_the_value_of_this_property_to_be_the_only_value_for_the_selected_sentence(s)._3")); //$NON-NLS-1$
		// Replace starts selected, which keeps the initial field value of true consistent with
		// what the user sees.
		rbReplaceValues.setSelection(true);

		return composite;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	
	protected void createButtonsForButtonBar(Composite parent) {
		
		 WorkbenchHelp.setHelp(parent,"com.ibm.nlutools.contexts.doc.confirmAction"); //$NON-NLS-1$ 
		super.createButtonsForButtonBar(parent);
		
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#close()
	 */
	
	public boolean close() {
 
		// The result of the superclass close is passed through unchanged so callers still learn
		// whether the shell was closed.
		return super.close();
	}

	/**
	 * Checks whether the value should replace the existing values.
	 * 
	 * @return true if the value is to become the only value, false if it is
	 *         to be added to the existing values
	 */
	public boolean isEditValueAsSet() {
 
		return editValueAsSet; 
	}

}
