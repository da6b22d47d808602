/*
 * Shows a vocabulary item's name and type as labels and lets the user edit a one-line description,
 * prefilled with an initial value. createDialogArea lays out three rows on a three-column grid.
 * close copies the trimmed text into descriptionTxt, which getDescription returns.
 */
package com.ibm.nlutools.wizards;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewDescriptionDlg extends Dialog {
	/**
	 * Holds the constructor's initial value until close, and afterwards the trimmed text from the
	 * field.
	 */
	private String descriptionTxt = null;
	private String vocName, vocType;
	private Text textDescription;
	private Label lblName = null;

	public NewDescriptionDlg(Shell parentShell, String vocName, String vocType,
			String initialValue) {
		super(parentShell);
		descriptionTxt = initialValue;
		this.vocName = vocName;
		this.vocType = vocType;
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		getShell().setText(Messages.getString("NewDescriptionDlg.Add_a_description..._1")); //$NON-NLS-1$

		//line 1
		GridLayout gridLayout = new GridLayout();
		// Each row puts its caption in the first column. The name and type labels span the other
		// two columns. The description field has no span, so it fills only the second column.
		gridLayout.numColumns = 3;
		composite.setLayout(gridLayout);

		Label label = new Label(composite, SWT.LEFT);
		label.setText(Messages.getString("NewDescriptionDlg.New_Item__2")); //$NON-NLS-1$
		lblName = new Label(composite, SWT.NONE);

		GridData gdLabel = new GridData(GridData.FILL_HORIZONTAL);
		gdLabel.horizontalSpan = 2;
		// The 400-pixel hint on the name label sets the preferred width of the grid.
		gdLabel.widthHint = 400;
		lblName.setLayoutData(gdLabel);

		// A null name or type leaves its label blank.
		if (vocName != null)
			lblName.setText(vocName);

		//Row 2
		label = new Label(composite, SWT.LEFT);
		label.setText(Messages.getString("NewDescriptionDlg.Type__3")); //$NON-NLS-1$
		Label vocTypeLabel = new Label(composite, SWT.LEFT);
		GridData gdLabel2 = new GridData(GridData.FILL_HORIZONTAL);
		gdLabel2.horizontalSpan = 2;
		vocTypeLabel.setLayoutData(gdLabel2);
		if (vocType != null)
			vocTypeLabel.setText(vocType);

		//Row 3
		label = new Label(composite, SWT.LEFT);
		label.setText(Messages.getString("NewDescriptionDlg.Description__4")); //$NON-NLS-1$
		textDescription = new Text(composite, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		
		GridData gdText = new GridData(GridData.FILL_HORIZONTAL);
		gdText.grabExcessHorizontalSpace = true;
		gdText.horizontalAlignment = GridData.FILL;
		gdText.widthHint = 250;
		textDescription.setLayoutData(gdText);		

		if (descriptionTxt != null)
			textDescription.setText(descriptionTxt);

		return composite;
	}

	/**
	 * Before close this returns the initial value passed in. After close it returns the edited
	 * text.
	 */
	public String getDescription() {
		return descriptionTxt;
	}

	public boolean close() {
		// Runs on every close, whichever button closed the dialog. Trimming turns an all-blank
		// entry into an empty string.
		descriptionTxt = textDescription.getText().trim();
		return super.close();
	}
}
