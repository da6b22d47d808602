/*
 * Creates a new call router project through a three-page wizard that collects a project name,
 * routing destinations and database connection details. performFinish first checks that the
 * database can be reached and reports the expected version, then runs createNewProject. That step
 * builds a web project, adds a project nature, stores the connection and folder properties,
 * creates the router file from a template, makes the working folders and copies template data into
 * them. Afterwards builders are added, navigator views are refreshed, and the router file is
 * opened in its editor. The destinations are then written into that editor, a template archive is
 * unpacked into the project and the editor is saved. The newProject and routerFile fields carry
 * state from project creation to the later steps.
 */
package com.ibm.nlutools.designer.wizards;

import com.ibm.iwt.webproject.operations.WebProjectCreationDataModel;
import com.ibm.nlutools.IFilterNavigator;
import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.Destination;
import com.ibm.nlutools.wizards.DBAdminDBInfoPage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * newProject stays null until a project has been created successfully, and createNewProject
 * returns it unchanged on later calls, so a second finish does not build the project again.
 */
public class NewCallRouterWizard extends BasicNewProjectResourceWizard {
	private WizardNewProjectCreationPage mainPage;
	private DestinationSetupWizardPage destinationSetupPage;
	private IProject newProject;
	/**
	 * Package-private; its databaseName, userName and passName fields are read twice: in
	 * performFinish to check the connection, and inside the workspace operation to store them on
	 * the new project.
	 */
	DBAdminDBInfoPage dbInfoPage;

	/**
	 * Creates a new random ID to uniquely identify this project
	 * 
	 * @return ID
	 */
	final String createUniqueID() {
		// Draws up to 1000 random candidates in the range 0 to 999 and returns the first one that
		// IdePlugin reports no project for. For example, if the first draw is 417 and
		// getProjectWithID("417") is null, "417" is returned at once. If all 1000 draws collide,
		// the method returns null.
		String id = null;
		Random random = new Random();

		for (int i = 0; i < 1000; i++) {
			id = String.valueOf(random.nextInt(1000));

			if (IdePlugin.getProjectWithID(id) == null)
				return id;
		}

		return null;
	}

	public void addPages() {
		// The anonymous subclass attaches the context help id after super.createControl has run,
		// because getControl only returns the page's control once the superclass has built it.
		mainPage = new WizardNewProjectCreationPage("New Call Router") {
			public void createControl(Composite parent) {
				super.createControl(parent);
				WorkbenchHelp.setHelp(this.getControl(), "com.ibm.nlutools.designer.new_router_create");
			}
		};

		mainPage.setTitle("New Call Router");
		mainPage.setDescription("This wizard allows you to create a Natural Language Call Router.");
		// The order of addPage calls sets the page order: project name first, then destinations,
		// then database details.
		addPage(mainPage);

		// add destination setup page
		destinationSetupPage = new DestinationSetupWizardPage();
		addPage(destinationSetupPage);

		// add database info page
		dbInfoPage = new DBAdminDBInfoPage(true);
		addPage(dbInfoPage);
	}

	/**
	 * Add builders to the project.
	 * 
	 * @param project The project being added to.
	 */
	private void addToProject(IProject project) throws CoreException {
		// Builder ids that must appear in the project's build spec; an id that is already present
		// is left alone.
		String[] neededBuilders = { "com.ibm.voicetools.grammar.builder.bnf",
				"com.ibm.etools.validation.validationbuilder",
				"com.ibm.voicetools.manager.pool.pbs",
				"com.ibm.voicetools.manager.eci.eci",
				"com.ibm.nlutools.builder.fsgbuilder"
		};

		IProjectDescription description = project.getDescription();
		// The name check below compares against this array. Ids are matched by exact builder name,
		// so running the method twice adds nothing new.
		ICommand[] builders = description.getBuildSpec();

		for (int i = 0; i < neededBuilders.length; i++) {
			// check if the builder has already been added
			boolean found = false;
			for (int j = 0; j < builders.length; j++) {
				if (builders[j].getBuilderName().equals(neededBuilders[i])) {
					found = true;
					break;
				}
			}

			// add the builder at the start of the list
			if (!found) {
				// The build spec is read again here because earlier iterations replaced it through
				// setBuildSpec, and the new array must include the builders added so far.
				builders = description.getBuildSpec();
				ICommand builderCmd = description.newCommand();
				builderCmd.setBuilderName(neededBuilders[i]);

				// The new command goes into slot 0 and the existing ones shift up by one. For
				// example, 2 existing builders become a 3-element array with the new builder
				// first. Because each missing builder is prepended in turn, they end up ahead of
				// the original entries, in the reverse order of neededBuilders.
				ICommand[] newCommands = new ICommand[builders.length + 1];
				System.arraycopy(builders, 0, newCommands, 1, builders.length);
				newCommands[0] = builderCmd;
				description.setBuildSpec(newCommands);

				// The description is written back after each addition, so builders added before
				// any later failure stay in place.
				project.setDescription(description, null);
			}
		}
	}

	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		// The same help id used on the first page is also attached to the whole page container.
		WorkbenchHelp.setHelp(pageContainer, "com.ibm.nlutools.designer.new_router_create");
	}

	/**
	 * Set inside the workspace operation to the handle of the file named after the project with
	 * the .crd extension. The editor and template steps in performFinish run only when it is
	 * non-null.
	 */
	public IFile routerFile = null;

	/**
	 * Returning false keeps the wizard open. Each check below shows an error dialog before
	 * returning false, and later steps run only after every earlier check has passed.
	 */
	public  synchronized boolean performFinish() {
		destinationSetupPage.getDestinations();

		// check the connection
		String result = null;
		String name = null;
		String dbName = null, tableName = null;

		String databaseName, userName, passName;
		databaseName = dbInfoPage.databaseName;
		userName = dbInfoPage.userName;
		passName = dbInfoPage.passName;
		// A null result means the connection works; otherwise the returned string is the message
		// shown in the dialog.
		result = IdePlugin.isValidConnection(databaseName, userName, passName);
		if (result != null) {
			Status status = new Status(Status.ERROR, "com.ibm.nlutools.wizards.NewProjectResourceWizard", // plug-in
																											// id
					0, // code
					result, // message
					null);
			ErrorDialog.openError(getShell(), IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg5"), // dialog
																																// title
					IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg5"), // top
																														// message
					status);
			return false;
		}

		// check the database version
		result = null;
		try {
			// A DataAccessException here is shown with the version string that this code expects
			// appended to the top message.
			result = IdePlugin.getDBVersion(databaseName, userName, passName);
		} catch (DataAccessException e) {
			Status status = new Status(Status.ERROR, "com.ibm.nlutools.wizards.NewProjectResourceWizard", // plug-in
																											// id
					Status.ERROR, // code
					e.toString(), // message
					null);
			ErrorDialog.openError(getShell(), IdePlugin.getResourceString("EditProjectDBOptions.Msg_3"), // dialog
																																// title
					IdePlugin.getResourceString("EditProjectDBOptions.Msg_2")
							+ "00.00.03", // top
																																						// message
					status);
			return false;
		}

		// If the version lookup returns null, the version comparison is skipped and project
		// creation goes ahead. A non-null version must equal "00.00.03", ignoring case.
		if ( result != null) {
			// check the version matches
			if (!result.equalsIgnoreCase("00.00.03")) {
				Status status = new Status(Status.ERROR, "com.ibm.nlutools.wizards.NewProjectResourceWizard", // plug-in
																												// id
						Status.ERROR, // code
						"<" // message
								+ IdePlugin.getResourceString("EditProjectDBOptions.Msg_4") + ": " + result
								+ "> " + IdePlugin.getResourceString("EditProjectDBOptions.Msg_5")
								+ " " + "00.00.03" + ">",
						null);
				ErrorDialog.openError(getShell(), IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg5"), // dialog
																																	// title
						IdePlugin.getResourceString("EditProjectDBOptions.Msg_6"), // top
																															// message
						status);
				return false;
			}
		}

		// create the project
		createNewProject();
		// newProject stays null when the creation operation was interrupted or threw, and in that
		// case the dialog has already been shown.
		if (newProject == null)
			return false;

		// add builders to the project
		try {
			// A failure while adding builders is only printed; the wizard carries on and still
			// finishes.
			addToProject(newProject);
		} catch (CoreException e1) {
			e1.printStackTrace();
		}

		updatePerspective();
		selectAndReveal(newProject);

		// locate main plugin view (if any) and refresh it
		IWorkbenchWindow ww = getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = ww.getActivePage();
		IViewReference[] refs = page.getViewReferences();

		if (refs != null) {
			for (int i = 0; i < refs.length; i++) {
				IViewReference ref = refs[i];
				IWorkbenchPart part = ref.getPart(false);

				if (part instanceof IFilterNavigator) {
					((IFilterNavigator) part).refresh(newProject);
				}
			}
		}

		if (routerFile != null) {
			try {
				IWorkbench work = PlatformUI.getWorkbench();
				IEditorDescriptor editorDescriptor = work.getEditorRegistry().getDefaultEditor(
						routerFile.getName());

				// Opens the router file with the default editor registered for its file name.
				work.getActiveWorkbenchWindow().getActivePage().openEditor(
						new FileEditorInput(routerFile), editorDescriptor.getId());

				// save destinations
				CallRoutingEditor editor = CallRoutingEditor.getCurrentEditor();
				HashMap destinations = destinationSetupPage.getDestinations();
				Vector destinations_vec = new Vector();

				// The TreeSet sorts the destination names, so the vector passed to the editor is
				// in name order whatever order the HashMap iterates in.
				TreeSet sortedNames = new TreeSet(destinations.keySet());
				Iterator dest_iterator = sortedNames.iterator();

				while (dest_iterator.hasNext()) {
					String key = (String) dest_iterator.next();
					String where_string = (String) destinations.get(key);
					Destination dest = new Destination(key);

					// if the destination is a URL with protocol, remove the protocol
					// from the stored string
					if (where_string.startsWith(DestinationSetupWizardPage.URL_PREFIX))
						where_string = where_string.substring(DestinationSetupWizardPage.URL_PREFIX.length());

					if (where_string.startsWith(DestinationSetupWizardPage.PHONE_PREFIX)) {
						where_string = where_string.substring(DestinationSetupWizardPage.PHONE_PREFIX.length());
						where_string = "transfer://" + where_string;
					}

					dest.setWhereToRoute(where_string);
					destinations_vec.add(dest);
				}
				editor.setDestinations(destinations_vec);

				// Platform.resolve turns the platform: URL into a local file URL, and getFile
				// takes its path so ZipFile can open it.
				String templatePath = Platform.resolve(
						new URL("platform:/plugin/com.ibm.nlutools.engines/template.zip")).getFile();
				File templateFile = new File(templatePath);

				String dataPath = newProject.getLocation().toOSString();
				File projectFile = new File(dataPath);

				// decompressing the file and processing
				ZipFile zipFile = new ZipFile(templatePath);
				// Directory entries become project folders when they don't exist yet. File entries
				// are created only when no file with that name exists, so files the creation step
				// already made are kept as they are.
				for (Enumeration e = zipFile.entries(); e.hasMoreElements();) {
					ZipEntry zipEntry = (ZipEntry) e.nextElement();

					if (zipEntry.isDirectory()) {
						IFolder tempFolder = newProject.getFolder(zipEntry.getName());
						if (!tempFolder.exists())
							tempFolder.create(true, true, new NullProgressMonitor());
						continue;
					}

					byte buffer[] = new byte[10240];
					InputStream inputStream = zipFile.getInputStream(zipEntry);

					IFile tempFile = newProject.getFile(zipEntry.getName());
					if (!tempFile.exists()) {
						tempFile.create(inputStream, true, new NullProgressMonitor());
					}
				}
				zipFile.close();
				// The editor is saved last, which writes the destinations set above to the router
				// file.
				editor.doSave(new NullProgressMonitor());
			} catch (Exception e) {
				e.printStackTrace();
				Status status = new Status(Status.ERROR, "com.ibm.nlutools.wizards.NewProjectResourceWizard", 0,
						e.toString(), e);
				ErrorDialog.openError(getShell(), "New Call Router", "The call router could not be set up.", status);
				return false;
			}
		}
		return true;
	}

	public void copyRecursively(File src, File dest) {
		// Nothing is copied unless both arguments are non-null, exist and are directories;
		// otherwise the method returns silently.
		if ((src == null) || (dest == null))
			return;

		// if the source and the destination exist and are both directories
		// then behave 'cp -R' fashion and try to recreate the directory
		// structure at the destination
		if ((src.exists() == true) && (dest.exists() == true) && (src.isDirectory() == true)
				&& (dest.isDirectory() == true)) {
			File[] flds = src.listFiles();

			if (flds != null) {
				for (int i = 0; i < flds.length; ++i) {
					File file = flds[i];
					File dupFile = new File(dest, file.getName());

					// Files are copied one at a time and a failed copy is only printed, so the
					// remaining entries are still processed.
					if (file.isFile()) {
						try {
							copyFile(file, dupFile);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (file.isDirectory()) {
						// The matching subdirectory is created first so that the recursive call
						// finds an existing destination directory and passes its checks.
						dupFile.mkdir();
						copyRecursively(file, dupFile);
					}
				}
			}
		}
	}

	/**
	 * Copies the source file to the destination file
	 * 
	 * @param src
	 *            input file object
	 * 
	 * @param dest
	 *            output file object
	 */
	public void copyFile(File src, File dest) throws FileNotFoundException,
			IOException {
		// If either argument is null, nothing happens. Opening the output stream creates or
		// truncates dest before any bytes are read.
		if ((src != null) && (dest != null)) {
			FileOutputStream fos = new FileOutputStream(dest);
			FileInputStream fis = new FileInputStream(src);

			byte fbytes[] = new byte[2048];
			int readCnt = 0;

			// Copies in 2048-byte chunks, writing only the readCnt bytes actually read, until read
			// returns -1 at end of file.
			while ((readCnt = fis.read(fbytes)) != -1) {
				fos.write(fbytes, 0, readCnt);
			}

			fis.close();
			fos.close();
		}
	}

	public IProject getNewProject() {
		return newProject;
	}

	private IProject createNewProject() {
		// Returning the cached project means a repeated finish never starts a second creation
		// operation.
		if (newProject != null)
			return newProject;

		// The name and handle are read into final locals so the anonymous operation below can use
		// them.
		final String projectName = mainPage.getProjectName();
		final IProject projectHandle = mainPage.getProjectHandle();

		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws CoreException {
				// The task has 10 units, and 9 of them are handed to the sub-monitor used by the
				// web project creation.
				monitor.beginTask("Creating project", 10);
				IProgressMonitor sub = new SubProgressMonitor(monitor, 9,
						SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
			    WebProjectCreationDataModel dataModel = new WebProjectCreationDataModel();

			     // Configures the web project: its name, creation of an enterprise application
			     // project, the context root "router", the module version and the runtime target.
			     dataModel.setProperty("EditModelOperationDataModel.PROJECT_NAME",projectName);
			    dataModel.setBooleanProperty("J2EEModuleCreationDataModel.EAR_CREATE", true);
			    dataModel.setProperty("AddWebModuleToEARDataModel.CONTEXT_ROOT", "router");

			    dataModel.setIntProperty("J2EEModuleCreationDataModel.J2EE_MODULE_VERSION", 23);

			    // the following sets where this project should be deployed 
			      dataModel.setProperty("ServerTargetDataModel.RUNTIME_TARGET_ID", "was.base.v51");

			    try {
			       // A failure here is only printed, and the operation goes on to change the
			       // project's description.
			       dataModel.getDefaultOperation().run(sub);
			      } catch (Exception e) {
			       e.printStackTrace();
			      }

				IProjectDescription desc = projectHandle.getDescription();
				String[] natures = desc.getNatureIds();
				// The new nature id is appended after the existing ones. For example, 2 existing
				// natures give a 3-element array with the new id at index 2.
				String[] newNatures = new String[natures.length + 1];
				for (int i = 0; i < natures.length; ++i) {
					newNatures[i] = natures[i];
				}
				newNatures[natures.length] = "com.ibm.nlutools.NLUNature";
				desc.setNatureIds(newNatures);

				// FORCE applies the description even if the resource is out of sync with the file
				// system, and KEEP_HISTORY keeps local history of the change.
				projectHandle.setDescription(desc, IProject.FORCE | IProject.KEEP_HISTORY, new NullProgressMonitor());

				// set the database info
				String database = dbInfoPage.databaseName;
				String user = dbInfoPage.userName;
				String password = dbInfoPage.passName;
				try {
					// If storing the connection fails, the error is only printed and creation
					// continues without it.
					IdePlugin.setProjectConnection(projectHandle, database, user, password);
				} catch (CoreException e) {
					e.printStackTrace();
				}

				// set the project id
				String id = createUniqueID();
				IdePlugin.setProjectID(projectHandle, id);
				// set the directory locations
				IdePlugin.setProjectProperty(projectHandle,
						"defaultpath_ac", "actionclassification"); //$NON-NLS-1$
				IdePlugin.setProjectProperty(projectHandle,
						"defaultpath_slm", "namedentity"); //$NON-NLS-1$
				IdePlugin.setProjectProperty(projectHandle,
						"defaultpath_cdd", "cdd"); //$NON-NLS-1$
				IdePlugin.setProjectProperty(projectHandle,
						"defaultpath_parse", "parser"); //$NON-NLS-1$
				IdePlugin.setProjectProperty(projectHandle, "data-FSG", projectHandle.getLocation().toOSString() + "\\fsg");

				// create the .crd file, using template created as resource
				routerFile = projectHandle.getFile(projectHandle.getName()
						+ ".crd");

				try {
					// Get a valid URL for the .crd file under com.ibm.nlutools.designer
					String dataPath = Platform.resolve(
							new URL("platform:/plugin/com.ibm.nlutools.designer/template.crd"))
							.getFile();

					File file1 = new File(dataPath);
					// create the file in the new project
					sub = new SubProgressMonitor(monitor, 1,
							SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
					routerFile.create(new FileInputStream(file1), true, sub);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// Collects one message for each folder or file that could not be created, and the
				// steps keep going after each failure.
				Vector failedEntries = new Vector();

				IFolder parserFolder = null;
				// create the parser directory
				try {
					parserFolder = projectHandle.getFolder("parser");
					// Each folder is created only if it does not exist yet, so these steps also
					// work on a project whose web setup already made some of them.
					if ((parserFolder != null) && (!parserFolder.exists()))
						parserFolder.create(false, true, null);
				} catch (CoreException inside) {
					failedEntries.add("Directory "
							+ parserFolder.getLocation().toOSString()
							+ " could not be created.");
				}

				// create the custom directory within parser
				try {
					parserFolder = projectHandle.getFolder("parser/custom");
					if ((parserFolder != null) && (!parserFolder.exists()))
						parserFolder.create(false, true, null);
				} catch (CoreException inside) {
					failedEntries.add("Directory "
							+ parserFolder.getLocation().toOSString()
							+ " could not be created.");
				}
				monitor.worked(1);

				IFolder folderAC = null;
				// create the fsg directory
				try {
					folderAC = projectHandle.getFolder("fsg");
					if ((folderAC != null) && (!folderAC.exists()))
						folderAC.create(false, true, null);
				} catch (CoreException inside) {
					failedEntries.add("Directory "
							+ folderAC.getLocation().toOSString()
							+ " could not be created.");
				}

				IFolder slmFolder = null;
				// create the named entity directory
				try {
					slmFolder = projectHandle.getFolder("namedentity");
					if ((slmFolder != null) && (!slmFolder.exists()))
						slmFolder.create(false, true, null);
				} catch (CoreException inside) {
					failedEntries.add("Directory "
							+ slmFolder.getLocation().toOSString()
							+ " could not be created.");
				}

				// create an empty pronunciation table for the project (.pbs file)
				try {
					slmFolder = projectHandle.getFolder("namedentity");
					// The empty pronunciation file is created only when the namedentity folder
					// exists, that is, when the step before it succeeded.
					if ((slmFolder != null) && (slmFolder.exists()))
					{
					 IFile ipbs=slmFolder.getFile(projectHandle.getName()+".pbs");
					 ipbs.create(new ByteArrayInputStream(new byte[0]), true, null);
					}
				} catch (CoreException inside) {
					failedEntries.add("Pronunciation file " + projectHandle.getName()+".pbs" + " could not be created.in "
							+ slmFolder.getLocation().toOSString());
				}
				// create the vebus42 directory
				try {
					slmFolder = projectHandle.getFolder("namedentity/vebus42");
					if ((slmFolder != null) && (!slmFolder.exists()))
						slmFolder.create(false, true, null);
				} catch (CoreException inside) {
					failedEntries.add("Directory "
							+ slmFolder.getLocation().toOSString()
							+ " could not be created.");
				}
				monitor.worked(1);

				IFolder actionFolder = null;
				// create the action classification directory
				try {
					actionFolder = projectHandle.getFolder("actionclassification");
					if ((actionFolder != null) && (!actionFolder.exists()))
						actionFolder.create(false, true, null);
				} catch (CoreException inside) {
					failedEntries.add("Directory "
							+ actionFolder.getLocation().toOSString()
							+ " could not be created.");
				}

				// create the call data directory
				try {
					actionFolder = projectHandle.getFolder("cdd");
					if ((actionFolder != null) && (!actionFolder.exists()))
						actionFolder.create(false, true, null);
				} catch (CoreException inside) {
					failedEntries.add("Directory "
							+ actionFolder.getLocation().toOSString()
							+ " could not be created.");
				}
				monitor.worked(1);

				// Now copy in the resources
				String dataPath = null;
				File dataFile = null;

				// copy custom parse files into the new project
				try {
					// Get a valid URL for the custom parse tree files under com.ibm.nlutools
					dataPath = Platform.asLocalURL(
							new URL("platform:/plugin/com.ibm.nlutools/data/custom")).getFile();
					// Canonicalising the path makes listFiles work on a normal file-system path.
					dataPath = new File(dataPath).getCanonicalPath();

					File[] flds = new File(dataPath).listFiles();

					if (flds != null) {
						sub = new SubProgressMonitor(monitor, 2,
								SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
						sub.beginTask(IdePlugin.getResourceString("NewProjectResourceWizard.Copying_parse_tree_template_files_21"),
								flds.length);

						for (int i = 0; i < flds.length; ++i) {
							File file = flds[i];

							// Only plain files at the top level are copied; subdirectories are
							// skipped. An existing project file is deleted first so the template
							// copy replaces it.
							if ((file != null) && (file.isFile()) && (file.exists())) {
								IFile iFile = projectHandle.getFile("parser/custom/"
										+ file.getName());
								try {
									if (iFile.exists())
										iFile.delete(true, null);
									iFile.create(new FileInputStream(file), true, null);
								} catch (CoreException inside) {
									failedEntries.add("Could not create "
											+ iFile.getLocation().toOSString());
								}
							}

							// The sub-monitor counts one unit per listed entry, skipped ones
							// included, to match the flds.length units given to beginTask.
							sub.worked(1);
						}
						sub.done();
					}
				} catch (Exception e) {
				}

				// copy the aid file into the new project
				try {
					// Get a valid URL for the .aid file
					dataPath = Platform.asLocalURL(
							new URL(
									"platform:/plugin/com.ibm.voicetools.engines.wvs/os/win32/vocabs/langs/En_US/models/vebus42.aid"))
							.getFile();
					dataPath = new File(dataPath).getCanonicalPath();

					dataFile = new File(dataPath);

					// The .aid file is copied only if it resolves to an existing regular file, and
					// it replaces any copy already in namedentity.
					if ((dataFile != null) && (dataFile.isFile()) && (dataFile.exists())) {
						IFile iFile = projectHandle.getFile("namedentity/vebus42.aid");
						try {
							if (iFile.exists())
								iFile.delete(true, null);
							iFile.create(new FileInputStream(dataFile), true, null);
						} catch (CoreException inside) {
							failedEntries.add("Could not create "
									+ iFile.getLocation().toOSString());
						}
					}
				} catch (Exception e) {
				}

				// copy the language model directory into the new project
				try {
					// Get a valid URL for the language model directory
					dataPath = Platform
							.asLocalURL(
									new URL(
											"platform:/plugin/com.ibm.voicetools.engines.wvs/os/win32/vocabs/langs/En_US/models/vebus42"))
							.getFile();
					dataPath = new File(dataPath).getCanonicalPath();

					File[] flds = new File(dataPath).listFiles();

					// Copies the top-level files of the language model directory into
					// namedentity/vebus42, which was created above, replacing existing files.
					if (flds != null) {
						sub = new SubProgressMonitor(monitor, 2,
								SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
						sub
								.beginTask(
										IdePlugin
												.getResourceString("NewProjectResourceWizard.Copying_named_entity_template_files_26"),
										flds.length);

						for (int i = 0; i < flds.length; ++i) {
							File file = flds[i];

							if ((file != null) && (file.isFile()) && (file.exists())) {
								IFile iFile = projectHandle.getFile("namedentity/vebus42/"
										+ file.getName());
								try {
									if (iFile.exists())
										iFile.delete(true, null);
									iFile.create(new FileInputStream(file), true, null);
								} catch (CoreException inside) {
									failedEntries.add("Could not create "
											+ iFile.getLocation().toOSString());
								}
							}

							sub.worked(1);
						}
						sub.done();
					}
				} catch (Exception e) {
				}

				monitor.done();
			}
		};

		try {
			// With fork set to false the operation runs on the calling thread, and with cancelable
			// set to false no cancel button is offered.
			getContainer().run(false, false, op);
		} catch (InterruptedException e) {
			return null;
		} catch (InvocationTargetException e) {
			// A CoreException keeps its own status; any other cause is wrapped in a new error
			// status that shows its string form.
			Throwable t = e.getTargetException();
			Status status = (t instanceof CoreException) ? (Status) ((CoreException) t).getStatus()
					: new Status(Status.ERROR, "com.ibm.nlutools.wizards.NewProjectResourceWizard", 0,
							String.valueOf(t), t);
			ErrorDialog.openError(getShell(), "New Call Router", "The project could not be created.", status);
			return null;
		}

		// The handle is cached only after the operation returns normally, which is what the null
		// check in performFinish relies on.
		newProject = projectHandle;
		return newProject;
	}
}
