package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IdePlugin;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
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
import org.eclipse.ui.internal.WorkbenchMessages;

/**
 * This is the first page of the Data Export Wizard.
 */
public class DataExportChooseProjectPage extends WizardDataTransferPage {

  // ===========================================================================
  // Fields

  private Combo comboField;

  private IResource currentResourceSelection;

  private String initialContainerFieldValue;

  private Text containerNameField;

  private Button containerBrowseButton;

  private IWizardPage chooseExportPage;

  // sizing constants
  private static final int SIZING_SELECTION_WIDGET_WIDTH = 400;

  private static final int SIZING_SELECTION_WIDGET_HEIGHT = 150;

  private static final String EMPTY_FOLDER_MESSAGE = WorkbenchMessages
      .getString("WizardExportPage.specifyFolder");//$NON-NLS-1$

  private static final String INACCESSABLE_FOLDER_MESSAGE = WorkbenchMessages
      .getString("WizardExportPage.folderMustExist");//$NON-NLS-1$

  // ===========================================================================
  // Constructors

  /**
   * Create an instance of this class
   * 
   * @param name
   *          java.lang.String
   * @param selection
   *          org.eclipse.jface.viewers.IStructuredSelection
   */
  protected DataExportChooseProjectPage(String name,
      IStructuredSelection selection)
  {
    super(name);
    this.setTitle(Messages
        .getString("ExportWizardProjectPage.title")); //$NON-NLS-1$
    this.setDescription(Messages
        .getString("ExportWizardProjectPage.description")); //$NON-NLS-1$

    // initialize from the incoming selection
    currentResourceSelection = null;

    // Only a single selected resource is used; an empty, multiple or non-resource selection leaves
    // the field null.
    if ((selection != null) && (selection.size() == 1)
        && selection.getFirstElement() instanceof IResource)
      currentResourceSelection = (IResource) selection.getFirstElement();

    if (currentResourceSelection != null) {

      // A selected file is replaced by its parent container.
      if (currentResourceSelection.getType() == IResource.FILE)
        currentResourceSelection = currentResourceSelection.getParent();

      // An inaccessible container, such as a closed project, is dropped, so the field ends as an
      // open container or null.
      if (!currentResourceSelection.isAccessible())
        currentResourceSelection = null;
    }
  }

  /**
   * Returns whether this page allows the user to type in a new container name
   * in this page, or whether they are forced to select one from the resources
   * that already exist.
   * 
   * @return boolean
   */
  protected boolean allowNewContainerName() {
    return false;
  }

  /**
   * @see org.eclipse.ui.dialogs.WizardExportPage#createControl(Composite) Handles
   *      the creation of this page's control.
   */
  public void createControl(Composite parent) {
    initializeDialogUnits(parent);

    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout());
    composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
        | GridData.HORIZONTAL_ALIGN_FILL));
    composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

    // The combo is created here but stays empty until fillinProjectCombo runs below. So
    // determinePageCompletion, called twice before that, finds no items, clears the project in the
    // model and reports the page incomplete.
    createSourceGroup(composite);
    createSpacer(composite);
    createProject(composite);

    restoreWidgetValues();
    updateWidgetEnablements();
    setPageComplete(determinePageCompletion());

    setControl(composite);

    // Fills the combo and stores its first project in the model. This must follow setControl and
    // the completion check above, or that check would reset the model again.
    fillinProjectCombo();

    ((DataExportWizard) this.getWizard()).canFinish = false;

    WorkbenchHelp.setHelp(parent.getShell(),
        "com.ibm.nlutools.contexts.doc.export_wizard"); //$NON-NLS-1$
  }

  /**
   * Returns the previous page in the wizard and marks the wizard
   * as not able to finish.
   */
  public IWizardPage getPreviousPage() {
    ((DataExportWizard) this.getWizard()).canFinish = false;
    // Going back resets the wizard's canFinish flag, as createControl does.
    return super.getPreviousPage();
  }

  private void createProject(Composite parent) {
    // project specification group
    Composite projectGroup = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 3;
    projectGroup.setLayout(layout);
    projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    projectGroup.setFont(parent.getFont());

    Label projectLabel = new Label(projectGroup, SWT.NONE);
    projectLabel.setText(Messages
        .getString("ExportWizardProjectPage.Export_from_Project")); //$NON-NLS-1$
    projectLabel.setFont(parent.getFont());

    // project name entry field
    comboField = new Combo(projectGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
  }

  private void fillinProjectCombo() {

    // set the focus to the namefield.
    this.comboField.setFocus();
    // Holds names only; each is looked up again by name in the workspace when it is used.
    ArrayList openProjects = getOpenNLUProjects();
    DataExportModel model = ((DataExportWizard) this.getWizard()).model;

    if (openProjects.size() > 0) {
      Iterator it = openProjects.iterator();
      while (it.hasNext()) {
        String item = (String) it.next();
        this.comboField.add(item);
      }
      // Selecting item 0 makes getSelectionIndex return 0 below. The first open project with the
      // nature becomes the default.
      this.comboField.select(0);

      String projName = comboField.getItem(comboField.getSelectionIndex());
      IProject proj = ResourcesPlugin.getWorkspace().getRoot().getProject(
          projName);
      model.setProject(proj);
      model.setProjectPath(proj.getFullPath());
      comboField.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    }

    else {
      // With no usable project the combo stays empty, and determinePageCompletion keeps the page
      // incomplete.
      this.setErrorMessage(Messages
          .getString("DataImportChooseProjectPage.No_projects_found_to_import_into_2"));
    }
  }

  /**
   * (non-Javadoc) Method declared on WizardDataTransferPage.
   */
  protected void createSourceGroup(Composite parent) {}

  protected String getErrorDialogTitle() {
    return WorkbenchMessages
        .getString(Messages
            .getString("ExportWizardProjectPage.errorTitle")); //$NON-NLS-1$
  }

  protected IPath getResourcePath() {
    return this.getPathFromText(this.containerNameField);
  }

  /**
   * Refreshes the page state whenever a widget event arrives.
   */
  public void handleEvent(Event event) {
    Widget source = event.widget;

    this.updateWidgetEnablements();
  }

  /**
   * Always false, so this page alone never lets the wizard finish.
   */
  public boolean isPageComplete() {
    // Always false, so this page on its own never enables Finish. Moving on is governed by
    // canFlipToNextPage.
    return false;
  }

  /**
   * Same result as determinePageCompletion().
   */
  public boolean canFlipToNextPage() {
    return determinePageCompletion();
  }

  /**
   * Update the receiver's enablement based upon the current workbench state.
   */
  protected void updateWidgetEnablements() {
    boolean pageComplete = determinePageCompletion();
    setPageComplete(pageComplete);
    // The message is cleared only when the page is complete. An error message set earlier stays.
    if (pageComplete) setMessage(null);
    super.updateWidgetEnablements();
  }

  protected final String getSourceConflictMessage() {
    return WorkbenchMessages.getString("WizardExportPage.importOnReceiver");
  }

  /**
  *  Not needed for export
  */
  protected boolean sourceConflictsWithDestination(IPath sourcePath) {
    return false;
  }

  /**
 * Returns the next wizard page, adding a new export type page to the
 * wizard and storing the selected project in the model.
 * @return the page that will follow the receiver
 */
  public IWizardPage getNextPage() {

    DataExportWizard wiz = (DataExportWizard) this.getWizard();
    // Each call builds a fresh export page and appends it to the wizard.
    chooseExportPage = new DataExportChooseExportPage();
    // The icon is resolved relative to the DataExportWizard class, which is loaded once and cached
    // in the static field.
    ImageDescriptor imageDescriptor = ImageDescriptor.createFromFile(
        dataExportWizardClass == null
            ? (dataExportWizardClass = loadClass("com.ibm.nlutools.wizards.DataExportWizard"))
            : dataExportWizardClass, "icons/databaseExportWizard.jpg"); //$NON-NLS-1$
    chooseExportPage.setImageDescriptor(imageDescriptor);
    wiz.addPage(chooseExportPage);

    DataExportModel model = wiz.model;
    IProject proj = null;
    if (comboField.getItemCount() > 0) {
      String projName = comboField.getItem(comboField.getSelectionIndex());
      proj = ResourcesPlugin.getWorkspace().getRoot().getProject(projName);
    }

    try {
      // The same validity rule as determinePageCompletion: the project must be open and carry the
      // nature. Otherwise the combo falls back to item 0 and the model's project is cleared.
      if (!proj.isOpen() || !proj.hasNature("com.ibm.nlutools.NLUNature")) {

        // a project that is not open or does not have
        // a nature is invalid

        comboField.select(0);
        model.setProjectPath(null);
        model.setProject(null);

      }

      else {
        model.setProjectPath(proj.getFullPath());
        model.setProject(proj);
      }

    }
    catch (CoreException ce) {
      ce.printStackTrace();
    }

    return chooseExportPage;
  }

  /**
   * This check also writes to the model. A valid project is stored with its workspace-relative
   * path, and any other case clears both. Every enablement update therefore overwrites the model.
   */
  protected boolean determinePageCompletion() {
    DataExportModel model = ((DataExportWizard) this.getWizard()).model;
    IProject proj = null;

    // only do this if there are projects left in the model
    if (comboField.getItemCount() > 0) {
      String projName = comboField.getItem(comboField.getSelectionIndex());
      // getProject returns a handle even for a name that does not exist, so proj is null only when
      // the combo is empty.
      proj = ResourcesPlugin.getWorkspace().getRoot().getProject(projName);
    }
    boolean pageComplete = false;

    if (proj == null) {
      // no project is available in the combo box

      comboField.select(0);
      model.setProjectPath(null);
      model.setProject(null);
    }

    else {
      try {
        if (!proj.isOpen() || !proj.hasNature("com.ibm.nlutools.NLUNature")) {

          // a project that is not open or does not have
          // a nature is invalid

          comboField.select(0);
          model.setProjectPath(null);
          model.setProject(null);

        }

        else {
          // the project is valid
          pageComplete = true;
          model.setProjectPath(proj.getFullPath());
          model.setProject(proj);
        }
      }
      catch (CoreException ce) {
        // If the nature check fails, the page stays incomplete and the model keeps its earlier
        // value.
        ce.printStackTrace();
      }
    }

    return pageComplete;
  }

  private ArrayList getOpenNLUProjects() {

    IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

    ArrayList openNLUProjects = new ArrayList(projects.length);

    for (int i = 0; i < projects.length; i++) {
      try {
        // A project is listed only if it is open, has the nature and has a valid connection
        // according to IdePlugin. A CoreException skips that project and the loop goes on with the
        // next.
        if (projects[i].isOpen() && projects[i].hasNature("com.ibm.nlutools.NLUNature")) {
          if (IdePlugin.isValidConnection(projects[i]))
            openNLUProjects.add(projects[i].getName());
        }
      }
      catch (CoreException e) {
        e.printStackTrace();
      }
    }
    // Names keep the order of the workspace project array.
    openNLUProjects.trimToSize();

    return openNLUProjects;
  }

  
  static Class  dataExportWizardClass;
  /**
   * The checked ClassNotFoundException becomes an unchecked Error, so callers inside the ternary
   * need no try block.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } 
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError (ex.getMessage());
    }
  }
}
