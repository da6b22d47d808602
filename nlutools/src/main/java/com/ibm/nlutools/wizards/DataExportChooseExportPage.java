/*
 * Builds the first page of the data export wizard, where one export type is picked with radio
 * buttons. When Parser Model is chosen, one or more specific parser models are also picked with
 * check boxes. The check boxes come from the project database's PARSER_MODEL property values and
 * are enabled only while the Parser Model radio button is selected. Every selection event writes
 * the current choice into the wizard's shared DataExportModel through saveDataToModel, checks it
 * with validatePage, and refreshes the wizard buttons. getNextPage adds a new
 * DataExportChooseFilePage to the wizard each time it is called.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.PropertyValueResult;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

public class DataExportChooseExportPage extends WizardPage implements Listener, SelectionListener, ModifyListener {

	IWorkbench workbench;
	IStructuredSelection selection;
	Group grpExports;
	DataExportChooseFilePage chooseFilePage;
	Button btnAC;
	Button btnCDD;
	Button btnLM;
	Button btnAll;
	Button btnFileDialog;
	Button btnPM;
	/**
	 * Starts as an empty array so that every loop over the parser check boxes runs zero times when
	 * no models were loaded.
	 */
	Button[] rbParserModels = new Button[0];
	Text txtFileName;
	Composite parent;
	Composite composite;
	Composite fileComposite;
	TreeViewer mTreeViewer;
	
	public DataExportChooseExportPage() {
		super("Export File Type"); //$NON-NLS-1$
		setTitle(Messages.getString("DataExportChooseExportPage.Export_File_Type_2")); //$NON-NLS-1$
		setDescription(Messages.getString("DataExportChooseExportPage.Select_the_type_of_file(s)_you_are_exporting_3")); //$NON-NLS-1$
		this.workbench = null;
		this.selection = null;
	}
	
	public DataExportChooseExportPage(IWorkbench workbench,
			IStructuredSelection selection) {
		super("Export File Type"); //$NON-NLS-1$
		setTitle(Messages.getString("DataExportChooseExportPage.Export_File_Type_2")); //$NON-NLS-1$
		setDescription(Messages.getString("DataExportChooseExportPage.Select_the_type_of_file(s)_you_are_exporting_3")); //$NON-NLS-1$
		this.workbench = workbench;
		this.selection = selection;

	}

	@Override
	public void createControl(Composite parent) {
		// The model is owned by the wizard and shared with the later pages; this page only writes
		// the export type and sub-exports into it.
		DataExportWizard dew = (DataExportWizard)this.getWizard();
		DataExportModel model = dew.model;
		
		// Finish stays unavailable while this page is being set up.
		dew.canFinish = false;
		
		this.parent = parent;
		
		// Set when the project connection or the property lookup fails. In that case no check
		// boxes are made, and the Parser Model choice can never validate.
		boolean noParserModels = false;
		
		this.composite = new Composite(parent, 0x0);
		this.composite.setLayout(new GridLayout());
		this.composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				
		final Group grpExportType;
		grpExportType = new Group(this.composite, 0x0 );
		grpExportType.setLayout(new GridLayout(1,false));
		grpExportType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		grpExportType.setText(Messages.getString("DataExportChooseExportPage.Export_Type_7")); //$NON-NLS-1$
		
		btnAC = new Button(grpExportType, SWT.RADIO);
		btnAC.setText(Messages.getString("DataExportChooseExportPage.Action_Classification_8")); //$NON-NLS-1$
		btnAC.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnAC.addListener(SWT.Selection, this);
		btnAC.setFocus();
		
		btnAll = new Button(grpExportType, SWT.RADIO);
		btnAll.setText(Messages.getString("DataExportChooseExportPage.All_9")); //$NON-NLS-1$
		btnAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnAll.addListener(SWT.Selection, this);
		
		btnCDD = new Button(grpExportType, SWT.RADIO);
		btnCDD.setText(Messages.getString("DataExportChooseExportPage.Context_Dependence_Detector_10")); //$NON-NLS-1$
		btnCDD.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnCDD.addListener(SWT.Selection, this);
		
		btnLM = new Button(grpExportType, SWT.RADIO);
		btnLM.setText(Messages.getString("DataExportChooseExportPage.Named_Entity_Model_11")); //$NON-NLS-1$
		btnLM.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnLM.addListener(SWT.Selection, this);
		
		btnPM = new Button(grpExportType, SWT.RADIO);
		btnPM.setText(Messages.getString("DataExportChooseExportPage.Parser_Model_12")); //$NON-NLS-1$
		btnPM.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnPM.addListener(SWT.Selection, this);
		
		//populate parser model list
		Data dataDAO = null;
		Connection connection = null;
		Collection vals = null;
		
		try {
			//get a data source
			connection = IdePlugin.getProjectConnection(model.getProject());
			if(connection == null) {
				noParserModels = true;
			}
			else {
				// The static factory connection is set before the DAO is requested, so the DAO
				// works against this project's database.
				DAOFactory.conn = connection;
				dataDAO = DAOFactory.getDataDAO();
			}
		} catch(DataAccessException dae) {
			noParserModels = true;
		} catch(Exception e) {
			noParserModels = true;
		}
		
		//get the properties
		PropertyValueResult pvres = null;
		if(!noParserModels) {
			try {
				// Each value returned for the PARSER_MODEL property becomes one check box below.
				vals  = dataDAO.getPropertyValues(
						"PARSER_MODEL" //the name //$NON-NLS-1$
						);
			} catch (DataAccessException e) {
				noParserModels = true;
			}
		}
		
		Iterator i = null;
		if(!noParserModels) {
			i = vals.iterator();
			Button btnTmp;
			List lButtons = new ArrayList();
			while(i.hasNext()) {
				pvres = (PropertyValueResult)i.next();
				
					// Each check box is indented 20 pixels under the Parser Model radio button and
					// starts disabled until that button is selected.
					btnTmp = new Button(grpExportType, SWT.CHECK);
					btnTmp.setText((String)pvres.getValue());
					GridData gdTmp = new GridData(GridData.FILL_HORIZONTAL);
					gdTmp.horizontalIndent = 20;
					btnTmp.setLayoutData(gdTmp);
					lButtons.add(btnTmp);
					btnTmp.setEnabled(false);
					btnTmp.addListener(SWT.Selection, this);
				
			}
			rbParserModels = (Button[])lButtons.toArray(new Button[0]);
		}
		this.composite.pack();
		this.setControl(this.composite);
		// The page starts incomplete; handleEvent reevaluates it after each selection.
		setPageComplete(false);
		
	}
	
	/**
	 * No earlier file page is reused, so going Next repeatedly adds another page to the wizard
	 * each time.
	 */
	public IWizardPage getNextPage() {
		DataExportWizard dew = (DataExportWizard)this.getWizard();
		DataExportChooseFilePage newPage = new DataExportChooseFilePage();
		
		dew.addPage(newPage);
		
		return newPage;
	}
	
	public void handleEvent(Event e) {	
		// SWT also sends Selection to the radio button being deselected; only the newly selected
		// widget drives the enable/disable logic. Saving and validation below run for both events.
		if(e.widget instanceof Button == true && ((Button)e.widget).getSelection()) {
			boolean subChecked = false;
			//check to see if a list button is checked
			for(int i = 0; i < rbParserModels.length; i++) {
				if(e.widget == rbParserModels[i]) {
					subChecked = true;
				}
			}
			
			// Example: selecting Parser Model enables every model check box, and then selecting
			// All disables them again. Their checked state is kept but not saved, because
			// saveDataToModel records sub-exports only in the Parser Model branch.
			if(subChecked == false) {
				//not checked so enable and/or disable buttons
				if(e.widget == btnPM) {
					for(int i = 0; i < rbParserModels.length; i++) {
						rbParserModels[i].setEnabled(true);
					}
				}
				else {
					for(int i = 0; i < rbParserModels.length; i++) {
						rbParserModels[i].setEnabled(false);
					}
				}
			}
		}
		
		// The model and the Next/Finish buttons are brought up to date on every event, so the
		// model always reflects the widgets.
		this.saveDataToModel();
		setPageComplete(this.validatePage());
		getWizard().getContainer().updateButtons();
		
	}

	public void widgetSelected(SelectionEvent arg0) {
		
	}
	
	public boolean isControlCreated() {
		return false;
	}
	
	/**
	 * The first selected radio button, in the order tested here, decides the export type.
	 * setSubExports is called only for Parser Model, with the texts of the checked model boxes;
	 * the other branches leave any earlier sub-export list in the model.
	 */
	private DataExportModel saveDataToModel() {
		DataExportWizard dew = (DataExportWizard)this.getWizard(); 
		DataExportModel model = dew.model;
		
		if(this.btnAC.getSelection() == true) {
			model.setExportType(Messages.getString("DataExportChooseExportPage.Action_Classification_8")); //$NON-NLS-1$
		}
		else if(this.btnCDD.getSelection() == true) {
			model.setExportType(Messages.getString("DataExportChooseExportPage.Context_Dependence_Detector_10")); //$NON-NLS-1$
		}
		else if(this.btnLM.getSelection() == true) {
			model.setExportType(Messages.getString("DataExportChooseExportPage.Named_Entity_Model_11")); //$NON-NLS-1$
		}
		else if(this.btnAll.getSelection() == true) {
			model.setExportType(Messages.getString("DataExportChooseExportPage.All_9")); //$NON-NLS-1$
		}
		else if(this.btnPM.getSelection() == true) {
			model.setExportType(Messages.getString("DataExportChooseExportPage.Parser_Model_12")); //$NON-NLS-1$
			List mapped = new ArrayList();
			for(int i = 0; i < this.rbParserModels.length; i++) {
				if(rbParserModels[i].getSelection() == true) {
					mapped.add(rbParserModels[i].getText());
				}
			}
			model.setSubExports(mapped);
			return model;
		}
		
		return model;
	}
	
	public IWizardPage getPreviousPage()
	{
		// The current choice is saved before leaving, and Finish is made unavailable again.
		this.saveDataToModel();
		((DataExportWizard)this.getWizard()).canFinish = false;
		super.getPreviousPage();
		return super.getPreviousPage();
	}

	/**
	 * Runs the same save, validate and refresh sequence as handleEvent.
	 */
	public void modifyText(ModifyEvent arg0) {
		this.saveDataToModel();
		setPageComplete(validatePage());
		getWizard().getContainer().updateButtons();
		
	}
	
	/**
	 * The Next button is driven by validatePage here, not by isPageComplete.
	 */
	public boolean canFlipToNextPage() {
		return this.validatePage();
	}
	
	/**
	 * Any single-step export type is valid at once. Parser Model needs at least one checked model:
	 * with two models and none checked it returns false, and checking one makes it true. With
	 * nothing selected it returns false.
	 */
	public boolean validatePage() {
		if(btnAC.getSelection() == true || btnCDD.getSelection() == true || btnLM.getSelection() == true || btnAll.getSelection() == true) {
			return true;
		}
		
		if(btnPM.getSelection() == true) {
			//check if any model selected
			boolean oneSelected = false;
			for(int i = 0; i < this.rbParserModels.length; i++) {
				if(rbParserModels[i].getSelection() == true) {
					oneSelected = true;
				}
			}
			
			return oneSelected;
		}
		
		return false;
	}
	
	/**
	 * This always returns false, so the wizard's page-complete state never comes from this page.
	 */
	public boolean isPageComplete() {
		return false;
	}

	public void widgetDefaultSelected(SelectionEvent arg0) {
		
	}

}
