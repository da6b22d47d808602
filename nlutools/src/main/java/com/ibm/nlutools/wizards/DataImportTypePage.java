/*
 * Lets the user choose between a retain import (model type 1) and a modify import (model type 2)
 * with two radio buttons, each followed by description labels. Selecting a button writes the type
 * into the wizard's shared model, and onEnterPage copies the stored type back onto the buttons.
 * getNextPage sends a retain choice to the defaults page and a modify choice straight to the
 * verify page, calling the chosen page's onEnterPage first. onEnterPage must run before any
 * selection, because it supplies the model that widgetSelected writes to.
 */
package com.ibm.nlutools.wizards;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class DataImportTypePage extends WizardPage implements Listener, SelectionListener {

	private Button rbModify;
	private Button rbRetain;
	private DataImportModel dm;

	/**
	 * @param pageName
	 */
	public DataImportTypePage(String pageName) {
		super("ImportType"); //$NON-NLS-1$
		setTitle(Messages.getString("DataImportTypePage.Type_of_Import_2")); //$NON-NLS-1$
		setDescription(Messages.getString("DataImportTypePage.Select_the_type_of_import_you_would_like_to_do_3"));//$NON-NLS-1$
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite currComp = new Composite(parent, SWT.NONE);
		
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		
		currComp.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		int numElem = 1;
		int numSpan = 3;
		gd.verticalSpan = numSpan;
		gd.horizontalSpan = numElem;
		// Retain starts selected, so the page counts as complete as soon as it is created.
		rbRetain = new Button(currComp, SWT.RADIO);
		rbRetain.setText(Messages.getString("DataImportTypePage.&Retain_Existing_Values_4")); //$NON-NLS-1$
		rbRetain.setSelection(true);
		rbRetain.addSelectionListener(this);
		Label def = new Label(currComp, SWT.NONE);
		def.setText(Messages.getString("DataImportTypePage._____-_Always_adds_a_new_sentence_5")); //$NON-NLS-1$
		def = new Label(currComp, SWT.NONE);
		def.setText(Messages.getString("DataImportTypePage._____-_If_the_sentence_already_exists,_use_that_information_as_much_as_possible_6")); //$NON-NLS-1$
		def = new Label(currComp, SWT.NONE);
		def.setText(Messages.getString("DataImportTypePage._____-_Otherwise_use_the_information_from_the_import_file,_and_the_defaults_(to_be_set_next)_7")); //$NON-NLS-1$
	
		rbModify = new Button(currComp, SWT.RADIO);
		rbModify.setText(Messages.getString("DataImportTypePage.&Modify_Existing_Values_8")); //$NON-NLS-1$
		rbModify.addSelectionListener(this);
		def = new Label(currComp, SWT.NONE);
		def.setText(Messages.getString("DataImportTypePage._____-_Never_adds_a_new_sentence_9")); //$NON-NLS-1$
		def = new Label(currComp, SWT.NONE);
		def.setText(Messages.getString("DataImportTypePage._____-_If_the_sentence_does_not_exist,_skip_it_10")); //$NON-NLS-1$
		def = new Label(currComp, SWT.NONE);
		def.setText(Messages.getString("DataImportTypePage._____-_Otherwise_use_the_information_from_the_import_file,_and_the_defaults_(to_be_set_next)_11")); //$NON-NLS-1$
	
		this.setPageComplete();
		currComp.pack();
		setControl(currComp);
	}

	/**
	 * Only the values 1 and 2 select a button; any other stored type leaves both radios clear,
	 * which makes the page incomplete.
	 */
	void onEnterPage() {
		dm = ((DataImportWizard)getWizard()).model;
		// import type 2 is modify, 1 is retain
		if (dm.getImportType() == 2) 
			rbModify.setSelection(true);
		else
			rbModify.setSelection(false);
		if (dm.getImportType() == 1) 
			rbRetain.setSelection(true);
		else
			rbRetain.setSelection(false);
	
		setPageComplete();
	}
	
	public void handleEvent(Event event) {
		setPageComplete();
		getWizard().getContainer().updateButtons();
		if (event.type == SWT.Show) {
			System.out.println("event=show: " + event.toString()); //$NON-NLS-1$
		}
	}

	/**
	 * SWT radio buttons fire a selection event on the button losing its selection as well as on
	 * the one gaining it. The type becomes 1 only for an event from rbRetain while it is selected;
	 * every other event, including rbRetain being cleared, stores 2.
	 */
	public void widgetSelected(SelectionEvent event) {
		Button btn = (Button)event.widget;
		if (btn == rbRetain && btn.getSelection()) {
			dm.setImportType(1);
		} else {
			dm.setImportType(2);
		}
		setPageComplete();
	}

	public void widgetDefaultSelected(SelectionEvent event) {
		
	}
	
	/**
	 * The chosen page is prepared through its onEnterPage before it is returned, so its contents
	 * come from the current model.
	 */
	public IWizardPage getNextPage() {
		DataImportSetDefaults defPage = null;
		DataImportVerify verify = null;
		if (this.rbRetain.getSelection()) {
			DataImportWizard wiz = (DataImportWizard)this.getWizard();
			defPage = wiz.defaultsPage;
			defPage.onEnterPage();
			return defPage;
		}
			DataImportWizard wiz = (DataImportWizard)this.getWizard();
			verify = wiz.verifyPage;
			verify.onEnterPage();
			return verify;
	}

	/**
	 * The page is complete whenever either radio is selected.
	 */
	public void setPageComplete() {
		if (rbModify.getSelection() || rbRetain.getSelection()) {
			super.setPageComplete(true);
		} else {
			super.setPageComplete(false);
		}
		
	}
	
	/**
	 * Besides answering, this moves keyboard focus onto the selected radio, falling back to
	 * rbRetain when modify is not selected.
	 */
	public boolean canFlipToNextPage() {
		if (rbModify.getSelection()) {
			rbModify.setFocus();
		} else {
			rbRetain.setFocus();			
		}
		if (isPageComplete()) {
			return true;
		}
		return false;
	}
}
