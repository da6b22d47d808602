/*
 * Runs a data-import wizard whose pages share one DataImportModel and one DataImportDB. Calling
 * init with a project opens the database connection and records the project in the model; this
 * must happen before addPages, which then leaves out the project-chooser page. Finish is enabled
 * only while the verify page is showing. The first performFinish schedules a background job that
 * runs the verify page's import. Finish and Cancel close the wizard only once the model reports
 * the import done, and in that case they refresh the filter navigator view. Results open in a
 * statistics dialog, either right away or through an action kept on the finished job.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IFilterNavigator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressConstants;

public class DataImportWizard extends Wizard implements IImportWizard {

	protected IStructuredSelection	selection;
	protected IWorkbench			workbench;
	DataImportModel model = new DataImportModel ();
	DataImportDB db = new DataImportDB ();
	/**
	 * Guards against scheduling a second import job when Finish is pressed again while the first
	 * one is still running.
	 */
	private boolean importStarted = false;
	
	DataImportChooseProjectPage chooseProjectPage;
	DataImportFileTypePage fileTypePage;
	DataImportTypePage importTypePage;
	DataImportSetDefaults defaultsPage;
	DataImportVerify verifyPage;
	DataImportStatistics statsPage;
	
	public DataImportWizard() {
		super();
		setWindowTitle( Messages.getString("ImportWizard.title" ) ); //$NON-NLS-1$
		setHelpAvailable( true );
	}
	
	public void addPages()
	{
		ImageDescriptor defaultImage = ImageDescriptor.createFromFile (DataImportWizard.class, "icons/databaseImportWizard.jpg"); //$NON-NLS-1$
		setNeedsProgressMonitor(true);
		
		// A project already set through the three-argument init makes the chooser page
		// unnecessary, so it stays null.
		if (model.getProject() == null)
			chooseProjectPage = new DataImportChooseProjectPage ("this", selection); //$NON-NLS-1$
		else
			chooseProjectPage = null;
		if (chooseProjectPage != null)
			chooseProjectPage.setImageDescriptor (defaultImage);
		
		fileTypePage = new DataImportFileTypePage (workbench, selection);
		fileTypePage.setImageDescriptor (defaultImage);
			
		importTypePage = new DataImportTypePage ("");  //$NON-NLS-1$
		importTypePage.setImageDescriptor (defaultImage);

		defaultsPage = new DataImportSetDefaults ("");  //$NON-NLS-1$
		defaultsPage.setImageDescriptor (defaultImage);

		verifyPage = new DataImportVerify ("");  //$NON-NLS-1$
		verifyPage.setImageDescriptor (defaultImage);

		statsPage = new DataImportStatistics ("");  //$NON-NLS-1$
		statsPage.setImageDescriptor (defaultImage);

		// Pages are added in a fixed order: chooser (only when there is no project), file type,
		// import type, defaults, verify, statistics.
		if (model.getProject() == null)
			addPage (chooseProjectPage);
		addPage (fileTypePage);
		addPage (importTypePage);
		addPage (defaultsPage);
		addPage (verifyPage);
		addPage (statsPage);
	}
	
	/**
	 * Right after the job is scheduled the import is normally not done yet, so this returns false
	 * and the wizard stays open. Later presses only check whether the import has completed.
	 */
	public boolean performFinish()
	{
	  if (!importStarted) {
	    importStarted = true;
	    processImport();
	  }
	  if (model.isImportDone()) {
	    IWorkbench wb = PlatformUI.getWorkbench ();
	    IViewPart view = wb.getActiveWorkbenchWindow ().getActivePage ().findView ("com.ibm.nlutools.filternavigator"); //$NON-NLS-1$
	    if (view != null && view instanceof IFilterNavigator)
	      ((IFilterNavigator)view).refresh(model.getProject());
	    return true;
	  }
      return false;
	}
	
	/**
	 * Stores the workbench and selection, which addPages later passes to the chooser and file-type
	 * pages.
	 */
	public void init (IWorkbench workbench, IStructuredSelection currentSelection)
	{
		this.workbench = workbench;
		this.selection = currentSelection;
		if (currentSelection != null && !currentSelection.isEmpty())
		{
			// currentSelection now contains the current selection
			Object selectedObj = selection.getFirstElement();
			if (selectedObj instanceof IFolder)
			{
				IFolder f = (IFolder) selectedObj;
			}
		}
	}

	public void init (IWorkbench aWorkbench, IStructuredSelection aSelection, IProject project)
	{
		init (aWorkbench, aSelection);
		// A null project leaves the model without a project, so addPages will include the chooser
		// page.
		if (project != null) {
			db.initDBConnection(project);
			model.setProject(project);
			model.setProjectPath(project.getFullPath());
		}
	}

	/**
	 * When asked about the chooser page, this calls its onEnterPage and returns that same page.
	 * For every other page it returns the file-type page.
	 */
	public IWizardPage getNextPage(IWizardPage page)
	{
		if (chooseProjectPage != null && page == chooseProjectPage) {
			chooseProjectPage.onEnterPage();
			return chooseProjectPage;
		} else
			return fileTypePage;
	}

	/**
	 * Marks the model as cancelled first. The dialog closes only if the import has already
	 * finished; otherwise this returns false and the dialog stays open.
	 */
	public boolean performCancel()
	{
	  model.setCancelPressed(true);
	  if (model.isImportDone()) {
	    IWorkbench wb = PlatformUI.getWorkbench ();
	    IViewPart view = wb.getActiveWorkbenchWindow ().getActivePage ().findView ("com.ibm.nlutools.filternavigator"); //$NON-NLS-1$
	    if (view != null && view instanceof IFilterNavigator)
	      ((IFilterNavigator)view).refresh(model.getProject());
	    return true;
	  }
      return false;
	}
	
	public boolean canFinish ()
	{
	  return verifyPage.isCurrentPage();
	}
	
	/**
	 * Runs the import off the UI thread as a user job, with one unit of work, and the verify page
	 * reports progress through the job's monitor.
	 */
	private void processImport() {
	  Job job = new Job(Messages.getString("DataImportWizard.ImportJobName")){ //$NON-NLS-1$
	    protected IStatus run(IProgressMonitor monitor) {
	      monitor.beginTask(Messages.getString("DataImportWizard.ImportMonitorTaskName"), 1); //$NON-NLS-1$
	      verifyPage.setProgressMonitor(monitor);
	      verifyPage.processImport();
	      monitor.done();
	      // A modal run shows results at once. Otherwise the finished job is kept in the progress
	      // view, with the results action attached for the user to open later.
	      if( isModal(this) )
	        showResults();
	      else {
	        setProperty(IProgressConstants.KEEP_PROPERTY, Boolean.TRUE);
	        setProperty(IProgressConstants.ACTION_PROPERTY, getImportCompletedAction() );
	      }
	      return Status.OK_STATUS;
	    }
	  };
	  job.setUser(true);
	  job.schedule();
	}

	protected void showResults() {
	  // asyncExec moves the dialog onto the UI thread, because the job's run method executes on a
	  // worker thread.
	  Display.getDefault().asyncExec(new Runnable() {
	    public void run() {
	      getImportCompletedAction().run();
	    }
	  });
	}
	  /**
	   * Builds a new statistics dialog on each run, using the shared model and the verify page's
	   * error and user messages.
	   */
	  protected Action getImportCompletedAction() {
	    return new Action(){
	      public void run() {
	        DataImportStatisticsDialog sd = new DataImportStatisticsDialog(getShell(), Messages.getString("DataImportStatisticsDialog.Title"), model); //$NON-NLS-1$
	        sd.setErrorMessage (verifyPage.getErrorMessage());
	        sd.setUserMessage (verifyPage.getUserMessage());
	        sd.open();
	      }
	    };
	  }
	  public boolean isModal(Job job)
	  {
	    // no in-dialog property set counts as modal
	    Boolean modal = (Boolean)job.getProperty(IProgressConstants.PROPERTY_IN_DIALOG);
	    // When the in-dialog property is missing, the job counts as modal, so results are shown
	    // right away.
	    if (modal == null)
	      return true;
	    return modal.booleanValue();
	  }
}
