/*
 * Edits one DisambiguationPrompt in place through a modal dialog where the user picks a pair of
 * destinations, writes the prompt text and can optionally set a recognition threshold, a
 * difference threshold and a language model context. createDialogArea builds the widgets and fills
 * the destination combos from the current editor, and configureSecondDestinationCombo narrows the
 * second combo using the other prompts in the shared list. A selection listener swaps the
 * destination variables inside the prompt text whenever a combo changes, comparing against the
 * last chosen names kept in fields. okPressed checks the input and writes the combo, text and
 * threshold values back into the prompt object.
 */
package com.ibm.nlutools.designer.dialogs;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.Destination;
import com.ibm.nlutools.designer.StringUtilities;
import com.ibm.nlutools.designer.model.DisambiguationPrompt;

import java.text.MessageFormat;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddEditDisambiguationPromptDialog extends Dialog {

	
	/**
	 * Stands for a null destination in the prompt model; okPressed turns this text back into null,
	 * and it is already wrapped in the variable markers.
	 */
	public static String ANYTHING = CallRoutingEditor.VAR_BEGIN + "Anything" + CallRoutingEditor.VAR_END;
	
	/**
	 * Other prompts already defined, possibly including the one being edited;
	 * configureSecondDestinationCombo hides pairs they already use.
	 */
	private Vector prompts;
	private DisambiguationPrompt prompt;
	/**
	 * Combo text as of the last handled selection, so the listener knows which destination
	 * variable in the prompt text to replace.
	 */
	private String lastFirstDestinationChosen;
	private String lastSecondDestinationChosen;
	/**
	 * True with both destinations null means the default prompt is being edited: the combos are
	 * locked to ANYTHING and the destinations are never written back.
	 */
	private boolean editMode;
	
	private Combo firstDestinationCombo;
	private Combo secondDestinationCombo;
	private Combo acThresholdCombo;
	private Combo recoThresholdCombo;
	private Text  promptText;
	private Group advancedGroup;
	private Label disambiguateLabel1;
	private Label disambiguateLabel2;
	private Label disambiguateLabel3;
	private Label contextLabel;
	private Text  contextText;
	private Button enableAdvancedButton;
	private Label promptLabel;

	
	/**
	 * Creates a prompt dialog, associated with the shell specified as a parameter.
	 * @param parentShell The shell to attach to.
	 * @param prompt The active prompt that is to be edited.
	 * @param prompts The current list of prompts in effect. 
	 * This is used to ensure that the current prompt cannot be defined to be disambiguating between the same first and second destinations.
	 */
	public AddEditDisambiguationPromptDialog(Shell parentShell, DisambiguationPrompt prompt, Vector prompts, boolean editMode) {
		super(parentShell);
		this.prompt = prompt;
		this.prompts = prompts;
		this.editMode = editMode;
		// These may be null here; createDialogArea overwrites them with the text the combos
		// actually show.
		lastFirstDestinationChosen = prompt.firstDestination;
		lastSecondDestinationChosen = prompt.secondDestination;
	}

    /**
     * Assembles the UI for the dialog and populates it.
     */
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout());
		Label label = new Label(area, SWT.NONE);
		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = 5;
		label.setLayoutData(gridData);
		label.setText("Enter a customized disambiguation prompt below. The prompt should encourage the user \nto restate their problem.");
		
		
		Group gbDisambiguationPrompts = new Group(area, SWT.NONE);
		gbDisambiguationPrompts.setLayout(new GridLayout());
		gbDisambiguationPrompts.setText("Disambiguation Prompt Properties");
		gridData = new GridData(GridData.FILL_BOTH);		
		gbDisambiguationPrompts.setLayoutData(gridData);
		
		
		Composite row = new Composite(gbDisambiguationPrompts, SWT.NONE);
		gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL);		
		row.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 4;
		row.setLayout(gridLayout);
		new Label(row, SWT.NONE).setText("When the request is ambiguous between ");
		firstDestinationCombo = new Combo(row, SWT.READ_ONLY);
		new Label(row, SWT.NONE).setText("and");
		secondDestinationCombo = new Combo(row, SWT.READ_ONLY);
		
		// Shared by both destination combos, and attached only when real destinations are listed.
		SelectionListener listener = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				// ignore selection changes that have no impact on the prompt.
				if (firstDestinationCombo.getText().equals(lastFirstDestinationChosen) && secondDestinationCombo.getText().equals(lastSecondDestinationChosen)) {
					
					return;
				}
				// Changing the first destination changes which second choices are allowed, so the
				// second list is rebuilt; it keeps the previous second choice if still present,
				// otherwise falls back to index 0, so the second text may change here too.
				if (e.widget.equals(firstDestinationCombo)) {
					System.out.println("selection changed, repopulate second combo");
					// repopulate the second list.
					configureSecondDestinationCombo();
				}
				System.out.println("selection changed, rewrite prompt");
				// Starts from the current text so user edits are kept; only the destination
				// variables are swapped.
				String newPrompt = promptText.getText();
				
				// ANYTHING is mapped to the alternative name because ANYTHING already carries the
				// variable markers, and wrapping it again would search for a doubly wrapped
				// string; e.g. moving from DEALER to ANYTHING replaces the wrapped DEALER with the
				// wrapped alternative name.
				if (!secondDestinationCombo.getText().equals(lastSecondDestinationChosen)) {
					String oldSecondDestination = lastSecondDestinationChosen;
					String newSecondDestination = secondDestinationCombo.getText();
					if (oldSecondDestination.equals(ANYTHING)) {
						oldSecondDestination = CallRoutingEditor.DEFAULT_DESTINATION_ALTERNATIVE_NOTAGS;
					}
					if (newSecondDestination.equals(ANYTHING)) {
						newSecondDestination = CallRoutingEditor.DEFAULT_DESTINATION_ALTERNATIVE_NOTAGS;
					}
					newPrompt = StringUtilities.replace(
							newPrompt, 
							CallRoutingEditor.VAR_BEGIN + oldSecondDestination + CallRoutingEditor.VAR_END,
							CallRoutingEditor.VAR_BEGIN + newSecondDestination + CallRoutingEditor.VAR_END,
							true);
					
				}
				// The first combo only lists destination short names in this branch, so no
				// ANYTHING mapping is needed.
				if (!firstDestinationCombo.getText().equals(lastFirstDestinationChosen)) {
					newPrompt = StringUtilities.replace(
							newPrompt, 
							CallRoutingEditor.VAR_BEGIN + lastFirstDestinationChosen + CallRoutingEditor.VAR_END,
							CallRoutingEditor.VAR_BEGIN + firstDestinationCombo.getText() + CallRoutingEditor.VAR_END,
							true);
				}
				
				
				updatePromptLabel();
				promptText.setText(newPrompt);
				// Recorded only after rewriting, so the next change replaces these names rather
				// than the older ones.
				lastFirstDestinationChosen = firstDestinationCombo.getText();
				lastSecondDestinationChosen = secondDestinationCombo.getText();
				
			}
		};
		
		
		promptLabel = new Label(gbDisambiguationPrompts, SWT.NONE);
		gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		promptLabel.setLayoutData(gridData);
		// Placeholder text; updatePromptLabel replaces it once the combos are filled.
		promptLabel.setText("Prompt to use to disambiguate between WARRANTY and DEALER:");

		promptText = new Text(gbDisambiguationPrompts, SWT.BORDER);
		gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL);
		promptText.setLayoutData(gridData);
		
		
		enableAdvancedButton = new Button(area, SWT.CHECK);
		gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);		
		enableAdvancedButton.setLayoutData(gridData);
		enableAdvancedButton.setText("Enable Advanced Settings");
		// The box starts checked only when at least one of context, recognition threshold or
		// action threshold differs from its default.
		if (prompt.context.equals(DisambiguationPrompt.DEFAULT_CONTEXT) &&
				prompt.recoThreshold == DisambiguationPrompt.DEFAULT_RECO_THRESHOLD &&
				prompt.actionThreshold == DisambiguationPrompt.DEFAULT_AC_THRESHOLD) {
			enableAdvancedButton.setSelection(false);
		} else {
			enableAdvancedButton.setSelection(true);
		}
		
		// advanced panel
		advancedGroup = new Group(area, SWT.NONE);
		GridLayout layout2 = new GridLayout();
		layout2.numColumns = 2;
		advancedGroup.setLayout(layout2);
		gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		advancedGroup.setLayoutData(gridData);
		advancedGroup.setText("Advanced Settings");
		
		Composite threshold = new Composite(advancedGroup, SWT.NONE);
		GridLayout layout3 = new GridLayout();
		layout3.numColumns = 3;
		threshold.setLayout(layout3);
		gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		threshold.setLayoutData(gridData);
		
		disambiguateLabel1 = new Label(threshold, SWT.NONE);
		disambiguateLabel1.setText("Disambiguate only if recognition score is below");
		recoThresholdCombo = new Combo(threshold, SWT.READ_ONLY);
		recoThresholdCombo.setItems(new String[] { "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%" });
		// Starts disabled; updateAdvancedGroup at the end of createDialogArea sets the real state.
		recoThresholdCombo.setEnabled(false);
		// Maps a percentage to an item index: 30 gives 30 / 10 - 1 = 2, the "30%" item; integer
		// division truncates, so 35 also selects "30%".
		recoThresholdCombo.select(prompt.recoThreshold / 10 - 1);
		disambiguateLabel2 = new Label(threshold, SWT.NONE);
		disambiguateLabel2.setText("and");
		
		disambiguateLabel3 = new Label(threshold, SWT.NONE);
		GridData g = new GridData();
		g.horizontalIndent = 10;
		disambiguateLabel3.setLayoutData(g);
		disambiguateLabel3.setText("the difference between the destinations chosen is less than ");
		acThresholdCombo = new Combo(threshold, SWT.READ_ONLY);
		acThresholdCombo.setItems(new String[] { "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%" });
		acThresholdCombo.setEnabled(false);
		acThresholdCombo.select(prompt.actionThreshold / 10 - 1);
		
		
		
		Composite contextRow = new Composite(advancedGroup, SWT.NONE);
		GridLayout layout5 = new GridLayout();
		layout5.numColumns = 2;
		layout5.marginWidth = 0;
		contextRow.setLayout(layout5);
		gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		contextRow.setLayoutData(gridData);
		contextLabel = new Label(contextRow, SWT.NONE);
		contextLabel.setText("Statistical Language Model Context:");
		
		contextText = new Text(contextRow, SWT.BORDER);
		contextText.setEnabled(false);
		contextText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		contextText.setText(prompt.context);
		
		// Toggling the box re-applies the enabled state, and resets the values to defaults when
		// unchecked.
		enableAdvancedButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
				updateAdvancedGroup();		
			}
		});
		
		
		
		
		// Default prompt case: both combos are fixed to ANYTHING and disabled, and no listener is
		// attached, so the prompt text is never rewritten.
		if (editMode && prompt.firstDestination == null && prompt.secondDestination == null) {
			firstDestinationCombo.setItems(new String[] {ANYTHING });
			secondDestinationCombo.setItems(new String[] {ANYTHING });
			firstDestinationCombo.setEnabled(false);
			secondDestinationCombo.setEnabled(false);
			firstDestinationCombo.select(0);
			secondDestinationCombo.select(0);
		} else {
			firstDestinationCombo.addSelectionListener(listener);
			secondDestinationCombo.addSelectionListener(listener);
			Vector destinations = CallRoutingEditor.getCurrentEditor().getDestinations();
			String destinationList[] = new String[destinations.size()];
			for (int i = 0; i < destinations.size(); i++) {
				destinationList[i] = ((Destination) destinations.get(i)).shortname;
			}
			firstDestinationCombo.setItems(destinationList);
			// Falls back to the first item when the stored destination is absent or null; if a
			// name appears twice, the last match wins.
			int firstDestinationIndex = 0;
			for (int i = 0; i < firstDestinationCombo.getItemCount(); i++) {
				if (firstDestinationCombo.getItem(i).equals(prompt.firstDestination)) {
					firstDestinationIndex = i;
				}
			}
			firstDestinationCombo.select(firstDestinationIndex);
			// Must follow the first selection because the filter reads the first combo's text;
			// lastSecondDestinationChosen still holds the prompt's stored second destination here,
			// so it is preselected when allowed.
			configureSecondDestinationCombo();
			int secondDestinationIndex = 0;
			for (int i = 0; i < secondDestinationCombo.getItemCount(); i++) {
				if (secondDestinationCombo.getItem(i).equals(prompt.secondDestination)) {
					secondDestinationIndex = i;
				}
			}
			secondDestinationCombo.select(secondDestinationIndex);
		}
		// Syncs the tracked names with what the combos display, so the first listener call
		// compares against the shown state.
		lastFirstDestinationChosen = firstDestinationCombo.getText();
		lastSecondDestinationChosen = secondDestinationCombo.getText();

		updatePromptLabel();
        // In add mode the stored prompt is a template: its destination tokens are replaced by the
        // chosen names wrapped in variable markers, and the alternative token is left as is when
        // the second choice is ANYTHING.
        if (!editMode) {
            String proposedPrompt = prompt.prompt;
            proposedPrompt = StringUtilities.replace(proposedPrompt, CallRoutingEditor.DEFAULT_DESTINATION, 
                    CallRoutingEditor.VAR_BEGIN + firstDestinationCombo.getText() + CallRoutingEditor.VAR_END, true);
            if (!secondDestinationCombo.getText().equals(ANYTHING)) {
                proposedPrompt = StringUtilities.replace(proposedPrompt, CallRoutingEditor.DEFAULT_DESTINATION_ALTERNATIVE, 
                        CallRoutingEditor.VAR_BEGIN + secondDestinationCombo.getText() + CallRoutingEditor.VAR_END, true);
            }
            
            promptText.setText(proposedPrompt);
        } else {
            // Edit mode shows the stored text unchanged.
            promptText.setText(prompt.prompt);
        }
		
		updateAdvancedGroup();
		
		return area;
	}

	/**
	 * The label follows the combos' current text, except in the default prompt case, where it is a
	 * fixed sentence.
	 */
	private void updatePromptLabel() {
	    if (editMode && prompt.firstDestination == null && prompt.secondDestination == null) {
	        promptLabel.setText("Default disambiguation prompt to use:");
	    } else {
	        String labelTemplate = "Prompt to use to disambiguate between {0} and {1}:";
	        String firstDestinationLabel = firstDestinationCombo.getText();
	        String secondDestinationLabel = secondDestinationCombo.getText();
	        String label = MessageFormat.format( labelTemplate, firstDestinationLabel, secondDestinationLabel );
	        promptLabel.setText(label);
	    }
	}

	/**
	 * Unchecking resets the thresholds and context to defaults, so okPressed writes the defaults
	 * and earlier custom values are lost even if the box is checked again; each child widget is
	 * enabled separately along with the group.
	 */
	final void updateAdvancedGroup() {
		if (!enableAdvancedButton.getSelection()) {
			// Inverse of the percentage mapping used in okPressed: a default of 50 gives index 4.
			int acIndex = ( DisambiguationPrompt.DEFAULT_AC_THRESHOLD / 10) - 1;
			acThresholdCombo.select(acIndex);
			int recoIndex = (DisambiguationPrompt.DEFAULT_RECO_THRESHOLD / 10) - 1;
			recoThresholdCombo.select(recoIndex);
			contextText.setText(DisambiguationPrompt.DEFAULT_CONTEXT);
		}
		advancedGroup.setEnabled(enableAdvancedButton.getSelection());
		disambiguateLabel1.setEnabled(enableAdvancedButton.getSelection());
		disambiguateLabel2.setEnabled(enableAdvancedButton.getSelection());
		disambiguateLabel3.setEnabled(enableAdvancedButton.getSelection());
		acThresholdCombo.setEnabled(enableAdvancedButton.getSelection());
		recoThresholdCombo.setEnabled(enableAdvancedButton.getSelection());
		contextLabel.setEnabled(enableAdvancedButton.getSelection());
		contextText.setEnabled(enableAdvancedButton.getSelection());
	}
	
	/**
	 * Builds ANYTHING plus every destination short name, then removes the first destination and
	 * any second choice that another prompt already pairs with it in either order; a prompt with a
	 * null second destination removes ANYTHING. Vector.remove(Object) removes only the first equal
	 * entry.
	 */
	private void configureSecondDestinationCombo() {
		String firstDestination = firstDestinationCombo.getText();

		Vector secondCombo = new Vector();
		secondCombo.add(ANYTHING);
		Vector destinations = CallRoutingEditor.getCurrentEditor().getDestinations();
		for (int i = 0; i < destinations.size(); i++) {
			secondCombo.add(((Destination) destinations.get(i)).shortname);
		}
		secondCombo.remove(firstDestination);
		for (int i = 0; i < prompts.size(); i++) {
			DisambiguationPrompt prompt = (DisambiguationPrompt) prompts.get(i);
			// The local variable shadows the field here; this.prompt is the prompt being edited,
			// so its own current pair is not excluded.
			if ( !this.prompt.equals(prompt) && firstDestination.equals(prompt.firstDestination) ) {
				if (prompt.secondDestination == null) {
					secondCombo.remove(ANYTHING);
				} else {
					secondCombo.remove(prompt.secondDestination);
				}
			} else if ( firstDestination.equals(prompt.secondDestination) ) {
				secondCombo.remove(prompt.firstDestination);
			}
		}
		// The second combo, the prompt text and the OK button are only usable when at least one
		// second choice remains.
		if (secondDestinationCombo != null) {
			secondDestinationCombo.setEnabled(secondCombo.size() > 0);
		}
		if (promptText != null) {
			promptText.setEnabled(secondCombo.size() > 0);
		}
		// The OK button does not exist yet on the first call from createDialogArea, because the
		// button bar is built afterwards; createButtonsForButtonBar repeats the empty check for
		// that case.
		Button button = getButton(IDialogConstants.OK_ID);
		if (button != null) {
			button.setEnabled(secondCombo.size() > 0);
		}
		// Keeps the previous second choice selected if it survived filtering, otherwise index 0.
		int secondComboIndex = 0;
		String secondComboList[] = new String[secondCombo.size()];
		for (int i = 0; i < secondCombo.size(); i++) {
			secondComboList[i] = (String) secondCombo.get(i);
			if (secondComboList[i].equals(lastSecondDestinationChosen)) {
				secondComboIndex = i;
			}
		}
		secondDestinationCombo.setItems(secondComboList);
		secondDestinationCombo.select(secondComboIndex);
	}
	
	
	/**
	 * Adds the OK and Cancel buttons to the dialog.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		Button okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// Repeats the empty list check from configureSecondDestinationCombo, which ran before this
		// button existed.
		if (secondDestinationCombo != null && secondDestinationCombo.getItemCount() == 0) {
			if (okButton != null) {
				okButton.setEnabled(false);
			}
		}
	}
	
	/**
	 * Sets the dialog's title.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Custom Disambiguation Prompt");
	}
	
	/**
	 * Once the user hits the OK button, validate the input and update the prompt.
	 */
	protected void okPressed() {
		// The prompt check runs second and overwrites the status, so an empty prompt message wins
		// when both checks fail.
		IStatus status = null;
		if (firstDestinationCombo.getItemCount() == 0 || secondDestinationCombo.getItemCount() == 0) {
			status = new Status(IStatus.ERROR, "com.ibm.nlutools.designer", 0, "The destinations chosen are not valid. Please choose another pair.", null);
		}
		if (promptText.getText().trim().length() == 0) {
			status = new Status(IStatus.ERROR, "com.ibm.nlutools.designer", 0, "No prompt was specified.", null);
		}
		if (status != null) {
			ErrorDialog.openError(getShell(), "Cannot create prompt", "The prompt could not be created", status);
			return;
		}
		// Destinations are written except when editing the default prompt; ANYTHING becomes null.
		if ( !editMode  || (prompt.firstDestination != null || prompt.secondDestination != null)) {
			if (firstDestinationCombo.getText().equals(ANYTHING)) {
				prompt.firstDestination = null;	
			} else {
				prompt.firstDestination = firstDestinationCombo.getText();
			}
			if (secondDestinationCombo.getText().equals(ANYTHING)) {
				prompt.secondDestination = null;
			} else {
				prompt.secondDestination = secondDestinationCombo.getText();
			}
		}

		prompt.prompt = promptText.getText().trim();
		prompt.context = contextText.getText().trim();
		// Index back to percentage: index 2 gives (1 + 2) * 10 = 30.
		prompt.actionThreshold = (1 + acThresholdCombo.getSelectionIndex()) * 10;
		prompt.recoThreshold = (1 + recoThresholdCombo.getSelectionIndex()) * 10;
		// Lets the base dialog set the OK return code and close.
		super.okPressed();
	}
	
	
	
}
