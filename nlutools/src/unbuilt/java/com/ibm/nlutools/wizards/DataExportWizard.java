/*
 * Exports a project's database contents to files through a wizard. addPages picks the first page:
 * the project chooser when the model holds no search criteria, otherwise the file chooser
 * directly; the project page adds the export-type page itself when the user moves on. The pages
 * write the project, export type, locations and criteria into the shared DataExportModel.
 * performFinish reads that model, points DAOFactory at the project's connection, fetches a
 * SentenceBuffer for the chosen type and passes it to the matching Export call inside a
 * cancellable progress dialog. The four-argument init has to run before addPages for the criteria
 * branch to be taken.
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
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class DataExportWizard extends Wizard implements IExportWizard {

  /**
   * Cleared by the project page when it builds its control and when the user steps back; the
   * canFinish() method below decides from page state rather than from this field.
   */
  public boolean canFinish = false;

  /**
   * Created in the constructor, so it already exists when init fills it and when addPages reads
   * its search criteria.
   */
  DataExportModel model;

  DataExportDB db = new DataExportDB();

  DataExportChooseExportPage chooseExportPage;

  DataExportChooseFilePage chooseFilePage;

  DataExportChooseProjectPage chooseProjectPage;

  // the workbench instance to which the export wizard will be bound.
  protected IWorkbench workbench;

  // the selection that was available in the workbench at the
  //   point in time in which this wizard was opened.
  protected IStructuredSelection selection;

  public DataExportWizard() {
    super();
    this.model = new DataExportModel();
    setWindowTitle(Messages.getString("ExportWizard.title")); //$NON-NLS-1$		
  }

  /**
 * Returns whether this wizard can finish at this point: only when
 * the Choose File page is the current page and is complete.
 */
  public boolean canFinish() {
    // Scans every page; the result is true only when a DataExportChooseFilePage is both the
    // current page and complete, so Finish stays disabled while the project or export-type page is
    // showing.
    boolean result = false;
    IWizardPage[] pages = getPages();
    for (int i = 0; i < pages.length; i++) {
      if (pages[i] instanceof DataExportChooseFilePage) {
        DataExportChooseFilePage p = (DataExportChooseFilePage) pages[i];
        if (p.isCurrentPage() && p.isPageComplete()) {
          result = true;
        }
      }
    }

    return result;
  }

  public boolean export() {
    return true;
  }

  /*
   * (non-Javadoc)
   * Method declared on IWorkbenchWizard.
   */
  public void init(IWorkbench workbench, IStructuredSelection selection) {

    // With a null project and null criteria, addPages will start on the project page.
    init(workbench, selection, null, null);

  }

  /*
  * Initializes the wizard with an optional project and search criteria.
  */
  public void init(IWorkbench w, IStructuredSelection s, IProject p, SearchCriteria sc) {
    workbench = w;
    selection = s;
    Object currentSelection = null;

    // look at the first element of the current selection
    if ((s != null) && (!s.isEmpty())) {
      currentSelection = (s).getFirstElement();
      if (currentSelection instanceof IFolder) {
        IFolder c = (IFolder) currentSelection;
      }
    }

    if (p != null) {
      // The project is stored here with getLocation(), whereas the project page stores
      // getFullPath() for the same model field.
      model.setProjectPath(p.getLocation());
      model.setProject(p);
    }

    // search criteria
    if (sc != null) {
      // A non-null criteria makes addPages skip the project page, and the export normally goes
      // through the sentence-list branch of performFinish.
      model.setSearchCriteria(sc);
    }

  }

  public boolean performFinish() {

    IRunnableWithProgress export = new IRunnableWithProgress() {
      public void run(IProgressMonitor progressMonitor)
          throws InvocationTargetException, InterruptedException
      {
        IProgressMonitor monitor = progressMonitor;

        try {
          // Falls back to a do-nothing monitor so the beginTask and isCanceled calls below always
          // have a target.
          if (monitor == null) {
            monitor = new NullProgressMonitor();
          }

          // Get access to DB object
          DAOFactory.conn = IdePlugin.getProjectConnection(model.getProject());
          // The static DAOFactory.conn is assigned on the line above first, because getDataDAO
          // takes no connection argument.
          Data dataObj = DAOFactory.getDataDAO();

          // The model's export type is compared with localized message text, so a page must store
          // exactly the same Messages strings; if no branch matches, nothing is exported and
          // performFinish still returns true.
          if (model.getExportType().equals(
              Messages.getString("DataExportWizard.Action_Classification_2"))) //$NON-NLS-1$
          {
            SentenceBuffer sb = Export.getSentencesAC(dataObj);
            // A null or empty buffer starts no task and writes nothing, and the export still
            // counts as a success.
            if (sb != null && sb.size() > 0) {
              monitor.beginTask(Messages
                  .getString("DataExportWizard.Exporting_Database_Contents_3"), //$NON-NLS-1$
                  sb.size());
              Export.exportAC(dataObj, model.getExportLocation(), sb, monitor);
            }
          }

          else if (model.getExportType().equals(
              Messages.getString("DataExportWizard.All_3"))) //$NON-NLS-1$
          {
            SentenceBuffer sb = Export.getSentencesALL(dataObj);
            if (sb != null && sb.size() > 0) {
              monitor.beginTask(Messages
                  .getString("DataExportWizard.Exporting_Database_Contents_3"), //$NON-NLS-1$
                  sb.size());
              Export.exportAll(dataObj, model.getExportLocation(), sb, monitor);
            }
          }

          else if (model.getExportType().equals(
              Messages.getString("DataExportWizard.Context_Dependence_Detector_4"))) //$NON-NLS-1$
          {
            SentenceBuffer sb = Export.getSentencesCDD(dataObj);
            if (sb != null && sb.size() > 0) {
              monitor.beginTask(Messages
                  .getString("DataExportWizard.Exporting_Database_Contents_3"), //$NON-NLS-1$
                  sb.size());
              Export.exportCDD(dataObj, model.getExportLocation(), sb, monitor);
            }
          }

          else if (model.getExportType().equals(
              Messages.getString("DataExportWizard.Named_Entity_Model_5"))) //$NON-NLS-1$
          {
            SentenceBuffer sb = Export.getSentencesLM(dataObj);
            if (sb != null && sb.size() > 0) {
              monitor.beginTask(Messages
                  .getString("DataExportWizard.Exporting_Database_Contents_3"), //$NON-NLS-1$
                  sb.size());
              Export.exportLM(dataObj, model.getExportLocation(), sb, monitor);
            }
          }

          else if (model.getExportType().equals(
              Messages.getString("DataExportWizard.Parser_Model_6"))) //$NON-NLS-1$
          {
            // getSubExports and getExportLocations are read as parallel lists: sub-export i is
            // written to location i, for example two parser names need at least two locations.
            List subNames = model.getSubExports();

            for (int i = 0; i < subNames.size(); i++) {
              SentenceBuffer sb = Export.getSentencesParser(dataObj, (String) subNames.get(i));
              if (sb != null && sb.size() > 0) {
                monitor.beginTask(Messages
                    .getString("DataExportWizard.Exporting_Database_Contents_3"), //$NON-NLS-1$
                    sb.size());
                Export.exportParser(dataObj, (String) model.getExportLocations().get(i),
                    (String) subNames.get(i), sb, monitor);
              }
              // stop the remaining sub exports once cancelled
              if (monitor.isCanceled()) break;
            }

          }

          else if (model.getExportType().equals(
              Messages.getString("DataExportWizard.Export_From_Sentence_List_7"))) //$NON-NLS-1$
          {
            SentenceBuffer sb = Export.getSentencesSearchCriteria(dataObj, model
                .getSearchCriteria());
            if (sb != null && sb.size() > 0) {
              monitor.beginTask(Messages
                  .getString("DataExportWizard.Exporting_Database_Contents_3"), //$NON-NLS-1$
                  sb.size());
              Export.exportSearchCriteria(dataObj, model.getSearchCriteria(), model
                  .getExportLocation(), sb, monitor);
            }
          }
        }
        catch (Exception e) {
          e.printStackTrace();
          // Wrapping lets ProgressMonitorDialog.run rethrow the failure to the catch in
          // performFinish, which shows it to the user.
          throw new InvocationTargetException(e);
        }
      }
    };

    try {
      ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(this.getShell());
      progressMonitorDialog.setCancelable(true);
      // Forking runs the export outside the UI thread; the Cancel button sets the monitor's cancel
      // flag, which the parser loop checks between sub-exports.
      progressMonitorDialog.run(true, true, export);
    }

    catch (Exception e) {
      // Any failure from the dialog run, including a wrapped export error, is shown as an error
      // status carrying the exception's message; returning false keeps the wizard open.
      IStatus status = new Status(IStatus.ERROR, "com.ibm.nlutools.dialogs", 0, e.getMessage(), e); //$NON-NLS-1$
      IStatus[] childStatuses = { status };
      MultiStatus multiStatus = new MultiStatus(
          "com.ibm.nlutools.dialogs", 0, childStatuses, Messages.getString("DataExportWizard.See_below_for_more_information_6"), e); //$NON-NLS-1$ //$NON-NLS-2$
      ErrorDialog.openError(this.getShell(), Messages.getString("DataExportWizard.Error_7"), Messages.getString("DataExportWizard.An_error_occured_during_the_export_of_data_from_the_database_8"), //$NON-NLS-1$ //$NON-NLS-2$
          multiStatus, IStatus.ERROR);
      return false;
    }

    return true;
  }

  public void addPages() {
    // The icon path is resolved relative to the DataExportWizard class, loaded once and cached in
    // the static field below.
    ImageDescriptor imageDescriptor = ImageDescriptor.createFromFile(
        dataExportWizardClass == null
            ? (dataExportWizardClass = loadClass("com.ibm.nlutools.wizards.DataExportWizard"))
            : dataExportWizardClass, "icons/databaseExportWizard.jpg"); //$NON-NLS-1$

    // Without search criteria the user must first pick a project; with criteria the project is
    // expected to have come through init, so the file page is shown at once.
    if (model.getSearchCriteria() == null) {
      chooseProjectPage = new DataExportChooseProjectPage("this", selection);
      chooseProjectPage.setImageDescriptor(imageDescriptor);
      super.addPage(chooseProjectPage);
    }

    else {
      chooseFilePage = new DataExportChooseFilePage();
      chooseFilePage.setImageDescriptor(imageDescriptor);
      super.addPage(chooseFilePage);
    }

  }

  /**
   * Null until the first addPages or getNextPage call loads it through loadClass.
   */
  static Class  dataExportWizardClass;
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } 
    catch (ClassNotFoundException ex) {
      // Converting to an unchecked error lets the icon lookups in addPages and getNextPage call
      // this without a try block.
      throw new NoClassDefFoundError (ex.getMessage());
    }
  }
}
