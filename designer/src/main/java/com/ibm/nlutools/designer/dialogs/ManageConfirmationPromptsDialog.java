/*
 * Shows confirmation prompts in a two-column table and lets the user add, edit and remove them.
 * Every change goes straight into the Vector passed to the constructor, so the caller sees the
 * result without reading anything back. The constructor picks out the default prompt, the one with
 * a null shortname, which is the starting point for each new prompt. createDialogArea builds the
 * table and buttons, then loads each prompt through addToTable, which either refreshes a matching
 * row or appends a row and records the prompt in the Vector. setTableItem is the one place that
 * turns a prompt into row text.
 */
package com.ibm.nlutools.designer.dialogs;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.Destination;
import com.ibm.nlutools.designer.model.ConfirmationPrompt;

import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ManageConfirmationPromptsDialog extends Dialog {

	/**
	 * Shared with the caller: addToTable and the remove handler keep this Vector in step with the
	 * table rows.
	 */
	Vector prompts = null;
	Table  promptTable = null;
	ConfirmationPrompt defaultPrompt= null;
	private static final int DONE = 1025;
	
	public ManageConfirmationPromptsDialog(Shell parentShell, Vector confirmationPrompts) {
		super(parentShell);
		prompts = confirmationPrompts;
		
		//Find the default prompt (the one without a destination)
		for (int i=0; defaultPrompt==null && i<prompts.size(); i++) {
			ConfirmationPrompt prompt = (ConfirmationPrompt)prompts.get(i);
			if (prompt.shortname == null) {
				defaultPrompt = prompt;
			}
		}
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
   		GridLayout layout = new GridLayout();
   		layout.numColumns = 3;
		composite.setLayout(layout);
		
		
		//Add a short description about the dialog.
		final Label descLabel = new Label(composite, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		data.heightHint = 23;
		// A zero width hint keeps the long description from setting the dialog's width; the label
		// fills whatever width the table gives it.
		data.widthHint = 0;
		descLabel.setLayoutData(data);
		descLabel.setText("Use this dialog to decide when and how the user is prompted to confirm their destination.");
		
		/*Create the table for the prompts: there are two columns:
		  destination and prompt */
		promptTable = new Table(composite, SWT.FULL_SELECTION|SWT.BORDER);
		data =
	      	new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 3;
		data.heightHint = 224;
		promptTable.setLayoutData(data); 
		promptTable.setLinesVisible (true);
		promptTable.setHeaderVisible (true);
		
		// 1st column with destinations
		TableColumn column = new TableColumn (promptTable, SWT.NONE);
		column.setWidth(100);
		column.setText("Destination");
		
		// 2nd column with prompts
		column = new TableColumn (promptTable, SWT.NONE);
		column.setWidth(371);
		column.setText("Prompt");
		
		//Add the buttons
		final Button addPromptButton = new Button(composite, SWT.NONE);
		addPromptButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Vector destinations = CallRoutingEditor.getCurrentEditor().getDestinations();
				ConfirmationPrompt cp = new ConfirmationPrompt(defaultPrompt);
				Vector toAdd = new Vector();
				int i;
				
				// Lists every destination shortname, then strikes out each one a row already uses,
				// leaving those without a prompt. Vector.remove drops only the first match, and
				// the default row's null name removes nothing. Example: destinations A, B and C
				// with rows DEFAULT and A leave B and C.
				for (i=0; i<destinations.size(); i++) {
					toAdd.add(((Destination)destinations.get(i)).shortname);
				}
				for (i=0; i< promptTable.getItemCount(); i++) {
					ConfirmationPrompt c = (ConfirmationPrompt)promptTable.getItem(i).getData();
					toAdd.remove(c.shortname);
				}
				
				// Every destination already has its own prompt, so there is nothing left to offer.
				if (toAdd.size() == 0) {
					// tell the user we cannot find any destinations
					Status status = new Status(
				        IStatus.ERROR, "com.ibm.nlutools.designer", 0,
				        "No destinations are available to customize." +
				        " Please add more destinations to this application" +
				        " using the Destinations view or edit a confirmation" +
				        " prompt if any exist.",
				        null);
					ErrorDialog.openError(getShell(),
							"No destinations defined", 
							"Could not add any new confirmation prompts",
							status);
					return;
				} 		
				// The new prompt starts on the first free destination. It reaches the table and
				// the Vector only if the user confirms with OK.
				cp.shortname = (String) toAdd.get(0);
				AddEditConfirmationPromptDialog dlg = new AddEditConfirmationPromptDialog(getShell(),cp,toAdd);
				if ( dlg.open() == Window.OK) {
					addToTable(cp);
				}
			}
		});
		addPromptButton.setText("Add Prompt");
		
		final Button editPromptButton = new Button(composite, SWT.NONE);
		editPromptButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					int selectionIndex = promptTable.getSelectionIndex();
					if (selectionIndex == -1) {
						return; //nothing is selected
					}
					
					ConfirmationPrompt cp = (ConfirmationPrompt)promptTable.getItem(selectionIndex).getData();
					Vector destinations = CallRoutingEditor.getCurrentEditor().getDestinations();
					Vector toAdd = new Vector();
					int i;
					
					for (i=0; i<destinations.size(); i++) {
						toAdd.add(((Destination)destinations.get(i)).shortname);
					}
					for (i=0; i< promptTable.getItemCount(); i++) {
						ConfirmationPrompt c = (ConfirmationPrompt)promptTable.getItem(i).getData();
						toAdd.remove(c.shortname);
					}
					// The loop above also struck out the prompt being edited, so its own
					// destination is put back to keep it selectable. With rows DEFAULT and A,
					// editing A offers B, C and A.
					toAdd.add(cp.shortname);
					AddEditConfirmationPromptDialog dlg = new AddEditConfirmationPromptDialog(getShell(),cp,toAdd);
					if ( dlg.open() == Window.OK) {
						// cp was changed in place, so addToTable refreshes the row that equals it,
						// or appends a row if it no longer equals any.
						addToTable(cp);
					}
				}
			});
		editPromptButton.setText("Edit Prompt");
		
		final Button removePromptButton = new Button(composite, SWT.NONE);
		removePromptButton.setText("Remove Prompt");
		removePromptButton.setEnabled(false);
		removePromptButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// can only remove the custom prompts, 
				// not the default one.
				int selectionIndex = promptTable.getSelectionIndex();
				// Index -1 means nothing is selected, and index 0 is the first row, which is kept
				// as the default; both return without changes.
				if (selectionIndex < 1) {
					return;
				}
				ConfirmationPrompt cp = (ConfirmationPrompt)promptTable.getItem(selectionIndex).getData();
				// Removes the prompt from the shared Vector as well as the table, so the caller
				// loses it too.
				prompts.remove(cp);
				promptTable.remove(selectionIndex);
			}
		});
		
		promptTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int selectionIndex = promptTable.getSelectionIndex();
				if (removePromptButton != null) {
					// Follows the same rule the remove handler checks: enabled only for rows after
					// the first. select(0) below sends no selection event, so the button starts
					// disabled.
					removePromptButton.setEnabled(selectionIndex > 0);
				}
			}
		});
		for (int i=0; i<prompts.size(); i++) {
			ConfirmationPrompt p = (ConfirmationPrompt)prompts.get(i);
			addToTable(p);
		}
		// Starting with the first row selected lets Edit Prompt work at once.
		promptTable.select(0);
		return composite;
	}
	
	/**
	 * Compares np by equals with each row's data. On a match, that row's text is refreshed from
	 * the row's own object and nothing is added. Otherwise a row is appended and np joins the
	 * Vector unless it is already there, which avoids duplicates while loading prompts that came
	 * from the Vector itself.
	 */
	final void addToTable(ConfirmationPrompt np) {
		for (int i =0; i<promptTable.getItemCount(); i++) {
			ConfirmationPrompt p = (ConfirmationPrompt) 
										promptTable.getItem(i).getData();
			if (p.equals(np)) {
				setTableItem(promptTable.getItem(i), p);
				return;
			 }
		}
		setTableItem(new TableItem (promptTable,  SWT.NONE), np);
		if (!prompts.contains(np))
			prompts.add(np);
	}

	// Extracts the needed information from the prompt (np) and put it into the item.
	private void setTableItem(TableItem item, ConfirmationPrompt np) {
		if (item == null) {
			return;
		}
		// A null shortname marks the default prompt, which is shown as DEFAULT.
		if (np.shortname == null) {
			item.setText(0,"DEFAULT");
		} else {
			item.setText(0, np.shortname);
		}
		item.setText(1,np.prompt);
		// The row keeps the prompt object itself, and the edit and remove handlers read it back
		// from here.
		item.setData(np);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Only a Done button is created: there is no Cancel, and all changes are already in the
		// Vector by the time it is pressed.
		createButton(parent, IDialogConstants.OK_ID, "Done", true);
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Confirmation Prompts");
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		super.okPressed();
	}

}
