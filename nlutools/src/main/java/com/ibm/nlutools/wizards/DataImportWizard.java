/*
 * Runs an Eclipse import wizard in which every page shares one DataImportModel and one
 * DataImportDB. When the three-argument init has supplied a project, the model already holds it
 * and the project-choosing page is left out. That init therefore has to run before addPages.
 * Finish and cancel close the wizard only after the model reports the import done, and then
 * refresh the filter navigator view for the model's project.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IFilterNavigator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class DataImportWizard extends Wizard implements IImportWizard
{
   protected IStructuredSelection selection;
   protected IWorkbench workbench;
   DataImportModel		model = new DataImportModel();
   DataImportDB			db = new DataImportDB();
   
   //Wizard pages
   DataImportChooseProjectPage	chooseProjectPage;
   DataImportFileTypePage 	fileTypePage;
   DataImportTypePage			importTypePage;
   DataImportSetDefaults	defaultsPage;
   DataImportVerify				verifyPage;
   DataImportStatistics		statsPage;

   public DataImportWizard() 
   {
   		super();
      setWindowTitle(Messages.getString("ImportWizard.title")); //$NON-NLS-1$
      setHelpAvailable(true);
   }

	//Add the pages that will appear in the wizard
   public void addPages() 
   {
   		// Asks the wizard dialog to reserve a progress monitor area.
   		setNeedsProgressMonitor(true);
   		IProject p = model.getProject();
   		// The project page is built only when no project reached the model through init. A null
   		// field afterwards means the page is absent, and getNextPage checks for that.
   		if (p == null)
   			chooseProjectPage = new DataImportChooseProjectPage("this", selection); //$NON-NLS-1$
   		else
   			chooseProjectPage = null;
   		
   		fileTypePage      = new DataImportFileTypePage(workbench , selection );
   		importTypePage    = new DataImportTypePage("");	//$NON-NLS-1$
   		defaultsPage		= new DataImportSetDefaults("");	//$NON-NLS-1$
   		verifyPage        = new DataImportVerify(""); //$NON-NLS-1$
   		statsPage         = new DataImportStatistics(""); //$NON-NLS-1$
   		
   		// The order of the addPage calls sets the order of the pages, with the optional project
   		// page first.
   		if (chooseProjectPage != null)
   			addPage(chooseProjectPage);
   		
   		addPage(fileTypePage);
   		addPage(importTypePage);
   		addPage(defaultsPage);
   		addPage(verifyPage);
   		addPage(statsPage);
   }
      
   /**
    * Returning false keeps the wizard open until the import has completed.
    */
   public boolean performFinish() 
   {
      // Can only be executed after import has completed.
      if ( model.isImportDone() )
      {  
      // The view is looked up by id in the active page. It is refreshed only if it is open and
      // implements IFilterNavigator, so the newly imported data appears under the project.
      IViewPart p = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView( "com.ibm.nlutools.filternavigator" ); //$NON-NLS-1$
		if ( p != null && p instanceof IFilterNavigator)
		{
			((IFilterNavigator)p).refresh(model.getProject());
		}

         return true;
      }
      else
         return false;
   }

   public void init(IWorkbench workbench, IStructuredSelection selection) 
   {
      	this.workbench = workbench;
      	this.selection = selection;
      	
		if (selection != null && !selection.isEmpty() ) 
		{
			Object o = selection.getFirstElement();
			
			if ( o instanceof IFolder )
			{
				IFolder folder = (IFolder)o;
			}
		}
   }

   /**
    * With a non-null project this opens its database connection and stores the project and its
    * workspace path in the model. With a null project it behaves like the two-argument init.
    */
   public void init(IWorkbench workbench, IStructuredSelection selection , IProject p ) 
   {
   		init(workbench, selection);
   		if ( p != null )
   		{
   			db.initDBConnection(p);
   			model.setProject(p);
   			model.setProjectPath(p.getFullPath());
   		}
   }

	//Navigate when NEXT is pressed
	public IWizardPage getNextPage(IWizardPage page)
	{
        // When the project page exists and is the current page, its onEnterPage runs and that same
        // page is returned. Every other case returns the file type page.
        if ( chooseProjectPage != null )
        	if ( page == chooseProjectPage )
        	{
        		chooseProjectPage.onEnterPage();
        		return chooseProjectPage;
        	}

		return fileTypePage;
   	}
   	
   public boolean performCancel()
   {
      // The cancel flag is set before the check, so it is recorded even when the return of false
      // keeps the dialog open because the import has not finished.
      model.setCancelPressed(true);
      // Can only be executed if import done.
      if ( model.isImportDone() )
      {   
      	IViewPart p = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView( "com.ibm.nlutools.filternavigator" ); //$NON-NLS-1$
			if ( p != null && p instanceof IFilterNavigator)
		{
			((IFilterNavigator)p).refresh(model.getProject());
		}
         return true;
      }
      else
      {
         return false;
      }
   }
   
    public boolean canFinish()
   {
      // Finish becomes enabled only after the import has been both started and completed. Both
      // flags live in the shared model.
      if ( model.isImportDone() && model.isStartPressed() )
         return true;
      else
         return false;
   }
}
