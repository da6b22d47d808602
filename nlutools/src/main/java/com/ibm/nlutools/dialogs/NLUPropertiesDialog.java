/*
 * Shows a resizable dialog where the user picks a property on the left and adds, edits and removes
 * its values on the right, through the Data object given to the constructor. Reads and deletions
 * run on background threads (LoadPropertiesThread, LoadValuesThread, RemoveValueThread). These
 * threads reach back through the package-visible fields and post UI work with
 * thisDisplay.syncExec. Choosing a property sets selectedPR, which the add, edit and remove paths
 * all read, and disables the controls until the values thread re-enables some of them. Values of
 * the CONTEXT property allow extra characters and are normalised by convertContext before being
 * compared or stored.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.IFilterNavigator;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.PropertyResult;

import java.text.MessageFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.WorkbenchHelp;

public class NLUPropertiesDialog extends Dialog {
	
	private IProject project;
	
	/**
	 * Property whose values are shown; null until the first pick in propertiesList, and read by
	 * the add, edit and remove code and by LoadValuesThread.
	 */
	PropertyResult selectedPR = null;
    /**
     * PropertyResult objects looked up by propertiesList row index, so they must stay in the same
     * order as that list's rows.
     */
    Vector properties;
    Data data = null;
    org.eclipse.swt.widgets.List propertiesList = null;
    org.eclipse.swt.widgets.List valuesList = null;
    private Button removeButton = null;
    private Button editButton = null;
    
    private Button addButton = null;
    Text addText = null;
    Group valuesGroup = null;
    private Label propertyLabel = null;
    /**
     * Display captured in createDialogArea so background threads can run UI work through syncExec.
     */
    Display thisDisplay = null;
    private VerifyListener regularVerifyListener = null;
    private VerifyListener contextVerifyListener = null;
    private Image image = null;

	/**
	 * Parents the dialog on the active workbench window's shell and adds SWT.RESIZE to the default
	 * shell style; with a null data no property loading is started.
	 */
	public NLUPropertiesDialog(Data data, IProject project, Image image) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell());
	    setShellStyle(getShellStyle() | SWT.RESIZE);
		properties = new Vector();
		this.data = data;
		this.project = project;
		this.image = image;
	}
	
	/**
	 * Decides whether one character may appear in a value. CONTEXT also allows ':' and ' ', while
	 * every other property allows only letters and '-', so digits are refused for all. A null name
	 * uses the general rule, e.g. 'a' is true and ':' is false.
	 */
	private boolean validPropertyValueCharacter(String propertyName, char c) {
		if (propertyName != null && propertyName.equals("CONTEXT")) {
			if (Character.isLetter(c) || c == '-' || c == ':' || c == ' ')
				return true;
			return false;
		}
		if (Character.isLetter(c) || c == '-')
			return true;
		return false;
	}

	/**
	 * Builds a two-column layout: the property list is on the left, and a values group on the
	 * right holds the text field, Add, the values list, Edit and Remove. It wires every listener
	 * and starts the names loader only at the end, once every widget exists.
	 */
	protected Control createDialogArea(Composite topComposite) {
		thisDisplay = topComposite.getDisplay();
		getShell().setImage(image);
		
		topComposite.getShell().setText(
				Messages.getString("NLUPropertiesDialog.NLU_Properties_1")); //$NON-NLS-1$
		Composite parent = (Composite) super.createDialogArea(topComposite);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 550;
	    gd.heightHint = 400;
		parent.setLayoutData(gd);
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		parent.setLayout(gl);
		
		// Starts disabled with a loading row; ClearPropertiesListRunnable later removes that row
		// and re-enables the list.
		propertiesList = new org.eclipse.swt.widgets.List(parent,
				SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		propertiesList.add(Messages
				.getString("NLUPropertiesDialog.Loading.._2")); //$NON-NLS-1$
		propertiesList.setEnabled(false);
		// Created here but started only at the end, after every widget it may touch has been
		// built.
		final Thread loadNames = new LoadPropertiesThread(this);
		

		propertiesList.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) e
						.getSource();
				// -1 means nothing is selected, so no load starts.
				int selection = list.getSelectionIndex();
				if (selection != -1) {
					createPropertyValueList(valuesList, selection);
				}
			}

		});

		GridData propertiesListData = new GridData(GridData.FILL_VERTICAL);
		propertiesListData.verticalAlignment = GridData.CENTER;
		propertiesListData.grabExcessVerticalSpace = true;
		propertiesListData.heightHint = 370;
		propertiesListData.widthHint = 200;
		propertiesList.setLayoutData(propertiesListData);

		// The group has two columns: the label spans both, the text sits beside Add, and the
		// values list spans two rows beside Edit and Remove.
		valuesGroup = new Group(parent, SWT.SHADOW_ETCHED_OUT);
		GridLayout valuesGroupLayout = new GridLayout();
		valuesGroupLayout.marginHeight = 0;
		valuesGroupLayout.marginWidth = 0;
		valuesGroupLayout.numColumns = 2;
		valuesGroup.setLayout(valuesGroupLayout);
		GridData groupData = new GridData(GridData.FILL_BOTH);
	    groupData.heightHint = 390;

		groupData.verticalAlignment = GridData.FILL;
		valuesGroup.setLayoutData(groupData);
		
		propertyLabel = new Label(valuesGroup, SWT.LEFT);
		propertyLabel.setText(Messages
				.getString("NLUPropertiesDialog.No_property_selected._7")); //$NON-NLS-1$
		GridData propertyLabelData = new GridData();
		propertyLabelData.horizontalSpan = 2;
		propertyLabel.setLayoutData(propertyLabelData);

		addText = new Text(valuesGroup, SWT.SINGLE | SWT.BORDER);
		addText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		addText.addTraverseListener(new TraverseListener() {
		
			public void keyTraversed(TraverseEvent e) {
			
				// The Return traversal is cancelled so Return adds the value instead of closing
				// the dialog.
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
					// Return adds only when the key listener has judged the text addable, so the
					// same checks apply as for a click.
					if (addButton.isEnabled())
						performAddAction();
				}
			}
			
		});
		
		// Values are capped at 64 characters.
		addText.setTextLimit(64);
		addText.addVerifyListener(new VerifyListener() {
		
			// Checks each inserted character against the value rules, remembering the previous
			// character so the rules also apply within the typed text. That previous character
			// starts as the last one of the current text. Any failure rejects the whole insertion;
			// accepted text passes through unchanged.
			public void verifyText(VerifyEvent e) {
				StringBuffer replacement = new StringBuffer();
				String currentText = addText.getText();
				char lastChar = 0;
				boolean doit = true;
				if (currentText.length() > 0)
					lastChar = currentText.charAt(currentText.length()-1);
				for (int i = 0; i < e.text.length(); i++) {
					char c = e.text.charAt(i);
					if (!validPropertyValueCharacter(selectedPR != null ? selectedPR.getName() : null, c)) {
						doit = false;
					}
					// A space is refused as the very first character of an empty field or right
					// after another space, so "a  b" cannot be typed.
					if (c == ' ' && ((i+currentText.length()) == 0 || lastChar == ' '))
						doit = false;
					// A colon may only start the field or follow a space: ':' after "abc" is
					// refused, after "abc " it is allowed.
					if (c == ':' && (i+currentText.length()) != 0 && lastChar != ' ') {
						doit = false;
					}
					replacement.append(c);
					lastChar = c;
				}
				e.doit = doit;
				e.text = replacement.toString();
			}
			
		});
		addText.addKeyListener(new KeyListener() {
		
			public void keyPressed(KeyEvent e) {
				// Deferred with asyncExec so the check runs after this key event has been handled
				// and reads the field's updated text.
				thisDisplay.asyncExec(new Runnable() {
					public void run() {
						// With no property chosen, Add is left as it is.
						if (selectedPR == null)
							return;
						if (addText.getText().length() > 0) {
							String toAdd = addText.getText().toLowerCase();
							// The <NONE> value is never addable, in any letter case.
							if (toAdd.equals("<NONE>".toLowerCase())) {
								addButton.setEnabled(false);
								return;
							}
							
							// CONTEXT text is normalised first, so "foo" is compared as ":foo".
							if (selectedPR.getName().equals("CONTEXT"))
								toAdd = convertContext(toAdd);
							String [] validValues = valuesList.getItems();
							// The duplicate check ignores case: with "Alpha" listed, typing
							// "alpha" keeps Add disabled.
							for (int i = 0; i < validValues.length; i++) {
								if (validValues[i] != null && validValues[i]
										.toLowerCase().equals(toAdd)) {
									addButton.setEnabled(false);
									return;
								}
							}
							
							addButton.setEnabled(true);
						} else {
							addButton.setEnabled(false);
						}
					}
				});
			}
		
			public void keyReleased(KeyEvent e) {
			}
		
		});
		// Add starts disabled; only the key listener enables it.
		addButton = new Button(valuesGroup, SWT.PUSH);
		addButton.setText(Messages.getString("NLUPropertiesDialog.Add_8")); //$NON-NLS-1$
		addButton.setEnabled(false);
		addButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				performAddAction();
			}

		});

		valuesList = new org.eclipse.swt.widgets.List(valuesGroup, SWT.BORDER
				| SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		valuesList.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		valuesList.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				int selected = ((org.eclipse.swt.widgets.List) e.getSource()).getSelectionIndex();
				// Edit and Remove are enabled exactly while a value row is selected.
				if (selected != -1) {
					editButton.setEnabled(true);
					removeButton.setEnabled(true);
				} else {
					editButton.setEnabled(false);
					removeButton.setEnabled(false);
				}
			}
		
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		
		});
		
		GridData valuesListData = new GridData(GridData.FILL_BOTH);
		valuesListData.verticalAlignment = GridData.BEGINNING;
		valuesListData.verticalSpan = 2;
		valuesListData.grabExcessVerticalSpace = true;
		valuesListData.heightHint = 300;
		valuesList.setLayoutData(valuesListData);
		editButton = new Button(valuesGroup, SWT.PUSH);
		editButton.setText(Messages.getString("NLUPropertiesDialog.Edit_1"));
		editButton.setEnabled(false);
		editButton.addSelectionListener(new SelectionListener() {
					
			public void widgetSelected(SelectionEvent e) {
				// Edit works on the selected row. The validator repeats the typing rules over the
				// whole new text and rejects <NONE> and case-insensitive duplicates with a
				// message; it returns null when the text is acceptable.
				final int selection = valuesList.getSelectionIndex();
				if (selection == -1)
					return;
				IInputValidator validator = new IInputValidator() {
					
					public String isValid(String newText) {
						char lastChar = 0;
						// Blank or all-space text is refused before any character is checked.
						if (newText.trim().length() == 0) {
							return Messages
							.getString("NLUPropertiesDialog.An_empty_string_is_not_allowed._3");
						}
						for (int i = 0; i < newText.length(); i++) {
							char c = newText.charAt(i);
							if (!validPropertyValueCharacter(selectedPR.getName(), c))
								return MessageFormat.format(Messages.getString("NLUPropertiesDialog.CharacterNotAllowed"), 
										new String[] {String.valueOf(c)});
							if (c == ' ' && lastChar == ' ') {
								return Messages.getString("NLUPropertiesDialog.The_space_character_may_not_be_used_more_than_once_between_words._4");
							}
							if (c == ':' && (i != 0) && lastChar != ' ') {
								return Messages.getString("NLUPropertiesDialog.The_colon_must_be_used_at_the_beginning_of_a_context_or_after_a_space._5");
							}
							lastChar = c;
						}
						
						String toAdd = newText.toLowerCase();
						if (toAdd.equals("<NONE>".toLowerCase())) {
							return Messages.getString("NLUPropertiesDialog.ValueAlreadyExists");
						}
						if (selectedPR.getName().equals("CONTEXT"))
							toAdd = convertContext(toAdd);
						String [] validValues = valuesList.getItems();
						for (int i = 0; i < validValues.length; i++) {
							if (validValues[i] != null 
									&& validValues[i].toLowerCase().equals(
											toAdd)) {
								return Messages.getString("NLUPropertiesDialog.ValueAlreadyExists");
							}
						}
						return null;
					}

				};
				String message = MessageFormat.format(Messages.getString("NLUPropertiesDialog.EnterNewValueFor"), new String[] { valuesList.getItem(selection)});
				InputDialog dialog = new InputDialog(getShell(), Messages.getString("NLUPropertiesDialog.Edit_Property_Value_4"), //$NON-NLS-1$
						message, valuesList.getItem(selection), validator);
				// Only on OK is the value changed: data first, then the old row is removed and the
				// new value appended at the end of the list rather than in sorted position.
				if (dialog.open() == InputDialog.OK) {
					try {
						String newValue = dialog.getValue();
						// CONTEXT values are normalised before storing, e.g. "foo bar" becomes
						// ":foo :bar".
						if (selectedPR.getName().equals("CONTEXT")) {
							newValue = convertContext(newValue);
						}
						System.out.println("Changing " + valuesList.getItem(selection) + " to " + newValue);
						data.editPropertyValue(selectedPR.getName(), valuesList.getItem(selection), newValue);
						valuesList.remove(selection);
						valuesList.add(newValue);
						addText.setText("");
						addButton.setEnabled(false);
					} catch (DataAccessException e1) {
						Status status = new Status(IStatus.ERROR, 
								"com.ibm.nlutools.dialogs", 
								0,
								Messages
								.getString("NLUPropertiesDialog.A_database_error_occured._11"), 
								null);
						String msg = MessageFormat.format(
								Messages
								.getString("NLUPropertiesDialog.CouldNotEditPropertyValue"), 
								new String[] {valuesList.getItem(selection)});
						ErrorDialog.openError(
								getShell(),
								Messages
								.getString("NLUPropertiesDialog.Error_editing_property_value_12"), //$NON-NLS-1$
								msg,
								status);
					}
				}
			}
					
			public void widgetDefaultSelected(SelectionEvent e) {
			}
					
		});
		GridData editButtonData = new GridData();
		editButtonData.verticalAlignment = GridData.BEGINNING;
		editButton.setLayoutData(editButtonData);
		removeButton = new Button(valuesGroup, SWT.PUSH);
		removeButton.setText(Messages
				.getString("NLUPropertiesDialog.Remove_9")); //$NON-NLS-1$
		removeButton.setEnabled(false);
		// Removal first checks on a background thread that no sentences use the value.
		removeButton.addSelectionListener(new RemoveButtonListener(this));
		GridData removeButtonData = new GridData();
		removeButtonData.verticalAlignment = GridData.BEGINNING;
		removeButton.setLayoutData(removeButtonData);
		
		// Initiate the loading of the properties.
		if (data != null)
			loadNames.start();

		WorkbenchHelp.setHelp(parent.getShell(), "com.ibm.nlutools.editor.doc.nlu_properties");

		return parent;
	}
	
	/**
	 * Normalises CONTEXT text by splitting on whitespace, prefixing each token that lacks a
	 * leading ':' with one, and joining with single spaces. Example: "foo  :bar baz" gives the
	 * tokens foo, :bar and baz, built as " :foo :bar :baz" and trimmed to ":foo :bar :baz". Blank
	 * input gives "".
	 */
	String convertContext(String newValue) {
		StringBuffer fixedValue = new StringBuffer();
		StringTokenizer st = new StringTokenizer(newValue);
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			fixedValue.append(' ');
			if (!t.startsWith(":")) {
			    fixedValue.append(':');
			}
			fixedValue.append(t);
		}
		newValue = fixedValue.toString().trim();
		return newValue;
	}

	/**
	 * Adds the field's value to data and then to the list. It needs selectedPR set, which holds
	 * because Add is enabled only once a property is chosen. An empty result is ignored, and on a
	 * DataAccessException the list and field stay unchanged.
	 */
	protected void performAddAction() {
		String newValue = addText.getText();
		if (selectedPR.getName().equals("CONTEXT"))
			newValue = convertContext(newValue);
		if (newValue == null || newValue.length() == 0)
			return;
		try {
			data.addPropertyValue(selectedPR.getName(), newValue);
			valuesList.add(newValue);
			addText.setText("");
			addButton.setEnabled(false);
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts loading values for the chosen row: records selectedPR, shows its label, puts a
	 * loading row in the values list and disables the property list and every value control.
	 * LoadValuesThread re-enables the lists and text field; Add, Edit and Remove wait for typing
	 * or a selection.
	 */
	private void createPropertyValueList(
			final org.eclipse.swt.widgets.List list, final int selection) {

		final org.eclipse.swt.widgets.List finalList = list;
		// Relies on properties matching propertiesList rows by index.
		selectedPR = (PropertyResult) properties.get(selection);
		final String message = MessageFormat.format(
				Messages.getString("NLUPropertiesDialog.PropertyValuesFor"),
				new String[] { selectedPR.getLabel()});
		propertyLabel.setText(message);
		propertyLabel.setSize(propertyLabel.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));
		propertyLabel.getParent().layout();
		list.setData(finalList);
		list.removeAll();
		list.add(Messages.getString("NLUPropertiesDialog.Loading.._17")); //$NON-NLS-1$
		list.setEnabled(false);
		addText.setText(" ");
		addText.setEnabled(false);
		addButton.setEnabled(false);
		removeButton.setEnabled(false);
		editButton.setEnabled(false);
		propertiesList.setEnabled(false);
		Thread fillList = new LoadValuesThread(this, list);
		fillList.start();
		
	}
	
	/**
	 * Creates only a Done button (OK id, default), so there is no Cancel; changes are written to
	 * data as they are made.
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		createButton(parent, IDialogConstants.OK_ID, Messages
				.getString("NLUPropertiesDialog.Done_20"), //$NON-NLS-1$
				true);
	}
	
	/**
	 * Before closing, refreshes the filter navigator view for this project when that view is open
	 * and is an IFilterNavigator.
	 */
	public boolean close() {
		// refresh the filter navigator
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
		.getActivePage().findView(
				"com.ibm.nlutools.filternavigator");

		if (part != null && part instanceof IFilterNavigator)
			((IFilterNavigator) part).refresh(project);

		
		return super.close();
	}

}
