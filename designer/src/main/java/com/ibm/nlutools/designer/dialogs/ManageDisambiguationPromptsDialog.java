/*
 * Lists disambiguation prompts, each keyed by a pair of destinations, and lets the user add, edit
 * and remove them, writing every change into the Vector given to the constructor. The choice of
 * destinations is left to AddEditDisambiguationPromptDialog, which receives the whole prompt list.
 * addToTable keeps table rows and the Vector in step, and setTableItem renders a prompt as DEFAULT
 * or as its destinations joined by a comma.
 */
package com.ibm.nlutools.designer.dialogs;

import com.ibm.nlutools.designer.model.DisambiguationPrompt;

import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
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

public class ManageDisambiguationPromptsDialog extends Dialog {

	Vector disambiguationPrompts = null;
	Table  promptTable = null;
	private Button addPromptButton = null;
	private Button editPromptButton = null;
	/**
	 * Held as a field because the table's selection listener enables and disables it.
	 */
	Button removePromptButton = null;

	public ManageDisambiguationPromptsDialog(Shell parentShell, Vector dp) {
		super(parentShell);
		disambiguationPrompts = dp;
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
		data.widthHint = 0;
		descLabel.setLayoutData(data);
		descLabel.setText("Use this dialog to customize when and how to ask the user to disambiguate their request.");
		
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
		column.setWidth(187);
		column.setText("Ambiguous Destinations");
		
		// 2nd column with prompts
		column = new TableColumn (promptTable, SWT.NONE);
		column.setWidth(285);
		column.setText("Prompt");
			
		//Add the buttons
		addPromptButton = new Button(composite, SWT.NONE);
		addPromptButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				/* Create an empty prompt, let the user edit it,
				 * then add it to the table */
				
				DisambiguationPrompt np = new DisambiguationPrompt();
				AddEditDisambiguationPromptDialog dlg = new AddEditDisambiguationPromptDialog(getShell(), 
																							  np,
																							  disambiguationPrompts,
																							  false);
				if (dlg.open() == Window.OK) {
					addToTable(np);
				}
			}
		});
		addPromptButton.setText("Add Prompt");
		
		editPromptButton  = new Button(composite, SWT.NONE);
		editPromptButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				/* Get the prompt selected in the table and edit it */
				int selectionIndex = promptTable.getSelectionIndex();
				if (selectionIndex == -1) {
					return; //nothing is selected
				}
				
				// The selected row's own object is edited in place, so addToTable then refreshes
				// that row rather than adding a new one, as long as it still equals the row's
				// data.
				DisambiguationPrompt np = (DisambiguationPrompt)promptTable.getItem(selectionIndex).getData();
				AddEditDisambiguationPromptDialog dlg = new AddEditDisambiguationPromptDialog(getShell(), np, disambiguationPrompts, true);
				if (dlg.open() == Window.OK) {
					addToTable(np);
				}
			}
		});
		editPromptButton.setText("Edit Prompt");
		
		removePromptButton  = new Button(composite, SWT.NONE);
		removePromptButton.setEnabled(false);
		removePromptButton.setText("Remove Prompt");
		removePromptButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// cannot remove the default prompt in the first row
				int selectionIndex = promptTable.getSelectionIndex();
				// Index -1 means nothing is selected, and index 0 is the first row, treated as the
				// default; both leave the table alone.
				if (selectionIndex < 1) {
					return;
				}
				DisambiguationPrompt np = (DisambiguationPrompt)promptTable.getItem(selectionIndex).getData();
				// Removing the prompt from the shared Vector makes the caller lose it too, not
				// just the table row.
				disambiguationPrompts.remove(np);
				promptTable.remove(selectionIndex);
			}
		});
		
		promptTable.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (removePromptButton != null) {
				int selectionIndex = promptTable.getSelectionIndex();
				// Enabled only for rows after the first, matching the remove handler's check.
				// select(0) below sends no event, so the button starts disabled.
				removePromptButton.setEnabled(selectionIndex > 0);
			}
		}
	});
		/*Populate the table with the prompts we have */
		for ( int i=0; i<disambiguationPrompts.size(); i++) {
			DisambiguationPrompt np = (DisambiguationPrompt)disambiguationPrompts.get(i);
			addToTable(np);
		}
		promptTable.select(0);
		return composite;
	}
	
	/**
	 * When a row's data equals np, that row is refreshed and the method returns. Otherwise a row
	 * is appended and np is added to the Vector unless it is already there, so loading from the
	 * Vector adds no duplicates.
	 */
	final void addToTable(DisambiguationPrompt np) {
		for (int i=0; i<promptTable.getItemCount(); i++) {
			DisambiguationPrompt p = (DisambiguationPrompt)
										promptTable.getItem(i).getData();
														
			if (p.equals(np)) {
				setTableItem(promptTable.getItem(i), p);
				return;
			}
		}
		setTableItem(new TableItem(promptTable, SWT.NONE),np);
		if (!disambiguationPrompts.contains(np)) {
			disambiguationPrompts.add(np);
			}
		}
	
	private void setTableItem(TableItem item, DisambiguationPrompt np) {
		if (item == null) {
			return;
		}
		
		String firstDest = null;
		String secondDest = null;
		
		// Both destinations null marks the default prompt.
		if (np.firstDestination == null && np.secondDestination == null) {/* i.e. this is the default prompt*/
			item.setText(0,"DEFAULT");
		}
		else {
			firstDest = np.firstDestination;
			// A null second destination is shown as the ANYTHING constant, so a first destination
			// X with no second one displays X, a comma, then that constant.
			secondDest = np.secondDestination == null ? 
					AddEditDisambiguationPromptDialog.ANYTHING:np.secondDestination;
			item.setText(0, firstDest + "," + secondDest);
		}
		item.setText(1,np.prompt);
		item.setData(np);
		
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Only a Done button exists; edits have already been written to the Vector when it is
		// pressed.
		createButton(parent, IDialogConstants.OK_ID,	"Done", true);
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Disambiguation Prompts");
	}

}
