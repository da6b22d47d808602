/*
 * Preference page for the word dictionary's outlier threshold, built the same way as the phrase
 * page but using the "word_dictionary_threshold" key. createContents loads the plugin preference
 * store, which performOk and performDefaults both need, and fills the field with the stored int.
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

public class WordDictionaryPreferencesPage extends
		PreferencePage implements IWorkbenchPreferencePage {
	private Text thresholdTxt;
	
	private Display thisDisplay;
	/**
	 * Assigned in createContents.
	 */
	private IPreferenceStore store;
	
	protected Control createContents(Composite parent) {
		store = DictionaryPlugin.getDefault().
			getPreferenceStore();
			
        parent.setLayoutData(new GridData(
        				GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL));
        GridData groupGD = new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL);
        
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
        // Replaced by initializeValues just below.
        thresholdTxt.setText("5");
        thresholdTxt.setLayoutData(textGD);

        initializeValues();

		// The returned page control is an empty composite; the threshold group sits directly on
		// parent.
		Composite dummy = new Composite(parent, SWT.NONE);

		return dummy;
	}
	
	public void init(IWorkbench workbench) {
		
	}
	
	public boolean performOk() {
		// Saves the field text under the key that initializeValues reads back with getInt.
		// Returning true lets the dialog close.
		store.setValue("word_dictionary_threshold", thresholdTxt.getText());
		return true;
	}
	
	protected void performDefaults() {
		super.performDefaults();
	
		// Shows the registered default without changing the stored value; only performOk writes.
		int defaultThreshold = store.getDefaultInt("word_dictionary_threshold");
		thresholdTxt.setText(""+defaultThreshold);
	}
	
	private void initializeValues() {
		// Initialize contents
		DictionaryPlugin.stringToRGB(store.getString(
						"word_dictionary_color"));
		
		 int threshold = store.getInt(
				"word_dictionary_threshold");
		 // Example: a stored 12 shows in the field as "12".
		 thresholdTxt.setText(""+threshold);
	}
}
