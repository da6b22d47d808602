/*
 * Runs an Eclipse export wizard that writes sentences from an NLU project's database to files. The
 * wizard owns a DataExportModel: init seeds it with the project and search criteria, the wizard
 * pages supply the export type and target locations, and performFinish reads it. performFinish
 * sets the shared static DAOFactory.conn to the model project's connection. It then picks a
 * sentence query and exporter by comparing the export type with localized labels, and runs the
 * work on a background thread under a cancelable progress dialog. Any failure is shown in an error
 * dialog, and performFinish returns false so the wizard stays open.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.util.Export;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class DataExportWizard extends Wizard implements IExportWizard {
	protected IStructuredSelection selection;
	protected IWorkbench workbench;
	public boolean canFinish = false;
	
	/**
	 * Package-private; holds the project, export type, export location or locations, sub-exports
	 * and search criteria that performFinish reads.
	 */
	DataExportModel model;
	DataExportDB db = new DataExportDB();
	
	DataExportChooseExportPage chooseExportPage;
	DataExportChooseFilePage chooseFilePage;
	DataExportChooseProjectPage chooseProjectPage;
	
	public DataExportWizard() {
		model = new DataExportModel();
		setWindowTitle(Messages.getString("ExportWizard.title"));
	}
	
	public boolean export(){
		System.out.println(Messages.getString("DataExportWizard.Exporting........_1"));
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		init(workbench, selection, null, null);
	}
	
	/**
	 * The two-argument init passes null for project and criteria, which leaves the model
	 * untouched. A non-null criteria makes addPages show only the file page, and it feeds the
	 * sentence-list export.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection, IProject project, SearchCriteria criteria) {
		this.workbench = workbench;
		this.selection = selection;
		if (selection != null) {
			if (!selection.isEmpty()) {
				Object element = selection.getFirstElement();
				if (element instanceof IFolder) {
					IFolder selectedFolder = (IFolder) element;
				}
			}
		}
		// The model keeps the project's file-system location from getLocation as well as the
		// project itself.
		if (project != null) {
			model.setProjectPath(project.getLocation());
			model.setProject(project);
		}
		if (criteria != null) {
			model.setSearchCriteria(criteria);
		}
	}


	/**
	 * Returns true when the operation ends without throwing, including a cancel that returns
	 * early. Any exception from the operation or the dialog returns false after showing an error.
	 */
	public boolean performFinish() {

		IRunnableWithProgress op = new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					// The dialog normally supplies a monitor; the no-op monitor keeps the
					// beginTask and isCanceled calls below from failing on null.
					if (monitor == null) {
						monitor = new NullProgressMonitor();
					}
					
					// Set before getDataDAO, so the Data object is obtained while the static
					// connection points at this project's database. Because the field is static,
					// this also changes it for all other DAOFactory users.
					DAOFactory.conn = IdePlugin.getProjectConnection(model.getProject());
					Data data = DAOFactory.getDataDAO();
					
					// The model must hold exactly the same localized label for a branch to match.
					// An unmatched type exports nothing and still finishes with true, and a null
					// type throws, which the catch below wraps.
					if(model.getExportType().equals(Messages.getString("DataExportWizard.Action_Classification_2"))){
						 SentenceBuffer sentences =  Export.getSentencesAC(data);
						 
						 // A null or empty buffer skips the export and never calls beginTask.
						 // Otherwise the total work equals the sentence count, so 250 sentences
						 // give a 250-unit task.
						 if(sentences!=null){
							 if(sentences.size() > 0){
								 monitor.beginTask(Messages.getString("DataExportWizard.Exporting_Database_Contents_3"), sentences.size()); //$NON-NLS-1$
								 Export.exportAC(data,model.getExportLocation(), sentences, monitor);
							 }
						 }
					} else if(model.getExportType().equals(Messages.getString("DataExportWizard.All_3"))){
						SentenceBuffer sentences =  Export.getSentencesALL(data);
						if(sentences!=null){
							if(sentences.size() > 0){
								monitor.beginTask(Messages.getString("DataExportWizard.Exporting_Database_Contents_3"), sentences.size()); //$NON-NLS-1$
								Export.exportAll(data,model.getExportLocation(), sentences, monitor);					}
						}
					} else if(model.getExportType().equals(Messages.getString("DataExportWizard.Context_Dependence_Detector_4"))){
						SentenceBuffer sentences =  Export.getSentencesCDD(data);
						if(sentences!=null){
							if(sentences.size() > 0){
								monitor.beginTask(Messages.getString("DataExportWizard.Exporting_Database_Contents_3"), sentences.size()); //$NON-NLS-1$
								Export.exportCDD(data,model.getExportLocation(), sentences, monitor);
							}
						}
					} else if(model.getExportType().equals(Messages.getString("DataExportWizard.Named_Entity_Model_5"))){
						 SentenceBuffer sentences =  Export.getSentencesLM(data);
						if(sentences!=null){
							if(sentences.size() > 0){
								monitor.beginTask(Messages.getString("DataExportWizard.Exporting_Database_Contents_3"), sentences.size()); //$NON-NLS-1$
								Export.exportLM(data,model.getExportLocation(), sentences, monitor);
							}
						}
					} else if(model.getExportType().equals(Messages.getString("DataExportWizard.Parser_Model_6"))){
						// getSubExports and getExportLocations are parallel lists matched by
						// index: the sub-export at index 1 is written to the location at index 1.
						// Each sub-export restarts the monitor with its own beginTask.
						List subExports = model.getSubExports();
						SentenceBuffer sentences;
						for(int i = 0; i < subExports.size(); i++)
						{
							sentences = Export.getSentencesParser(data, (String)subExports.get(i));
							if(sentences!=null)
							{				
								if(sentences.size() > 0)
								{
									monitor.beginTask(Messages.getString("DataExportWizard.Exporting_Database_Contents_3"), sentences.size()); //$NON-NLS-1$
									Export.exportParser(data,(String)model.getExportLocations().get(i), (String)subExports.get(i), sentences, monitor);
								}
							}
							
							// Cancel is checked only between sub-exports. Returning normally means
							// performFinish still returns true.
							if(monitor.isCanceled()){
								 return;
							}
						}
					} else if(model.getExportType().equals(Messages.getString("DataExportWizard.Export_From_Sentence_List_7"))){
						 // Uses the criteria passed to init, so this type only works when init
						 // received non-null criteria.
						 SentenceBuffer sentences =  Export.getSentencesSearchCriteria(data, model.getSearchCriteria());
						 
						 if(sentences != null)
						 {
							 if(sentences.size() > 0)
							 {
								 monitor.beginTask(Messages.getString("DataExportWizard.Exporting_Database_Contents_3"), sentences.size()); //$NON-NLS-1$
								 Export.exportSearchCriteria(data, model.getSearchCriteria(), model.getExportLocation(), sentences, monitor);
							 }
						 }
					
					}
					
				} catch (Exception e) {
					// Wrapping in InvocationTargetException lets ProgressMonitorDialog.run rethrow
					// the failure to the catch in performFinish.
					e.printStackTrace();
					throw new InvocationTargetException(e);
				} 
			}
		};

		try {
			ProgressMonitorDialog progress = new ProgressMonitorDialog(getShell());
			progress.setCancelable(true);
			// fork=true runs op on a non-UI thread, so op must not touch SWT widgets.
			// cancelable=true enables the dialog's Cancel button, which sets the monitor's
			// canceled flag.
			progress.run(true, true, op);
		} catch (Exception e) {
			// A one-entry MultiStatus lets ErrorDialog show the exception message under a details
			// section.
			IStatus[] statuses = new IStatus[1];
			statuses[0] = new Status(IStatus.ERROR, "com.ibm.nlutools.dialogs", 0, e.getMessage(), e); //$NON-NLS-1$
			MultiStatus multi = new MultiStatus("com.ibm.nlutools.dialogs", 0, statuses, Messages.getString("DataExportWizard.See_below_for_more_information_6"), e); //$NON-NLS-1$ //$NON-NLS-2$
			ErrorDialog.openError(getShell(), Messages.getString("DataExportWizard.Error_7"), Messages.getString("DataExportWizard.An_error_occured_during_the_export_of_data_from_the_database_8"),multi,IStatus.ERROR); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		return true;
	}

	/**
	 * Adds exactly one page: the project page when no criteria were given to init, otherwise the
	 * file page.
	 */
	public void addPages() {
		if(model.getSearchCriteria()==null){
			chooseProjectPage = new DataExportChooseProjectPage("this", selection); //$NON-NLS-1$
			super.addPage(chooseProjectPage);
		}else{
			chooseFilePage = new DataExportChooseFilePage();
			super.addPage(chooseFilePage);
		}
	}
	
	/**
	 * Finish is enabled only while a DataExportChooseFilePage in getPages() is both the current
	 * page and complete. A wizard holding only the project page therefore never enables Finish
	 * through this check.
	 */
	public boolean canFinish() {
		boolean retValue = false;
		IWizardPage[] pages = getPages();
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] instanceof DataExportChooseFilePage) {
				if (((DataExportChooseFilePage)pages[i]).isCurrentPage()) {
					if (((DataExportChooseFilePage)pages[i]).isPageComplete()) {
						retValue = true;
					}
				}
			}
		}
		return retValue;
	}
}
