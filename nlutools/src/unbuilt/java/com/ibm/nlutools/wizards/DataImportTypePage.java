/*
 * Shows a wizard page with two radio buttons, one to retain existing values and one to modify
 * them, and stores the choice in the wizard's shared import model as type 1 (retain) or type 2
 * (modify). The model reference dm stays null until onEnterPage fetches it from the wizard, and
 * widgetSelected writes to it. The same choice also picks the next page: retain leads to the
 * defaults page and modify leads straight to the verify page. Each target page has its onEnterPage
 * called before it is returned. The page counts as complete whenever either button is selected.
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

public class DataImportTypePage extends WizardPage implements Listener, SelectionListener
{
	private Button rbModify;
	private Button rbRetain;
	private DataImportModel dm;
	
	public DataImportTypePage (String pageName)
	{
		// The pageName argument is ignored, so the page is always registered as "ImportType".
		super ("ImportType");
		setTitle (Messages.getString("DataImportTypePage.Type_of_Import_2")); //$NON-NLS-1$
		setDescription (Messages.getString("DataImportTypePage.Select_the_type_of_import_you_would_like_to_do_3")); //$NON-NLS-1$
	}
	
	public void createControl (Composite c)
	{
		Composite composite = new Composite (c, SWT.NULL);
		GridLayout gl2 = new GridLayout ();
		int ncol = 1;
		gl2.numColumns = ncol;
		composite.setLayout (gl2);
		
		GridLayout layout = new GridLayout ();
		layout.numColumns = 1;
		GridData data = new GridData (GridData.FILL_HORIZONTAL);
		data.horizontalSpan = ncol;
		data.verticalSpan = 3;

		// Retain starts selected, so the page is complete even before onEnterPage syncs the
		// buttons with the model.
		rbRetain = new Button (composite, SWT.RADIO);
		rbRetain.setText (Messages.getString("DataImportTypePage.&Retain_Existing_Values_4")); //$NON-NLS-1$
		rbRetain.setSelection (true);
		rbRetain.addSelectionListener (this);

		Label label2 = new Label (composite, SWT.NULL);
		label2.setText (Messages.getString("DataImportTypePage._____-_Always_adds_a_new_sentence_5")); //$NON-NLS-1$
		
		label2 = new Label (composite, SWT.NULL);
		label2.setText (Messages.getString("DataImportTypePage._____-_If_the_sentence_already_exists,_use_that_information_as_much_as_possible_6")); //$NON-NLS-1$
		
		label2 = new Label (composite, SWT.NULL);
		label2.setText (Messages.getString("DataImportTypePage._____-_Otherwise_use_the_information_from_the_import_file,_and_the_defaults_(to_be_set_next)_7")); //$NON-NLS-1$

		rbModify = new Button (composite, SWT.RADIO);
		rbModify.setText (Messages.getString("DataImportTypePage.&Modify_Existing_Values_8")); //$NON-NLS-1$
		rbModify.addSelectionListener (this);
		
		label2 = new Label (composite, SWT.NULL);
		label2.setText (Messages.getString("DataImportTypePage._____-_Never_adds_a_new_sentence_9")); //$NON-NLS-1$
		
		label2 = new Label (composite, SWT.NULL);
		label2.setText (Messages.getString("DataImportTypePage._____-_If_the_sentence_does_not_exist,_skip_it_10")); //$NON-NLS-1$
		
		label2 = new Label (composite, SWT.NULL);
		label2.setText (Messages.getString("DataImportTypePage._____-_Otherwise_use_the_information_from_the_import_file,_and_the_defaults_(to_be_set_next)_11")); //$NON-NLS-1$
		
		// This must come after both buttons exist, because setPageComplete reads the selection of
		// both.
		setPageComplete ();
		
		composite.pack ();
		setControl (composite);
	}

	/**
	 * Copies the model's import type into the buttons. A value other than 1 or 2 clears both
	 * buttons, which makes the page incomplete.
	 */
	void onEnterPage ()
	{
		DataImportWizard dwiz = (DataImportWizard) getWizard ();
		dm = dwiz.model;
		// import type 2 = modify existing values, 1 = retain existing values
		if (dm.getImportType() == 2)
			rbModify.setSelection (true);
		else
			rbModify.setSelection (false);
		if (dm.getImportType() == 1) 
			rbRetain.setSelection (true);
		else
			rbRetain.setSelection (false);
		setPageComplete ();
	}
	
	public void handleEvent (Event event)
	{
		setPageComplete ();
		// Update the buttons
		getWizard ().getContainer ().updateButtons ();
	}
	
	/**
	 * SWT sends selection events to the radio that turns off as well as to the one that turns on.
	 * Any event other than Retain becoming selected stores 2, so clicking Modify stores 2 from
	 * both events.
	 */
	public void widgetSelected(SelectionEvent event)
	{
		Button b = (Button) event.widget;
		if (b == rbRetain && b.getSelection())
			dm.setImportType(1);
		else
			dm.setImportType(2);
		setPageComplete();
	}

	public void widgetDefaultSelected(SelectionEvent event)
	{
	}
	
	/**
	 * Decides from the current button state, not from the model, so it follows the screen even if
	 * the model disagrees.
	 */
	public IWizardPage getNextPage ()
	{
		DataImportSetDefaults nextpage = null;
		DataImportVerify verify = null;
		if (rbRetain.getSelection()) {
			DataImportWizard dwiz = (DataImportWizard) getWizard ();
			nextpage = dwiz.defaultsPage;
			nextpage.onEnterPage();
			return nextpage;
		}
		DataImportWizard dwiz = (DataImportWizard) getWizard ();
		verify = dwiz.verifyPage;
		verify.onEnterPage();
		return verify;
	}
	
	/**
	 * Overload with no argument that derives completeness from the buttons and passes it to the
	 * inherited boolean setter.
	 */
	public void setPageComplete()
	{
		if ( (!rbModify.getSelection()) && (!rbRetain.getSelection()) )
			super.setPageComplete(false);
		else
			super.setPageComplete(true);
	}
	
	/**
	 * Each time the container asks, keyboard focus moves to the selected radio, or to Retain when
	 * neither is selected.
	 */
	public boolean canFlipToNextPage ()
	{
	  if (rbModify.getSelection())
	    rbModify.setFocus();
	  else
	    rbRetain.setFocus();		  		
		if (isPageComplete()) return true;
		return false;
	}
}
