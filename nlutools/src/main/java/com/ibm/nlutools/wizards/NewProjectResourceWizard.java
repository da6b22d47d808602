/*
 * Runs a two-page wizard that creates a natural language project once database details have been
 * checked. addPages builds the name/location page and the database page, and performFinish reads
 * the database page's fields, so pages must exist before finishing. On finish the code checks the
 * connection and schema version, then createNewProject runs a workspace operation. In that
 * operation, ourCreateProject creates and opens the project and stores its properties, and the
 * rest copies a template file, makes folders and an empty pronunciation file, and copies acoustic
 * model files. addToProject then adds builders, and newProject caches the result so a repeated
 * finish does not create the project again.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DataAccessException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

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
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

public class NewProjectResourceWizard extends BasicNewProjectResourceWizard
	{
	private WizardNewProjectCreationPage mainPage;
	/**
	 * Stays null until the workspace operation in createNewProject succeeds; from then on
	 * createNewProject returns it unchanged.
	 */
	private IProject newProject;
	/**
	 * Written by createUniqueID and read right after in ourCreateProject.
	 */
	private String uniqueID;
	private boolean doneFinish = true;	// unused
	/**
	 * Its databaseName, userName and passName fields feed the connection check, the version check
	 * and the stored project connection.
	 */
	private DBAdminDBInfoPage dbInfoPage;

public void addPages()
	{

	ImageDescriptor imageDesc = null;
	
	// A failed image load is ignored; imageDesc stays null and both pages skip setImageDescriptor.
	try
		{
		imageDesc = ImageDescriptor.createFromURL(
			new URL("platform:/plugin/com.ibm.nlutools/icons/NewNLUprojectWizard.jpg")); //$NON-NLS-1$
		}
	catch (Exception e)
		{
		}
	
	// The anonymous subclass only attaches a help context to the page control after the superclass
	// has built it.
	mainPage =new WizardNewProjectCreationPage(IdePlugin.getResourceString("NewProjectResourceWizard.New_NLU_Project_1")) //$NON-NLS-1$
	{
		public void createControl(Composite parent)
		{
		super.createControl(parent);
		WorkbenchHelp.setHelp(getControl(), "com.ibm.nlutools.contexts.doc.nlu_project_create");
		}
	};
	
	if(imageDesc != null) mainPage.setImageDescriptor( imageDesc );
	mainPage.setTitle(IdePlugin.getResourceString("NewProjectResourceWizard.New_Natural_Language_Project_2")); //$NON-NLS-1$
	mainPage.setDescription(IdePlugin.getResourceString("NewProjectResourceWizard.Choose_the_name_of_your_project_3")); //$NON-NLS-1$
	addPage(mainPage);
	
	// create the wizard page
    dbInfoPage = new DBAdminDBInfoPage(true);
    // set the dialog image if one was found
    if (imageDesc != null) dbInfoPage.setImageDescriptor( imageDesc );
    // add the dialog
    addPage(dbInfoPage);
	}

public void createPageControls(Composite parent)
	{
	super.createPageControls(parent);
	// The same help context also goes on the wizard's parent composite, not just on the first
	// page's control.
	WorkbenchHelp.setHelp(parent, "com.ibm.nlutools.contexts.doc.nlu_project_create");
	}

/**
 * Draws random values from 0 to 999 and stops at the first one for which
 * IdePlugin.getProjectWithID finds no project. Draws are independent, so values can repeat; if all
 * 1000 draws are taken, uniqueID keeps the last value drawn.
 */
private void createUniqueID()
	{
	Random rnd = new Random();

	// try up to 1000 times to find a unique ID
	for(int i = 0; i < 1000; i++)
		{
		uniqueID = String.valueOf(rnd.nextInt(1000));
		IProject proj = IdePlugin.getProjectWithID(uniqueID);
		if(proj == null)
			{
			return;
			}
		}
	}

public boolean canFinish()
	{
    return super.canFinish();
	}

/**
 * For each builder ID not yet in the build spec, prepends a new command and saves the description
 * at once. Example: spec [X] with all four missing ends as [fsgbuilder, APM, validationbuilder,
 * bnf, X]. A CoreException from setDescription propagates and stops the remaining builders.
 */
private void addToProject(IProject proj) throws CoreException 
	{
	String [] builderIDs =
		{
		"com.ibm.voicetools.grammar.builder.bnf",
		"com.ibm.etools.validation.validationbuilder",
		"com.ibm.voicetools.audiomanager.APM",
		"com.ibm.nlutools.builder.fsgbuilder"
		};


	int i,j;
	IProjectDescription projectDescription = proj.getDescription();
	ICommand[] commands = projectDescription.getBuildSpec();

	for(i=0;i<builderIDs.length;i++)
		{
		boolean exists = false;
		for( j = 0; j< commands.length; j++ )
			{
			if(commands[j].getBuilderName().equals(builderIDs[i]))
				{
				exists = true;
				break;
				}
			}

		if (!exists)
			{
			// Re-reads the spec, which setBuildSpec already changed, so builders prepended on
			// earlier passes are kept in the new array.
			commands = projectDescription.getBuildSpec();
			ICommand newCommand = projectDescription.newCommand();
			newCommand.setBuilderName(builderIDs[i]);
			ICommand[] newCommands = new ICommand[ commands.length + 1];
			System.arraycopy(commands, 0, newCommands, 1, commands.length);
			newCommands[0] = newCommand;
			projectDescription.setBuildSpec(newCommands); 
			proj.setDescription(projectDescription, null ); 
			}
		}
	}

/**
 * Any false return keeps the wizard open; the order is connection check, version check, project
 * creation, builders, then perspective and selection.
 */
public synchronized boolean performFinish()
	{
	Status status = null;
	String msg = null;
	
	// A null result means the connection works; any other value is the message shown in the error
	// dialog.
	msg = IdePlugin.isValidConnection(dbInfoPage.databaseName, dbInfoPage.userName, dbInfoPage.passName);
	if(msg != null)
		{
		status = new Status(IStatus.ERROR, "com.ibm.nlutools.wizards.NewProjectResourceWizard", 0, msg, null); //$NON-NLS-1$
		ErrorDialog.openError(getShell(), IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg5"), IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg5"), status); //$NON-NLS-1$ //$NON-NLS-2$
		return false;
		}
	
	String currver = null;
	try
		{
		// If the version cannot be read, the dialog names the required version "00.00.03" and
		// finishing stops.
		currver = IdePlugin.getDBVersion(dbInfoPage.databaseName, dbInfoPage.userName, dbInfoPage.passName);
		}
	catch(DataAccessException dae)
		{
		status = new Status(IStatus.ERROR, "com.ibm.nlutools.wizards.NewProjectResourceWizard", IStatus.ERROR, dae.toString(), null); //$NON-NLS-1$
		ErrorDialog.openError(getShell(), IdePlugin.getResourceString("EditProjectDBOptions.Msg_3"), IdePlugin.getResourceString("EditProjectDBOptions.Msg_2") + "00.00.03", status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return false;
		}
	
	// A null version passes; otherwise it must match "00.00.03" ignoring case, so "00.00.02" is
	// rejected.
	if( (currver != null) && !currver.equalsIgnoreCase("00.00.03")) //$NON-NLS-1$
		{
		status = new Status
			(
			IStatus.ERROR,
			"com.ibm.nlutools.wizards.NewProjectResourceWizard", //$NON-NLS-1$
			IStatus.ERROR,
			"<"+IdePlugin.getResourceString("EditProjectDBOptions.Msg_4")+": "+currver+"> "+IdePlugin.getResourceString("EditProjectDBOptions.Msg_5") +" " + "00.00.03"+">", //$NON-NLS-1$ //$NON-NLS-2$
			null
			);
		ErrorDialog.openError(getShell(), IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg5"), IdePlugin.getResourceString("EditProjectDBOptions.Msg_6"), status); //$NON-NLS-1$ //$NON-NLS-2$
		return false;
		}

	// Null comes back when the workspace operation was interrupted or threw, so the wizard stays
	// open.
	IProject proj = createNewProject();
	if(proj == null)
		return false;
		
	try
		{
		// A builder failure is only printed; the project exists already and finishing still
		// succeeds.
		addToProject(proj);
		}
	catch(CoreException e)
		{
		e.printStackTrace();
		}
	

	updatePerspective();
	selectAndReveal(newProject);

	return true;
	}

public IProject getNewProject()
	{
	return newProject;
	}

/**
 * Returns the cached project if one exists; otherwise builds a description, runs the creation
 * operation in the wizard container, and caches the handle only on success.
 */
private IProject createNewProject()
	{
	if (newProject != null)
		{
		return newProject;
		}
	
	final IProject projectHandle = mainPage.getProjectHandle();
	
	// get a project descriptor
	IPath defaultPath = Platform.getLocation();
	IPath newPath = mainPage.getLocationPath();
	// A location equal to the workspace root becomes null, so the description uses the default
	// location inside the workspace.
	if(defaultPath.equals(newPath))
		newPath = null;
	
	final IProjectDescription description = 
		ResourcesPlugin.getWorkspace().newProjectDescription(projectHandle.getName());
	
	// Add new nature
	String[] oldNatures = description.getNatureIds();
	// Copies any existing natures and appends the NLU nature last; a fresh description may have
	// none, giving a one-element array.
	String[] newNatures = new String[oldNatures.length + 1];
	for(int i = 0; i < oldNatures.length; i++)
		{
		newNatures[i] = oldNatures[i];
		}
	newNatures[oldNatures.length] = "com.ibm.nlutools.NLUNature"; //$NON-NLS-1$
	description.setNatureIds(newNatures);
	
	description.setLocation(newPath);
	
		WorkspaceModifyOperation op =
		new WorkspaceModifyOperation()
			{
			protected void execute(IProgressMonitor monitor) throws CoreException
				{
				// Of the 10 units, 3 go to ourCreateProject and two more are reported with
				// worked(1); done() closes the rest.
				monitor.beginTask(IdePlugin.getResourceString("NewProjectResourceWizard.Creating_Project___19"), 10); //$NON-NLS-1$
				SubProgressMonitor progMonitor;
				progMonitor = new SubProgressMonitor(monitor, 3, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
				// ourCreateProject rethrows a failed create or open, so the folder steps below
				// do not run for a project that does not exist.
				ourCreateProject(description, projectHandle, progMonitor);

				
				IFolder folder = null;
				IFile file = null;
			
				Vector errors = new Vector();
				try
					{
					// Platform.resolve turns the plugin URL into a local one, and getFile gives
					// the path that ZipFile opens.
					String zipfilename = Platform.resolve(new URL("platform:/plugin/com.ibm.nlutools.engines/template.zip")).getFile(); //$NON-NLS-1$
					File zipfile = new File(zipfilename);
					String defpath = projectHandle.getLocation().toOSString();
					File deflt = new File(defpath);
					ZipFile zip = new ZipFile(zipfilename);
					Enumeration enumer = zip.entries();
					while(enumer.hasMoreElements())
						{
						ZipEntry ze = (ZipEntry) enumer.nextElement();

						// Only the entry WebContent/nlp-config.xml is used; it lands at the
						// project root and is left alone if a file by that name exists.
						if( ze.getName().equals( "WebContent/nlp-config.xml" )){ //$NON-NLS-1$
							byte[] buf = new byte[10240];
							InputStream instream = zip.getInputStream(ze);
							file = projectHandle.getFile("nlp-config.xml"); //$NON-NLS-1$ 
							if (file.exists() == false)
								{
								file.create(instream, true, new NullProgressMonitor());
								}
						}
						}
						
					zip.close();
					}
				catch(Exception ex)
					{
					errors.add( "nlp-config.xml could not be created."); //$NON-NLS-1$
					}
				
				
				try
					{
					// The exists check lets the step pass when the folder is present; parser is
					// made before parser/custom because a folder's parent must exist first.
					folder = projectHandle.getFolder("parser"); //$NON-NLS-1$
					if(folder != null && folder.exists() == false)
						folder.create(false, true, null);
					}
				catch(CoreException e)
					{
					errors.add("Directory "+folder.getLocation().toOSString()+" could not be created.");					 //$NON-NLS-1$ //$NON-NLS-2$
					}
				
				try
					{
					folder = projectHandle.getFolder("parser/custom"); //$NON-NLS-1$
					if(folder != null && folder.exists() == false)
						folder.create(false, true, null);
					}
				catch(CoreException e)
					{
					errors.add("Directory "+folder.getLocation().toOSString()+" could not be created.");					 //$NON-NLS-1$ //$NON-NLS-2$
					}
				
				// always create the grammar dir if it did not exist
				monitor.worked(1);
				
				
				try
					{
					folder = projectHandle.getFolder("grammar_packages"); //$NON-NLS-1$
					if(folder != null && folder.exists() == false)
						folder.create(false, true, null);
					}
				catch(CoreException e)
					{
					errors.add("Directory "+folder.getLocation().toOSString()+" could not be created.");					 //$NON-NLS-1$ //$NON-NLS-2$
					}
				
				
				try
					{
					// This folder, like actionclassification, cdd, parser and grammar_packages,
					// matches a default path property that ourCreateProject stores.
					folder = projectHandle.getFolder("languagemodel"); //$NON-NLS-1$
					if(folder != null && folder.exists() == false)
						folder.create(false, true, null);
					}
				catch(CoreException e)
					{
					errors.add("Directory "+folder.getLocation().toOSString()+" could not be created.");					 //$NON-NLS-1$ //$NON-NLS-2$
					}

				try
					{
					folder = projectHandle.getFolder("actionclassification"); //$NON-NLS-1$
					if(folder != null && folder.exists() == false)
						folder.create(false, true, null);
					}
				catch(CoreException e)
					{
					errors.add("Directory "+folder.getLocation().toOSString()+" could not be created.");					 //$NON-NLS-1$ //$NON-NLS-2$
					}
				
				try
					{
					folder = projectHandle.getFolder("cdd"); //$NON-NLS-1$
					if(folder != null && folder.exists() == false)
						folder.create(false, true, null);
					}
				catch(CoreException e)
					{
					errors.add("Directory "+folder.getLocation().toOSString()+" could not be created.");					 //$NON-NLS-1$ //$NON-NLS-2$
					}

				// the grammars and the acoustic model of the language model build, and the pool
				// (an empty <project>.pbs) of the named entities
				String[] dirs = {"fsg", "namedentity", "namedentity/vebus42"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// The order matters: namedentity must exist before namedentity/vebus42 is created
				// inside it.
				for(int i = 0; i < dirs.length; i++)
					{
					try
						{
						folder = projectHandle.getFolder(dirs[i]);
						if(folder != null && folder.exists() == false)
							folder.create(false, true, null);
						}
					catch(CoreException e)
						{
						errors.add("Directory "+folder.getLocation().toOSString()+" could not be created.");					 //$NON-NLS-1$ //$NON-NLS-2$
						}
					}

				try
					{
					// The file is named after the project, for example MyProj gives
					// namedentity/MyProj.pbs, and starts with zero bytes.
					file = projectHandle.getFile("namedentity/"+projectHandle.getName()+".pbs"); //$NON-NLS-1$ //$NON-NLS-2$
					if (file.exists() == false)
						file.create(new ByteArrayInputStream(new byte[0]), true, null);
					}
				catch(CoreException e)
					{
					errors.add("Pronunciation file "+file.getLocation().toOSString()+" could not be created."); //$NON-NLS-1$ //$NON-NLS-2$
					}

				// copy the acoustic model vebus42 (vebus42.aid and the folder vebus42) into namedentity
				try
					{
					// asLocalURL maps the plugin URL to a local file URL; listFiles gives null
					// when the vebus42 directory is missing, which the loop guard handles.
					String models = Platform.asLocalURL(new URL("platform:/plugin/com.ibm.voicetools.engines.wvs/os/win32/vocabs/langs/En_US/models")).getFile(); //$NON-NLS-1$
					File[] children = new File(models, "vebus42").listFiles(); //$NON-NLS-1$
					for(int i = 0; children != null && i < children.length; i++)
						{
						// Only plain files are copied; subdirectories of vebus42 are skipped, and
						// the first failing file ends the copy for all that follow.
						if(children[i].isFile())
							projectHandle.getFile("namedentity/vebus42/"+children[i].getName()).create(new FileInputStream(children[i]), true, null); //$NON-NLS-1$
						}
					if(new File(models, "vebus42.aid").isFile()) //$NON-NLS-1$
						projectHandle.getFile("namedentity/vebus42.aid").create(new FileInputStream(new File(models, "vebus42.aid")), true, null); //$NON-NLS-1$ //$NON-NLS-2$
					}
				catch(Exception ex)
					{
					errors.add("The acoustic model could not be copied."); //$NON-NLS-1$
					}

				
				// last thing
				monitor.worked(1);
				
				
				monitor.done();
				
				}
			};
		
		try
			{
			// Runs in a forked thread without a cancel button; a CoreException from execute
			// arrives wrapped in InvocationTargetException.
			getContainer().run(true, false, op);
			}
		catch(InterruptedException e)
			{
			return null;
			}
		catch(InvocationTargetException e)
			{
			return null;
			}
		
		// Set only after the operation finished, so a second finish returns this handle instead of
		// creating again.
		newProject = projectHandle;
		
		IdePlugin.setProjectProperty(projectHandle, "data-FSG", "project:/grammar_packages"); //$NON-NLS-1$ //$NON-NLS-2$

		return newProject;
		}

/**
 * Splits 2000 units evenly between create and open and checks for cancel between them. It then
 * stores the database connection, a new project ID and five default folder paths. Exceptions are
 * printed: CoreException and RuntimeException, including OperationCanceledException, are rethrown
 * as they are; others are wrapped in a CoreException. The monitor is always done in finally.
 */
public void ourCreateProject(IProjectDescription description, IProject projectHandle, IProgressMonitor monitor)
		throws CoreException, OperationCanceledException
	{
	try
		{
		monitor.beginTask("Initializing Project", 2000); //$NON-NLS-1$
	
		projectHandle.create(description, new SubProgressMonitor(monitor, 1000));
	
		if (monitor.isCanceled())
			{
			throw new OperationCanceledException();
			}
	
		projectHandle.open(new SubProgressMonitor(monitor, 1000));
		
		IdePlugin.setProjectConnection
			(
			projectHandle, dbInfoPage.databaseName, dbInfoPage.userName, dbInfoPage.passName
			);
		
		// createUniqueID must run first because setProjectID reads the uniqueID field it fills.
		createUniqueID();
		IdePlugin.setProjectID(projectHandle, uniqueID);

		IdePlugin.setProjectProperty(projectHandle, "defaultpath_ac", "actionclassification"); //$NON-NLS-1$ //$NON-NLS-2$
		IdePlugin.setProjectProperty(projectHandle, "defaultpath_slm", "languagemodel"); //$NON-NLS-1$ //$NON-NLS-2$
		IdePlugin.setProjectProperty(projectHandle, "defaultpath_cdd", "cdd"); //$NON-NLS-1$ //$NON-NLS-2$
		IdePlugin.setProjectProperty(projectHandle, "defaultpath_parse", "parser"); //$NON-NLS-1$ //$NON-NLS-2$
		IdePlugin.setProjectProperty(projectHandle, "defaultpath_pkg", "grammar_packages"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	catch(Exception e)
		{
		e.printStackTrace();
		if (e instanceof CoreException)
			throw (CoreException) e;
		if (e instanceof RuntimeException)
			throw (RuntimeException) e;
		throw new CoreException(new Status(IStatus.ERROR, "com.ibm.nlutools.wizards.NewProjectResourceWizard", IStatus.ERROR, e.toString(), e)); //$NON-NLS-1$
		}
	finally
		{
		monitor.done();
		}
	}

}
