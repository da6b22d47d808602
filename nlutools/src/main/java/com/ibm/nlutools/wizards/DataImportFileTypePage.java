package com.ibm.nlutools.wizards;

import java.io.File;

import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

/**
 * Description
 * DataImportFileTypePage represents the first page of the sentence importer
 * wizard.  This page confirms the file type of the sentences that will
 * be imported to the database.
 *
 */
public class DataImportFileTypePage
	extends WizardPage
	implements Listener, SelectionListener, ModifyListener
{

	// -- references to workbench and selection used within this wizard
	IWorkbench workbench;
	IStructuredSelection selection;
	Group grpFileType;
	Composite compXMLFile;
	Button rbText, rbXML, rbLog, rbExport, pbGetFileDlg;
	Text txtFileName;
	String[] fileList;
	String fileDir;
	boolean bIsDir;

	// Description
	// this constructor sets up the title of the wizard and the information
	// that is displayed on the first page of the sentence import wizard
	// Parameters
	//		w: a handle to eclipse's workbench
	//		selection: a handle to the user's selection
	public DataImportFileTypePage(IWorkbench w, IStructuredSelection selection)
	{
		super("FileType"); //$NON-NLS-1$
		setTitle(Messages.getString("DataImportFileTypePage.Import_File_Type_1")); //$NON-NLS-1$
		setDescription(Messages.getString("DataImportFileTypePage.Select_the_type_of_file(s)_you_are_importing_3")); //$NON-NLS-1$
		workbench = w;
		this.selection = selection;
	}

	// This method creates the wizard controls and specifies the layout
	// for the controls for the file type page
	// Parameters
	//		parent: the visual controls that are created by this method
	//		start out as children of the parent component
	public void createControl(Composite parent)
	{	
		// GroupLayout and CompositeLayout objects are used to organize the
		// controls in the GUI
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		int nColumns = 4;
		layout.numColumns = nColumns;
		container.setLayout(layout);
		GridLayout gridLayout = null;
		GridData gd = null;
		
		// the file type radio buttons; text file is selected by default
		grpFileType = new Group(container, SWT.SHADOW_ETCHED_OUT);
		grpFileType.setText(Messages.getString("DataImportFileTypePage.FileType_4")); //$NON-NLS-1$
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gd = new GridData(GridData.FILL_HORIZONTAL);
		grpFileType.setLayout(gridLayout);
		gd.horizontalSpan = nColumns;
		gd.verticalSpan = 3;
		grpFileType.setLayoutData(gd);
		rbText = new Button(grpFileType, SWT.RADIO);
		rbText.setText(Messages.getString("DataImportFileTypePage.TextFile_5")); //$NON-NLS-1$
		rbXML = new Button(grpFileType, SWT.RADIO);
		rbXML.setText(Messages.getString("DataImportFileTypePage.XML_File_6")); //$NON-NLS-1$
		// The page listens to both radio buttons and the browse button; widgetSelected only acts
		// on the browse button.
		rbXML.addSelectionListener(this);
		rbText.addSelectionListener(this);
		rbText.setSelection(true);
		
		// This composite section sets up a group that owns the text
		// box, which will be used to receive the absolute paths to
		// the file(s) we're going to import plus the browse file
		// button, which will be used to traverse the file system
		Group group = new Group(container, SWT.NULL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// The span is 8 while the container has 4 columns.
		gd.horizontalSpan = 8;
		group.setLayoutData(gd);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		group.setLayout(gridLayout);
		group.setText(Messages.getString("DataImportFileTypePage.File_Name__7")); //$NON-NLS-1$
		
		// Init the text box where the user will enter the file name(s) for import
		txtFileName = new Text(group, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL);
		// Limits typed input to 256 characters. A multi-file selection joined with ';' can go
		// beyond this limit.
		txtFileName.setTextLimit(256);
		txtFileName.addModifyListener(this);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		txtFileName.setLayoutData(gd);
		
		// Init the browse file button that will bring up an "open" dialog..
		pbGetFileDlg = new Button(group, SWT.PUSH);
		pbGetFileDlg.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		gd = new GridData();
		pbGetFileDlg.setText(Messages.getString("DataImportFileTypePage.Browse..._8")); //$NON-NLS-1$
	    pbGetFileDlg.addSelectionListener(this);
		
		// The page stays incomplete until modifyText sees a path that exists and is not a
		// directory.
		setPageComplete(false);
		setControl(container);
	}
	
	// Description
	// marks the page as complete and refreshes the wizard buttons
	// Parameters
	//		event: an eclipse event
	public void handleEvent(Event event) {
		setPageComplete(true);
		getWizard().getContainer().updateButtons();
	}
	
	// Description
	// the intent of these methods is to retrieve a string containing the
	// path to the proposed file for importation and then set that string
	// into the text box available for the user to amend
	// Parameters
	//		e: an eclipse event
	public void widgetSelected(SelectionEvent e)
	{
		// Take note of which button we selected. 
		Button box = (Button) e.widget;
		
		// So we can open the system out browse box
		if (box == pbGetFileDlg) {
			
			Shell 	    shell = pbGetFileDlg.getShell();
			Dialog 		browseDlg = new FileDialog(shell, SWT.SINGLE | SWT.OPEN);

			// Chose the XML, or text filters depending on what radio button
			// is invoked
			String[] filters;
			
			// The XML choice also allows .log files; the text choice allows only .txt.
			if(rbXML.getSelection())
				filters = new String[2];
			else
				filters = new String[1];
			
			if(rbXML.getSelection())
			{
				filters[0] = "*.xml"; //$NON-NLS-1$
				filters[1] = "*.log"; //$NON-NLS-1$
			}
			else
			{
				filters[0] = "*.txt"; //$NON-NLS-1$

			}

			((FileDialog) browseDlg).setFilterExtensions(filters);
			((FileDialog) browseDlg).setText(Messages.getString("DataImportFileTypePage.File(s)_to_import_into_the_NLU_project_12")); //$NON-NLS-1$
			((FileDialog) browseDlg).open();
			
			// Join the selected file names into the text box, separated by ';'
			fileList = ((FileDialog) browseDlg).getFileNames();
			fileDir = ((FileDialog) browseDlg).getFilterPath();
			
			StringBuffer fileBuf = new StringBuffer();
			int length = fileList == null ? 0 : fileList.length;
			if (length == 0) 
				return;
			
			for (int i = 0; i < length; i++) {
				if (i > 0) 
					fileBuf.append(";"); //$NON-NLS-1$
				// Each name is joined to the chosen directory with '/'.
				fileBuf.append(fileDir+"/"+fileList[i]); //$NON-NLS-1$
			}
			String fileStr = fileBuf.toString();
	
			// Setting the text calls modifyText. A joined list of several files is not one
			// existing path, so the page stays incomplete.
			txtFileName.setText(fileStr);
			
			return;
		}
	}
	
	public void widgetDefaultSelected(SelectionEvent e)
	{
		return;
	}

	// Description
	// confirms that there is text entered in the text box of this page
	public boolean canFlipToNextPage()
	{
		if (isPageComplete()) return true;
		// Focus moves to the empty file field so the user can see what is missing.
		if (txtFileName.getText().length() == 0) txtFileName.setFocus();
		return false;
	}
	
	// Not used; does nothing
	public void openPage()
	{
	}

	// Description
	// this method saves the values entered by the user into a data object to ensure
	// that the information can be used later on in the application
	private DataImportModel saveDataToModel()
	{
		DataImportModel model = ((DataImportWizard) this.getWizard()).model;

		// file type 2 = text file, 1 = any other file
		int importType = 1;
		
		if(rbText.getSelection())
		{
			importType = 2;
			// Only the text path sets the import type here. For XML the import type page is
			// expected to set it.
			model.setImportType(1);
		}
		
		model.setFileType(importType);
		
		// The whole text box, including any ';'-separated list, is stored as a single array
		// element.
		model.setFileNames(new String[] { txtFileName.getText()});
		return model;
	}

	// Plain text imports go on to the defaults page; all other file types
	// go on to the import type page
	public IWizardPage getNextPage() {
		DataImportModel model = saveDataToModel();
		IWizardPage	nextPage = null;
		
		if(model.getFileType() == 2)
		{
			nextPage = ((DataImportWizard) this.getWizard()).defaultsPage;
			((DataImportWizard) getWizard()).defaultsPage.onEnterPage();
		}
		else
		{
			((DataImportWizard) getWizard()).importTypePage.onEnterPage();
			nextPage = ((DataImportWizard) this.getWizard()).importTypePage;
		}

		return nextPage;
	}
	
	public IWizardPage getPreviousPage() {
		// The current choices are saved before going back, so they are kept when the user returns.
		saveDataToModel();
		return super.getPreviousPage();
	}
	
	/**
	 * Test if we've got an input file before we throw page forward progress
	 * over the wall.
	 */
	public void modifyText(ModifyEvent e) {
		
        String s = ((Text)e.widget).getText();
        
        // Check to see if the file name that the user entered is not a directory
        // as specified by the file system
        File x = new File(s);
        
        // A directory is rejected even though File.exists() is true for it.
        if(x.isDirectory())
        	bIsDir = true;
        else
        	bIsDir = false;
        
        if(!bIsDir && x.exists()) {
			setPageComplete(true);
		}
		else
		{
			setPageComplete(false);
		}
		getWizard().getContainer().updateButtons();
	}

}
