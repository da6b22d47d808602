/*
 * Shows a multi-select list of strings with some of them preselected, and hands back the strings
 * the user leaves selected. setInitData must be called before open, because createActionPanel
 * reads listInput and selection when the dialog area is built. The standard button bar is
 * suppressed. OK and Cancel are built as a side panel instead, with the dialog itself as their
 * selection listener. widgetSelected dispatches on the id stored in each button's data. okPressed,
 * reached by OK or by a double-click in the list, copies the selection into an ArrayList that
 * getResult returns after the dialog closes.
 */
package com.ibm.nlutools.dialogs;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.util.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Prompts the user to choose actions from a list.
 */
public class ViewEditActionDialog extends Dialog implements SelectionListener {
	
	private Shell parentShell;
	private Shell ourShell = null;
	private String title = null;
	private Image image = null;
	/**
	 * Created in createActionPanel and read again by okPressed, so it exists only once the dialog
	 * area has been built.
	 */
	List valuesList = null;
	String[] listInput = null;
	/**
	 * Items to preselect, copied from the ArrayList given to setInitData.
	 */
	String[] selection = null;
	/**
	 * Stays null until okPressed runs; Cancel never sets it.
	 */
	private Object result;
	 
	/**
	 * View edit action dialog constructor.
	 * 
	 * @param parentShell parent of the dialog
	 */
	public ViewEditActionDialog(Shell parentShell) {
		
		super(parentShell);
		this.parentShell = parentShell;
		title = Messages.getString("ViewEditActionDialog.Action_edit_dialog_title"); //$NON-NLS-1$
	}

	/**
	 * View edit action dialog constructor with a custom title.
	 * 
	 * @param parentShell parent of the dialog
	 * @param title custom title to use for the dialog
	 */
	public ViewEditActionDialog(Shell parentShell, String title) {
		
		super(parentShell);
		this.parentShell = parentShell;
		this.title = title;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		
		super.configureShell(newShell);
		this.ourShell = newShell;
		// configureShell runs when the shell is created at open, after either constructor has
		// stored the title.
		this.ourShell.setText(title);
		this.ourShell.setImage(image);
	}

	public void setInitData(String[] list, Object selection) {
		
		// A null argument also fails this check, since instanceof is false for null. Any element
		// that is not a String makes toArray throw ArrayStoreException.
		Assert.isTrue(selection instanceof ArrayList);
		this.listInput = list;
		this.selection = (String[]) ((ArrayList) selection)
				.toArray(new String[0]);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createButtonBar(Composite parent) {
		
		// Returning the parent without adding buttons means the inherited OK and Cancel buttons
		// never exist; createControlPanel supplies them.
		return parent;
	}

	/**
	 * Creates dialog widgets.
	 * 
	 * @param parent parent of the dialog
	 */
	private void createWidgets(Composite parent) {
	
		Composite controlComposite = null;
		Composite innerParent = null;
		Composite actionComposite = null;
		Label filler = null;

		parent.setLayout(new GridLayout());

		innerParent = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		// Three columns hold, in order, the action panel, an empty filler label and the button
		// panel.
		gridLayout.numColumns = 3;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		innerParent.setLayout(gridLayout);

		actionComposite = createActionPanel(innerParent);
		setGridData(actionComposite,
				SWT.FILL, true, GridData.CENTER, true);

		filler = new Label(innerParent, SWT.NONE);

		controlComposite = createControlPanel(innerParent);
		setGridData(controlComposite,
				SWT.FILL, true, SWT.BEGINNING, false);
	}

	/**
	 * Creates the panel holding the list of actions.
	 * 
	 * @param parent parent of the dialog
	 */
	private Composite createActionPanel(Composite parent) {
	
		Group actionsGroup = null; // group that holds the action list
		Composite panel = null; // panel that contains controls for the action
		GridLayout panelLayout = null;

		panel = new Composite(parent, SWT.NONE);
		panelLayout = new GridLayout();
		panelLayout.numColumns = 1;
		panelLayout.marginHeight = 0;
		panelLayout.marginWidth = 0;
		panel.setLayout(panelLayout);
				
		actionsGroup = new Group(panel, SWT.NONE);
		actionsGroup.setText("Action"); //$NON-NLS-1$
		actionsGroup.setLayout(new GridLayout());
		setGridData(actionsGroup,
				SWT.FILL, true, GridData.CENTER, true);

		valuesList = new List(actionsGroup, SWT.MULTI | SWT.BORDER
				| SWT.V_SCROLL);
		// Both arrays come from setInitData; if it was not called they are still null here.
		valuesList.setItems(listInput);
		valuesList.setSelection(selection);
		setGridData(valuesList,
				SWT.FILL, true, GridData.CENTER, true);
		valuesList.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click confirms the dialog exactly as OK does, taking whatever is
				// selected at that moment.
				okPressed();
			}
		});
		
		Label filler = new Label(panel, SWT.NONE);

		return panel;
	}

	/**
	 * Creates the panel holding the OK and Cancel buttons.
	 * 
	 * @param parent parent of the dialog
	 */
	private Composite createControlPanel(Composite parent) {
	
		Composite panel = null;
		Button button = null;
		GridLayout panelLayout = null;

		panel = new Composite(parent, SWT.NONE);
		panelLayout = new GridLayout();
		panelLayout.numColumns = 1;
		panelLayout.marginWidth = 0;

		panel.setLayout(panelLayout);

		// Passing this as the listener routes both buttons to widgetSelected, which tells them
		// apart by the id stored in the button data.
		button = createPushButton(
				panel,
				IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, this, SWT.BEGINNING); 
		setGridData(button,
				SWT.FILL, true, GridData.CENTER,
				false);
		
		button = createPushButton(
				panel,
				IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, this, SWT.BEGINNING); 
		setGridData(button,
				SWT.FILL, true, GridData.CENTER,
				false);

		// The variable last holds the Cancel button, so pressing Enter triggers Cancel rather than
		// OK.
		parent.getShell().setDefaultButton(button);

		return panel;
	}

	/**
	 * Builds a fresh GridData for each call, so controls never share one layout-data object.
	 */
	private void setGridData(
			Control c,
			int horizontalAlignment,
			boolean grabExcessHorizontalSpace,
			int verticalAlignment,
			boolean grabExcessVerticalSpace) {
		
		GridData gridData = new GridData();
		gridData.horizontalAlignment = horizontalAlignment;
		gridData.grabExcessHorizontalSpace = grabExcessHorizontalSpace;
		gridData.verticalAlignment = verticalAlignment;
		gridData.grabExcessVerticalSpace = grabExcessVerticalSpace;
		c.setLayoutData(gridData);
	}


	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */	
	protected Control createDialogArea(Composite parent) {
		
		Composite composite = null;

		composite = (Composite) super.createDialogArea(parent);

		createWidgets(composite);

		return composite;
	}

	/**
	 * Called when the OK or Cancel button is pressed.
	 * 
	 * @param e SWT.Selection event
	 */
	public void widgetSelected(SelectionEvent e) {
	
		// The data is the Integer that createPushButton stored; a widget without one would fail
		// this cast.
		int id = ((Integer) e.widget.getData()).intValue();

		// Any id other than OK or Cancel falls through and is ignored.
		switch (id) {
		case IDialogConstants.OK_ID :
			okPressed();
			break;
		case IDialogConstants.CANCEL_ID :
			cancelPressed();
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */	
	public void widgetDefaultSelected(SelectionEvent e) {}

	protected void okPressed() {
		
		// Copies the selection into a new list. With nothing selected the result is an empty list,
		// not null.
		ArrayList selList = new ArrayList();
		String[] selection = valuesList.getSelection();
		for (int i = 0; i < selection.length; i++) {
			selList.add(selection[i]);
		}
		setResult(selList);
		// The result is stored before the superclass sets the return code and closes the dialog,
		// so it is ready when open returns.
		super.okPressed();
	}

	private void setResult(Object result) {
		this.result = result;
	}

	/**
	 * Returns null if the dialog was cancelled or never confirmed, otherwise an ArrayList of the
	 * selected strings.
	 */
	public Object getResult() {
		return result;
	}

	private Button createPushButton(
			Composite parent,
			int id,
			String label,
			SelectionListener selListener,
			int horizontalAlignment) {
		
		Button button = new Button(parent, SWT.PUSH);
		if (label != null)
			button.setText(label);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = horizontalAlignment;
		gridData.grabExcessHorizontalSpace = false;
		button.setLayoutData(gridData);
		// The id stored here is what widgetSelected reads back to decide between okPressed and
		// cancelPressed.
		button.setData(new Integer(id));
		if (selListener != null)
			button.addSelectionListener(selListener);
		
		return button;
	}
}
