/*
 * Shows a caller-supplied message, read-only, in a scrolling text viewer inside a Results group,
 * under a caller-supplied window title. Continue maps to OK and a second button to Cancel, so the
 * caller can tell from open()'s return code which was chosen.
 */
package com.ibm.nlutools.designer.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class ResultsDialog extends Dialog {

	private TextViewer tv;
	private String title;
	private String message;
	
	public ResultsDialog(Shell parent, String title, String message) {
		super(parent);
		this.title = title;
		this.message = message;
	}
	
	protected Control createDialogArea(Composite parent) {
   		Composite composite = (Composite) super.createDialogArea(parent);
   		
		Group g1 = new Group(composite, SWT.NONE);
		g1.setText("Results");
		g1.setLayoutData(new GridData(GridData.FILL_BOTH));
		g1.setLayout(new GridLayout());
		tv = new TextViewer(g1, SWT.V_SCROLL | SWT.H_SCROLL);
		// The viewer is built on a Document made from message and made read-only, with both scroll
		// bars so long or wide text stays reachable.
		tv.setDocument(new Document(message));
		tv.setEditable(false);
		GridData gd = new GridData(GridData.FILL_BOTH);
		tv.getControl().setLayoutData(gd);
		
		return composite;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Continue", true);
		createButton(parent, IDialogConstants.CANCEL_ID,IDialogConstants.CANCEL_LABEL, false);
	}

	protected Point getInitialSize() {
		// This fixed 500 by 375 size replaces the computed preferred size, so a long message
		// scrolls instead of enlarging the window.
		return new Point(500, 375);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}
}
