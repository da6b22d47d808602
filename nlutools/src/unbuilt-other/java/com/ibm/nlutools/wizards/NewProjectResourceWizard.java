/*
 * Runs a two-page Eclipse wizard that creates a natural-language project tied to a database
 * connection. performFinish first checks the connection and the database schema version. It then
 * calls createNewProject, which builds a project description carrying the NLU nature and runs a
 * workspace operation. That operation calls createProject to create and open the project and store
 * its connection, ID and default-path properties, then lays out folders and copies template files
 * from plugin directories. Once the project exists, addToProject puts the required builders on its
 * build spec. The project is kept in newProject, so a second createNewProject call returns it
 * without creating anything.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DataAccessException;

import java.io.ByteArrayInputStream;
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
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

public class NewProjectResourceWizard extends BasicNewProjectResourceWizard {

	/**
	 * Page that supplies the project name and location; createNewProject reads its handle and
	 * location path.
	 */
	private WizardNewProjectCreationPage mainPage;

	/**
	 * Set only after the workspace operation completes without an exception; it stays null while
	 * creation has not run or has failed, and performFinish treats null as failure.
	 */
	private IProject newProject;
	/**
	 * Written by createUniqueID and read right after it in createProject, so the two calls must
	 * stay in that order.
	 */
	private String uniqueID;
	private boolean doneFinish = true;
	/**
	 * Supplies databaseName, userName and passName, which are used both to validate the connection
	 * in performFinish and to store it on the project in createProject.
	 */
	private DBAdminDBInfoPage dbInfoPage;
	
    /**
     * Pages are shown in the order added: the project name page first, then the database
     * connection page.
     */
    public void addPages() {
		mainPage = new WizardNewProjectCreationPage(IdePlugin
				.getResourceString("NewProjectResourceWizard.New_NLU_Project_1")) {
			// The help context can be attached only after super.createControl has built the
			// control; before that, getControl would not return it.
			public void createControl(Composite parent) {
				super.createControl(parent);				
				WorkbenchHelp
						.setHelp(
								this.getControl(),
								"com.ibm.nlutools.editor.doc.nlu_project_create");
			}
		};

		mainPage
				.setTitle(IdePlugin
						.getResourceString("NewProjectResourceWizard.New_Natural_Language_Project_2"));
		mainPage
				.setDescription(IdePlugin
						.getResourceString("NewProjectResourceWizard.Choose_the_name_of_your_project_3"));
		addPage(mainPage);
	
		dbInfoPage  = new DBAdminDBInfoPage(true); 
		
     	addPage(dbInfoPage);		
	}

	/**
	 * Attaches the same help context to the whole page container, so help is reachable from any
	 * page, not only the name page.
	 */
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		WorkbenchHelp
				.setHelp(
						pageContainer,
						"com.ibm.nlutools.editor.doc.nlu_project_create");

	}
    
	/**
	 * Draws up to 1000 random numbers in 0..999 and stops at the first one that no existing
	 * project uses as its ID. If every draw hits an existing ID, the last value drawn stays in
	 * uniqueID.
	 */
	private void createUniqueID() {
		Random generator = new Random();

		for (int i = 0; i < 1000; i++) {
			int r = generator.nextInt(1000);
			uniqueID = String.valueOf(r);
			IProject project = IdePlugin.getProjectWithID(uniqueID);
			if (project == null) {
				return;
			}
		}
	}

	public boolean canFinish() {
		return super.canFinish();

	}

    /**
     * Adds each listed builder that is not already in the build spec, inserting it at the front
     * and saving the description after each insertion. Because each new builder is prepended, a
     * project with an empty spec ends up ordered fsgbuilder, eci, pbs, validationbuilder, bnf,
     * which is the reverse of the array.
     */
    private void addToProject(IProject proj) throws CoreException {
    	String[] builders = { "com.ibm.voicetools.grammar.builder.bnf",
							   "com.ibm.etools.validation.validationbuilder",
							   "com.ibm.voicetools.manager.pool.pbs",
    						   "com.ibm.voicetools.manager.eci.eci",
							   "com.ibm.nlutools.builder.fsgbuilder" };

		IProjectDescription description = proj.getDescription();
		ICommand[] commands = description.getBuildSpec();

		for (int i=0; i<builders.length; i++) {
			int index = 0;
			boolean found = false;
	
			for (index = 0; index < commands.length; ++index) {
				if (commands[index].getBuilderName().equals(builders[i])) {
					found = true;
					break;
				}
			}
	
	
			// The spec is read again before copying so the array is one slot longer than the spec
			// as it currently stands, and the existing commands shift to index 1 onward.
			if (found == false) {
				commands = description.getBuildSpec();
				ICommand command = description.newCommand();
				command.setBuilderName(builders[i]);
				ICommand[] newCommands = new ICommand[commands.length + 1];
				System.arraycopy(commands, 0, newCommands, 1, commands.length);
				newCommands[0] = command;
				description.setBuildSpec(newCommands);
				proj.setDescription(description, null);
			}
		}
    }
    
	/**
	 * Performs the checks in a fixed order, and each failure shows an error dialog and returns
	 * false so the wizard stays open. The order is: connection test, version read, version match,
	 * then project creation. Builder setup errors are only printed, so once the project exists the
	 * method returns true.
	 */
	public synchronized boolean performFinish() {

		String database = null;
		String username = null;
		String password = null;
		String err=null;
		
		// A non-null result is an error message to show; null means the connection details were
		// accepted.
		err=IdePlugin.isValidConnection(dbInfoPage.databaseName,
				dbInfoPage.userName,
				dbInfoPage.passName);
		if(err!=null){
			
			IStatus istatus = new Status(IStatus.ERROR,
					"com.ibm.nlutools.wizards.NewProjectResourceWizard", 0, err, null);
			    ErrorDialog.openError(this.getShell(),IdePlugin
					.getResourceString("NewNLUDBWizardPg1.Msg5"),IdePlugin
					.getResourceString("NewNLUDBWizardPg1.Msg5"), istatus);
			    return false;
		}	
		
		String version=null;
		
		try {
			version =IdePlugin.getDBVersion(dbInfoPage.databaseName,
					dbInfoPage.userName,
					dbInfoPage.passName);
		}
		catch (DataAccessException e) {
			IStatus istatus = new Status(
					IStatus.ERROR,
					"com.ibm.nlutools.wizards.NewProjectResourceWizard",
					IStatus.ERROR,
					e.toString(),
					null);
			ErrorDialog.openError(this
					.getShell(),IdePlugin
					.getResourceString("EditProjectDBOptions.Msg_3"),
					IdePlugin
							.getResourceString("EditProjectDBOptions.Msg_2") + "00.00.03",
					istatus);
			return false;
		}	
		// The version must equal "00.00.03", ignoring case, so "00.00.03" passes and "00.00.02" is
		// rejected. A null version skips this check and creation goes ahead.
		if( (version!= null) && !(version.equalsIgnoreCase("00.00.03")) ) {
			IStatus istatus = new Status(IStatus.ERROR,
					"com.ibm.nlutools.wizards.NewProjectResourceWizard", 
					IStatus.ERROR,
					
						"<" + IdePlugin.getResourceString("EditProjectDBOptions.Msg_4")
								+ ": " + version + "> " + IdePlugin.getResourceString("EditProjectDBOptions.Msg_5")
								+ " " + "00.00.03" + ">",null
					);
			ErrorDialog.openError(this.getShell(),IdePlugin
					.getResourceString("NewNLUDBWizardPg1.Msg5"),IdePlugin
					.getResourceString("EditProjectDBOptions.Msg_6"), istatus);
			return false;
		
		}

		
		// Nothing on disk is touched until all database checks above have passed.
		createNewProject();
		if (newProject == null) {
			return false;
		}
		
		try {
			// add builders to the project
			addToProject(newProject);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		
		updatePerspective();
		selectAndReveal(newProject);
		return true;
	}

	public IProject getNewProject() {
		return newProject;
	}

	/**
	 * Returns the cached project if one exists. Otherwise it builds the description and runs the
	 * creation operation in the wizard container. Being interrupted or any exception thrown inside
	 * the operation makes it return null and leaves newProject unset.
	 */
	private IProject createNewProject() {
		if (newProject != null) {
			return newProject;
		}

		// get a project handle
		final IProject newProjectHandle = mainPage.getProjectHandle();

		// get a project descriptor
		IPath newPath = mainPage.getLocationPath();
		
		// When the chosen location equals the platform's default location, a null location is
		// stored instead, which puts the project in the default workspace location.
		IPath path = Platform.getLocation();
		if (path.equals(newPath)) {
			newPath = null;
		}

		// create the new project operation
		final IProjectDescription description = ResourcesPlugin.getWorkspace()
				.newProjectDescription(newProjectHandle.getName());
		// Copies any nature IDs the fresh description already has and appends the NLU nature as
		// the last entry.
		String[] natureIds = description.getNatureIds();
		String[] newIds = new String[natureIds.length + 1];
		for (int i = 0; i < natureIds.length; ++i) {
			newIds[i] = natureIds[i];
		}
		newIds[natureIds.length] = "com.ibm.nlutools.NLUNature";
		
		description.setNatureIds(newIds);
		description.setLocation(newPath);
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			// The 10 progress units add up as follows: 3 for createProject, 1 after the parser
			// folders, 1 after the namedentity folders, 1 after actionclassification and cdd, and
			// 2 for each of the two directory copies. The single vebus42.aid copy reports no
			// progress.
			protected void execute(IProgressMonitor monitor)
					throws CoreException {
				monitor
						.beginTask(
								IdePlugin
										.getResourceString("NewProjectResourceWizard.Creating_Project___19"),
								10);

				// now create the new project and open it.
				SubProgressMonitor subMonitor = new SubProgressMonitor(monitor,
						3, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);

				// The project must be created and opened before any folder or file inside it can
				// be created, and createProject also records the default-path properties that name
				// the folders made below.
				createProject(description, newProjectHandle, subMonitor);

				// Create the parser directory
				Vector exceptionList = new Vector();
				
				
				
				IFolder parseDir = null;
				try {
					// "parser" is created before "parser/custom" because a folder cannot be
					// created while its parent is missing.
					parseDir = newProjectHandle.getFolder("parser");
					if ((parseDir != null) && (!(parseDir.exists()))) {
						parseDir.create(false, true, null);
					}
				} catch (CoreException e1) {
					exceptionList.add("Directory " + parseDir.getLocation().toOSString() + " could not be created.");					
				}
				
				// Create a custom folder with the parser directory
				try {
					parseDir = newProjectHandle.getFolder("parser/custom");
					if (parseDir != null) {
						if (!parseDir.exists())  {
							parseDir.create(false, true, null);
						}
					}					
				}
				catch (CoreException e1) {
					exceptionList.add("Directory " + parseDir.getLocation().toOSString() + " could not be created.");
				}
				monitor.worked(1);   

				try {
					parseDir = newProjectHandle.getFolder("fsg");
					if ((parseDir != null) && (!parseDir.exists()))
						parseDir.create(false, true, null);
				
				}
				catch (CoreException e1) {
					exceptionList.add("Directory " + parseDir.getLocation().toOSString() + " could not be created.");
				}	
				
				// Create the namedentity directory
				try {
					parseDir = newProjectHandle.getFolder("namedentity");
					if (parseDir != null && !parseDir.exists())
						parseDir.create(false, true, null);
				}
				catch (CoreException e1) {
					exceptionList.add("Directory " + parseDir.getLocation().toOSString() + " could not be created.");
				}
				
				// Create an empty pronunciation file in the namedentity directory
				try {
					parseDir = newProjectHandle.getFolder("namedentity");
					if (parseDir != null && parseDir.exists()) {
						IFile pronFile = parseDir.getFile(newProjectHandle.getName() + ".pbs");
						// The empty .pbs file, named after the project, is made only when
						// namedentity exists, so a failed folder creation above also skips this
						// step.
						pronFile.create(new ByteArrayInputStream(new byte[0]), true, null );
					}
				}
				catch (CoreException e1) {
					exceptionList.add("Pronunciation file " + newProjectHandle.getName() + ".pbs" + " could not be created.in " + parseDir.getLocation().toOSString());
				}
				
				 
				// Create the namedentity/vebus42 directory
				try {
					parseDir = newProjectHandle.getFolder("namedentity/vebus42");
					if (parseDir != null && !parseDir.exists())
						parseDir.create(false, true, null);
				}
				catch (CoreException e1) {
					exceptionList.add("Directory " + parseDir.getLocation().toOSString() + " could not be created.");
				}
				monitor.worked(1);

				// actionclassification
				try {
					parseDir = newProjectHandle
							.getFolder("actionclassification");
					if (parseDir != null && !parseDir.exists())
						parseDir.create(false, true, null);
				}
				catch (CoreException e1) {
					exceptionList.add("Directory " + parseDir.getLocation().toOSString() + " could not be created.");
				}


				// cdd
				try {
					parseDir = newProjectHandle
							.getFolder("cdd");
					if (parseDir != null && !parseDir.exists())
						parseDir.create(false, true, null);
				}
				catch (CoreException e1) {
					exceptionList.add("Directory " + parseDir.getLocation().toOSString() + " could not be created.");
				}
				
		
				
				
				monitor.worked(1);

				// copy the parse tree template files into parser/custom
				try {
					// Resolves the platform plugin URL to a local file URL so its directory can be
					// listed with java.io.File. If the plugin or directory is absent, the broad
					// catch below skips the copy without stopping project creation.
					URL urlGrammar = Platform
							.asLocalURL(new URL(
									"platform:/plugin/com.ibm.nlutools/data/custom"));
					String canonicalGrammarDir = new File(urlGrammar.getFile())
							.getCanonicalPath();

					File grammarDirFS = new File(canonicalGrammarDir);
					File[] grammarsFS = grammarDirFS.listFiles();
					// listFiles returns null when the path is not a readable directory, and in
					// that case nothing is copied.
					if (grammarsFS != null) {
						SubProgressMonitor subMonitor2 = new SubProgressMonitor(
								monitor, 2,
								SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
						subMonitor2
								.beginTask(
										IdePlugin
												.getResourceString("NewProjectResourceWizard.Copying_parse_tree_template_files_21"),
										grammarsFS.length);
										
						for (int i = 0; i < grammarsFS.length; ++i) {
							File grammarFS = grammarsFS[i];
							// copy the file into the project
							if (grammarFS != null && grammarFS.isFile()
									&& grammarFS.exists()) {
								IFile grammarIFile = newProjectHandle
										.getFile("parser/custom/"
												+ grammarFS.getName());
								try {
									// IFile.create fails when the resource already exists, so an
									// existing copy is deleted first and then replaced.
									if (grammarIFile.exists()) {
										grammarIFile.delete(true, null);
									}
									grammarIFile.create(new FileInputStream(
											grammarFS), true, null);
									
								} catch (CoreException e) {
									exceptionList.add("Could not create " +  grammarIFile.getLocation().toOSString());	
								}
							}
							subMonitor2.worked(1);
						}
						subMonitor2.done();
					}
				} catch (Exception e) {
				}
				
				// copy the vebus42.aid named entity model into namedentity
				try {
					// Copies a single model file from a platform-specific engine plugin; if that
					// plugin path cannot be resolved, this step is skipped quietly.
					URL urlGrammar = Platform
							.asLocalURL(new URL(
									"platform:/plugin/com.ibm.voicetools.engines.wvs/os/win32/vocabs/langs/En_US/models/vebus42.aid"));
					String canonicalGrammarDir = new File(urlGrammar.getFile())
							.getCanonicalPath();

					File grammarFS = new File(canonicalGrammarDir);
					
					if (grammarFS != null && grammarFS.isFile()
							&& grammarFS.exists()) {
						IFile grammarIFile = newProjectHandle
								.getFile("namedentity/vebus42.aid");
						try {
							if (grammarIFile.exists()) {
								grammarIFile.delete(true, null);
							}
							grammarIFile.create(new FileInputStream(
									grammarFS), true, null);
						}
						catch (CoreException e) {
							exceptionList.add("Could not create " +  grammarIFile.getLocation().toOSString());
						}	
					}					
				}
				catch (Exception e) {
				}

				// copy the named entity template files into namedentity/vebus42
				try {
					// Same pattern as the parser/custom copy, but the files go into
					// namedentity/vebus42, which is created earlier in this operation.
					URL urlGrammar = Platform
							.asLocalURL(new URL(
									"platform:/plugin/com.ibm.voicetools.engines.wvs/os/win32/vocabs/langs/En_US/models/vebus42"));
					String canonicalGrammarDir = new File(urlGrammar.getFile())
							.getCanonicalPath();

					File grammarDirFS = new File(canonicalGrammarDir);
					File[] grammarsFS = grammarDirFS.listFiles();
					if (grammarsFS != null) {
						   SubProgressMonitor subMonitor2 = new SubProgressMonitor(monitor, 2, 
																SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
						subMonitor2.beginTask(IdePlugin.getResourceString("NewProjectResourceWizard.Copying_named_entity_template_files_26"), grammarsFS.length);
								
						for (int i = 0; i < grammarsFS.length; ++i) {
							File grammarFS = grammarsFS[i];
							// copy the file into the project
							if (grammarFS != null && grammarFS.isFile()
									&& grammarFS.exists()) {
								IFile grammarIFile = newProjectHandle
										.getFile("namedentity/vebus42/"
												+ grammarFS.getName());
								try {
									if (grammarIFile.exists()) {
										grammarIFile.delete(true, null);
									}
									grammarIFile.create(new FileInputStream(
											grammarFS), true, null);
								}
								catch (CoreException e) {
									exceptionList.add("Could not create " +  grammarIFile.getLocation().toOSString());
								}
							}
							subMonitor2.worked(1);
						}
						subMonitor2.done();
					}
				}
				catch (Exception e) {
				}

				monitor.done();
			}
		};

		try {
			// The operation runs forked and cannot be cancelled, so the cancel check inside
			// createProject only acts if the monitor is cancelled some other way.
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			return null;
		} catch (InvocationTargetException e) {
			return null;
		}

		// save the new project
		newProject = newProjectHandle;
		
		// The property value is the project's file-system location plus a backslash-separated
		// "fsg" suffix.
		IdePlugin.setProjectProperty(newProjectHandle, "data-FSG", newProjectHandle.getLocation().toOSString() + "\\fsg");		
		return newProject;
    }

	/**
	 * Splits 2000 progress units evenly between creating and opening the project. A cancel between
	 * the two steps throws OperationCanceledException. CoreException and runtime exceptions are
	 * rethrown unchanged, and any other checked exception is wrapped in a CoreException. The
	 * monitor is always marked done.
	 */
	public void createProject(IProjectDescription description,
			IProject projectHandle, IProgressMonitor monitor)
			throws CoreException, OperationCanceledException {
		try {
			monitor.beginTask("Initializing Project", 2000);
			IProject project = projectHandle;


			projectHandle.create(description, new SubProgressMonitor(monitor,
					1000));

			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			projectHandle.open(new SubProgressMonitor(monitor, 1000));


		// The connection is stored only after open succeeds, because project properties need an
		// open project.
		IdePlugin.setProjectConnection(project,dbInfoPage.databaseName,
			dbInfoPage.userName, dbInfoPage.passName);
					
			createUniqueID();
			IdePlugin.setProjectID(projectHandle, uniqueID);
			// These default paths match the folder names that the workspace operation creates
			// after this method returns.
			IdePlugin.setProjectProperty(projectHandle, "defaultpath_ac", "actionclassification");
			IdePlugin.setProjectProperty(projectHandle, "defaultpath_slm", "namedentity");
			IdePlugin.setProjectProperty(projectHandle, "defaultpath_cdd", "cdd");
			IdePlugin.setProjectProperty(projectHandle, "defaultpath_parse", "parser");			
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof CoreException)
				throw (CoreException) e;
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.nlutools.wizards.NewProjectResourceWizard", IStatus.ERROR, e.toString(), e)); //$NON-NLS-1$
		} finally {
			monitor.done();
		}
	}
}
