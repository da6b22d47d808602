/*
 * Wizard page of DataImportWizard that lets the user pick the workspace project to import into. A
 * read-only combo lists open projects that have the NLU nature and a valid database connection.
 * The page writes the chosen project into the wizard's DataImportModel. When the user moves on,
 * the page opens the wizard's DataImportDB connection and hands over to the file type page. The
 * combo is filled lazily: determinePageCompletion calls onEnterPage while the combo is empty, and
 * that first happens as createControl finishes. The page casts getWizard() to DataImportWizard, so
 * it works only inside that wizard.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IdePlugin;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.dialogs.WizardDataTransferPage;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

public class DataImportChooseProjectPage extends WizardDataTransferPage {
	private Combo comboField;
	private IResource currentResourceSelection;
	private String initialContainerFieldValue;

	private final static int SIZING_SELECTION_WIDGET_WIDTH = 400;
	private final static int SIZING_SELECTION_WIDGET_HEIGHT = 150;
	private final static String EMPTY_FOLDER_MESSAGE = IDEWorkbenchMessages.WizardImportPage_specifyFolder;
	private final static String INACCESSABLE_FOLDER_MESSAGE = IDEWorkbenchMessages.WizardImportPage_folderMustExist;

	/**
	 * Create an instance of this class.
	 * 
	 * @param pageName
	 *            java.lang.String
	 *  
	 */
	protected DataImportChooseProjectPage(String pageName,
			IStructuredSelection selection) {
		super(pageName);
		setTitle(Messages.getString("WizardProjectPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("WizardProjectPage.description")); //$NON-NLS-1$

		// selection must not be null. When it holds exactly one element, that element must be an
		// IResource, or the cast throws.
		if (selection.size() == 1)
			this.currentResourceSelection = (IResource) selection
					.getFirstElement();
		else
			this.currentResourceSelection = null;

		// A selected file is replaced by its parent container, and an inaccessible resource is
		// discarded.
		if (currentResourceSelection != null) {
			if (currentResourceSelection.getType() == IResource.FILE)
				this.currentResourceSelection = currentResourceSelection
						.getParent();
			if (!currentResourceSelection.isAccessible())
				this.currentResourceSelection = null;
		}
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		// comboField must exist before the completion checks below, because they read and fill it.
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();

		composite.setLayout(layout);
		composite.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		createSourceGroup(composite);

		this.createSpacer(composite);

		this.createProject(composite);
		
		restoreWidgetValues();
		// The first completion check finds the combo empty, so onEnterPage fills it and selects
		// index 0. That call still returns false.
		updateWidgetEnablements();
		// This second check sees the filled combo and validates the selected project, so the page
		// can start out complete.
		setPageComplete(determinePageCompletion());
		setControl(composite);
		
		WorkbenchHelp.setHelp(composite.getShell(), "com.ibm.nlutools.editor.doc.import_wizard"); //$NON-NLS-1$
	}
	

	private void createProject(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// The outer grid has 2 columns; the inner grid holds the label, the combo and a spacer in
		// 3 columns.
		layout.numColumns = 2;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		composite.setFont(parent.getFont());

		Composite inner = new Composite(composite, SWT.NULL);
		inner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridLayout innerLayout = new GridLayout();
		innerLayout.numColumns = 3;
		inner.setLayout(innerLayout);

		Label label = new Label(inner, SWT.NULL);
		label.setText(Messages.getString("WizardProjectPage.Import_to_Project")); //$NON-NLS-1$
		label.setFont(parent.getFont());
		// Read-only, so only names from getOpenNLUProjectList can be selected.
		comboField = new Combo(inner, SWT.DROP_DOWN | SWT.READ_ONLY);
		comboField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Create the space in the dialog
		Label spaceOnly = new Label(inner, SWT.NULL);
		spaceOnly.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
	}
	
	/**
	 * Method declared on WizardDataTransferPage.
	 * 
	 * @param parent
	 *            org.eclipse.swt.widgets.Composite
	 */
	protected void createSourceGroup(Composite parent) {
		// Deliberately empty: the page has no source widgets.
		return;
	}

	/**
	 * Answer the message to display when the source collides with the
	 * destination.
	 * 
	 * @return java.lang.String
	 */
	protected final String getSourceConflictMessage() {
		return IDEWorkbenchMessages.WizardImportPage_importOnReceiver;
	}

	/**
	 * Overridden so that no source ever conflicts with the destination.
	 */
	protected boolean sourceConflictsWithDestination(IPath sourcePath) {
		return false;
	}

	protected boolean allowNewContainerName() {
		return false;
	}

	/**
	 * Stores the selected project in the model if it is an open NLU project.
	 */
	protected boolean determinePageCompletion() {
		// Besides answering whether the page is complete, this writes the outcome into the model,
		// storing the project or clearing it.
		DataImportWizard tmpWizard = (DataImportWizard) getWizard();
		DataImportModel model = tmpWizard.model;
		String errorMessage = null;

		IProject project = null;
		
		// Relies on onEnterPage selecting index 0 whenever it adds items. getItem(-1) would throw
		// if items existed with nothing selected.
		if (comboField.getItemCount() > 0) {
			String selection = comboField.getItem(comboField.getSelectionIndex());
			project = ResourcesPlugin.getWorkspace().getRoot().getProject(selection);
		}
		
		if (project!=null) {
			
			try {
				// test if project is open.
				// test if project contains NLUNature.
				if ((project.isOpen())
						&& (project
								.hasNature("com.ibm.nlutools.NLUNature"))) { //$NON-NLS-1$
					// Stores the workspace-relative full path, not the file-system location.
					model.setProjectPath(project.getFullPath()); 
					model.setProject(project);
				} else {
					// Clears the model so later pages never act on a closed or non-NLU project. A
					// CoreException below also returns false, but leaves the model as it was.
					model.setProjectPath(null);
					model.setProject(null);
					return false;
				}
			} catch (CoreException ex) {
				ex.printStackTrace();
				return false;
			}

			return true;
		} else {
			// The combo is still empty: fill it the first time the page is used.
			onEnterPage();
			// Returns false even when onEnterPage just filled the combo; the next call sees the
			// items.
			model.setProjectPath(null);
			model.setProject(null);
			return false;
		}
	}

	/**
	 * Returns the names of open NLU projects whose database connection passes
	 * IdePlugin.isValidConnection. It returns an empty list when there are none. A CoreException
	 * from hasNature is printed and that project is skipped.
	 */
	public ArrayList getOpenNLUProjectList() {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		ArrayList validProjects = new ArrayList(projects.length);
		for (int i=0; i<projects.length; i++) {
			IProject project = null;
			try {
				project = projects[i];
				// test if project is open.
				// test if project contains NLUNature.
				if ((project.isOpen()) && (project.hasNature("com.ibm.nlutools.NLUNature")) ) {
					if( !IdePlugin.isValidConnection( project ) ) continue;
					validProjects.add(project.getName());
				}
			} catch (CoreException ex) {
				ex.printStackTrace();
			}
		}
		validProjects.trimToSize();
		return validProjects;
	}
	
	/**
	 * @see WizardDataTransferPage#getErrorDialogTitle
	 */
	protected String getErrorDialogTitle() {
		return IDEWorkbenchMessages.WizardImportPage_errorDialogTitle;
	}

	/**
	 * Handle all events that occur in this page
	 * 
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	public void handleEvent(Event event) {
		Widget source = event.widget;

		// Any event on the page re-runs the completion check through updateWidgetEnablements.
		updateWidgetEnablements();
	}

	/**
	 * Update the receiver's widgets. Clears the message when the page is
	 * complete.
	 */
	protected void updateWidgetEnablements() {
		// Only a complete page clears the message; otherwise any existing message stays.
		boolean complete = determinePageCompletion();
		setPageComplete(complete);
		if (complete) {
			setMessage(null);
		}
		super.updateWidgetEnablements();
	}

	/**
	 * @see IWizardPage#canFlipToNextPage()
	 */
	public boolean canFlipToNextPage() {
		// The wizard dialog may ask this on every button refresh, so openPage can run more than
		// once.
		if (!isPageComplete())
			return false;

		// Prepare the file type page before it is shown.
		((DataImportWizard) getWizard()).fileTypePage.openPage();

		return true;
	}

	/**
	 * @see IWizardPage#getNextPage
	 */
	public IWizardPage getNextPage() {
		DataImportFileTypePage nextPage = null;
		nextPage = ((DataImportWizard) getWizard()).fileTypePage;

		DataImportWizard tmpWiz = (DataImportWizard) getWizard();
		DataImportModel model = tmpWiz.model;

		IProject project = null;
		String selection;

		// Reads the project from the combo again rather than from the model. This assumes a
		// selection exists, which holds once the page is complete.
		selection = comboField.getItem(comboField.getSelectionIndex());
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(selection);
		DataImportDB db = tmpWiz.db;
		// Opens the database connection before the file type page is returned and shown.
		db.initDBConnection(project);

		model.setProject(project);
		model.setProjectPath(project.getFullPath());
		
		return nextPage;
	}

	/**
	 * @see IWizardPage#getPreviousPage()
	 */
	public IWizardPage getPreviousPage() {
		return super.getPreviousPage();
	}

	/**
	 * On the first entry, fills the combo and selects the first project. On later entries,
	 * re-selects the model's project by name, which requires model.getProject() to be non-null.
	 */
	void onEnterPage() {
		final DataImportWizard wiz = (DataImportWizard) getWizard();
		DataImportModel model = wiz.model;
		final DataImportDB db = wiz.db;
		if (comboField.getItemCount() == 0) {
			ArrayList projects = getOpenNLUProjectList();
			if (projects.size() > 0) {
				Iterator it = projects.iterator();
				while (it.hasNext()) {
					comboField.add((String) it.next());
				}
				comboField.select(0);
			} else {
				// No eligible project: shows an error, marks the model's import as done, and
				// returns without changing the model's project.
				setErrorMessage(Messages.getString("DataImportChooseProjectPage.No_projects_found_to_import_into_2"));
				model.setImportDone( true );
				return;
			}
		} else {
			comboField.setText(model.getProject().getName());
		}
	
		comboField.setFocus();
		String selection = null;
		IProject project = null;
		// Copies the combo's current selection into the model, so model and combo agree after each
		// entry.
		selection = comboField.getItem(comboField.getSelectionIndex());
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(selection);
		model.setProject(project);
		model.setProjectPath(project.getFullPath());

	}
}
