/*
 * First page of the data export wizard. It lists, in a read-only combo, the open workspace
 * projects that have the NLU nature and pass IdePlugin's connection check, and it stores the
 * chosen one in the wizard's shared DataExportModel. determinePageCompletion both checks the
 * selection and writes the project into the model; it runs from createControl,
 * updateWidgetEnablements and canFlipToNextPage. isPageComplete always returns false, so moving on
 * rests on canFlipToNextPage, and getNextPage builds and adds a DataExportChooseExportPage on each
 * call. createSourceGroup is left empty.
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.dialogs.WizardDataTransferPage;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

/**
 * Lets the user select the project to export data from.
 * 
 * 
 */
 public class DataExportChooseProjectPage extends WizardDataTransferPage {
    /**
     * Holds project names only; the selected name is looked up in the workspace root whenever the
     * project is needed.
     */
    private Combo comboField;
    private IResource currentResourceSelection;

    private String initialContainerFieldValue;

    private Text containerNameField;

    private Button containerBrowseButton;

    private IWizardPage chooseExportPage;
    private final static int SIZING_SELECTION_WIDGET_WIDTH = 400;

    private static final int SIZING_SELECTION_WIDGET_HEIGHT = 150;

    // constants
    private static final String EMPTY_FOLDER_MESSAGE = IDEWorkbenchMessages.WizardImportPage_specifyFolder;

    private static final String INACCESSABLE_FOLDER_MESSAGE = IDEWorkbenchMessages.WizardImportPage_folderMustExist;

    /**
     * Creates an instance of this class
     * 
     * @param pageName
     *            java.lang.String
     * @param selection
     *            org.eclipse.jface.viewers.IStructuredSelection
     */
    protected DataExportChooseProjectPage(String pageName,
            IStructuredSelection selection) {
        super(pageName);
        setTitle(Messages.getString("ExportWizardProjectPage.title"));
        setDescription(Messages.getString("ExportWizardProjectPage.description"));

        // Only a single-element selection is kept, and it is cast to IResource, so that element
        // must be a resource. A file is replaced by its parent, and anything not accessible is
        // dropped.
        if (selection == null)
            currentResourceSelection = null;
        else if (selection.size() == 1)
            currentResourceSelection = (IResource) selection.getFirstElement();
        else
            currentResourceSelection = null;
        if (currentResourceSelection != null) {
            if (currentResourceSelection.getType() == IResource.FILE)
                currentResourceSelection = currentResourceSelection.getParent();
            if (!currentResourceSelection.isAccessible())
                currentResourceSelection = null;
        }
    }

    /*
     * (non-JavaDoc) Method declared in WizardDataTransferPage.
     */

    protected boolean allowNewContainerName() {
        return false;
    }

    /**
     * Creates all the controls and then registers the context-sensitive help.
     */

    public void createControl(Composite parent) {

        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NULL);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
                | GridData.HORIZONTAL_ALIGN_FILL));

        composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        createSourceGroup(composite);

        createSpacer(composite);

        createProject(composite);

        // restoreWidgetValues and updateWidgetEnablements run while the combo is still empty, so
        // determinePageCompletion finds no project, clears the model's project and returns false.
        // fillinProjectCombo afterwards fills the combo and sets the first project.
        restoreWidgetValues();
        updateWidgetEnablements();
        setPageComplete(determinePageCompletion());
        setControl(composite);
        fillinProjectCombo();
        ((DataExportWizard) getWizard()).canFinish = false;
        // The help context is registered on the parent's shell, so it applies to the whole wizard
        // dialog.
        WorkbenchHelp.setHelp(parent.getShell(),
                "com.ibm.nlutools.editor.doc.export_wizard");
    }

    /**
     * Asking for the previous page clears the wizard's canFinish flag before delegating.
     */
    public IWizardPage getPreviousPage() {
        ((DataExportWizard) getWizard()).canFinish = false;
        return super.getPreviousPage();
    }

    /**
     * Create the label and combo used to choose the project.
     */
    private void createProject(Composite parent) {

        // A three-column grid holds the prompt label and the read-only combo, so the user can pick
        // only names already listed.
        Composite projectSelectionGroup = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        projectSelectionGroup.setLayout(layout);
        projectSelectionGroup.setLayoutData(new GridData(
                GridData.FILL_HORIZONTAL));
        projectSelectionGroup.setFont(parent.getFont());
        Label importFromPromptLabel = new Label(projectSelectionGroup,
                SWT.NONE);
        importFromPromptLabel.setText(Messages
                .getString("ExportWizardProjectPage.Export_from_Project"));
        importFromPromptLabel.setFont(parent.getFont());
        comboField = new Combo(projectSelectionGroup, SWT.SINGLE | SWT.READ_ONLY);
    }

    /**
     * Fills the combo with the NLU project names, selects the first, and writes that project and
     * its workspace path into the model; the model's setProject also fetches the project's
     * database connection. When no project is found, only an error message is set.
     */
    private void fillinProjectCombo() {
        comboField.setFocus();
        ArrayList projects = getOpenNLUProjects();
        DataExportModel model = ((DataExportWizard) getWizard()).model;
        if (projects.size() > 0) {
            for (Iterator iter = projects.iterator(); iter.hasNext();) {
                String projName = (String) iter.next();
                comboField.add(projName);
            }
            comboField.select(0);
            String projName = comboField.getItem(comboField.getSelectionIndex());
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projName);
            model.setProject(project);
            model.setProjectPath(project.getFullPath());
            comboField.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        } else {
            setErrorMessage(Messages.getString("DataImportChooseProjectPage.No_projects_found_to_import_into_2"));
        }
    }

    /**
     * This page has no source group.
     */

    protected void createSourceGroup(Composite parent) {

    }

    /*
     * (non-JavaDoc) Returns the error Dialog title.
     */

    protected String getErrorDialogTitle() {
        return IDEWorkbenchMessages.WizardExportPage_errorDialogTitle;
    }

    /*
     * (non-JavaDoc) Returns an object representing the GUI source object
     * specified by the user
     */

    protected IPath getResourcePath() {
        return getPathFromText(containerNameField);
    }

    /*
     * (non-JavaDoc) Method declared on IListener.
     */

    public void handleEvent(Event event) {
        Widget source = event.widget;

        updateWidgetEnablements();
    }

    /* (non-JavaDoc)
     * Method declared on IWizardPage.
     */
    public boolean isPageComplete() {
        // Always false, so the wizard never counts this page as complete; Next is driven by
        // canFlipToNextPage instead.
        return false;
    }

    /**
     * Only flip if this page is complete.
     */

    public boolean canFlipToNextPage() {
        // Runs the full completion check, which also rewrites the model's project from the current
        // combo selection each time buttons are refreshed.
        return determinePageCompletion();
    }

    protected void updateWidgetEnablements() {
        // A complete page drops any earlier message; an incomplete one keeps whatever message is
        // showing.
        boolean pageComplete = determinePageCompletion();
        setPageComplete(pageComplete);
        if (pageComplete)
            setMessage(null);
        super.updateWidgetEnablements();
    }

    /**
     * Returns the source conflict message for the wizard.
     */

    protected final String getSourceConflictMessage() {
        return IDEWorkbenchMessages.WizardImportPage_importOnReceiver;
    }

    /**
     * Source and destination never conflict on this page.
     */

    protected boolean sourceConflictsWithDestination(IPath destinationPath) {
        return false;
    }

    public IWizardPage getNextPage() {
        // Each call creates a new DataExportChooseExportPage and adds it to the wizard, then syncs
        // the model with the combo selection.
        DataExportWizard wizard = (DataExportWizard) getWizard();
        chooseExportPage = new DataExportChooseExportPage();
        wizard.addPage(chooseExportPage);
        DataExportModel model = wizard.model;

        IProject proj = null;

        if (comboField.getItemCount() > 0) {
            String projName = comboField.getItem(comboField.getSelectionIndex());

            proj = ResourcesPlugin.getWorkspace().getRoot().getProject(projName);
        }
        try {
            // isOpen is tested first because hasNature fails with a CoreException on a closed
            // project. A project that is closed or lacks the NLU nature resets the combo to its
            // first entry and clears the model's project. A CoreException is printed, and the new
            // page is still returned.
            if (proj.isOpen() && proj.hasNature("com.ibm.nlutools.NLUNature")) {
                model.setProjectPath(proj.getFullPath());
                model.setProject(proj);
            } else {
                comboField.select(0);
                model.setProjectPath(null);
                model.setProject(null);
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }
        return chooseExportPage;
    }

    /**
     * Determine if the page is complete.
     */

    protected boolean determinePageCompletion() {
        // With an empty combo there is no project, so the model's project and path are cleared and
        // the page is incomplete. Otherwise an open project with the NLU nature is written into
        // the model, calling setProject again on every check. Any other project resets the
        // selection to the first entry and clears the model, and a CoreException also yields
        // false.
        DataExportModel model = ((DataExportWizard) getWizard()).model;
    	IProject proj = null;
    	
    	if(comboField.getItemCount() > 0){
    		String projName = comboField.getItem(comboField.getSelectionIndex());
    	
	    	proj = ResourcesPlugin.getWorkspace().getRoot().getProject(projName);
    	}
    	if (proj == null){
    		comboField.select(0);
    		model.setProjectPath(null);
    		model.setProject(null);
    		return false;
    	}
        try {
			if(proj.isOpen() && proj.hasNature("com.ibm.nlutools.NLUNature")){
                model.setProjectPath(proj.getFullPath());
                model.setProject(proj);
				return true;
			}
			else{
				comboField.select(0);
				model.setProjectPath(null);
				model.setProject(null);
				return false;
			}
        } catch (CoreException e) {
            e.printStackTrace();
        }

		return false;
    }

    /**
     * Collects, in the order getProjects returns them, the names of projects that are open, have
     * the NLU nature and pass IdePlugin.isValidConnection. A project whose nature check throws a
     * CoreException is printed and left out. trimToSize drops the spare capacity reserved for
     * every workspace project.
     */
    private ArrayList getOpenNLUProjects(){ 
    	DataExportDB db = ((DataExportWizard) getWizard()).db;
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

        ArrayList nluProjs = new ArrayList(projects.length);

        for (int i=0; i<projects.length; i++) {
            try {
				if(projects[i].isOpen() && projects[i].hasNature("com.ibm.nlutools.NLUNature") && IdePlugin.isValidConnection(projects[i])){
				    nluProjs.add(projects[i].getName());
				}
			} catch (CoreException e) {
	            e.printStackTrace();
			}
        }
        nluProjs.trimToSize();
        return nluProjs;
    }
 }
