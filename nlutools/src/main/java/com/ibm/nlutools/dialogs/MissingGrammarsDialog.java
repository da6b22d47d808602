/*
 * Shows a message dialog that also lists the FSG names carried by a
 * MissingRequiredGrammarsException. The standard MessageDialog arguments pass straight to the
 * superclass; the exception supplies the extra list that createCustomArea builds.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlu.tools.MissingRequiredGrammarsException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

class MissingGrammarsDialog extends MessageDialog {

	private final MissingRequiredGrammarsException missing;

	private final IRunnableWithProgress operation;

    MissingGrammarsDialog(
      final IRunnableWithProgress operation,
      final Shell parentShell,
      final String dialogTitle,
      final Image dialogTitleImage, 
      final String dialogMessage,
      final int dialogImageType,
      final String[] dialogButtonLabels,
      final int defaultIndex,
      final MissingRequiredGrammarsException missing) {
      	
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
        this.operation = operation;
		this.missing = missing;
        
    }

	protected Control createCustomArea(Composite parent) {

		List listOfMissing = new List(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// Height of five rows; longer lists scroll.
		data.heightHint = listOfMissing.getItemHeight() * 5;
		
		listOfMissing.setLayoutData(data);

		// Adds each missing FSG name in the order the exception reports them.
		for (int i = 0; i < missing.getMissingFsg().length; i++) {
			listOfMissing.add(missing.getMissingFsg()[i]);
		}
		
		return parent;
	}

}
