/*
 * Creates a workspace project for natural-language work: it checks a database connection and the
 * database's version string, then builds the project with a fixed folder layout, template files
 * and four builders. addPages sets up a name/location page followed by a database page.
 * performFinish validates through IdePlugin and then calls createNewProject. That method runs a
 * WorkspaceModifyOperation, which calls createProject to create and open the project, store the
 * connection and assign a random ID, and then makes the folders and copies files from plugin data.
 * Afterwards addToProject prepends any missing builders. The newProject field caches the result,
 * and createUniqueID passes its value to createProject through the uniqueID field.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DataAccessException;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Random;
import java.util.Vector;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

public class NewProjectResourceWizard extends BasicNewProjectResourceWizard {
    /**
     * Supplies the project handle and location that createNewProject reads.
     */
    private WizardNewProjectCreationPage mainPage;
    /**
     * Stays null until the workspace operation in createNewProject completes, so it marks success
     * and lets createNewProject return early when called again.
     */
    private IProject newProject;
    /**
     * Written by createUniqueID and read right after it in createProject; it is not meant to be
     * read anywhere else.
     */
    private String uniqueID;
    private boolean doneFinish = true;
    /**
     * performFinish and createProject read its databaseName, userName and passName values.
     */
    private DBAdminDBInfoPage dbInfoPage;

    public void addPages() {
        // The anonymous subclass attaches the help context only after super.createControl has
        // built the control, since getControl would otherwise have nothing to attach to.
        mainPage = new WizardNewProjectCreationPage(IdePlugin.getResourceString("NewProjectResourceWizard.New_NLU_Project_1")){ //$NON-NLS-1$
            public void createControl(Composite parent) {
		super.createControl(parent);
		WorkbenchHelp.setHelp(((DialogPage)this).getControl(), "com.ibm.nlutools.editor.doc.nlu_project_create"); //$NON-NLS-1$
            }
	};
	mainPage.setTitle(IdePlugin.getResourceString("NewProjectResourceWizard.New_Natural_Language_Project_2")); //$NON-NLS-1$
	mainPage.setDescription(IdePlugin.getResourceString("NewProjectResourceWizard.Choose_the_name_of_your_project_3")); //$NON-NLS-1$
	addPage(mainPage);
        // Added after mainPage, so the database settings come second in the page order.
        dbInfoPage = new DBAdminDBInfoPage(true);
	addPage(dbInfoPage);
    }

    public void createPageControls(Composite parent) {
        super.createPageControls(parent);
	WorkbenchHelp.setHelp(parent, "com.ibm.nlutools.editor.doc.nlu_project_create"); //$NON-NLS-1$
    }

    /**
     * Draws random numbers in the range 0 to 999 and turns each into an unpadded decimal string,
     * so 7 becomes "7". It stops at the first value for which IdePlugin.getProjectWithID finds no
     * project, or after 1000 draws. In the second case the last value drawn stays in uniqueID.
     */
    private void createUniqueID(){
        int i = 0;
        Random rand = new Random();
        while(i<1000){
            uniqueID = String.valueOf(rand.nextInt(1000));

            IProject conflict =  IdePlugin.getProjectWithID(uniqueID);
            if(conflict == null)
                break;
            i++;
        }
    }

    public boolean canFinish() {
        return super.canFinish();
    }

    /**
     * For each of the four builder IDs, it scans the current build spec by builder name, and when
     * the ID is missing it prepends a new command and saves the description at once. Because each
     * missing builder goes to the front, a spec of [A] missing all four ends as [eci, pbs,
     * validationbuilder, bnf, A]. Builders already present are left where they are, so running it
     * again adds nothing.
     */
    private void addToProject(IProject p)
        throws CoreException {
        IProjectDescription description;

        String[] ids =
            new String[]{
                "com.ibm.voicetools.grammar.builder.bnf",  //$NON-NLS-1$
                "com.ibm.etools.validation.validationbuilder", //$NON-NLS-1$
                "com.ibm.voicetools.manager.pool.pbs", //$NON-NLS-1$
		"com.ibm.voicetools.manager.eci.eci"}; //$NON-NLS-1$

	description = p.getDescription();
	ICommand[] commands = description.getBuildSpec();
	boolean found = false;
	int i;
	for (int i2 = 0; i2 < ids.length; i2++) {
	    found = false;
	    for (i = 0; i < commands.length; ++i) {
		if (commands[i].getBuilderName().equals(ids[i2])) {
		    found = true;
		    break;
		}

	    }
	    if (!found) {
		// add builder to project
		commands = description.getBuildSpec();
		ICommand newcommand = description.newCommand();
		newcommand.setBuilderName(ids[i2]);
		ICommand[] newCommands = new ICommand[commands.length + 1];
		System.arraycopy(commands, 0, newCommands, 1, commands.length);
		newCommands[0] = newcommand;
		description.setBuildSpec(newCommands);
		p.setDescription(description, null);
	    }
	}
    }


    /**
     * The checks run in order (connection, then version, then creation), and each failure shows a
     * dialog and returns false, which keeps the wizard open. A builder failure after the project
     * exists is only printed, and finish still succeeds.
     */
    public synchronized boolean performFinish() {
        String projectID=null;
        String pathVar=null;
        String name=null;
        String location=null;
        // A non-null result is taken as an error message to show, and null means the connection is
        // usable.
        String valid = IdePlugin.isValidConnection(dbInfoPage.databaseName, dbInfoPage.userName, dbInfoPage.passName);
        if(valid!=null){
            IStatus status = new Status(IStatus.ERROR, "com.ibm.nlutools.wizards.NewProjectResourceWizard", 0,valid,null); //$NON-NLS-1$
            ErrorDialog.openError(getShell(),
                    IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg5"),  //$NON-NLS-1$
                    IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg5"),  //$NON-NLS-1$
                    status);
            return false;
        }
        String currentDBVersion = null;
        try {
            currentDBVersion = IdePlugin.getDBVersion(dbInfoPage.databaseName, dbInfoPage.userName, dbInfoPage.passName);
        } catch (DataAccessException e) {
            IStatus status = new Status(IStatus.ERROR, "com.ibm.nlutools.wizards.NewProjectResourceWizard", 4, e.toString(),null); //$NON-NLS-1$
            ErrorDialog.openError(getShell(),IdePlugin.getResourceString("EditProjectDBOptions.Msg_3"), IdePlugin.getResourceString("EditProjectDBOptions.Msg_2")+"00.00.03", status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return false;
        }
        // A null version passes this check. Any other version must equal 00.00.03, ignoring case,
        // or creation is refused. For example "00.00.02" produces the status text "<msg4:
        // 00.00.02> msg5 00.00.03>".
        if(currentDBVersion!=null && !currentDBVersion.equalsIgnoreCase("00.00.03")){ //$NON-NLS-1$
            IStatus status = new Status(IStatus.ERROR, "com.ibm.nlutools.wizards.NewProjectResourceWizard", 4, "<"+IdePlugin.getResourceString("EditProjectDBOptions.Msg_4")+": "+currentDBVersion +"> "+IdePlugin.getResourceString("EditProjectDBOptions.Msg_5")+" "+ "00.00.03"+">",null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            ErrorDialog.openError(getShell(),
                                  IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg5"),  //$NON-NLS-1$
                                  IdePlugin.getResourceString("EditProjectDBOptions.Msg_6"),  //$NON-NLS-1$
                                  status);
            return false;
	    }
        createNewProject();
        // createNewProject sets newProject only when the workspace operation finishes without an
        // exception, so null here means creation or opening failed.
        if (newProject == null) {
            return false; // ie.- creation encountered a problem
	}
	//Add the builders to the project
	try {
	    addToProject(newProject);
	} catch (CoreException e) {
	    e.printStackTrace();
	}
	updatePerspective();
	selectAndReveal(newProject);
	return true;
    }

    /**
     * Returns null until performFinish has created the project.
     */
    public IProject getNewProject() {
        return newProject;
    }

    /**
     * Returns the cached project if there is one. Otherwise it prepares a description with the
     * extra nature and the chosen location, and runs the creation work in the wizard container.
     * Any exception from the operation makes it return null and leave newProject unset.
     */
    private IProject createNewProject() {
        if (newProject != null) {
            return newProject;
	}
        final IProject newProjectHandle = mainPage.getProjectHandle();
        IPath defaultPath = Platform.getLocation();
        IPath newPath = mainPage.getLocationPath();
        // A null location makes the workspace place the project in its default location, under the
        // workspace root.
        if (defaultPath.equals(newPath)) {
            newPath = null;
	}
        final IProjectDescription description =
	    ResourcesPlugin.getWorkspace().newProjectDescription(newProjectHandle.getName());
	String[] natures = description.getNatureIds();
	// The extra slot at the end receives the nature ID, so the description ends up with one more
	// nature than newProjectDescription gave it.
	String[] newNatures = new String[natures.length + 1];
	newNatures[natures.length] = "com.ibm.nlutools"; //$NON-NLS-1$
	description.setNatureIds(newNatures);
	description.setLocation(newPath);

	WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
		protected void execute(IProgressMonitor monitor)
		    throws CoreException {
		    // The 10 units add up to 3 for createProject, 1 at each of the three worked(1) calls,
		    // and 2 for each of the two directory copies. Copying the single vebus42.aid file
		    // reports no progress.
		    monitor.beginTask(IdePlugin.getResourceString("NewProjectResourceWizard.Creating_Project___19"), 10); //$NON-NLS-1$
		    SubProgressMonitor sub = new SubProgressMonitor(monitor, 3,
         		                                                SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
		    // createProject passes its failures on, so folder creation below does not run if the
		    // project could not be made or opened.
		    createProject(description, newProjectHandle, sub);
		    IFolder folder = null;
		    Vector failedDirectories = new Vector();
		    //Create parser/ folder 
		    try {
			// Each folder is created without force, and its parent must already exist, so parser
			// comes before parser/custom and namedentity before namedentity/vebus42.
			folder = newProjectHandle.getFolder("parser"); //$NON-NLS-1$
			if(folder != null && !folder.exists())
			    folder.create(false, true, null);
		    } catch (CoreException e) {
			failedDirectories.add("Directory "+folder.getLocation().toOSString()+" could not be created."); //$NON-NLS-1$ //$NON-NLS-2$
		    }

		    //Create parser/custom folder
		    try {
			folder = newProjectHandle.getFolder("parser/custom"); //$NON-NLS-1$
			if(folder != null && !folder.exists())
			    folder.create(false, true, null);
		    } catch (CoreException e) {
			failedDirectories.add("Directory "+folder.getLocation().toOSString()+" could not be created."); //$NON-NLS-1$ //$NON-NLS-2$
		    }

		    //Create fsg/ folder
		    monitor.worked(1);
		    try {
			folder = newProjectHandle.getFolder("fsg"); //$NON-NLS-1$
			if(folder != null && !folder.exists())
			    folder.create(false, true, null);
		    } catch (CoreException e) {
			failedDirectories.add("Directory "+folder.getLocation().toOSString()+" could not be created."); //$NON-NLS-1$ //$NON-NLS-2$
		    }

		    //Create namedentity/ folder
		    try {
			folder = newProjectHandle.getFolder("namedentity"); //$NON-NLS-1$
			if(folder != null && !folder.exists())
			    folder.create(false, true, null);
		    } catch (CoreException e) {
			failedDirectories.add("Directory "+folder.getLocation().toOSString()+" could not be created."); //$NON-NLS-1$ //$NON-NLS-2$
		    }

		    //Create namedentity/vebus42 folder
		    try {
			folder = newProjectHandle.getFolder("namedentity/vebus42"); //$NON-NLS-1$
			if(folder != null && !folder.exists())
			    folder.create(false, true, null);
		    } catch (CoreException e) {
			failedDirectories.add("Directory "+folder.getLocation().toOSString()+" could not be created."); //$NON-NLS-1$ //$NON-NLS-2$
		    }

		    //Create actionclassification/ folder
		    monitor.worked(1);
		    try {
			folder = newProjectHandle.getFolder("actionclassification"); //$NON-NLS-1$
			if(folder != null && !folder.exists())
			    folder.create(false, true, null);
		    } catch (CoreException e) {
			failedDirectories.add("Directory "+folder.getLocation().toOSString()+" could not be created."); //$NON-NLS-1$ //$NON-NLS-2$
		    }

		    //Create cdd/ folder
		    try {
			folder = newProjectHandle.getFolder("cdd"); //$NON-NLS-1$
			if(folder != null && !folder.exists())
			    folder.create(false, true, null);
		    } catch (CoreException e) {
			failedDirectories.add("Directory "+folder.getLocation().toOSString()+" could not be created."); //$NON-NLS-1$ //$NON-NLS-2$
		    }

		    //Copy template parse tree files to parser/custom/ folder
		    monitor.worked(1);
		    try
  		    {
			// Platform.asLocalURL turns the plugin-relative URL into a file URL, whose path gives
			// the local directory. listFiles returns null if that path is not a directory, and
			// then the copy is skipped.
			URL fileLoc = new URL("platform:/plugin/com.ibm.nlutools/data/custom"); //$NON-NLS-1$
			URL actualfileLoc = Platform.asLocalURL(fileLoc);
			String directoryStr = actualfileLoc.getFile();
			File directory = new File(directoryStr);
  		        File [] children = directory.listFiles();
			if(children != null) {
			    SubProgressMonitor partsSub = new SubProgressMonitor(monitor, 2,
										 SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
			    partsSub.beginTask(IdePlugin.getResourceString("NewProjectResourceWizard.Copying_parse_tree_template_files_21"),children.length); //$NON-NLS-1$
			    for(int k = 0; k < children.length; ++k)
			    {
				File file = children[k];
				// Only regular files are copied, and subdirectories of the template folder are
				// ignored.
				if(file != null && file.isFile() && file.exists()) {
				    IFile workspaceFile = newProjectHandle.getFile("parser/custom/"+file.getName()); //$NON-NLS-1$
				    try {
					// A file that already exists is deleted first, because IFile.create fails when
					// the target exists.
					if(workspaceFile.exists())
					    workspaceFile.delete(true, null);
					workspaceFile.create(new FileInputStream(file), true, null);
				    } catch(CoreException e) {
					failedDirectories.add("Could not create "+workspaceFile.getLocation().toOSString()); //$NON-NLS-1$
				    }
				}
				partsSub.worked(1);
			    }
			    partsSub.done();
			}
		    } catch(Exception e) {
		    }

		    //Copy named entity vebus42.aid to namedentity/ folder
		    try
		    {
			URL fileLoc = new URL("platform:/plugin/com.ibm.voicetools.engines.wvs/os/win32/vocabs/langs/En_US/models/vebus42.aid"); //$NON-NLS-1$
			URL actualfileLoc = Platform.asLocalURL(fileLoc);
			String directoryStr = actualfileLoc.getFile();
			File file = new File(directoryStr);
			// Copies one model file into namedentity, using the same delete-then-create step as
			// the directory copies.
			if(file != null && file.isFile() && file.exists()) {
			    IFile workspaceFile = newProjectHandle.getFile("namedentity/vebus42.aid"); //$NON-NLS-1$
			    try {
				if(workspaceFile.exists())
				    workspaceFile.delete(true, null);
				workspaceFile.create(new FileInputStream(file), true, null);
			    } catch(CoreException e) {
				failedDirectories.add("Could not create "+workspaceFile.getLocation().toOSString()); //$NON-NLS-1$
			    }
			}
		    } catch(Exception e) {
		    }

		    //Copy named entity vebus42 files to namedentity/vebus42 folder
		    try
		    {
			// Copies the regular files from the vebus42 model directory into namedentity/vebus42,
			// a folder made earlier in this operation.
			URL fileLoc = new URL("platform:/plugin/com.ibm.voicetools.engines.wvs/os/win32/vocabs/langs/En_US/models/vebus42"); //$NON-NLS-1$
			URL actualfileLoc = Platform.asLocalURL(fileLoc);
			String directoryStr = actualfileLoc.getFile();
			File directory = new File(directoryStr);
  		        File [] children = directory.listFiles();
			if(children != null) {
			    SubProgressMonitor partsSub = new SubProgressMonitor(monitor, 2,
										 SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
			    partsSub.beginTask(IdePlugin.getResourceString("NewProjectResourceWizard.Copying_named_entity_template_files_26"),children.length); //$NON-NLS-1$
			    for(int k = 0; k < children.length; ++k)
			    {
				File file = children[k];
				if(file != null && file.isFile() && file.exists()) {
				    IFile workspaceFile = newProjectHandle.getFile("namedentity/vebus42/"+file.getName()); //$NON-NLS-1$
				    try {
					if(workspaceFile.exists())
					    workspaceFile.delete(true, null);
					workspaceFile.create(new FileInputStream(file), true, null);
				    } catch(CoreException e) {
					failedDirectories.add("Could not create "+workspaceFile.getLocation().toOSString()); //$NON-NLS-1$
				    }
				}
				partsSub.worked(1);
			    }
			    partsSub.done();
			}
		    } catch(Exception e) {
		    }
		    monitor.done();
		}
	    };

        try {
            // Runs in a forked thread without a cancel button. A CoreException thrown in execute
            // arrives here wrapped in an InvocationTargetException.
            getContainer().run(true, false, op);
	} catch (InterruptedException e) {
	    return null;
	} catch (InvocationTargetException e) {
	    return null;
        }
        // Set only after the operation returns normally, which is why performFinish treats null as
        // failure.
        this.newProject = newProjectHandle;
        return newProject;
    }

    /**
     * Splits its 2000 units evenly between creating and opening the project, and checks for
     * cancellation between those two steps. Any exception, including OperationCanceledException,
     * is printed and rethrown as a CoreException, so the caller sees a single failure type. The
     * connection and the project ID are stored only after the project is open.
     */
    final void createProject(IProjectDescription description, final IProject projectHandle, IProgressMonitor monitor) throws CoreException, OperationCanceledException{
        try {
            monitor.beginTask("Initializing Project", 2000);
            projectHandle.create(description, new SubProgressMonitor(monitor, 1000));
            if (monitor.isCanceled()) throw new OperationCanceledException();       
            projectHandle.open(new SubProgressMonitor(monitor, 1000));
            IdePlugin.setProjectConnection(projectHandle, dbInfoPage.databaseName, dbInfoPage.userName, dbInfoPage.passName);
            // Must run before setProjectID, because that call reads the uniqueID field this method
            // fills.
            createUniqueID();
            IdePlugin.setProjectID(projectHandle, uniqueID);
        } catch(Exception e) {
            e.printStackTrace();
            throw new CoreException(new Status(IStatus.ERROR, "com.ibm.nlutools.wizards.NewProjectResourceWizard", 0, e.toString(), e)); //$NON-NLS-1$
        } finally {
            // Runs on both success and failure, so the monitor passed in is always closed.
            monitor.done();
        }
    }
}
