/*
 * Preference page with one text field for the phrase dictionary's outlier threshold, stored in the
 * dictionary plugin's preference store under "phrase_dictionary_threshold". createContents fetches
 * the store and must run before performOk or performDefaults, which both use it. The field shows
 * the store's current int value, OK saves the field's text as typed, and Restore Defaults shows
 * the store's registered default.
 */
package com.ibm.nlutools.dictionary;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

// =============================================
// class PhraseDictionaryPreferencesPage
//
// Preferences page for Phrase Dictionary
public class PhraseDictionaryPreferencesPage extends
		PreferencePage implements IWorkbenchPreferencePage {
	private Display thisDisplay;
	/**
	 * Assigned in createContents and null before that runs.
	 */
	private IPreferenceStore store;
	private Text thresholdTxt;

	// ===============================================
	// createContents()
	//
	protected Control createContents(Composite parent) {
		store = DictionaryPlugin.getDefault().getPreferenceStore();

		parent.setLayoutData(new GridData(
        		GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL));
		GridData groupGD = new GridData(
				GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL);

		Group outlierGrp = new Group(parent, SWT.SHADOW_ETCHED_OUT);
		outlierGrp.setText(DictionaryPlugin.getResourceString("DictionaryPreferencesPage.Outlier_Indicator_Threshold"));
		outlierGrp.setLayoutData(groupGD);

		outlierGrp.setLayout(new GridLayout(2, false));

		GridData labelGD = new GridData();
		Label label = new Label(outlierGrp, SWT.NONE);
		label.setText(DictionaryPlugin.getResourceString("DictionaryPreferencesPage.Threshold"));
		label.setLayoutData(labelGD);

		GridData textGD = new GridData();
		textGD.widthHint = 100;
		thresholdTxt = new Text(outlierGrp, SWT.BORDER);
		// Placeholder text; initializeValues replaces it with the stored value straight away.
		thresholdTxt.setText("5");
		thresholdTxt.setLayoutData(textGD);

		initializeValues();

		// Returns an empty composite as the page control; the threshold group was added directly
		// to parent, not to this composite.
		Composite dummy = new Composite(parent, SWT.NONE);

		return dummy;
	}

	// ===========================================================================
	// init()
	//
	// Implements method of IWorkbenchPreferencePage
	public void init(IWorkbench workbench) {

	}

	// =================================================================================
	// PerformOK()
	//
	// Overrides method of PreferencePage
	public boolean performOk() {
		// Saves the text exactly as typed, under the same key that initializeValues reads back
		// with getInt. Returning true lets the preference dialog close.
		store.setValue("phrase_dictionary_threshold", thresholdTxt.getText());
		return true;
	}

	// ========================================================================
	// performDefautls()
	//
	// Overrides method of PreferencePage
	protected void performDefaults() {
		super.performDefaults();

		// Shows the registered default without changing the stored value; the store is written
		// only in performOk.
		int defaultThreshold = store.getDefaultInt("phrase_dictionary_threshold");
		thresholdTxt.setText(""+defaultThreshold);
	}


	// ================================================================
	// initializeValues()
	private void initializeValues() {
		// Initialize contents
		DictionaryPlugin.stringToRGB(store.getString("phrase_dictionary_color"));
		 // Example: a stored value of 7 replaces the placeholder "5" with "7".
		 int threshold = store.getInt("phrase_dictionary_threshold");
		 thresholdTxt.setText(""+threshold);
	}


}
