/*
 * Shows a modal SWT message box on the parent shell, with an OK button plus the style bits the
 * caller passes as dialogType.
 */
package com.ibm.nlutools.designer.model;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class ValidationDialog extends BasicDialog
{
	public ValidationDialog(Shell parentShell)
	{
		super(parentShell);
	}
	
	public ValidationDialog(Shell parentShell, String dialogTitle)
	{
		super(parentShell, dialogTitle);		
	}
	
	public ValidationDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage)
	{
		super(parentShell, dialogTitle, dialogTitleImage);		
	}
	public void showMessage(String message, String title, 
		int dialogType)
	{
		// A null message shows nothing; a null title keeps the box's default title.
		if (message != null)
		{
			MessageBox messageBox = new MessageBox(parentShell, SWT.OK|dialogType|SWT.NONE);
			if (title != null)
				messageBox.setText(title);

			messageBox.setMessage(message);
			messageBox.open();
		}
	}
}
