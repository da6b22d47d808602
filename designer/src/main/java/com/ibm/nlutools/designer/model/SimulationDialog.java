package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Shows what the system says during a simulation and takes the caller's answer: one of the given
 * responses, or free text when there are none. The answer is null when the dialog is cancelled.
 */
public class SimulationDialog extends BasicDialog {

	private String prompt;
	private String[] choices;
	private Combo choiceCombo;
	private Text answerText;
	/**
	 * Stays null unless OK is pressed.
	 */
	private String selection = null;

	/**
	 * @param prompt the text the system speaks
	 * @param choices the responses the caller can give; null entries are left out, and null or no
	 * entries at all let the caller type an answer
	 */
	public SimulationDialog(String prompt, String[] choices) {
		// An editor must be open, because the dialog's parent shell comes from the current editor.
		super(CallRoutingEditor.getCurrentEditor().getSite().getShell(),
			CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Start.Label")); //$NON-NLS-1$
		this.prompt = prompt;
		List list = new ArrayList();
		for (int i = 0; choices != null && i < choices.length; i++)
			if (choices[i] != null)
				list.add(choices[i]);
		// An empty list becomes null rather than an empty array, so createDialogArea only has to
		// test for null to choose the text field.
		this.choices = list.isEmpty() ? null : (String[]) list.toArray(new String[list.size()]);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		createLabel(composite, prompt);
		if (choices != null) {
			choiceCombo = new Combo(composite, SWT.READ_ONLY);
			choiceCombo.setItems(choices);
			// The first choice is preselected, so OK with choices never returns empty text.
			choiceCombo.select(0);
			choiceCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		} else {
			answerText = new Text(composite, SWT.BORDER);
			answerText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		return composite;
	}

	protected void okPressed() {
		// Exactly one of the two widgets exists. It is read before super.okPressed closes the
		// dialog and disposes it.
		selection = (choiceCombo != null) ? choiceCombo.getText() : answerText.getText();
		super.okPressed();
	}

	/** The caller's answer, or null when the dialog was cancelled. */
	public String getSelection() {
		return selection;
	}
}
