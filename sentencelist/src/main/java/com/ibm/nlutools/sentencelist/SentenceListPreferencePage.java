/*
 * Preference page that lets the user choose how inline editing in the sentence list starts, using
 * two radio buttons backed by a single boolean preference. createContents fetches the plugin's
 * store, builds the controls and reads the stored value into them. performOk writes the select
 * button's state back, and performDefaults shows the store's default. createContents must run
 * before either of them, since both use the store and the buttons it sets up.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
* The preference page for customizing settings for dialogs.
 */
public class SentenceListPreferencePage
	extends PreferencePage
	implements IWorkbenchPreferencePage {
	/**
	 * After initialisation exactly one of the two radio buttons is selected. The preference holds
	 * true when btnSelect is chosen and false when btnClick is.
	 */
	private Button btnClick = null;
	private Button btnSelect = null;
	private IPreferenceStore store;

    public void init(IWorkbench workbench) { }
    
	/**
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {


		store = SentenceListPlugin.getDefault().getPreferenceStore();

		parent.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));

		GridData groupData = null;
		groupData = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);

		Group group_Inline_Edit = new Group(parent, SWT.SHADOW_ETCHED_OUT);
		group_Inline_Edit.setText(SentenceListPlugin.getResourceString("PreferencesPage.InlineEdit.Group"));
		group_Inline_Edit.setLayoutData(groupData);
		GridLayout gl_Composite = new GridLayout();
		group_Inline_Edit.setLayout(gl_Composite);
		
		
		Label label = new Label(group_Inline_Edit, SWT.NONE);
		label.setText(SentenceListPlugin.getResourceString("PreferencesPage.InlineEdit.Label"));

		btnClick = new Button(group_Inline_Edit, SWT.RADIO);
		btnClick.setText(Messages.getString("PreferencesPage.InlineEdit.ButtonClickText"));

		btnSelect = new Button(group_Inline_Edit, SWT.RADIO);
		btnSelect.setText(Messages.getString("PreferencesPage.InlineEdit.ButtonSelectText"));
		
		setInitValues();

		// The group is added directly to parent, and the returned empty composite is what the page
		// reports as its control.
		return new Composite(parent, SWT.NONE);
	}

	/**
	 * 
	 * @see IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// Only btnSelect is read, so choosing the click option stores false.
		store.setValue(SentenceListPlugin.PREF_INLINE_EDIT_SELECT, btnSelect.getSelection());
		return super.performOk();
	}

	/**
	 * 
	 * @see PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		super.performDefaults();

		// This reads the store's default rather than the current value. The buttons show the
		// default, but nothing is saved until performOk runs.
		boolean select = store.getDefaultBoolean(SentenceListPlugin.PREF_INLINE_EDIT_SELECT);
		btnSelect.setSelection(select);
		btnClick.setSelection(!select);
	}

	/**
	 * Initializes the radio buttons from the stored preference.
	 */
	private void setInitValues() {
		boolean select = store.getBoolean(SentenceListPlugin.PREF_INLINE_EDIT_SELECT);
		btnSelect.setSelection(select);
		btnClick.setSelection(!select);		
	}

}
