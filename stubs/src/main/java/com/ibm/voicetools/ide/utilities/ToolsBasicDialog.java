/*
 * Stand-in for the host voice toolkit's dialog base class (not served by any registry): a JFace
 * dialog with an optional title and image and helpers that build the usual widgets. Push buttons
 * carry their command id as widget data; a selection calls buttonPressed with that id.
 */
package com.ibm.voicetools.ide.utilities;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ToolsBasicDialog extends Dialog implements SelectionListener {

	private String title;
	private Image image;

	public ToolsBasicDialog(Shell parentShell) {
		this(parentShell, null, null);
	}

	public ToolsBasicDialog(Shell parentShell, String title) {
		this(parentShell, title, null);
	}

	public ToolsBasicDialog(Shell parentShell, String title, Image image) {
		super(parentShell);
		this.title = title;
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
		if (getShell() != null && title != null)
			getShell().setText(title);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null)
			shell.setText(title);
		if (image != null)
			shell.setImage(image);
	}

	/**
	 * A composite of numColumns columns with the given margin, filling its cell.
	 */
	protected Composite createComposite(Composite parent, int margin, int numColumns) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginWidth = margin;
		layout.marginHeight = margin;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		return composite;
	}

	protected Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.LEFT);
		if (text != null)
			label.setText(text);
		label.setLayoutData(new GridData());
		return label;
	}

	protected Label createSpacer(Composite parent) {
		Label spacer = new Label(parent, SWT.NONE);
		spacer.setLayoutData(new GridData());
		return spacer;
	}

	protected Button createPushButton(Composite parent, int id, String label, SelectionListener listener, int gridDataStyle) {
		Button button = new Button(parent, SWT.PUSH);
		if (label != null)
			button.setText(label);
		button.setData(new Integer(id));
		if (listener != null)
			button.addSelectionListener(listener);
		button.setLayoutData(new GridData(gridDataStyle));
		return button;
	}

	/**
	 * An editable combo carrying its id as widget data, holding value (when given) as its selected
	 * item; limit, width and height apply when positive.
	 */
	protected Combo createComboBox(Composite parent, int id, String value, int limit, ModifyListener listener, int width, int height) {
		Combo combo = new Combo(parent, SWT.BORDER);
		if (limit > 0)
			combo.setTextLimit(limit);
		if (value != null && value.length() > 0) {
			combo.add(value);
			combo.select(0);
		}
		GridData data = new GridData();
		if (width > 0)
			data.widthHint = width;
		if (height > 0)
			data.heightHint = height;
		combo.setLayoutData(data);
		combo.setData(new Integer(id));
		if (listener != null)
			combo.addModifyListener(listener);
		return combo;
	}

	public void widgetSelected(SelectionEvent event) {
		Object id = event.widget.getData();
		if (id instanceof Integer)
			buttonPressed(((Integer) id).intValue());
	}

	public void widgetDefaultSelected(SelectionEvent event) {
	}

	private boolean okButton = true, cancelButton = true;

	/**
	 * Chooses which of the OK and Cancel buttons the button bar gets (both by default).
	 */
	protected void setDefaultButtons(boolean ok, boolean cancel) {
		okButton = ok;
		cancelButton = cancel;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		if (okButton)
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		if (cancelButton)
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, !okButton);
	}
}
