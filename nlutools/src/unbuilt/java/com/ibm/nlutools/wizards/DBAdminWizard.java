/*
 * Runs a three-page Eclipse wizard that either creates and initializes a DB2 database, locally or
 * on a remote server reached through a catalogued node, or initializes an existing database. The
 * main page's create button picks the path, and the create page or the database-info page supplies
 * the values, which performFinish reads directly from their fields. On the UI thread,
 * performFinish runs existence and connection checks and asks for confirmation. It then has
 * DBAdminUtil build one list of DB2 command-line statements and executes them inside a
 * ProgressMonitorDialog. On success it refreshes the filter navigator view.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IFilterNavigator;
import com.ibm.nlutools.IdePlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.WorkbenchHelp;

public class DBAdminWizard extends Wizard implements INewWizard {

	/**
	 * The pages are built in addPages, so canFinish and performFinish depend on addPages having
	 * run before them.
	 */
	DBAdminMainPage mainPage;
	DBAdminCreatePage dbcreatePage;
	DBAdminDBInfoPage dbinitPage;
	private String uniqueID;
	private boolean doneFinish = true;

	/**
	 * The order pages are added in is the wizard's navigation order: the mode choice, then the
	 * new-database details, then the existing-database details.
	 */
	public void addPages() {
		mainPage = new DBAdminMainPage();
		dbcreatePage = new DBAdminCreatePage();
		dbinitPage = new DBAdminDBInfoPage(false);

		addPage(mainPage);
		addPage(dbcreatePage);
		addPage(dbinitPage);
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		// Set help context
		super.createPageControls(pageContainer);
		// super runs first so the page controls exist, and the same help topic is set on the
		// container, its parent and the shell.
		WorkbenchHelp.setHelp(pageContainer,
				"com.ibm.nlutools.editor.doc.nlu_db_admin");
		WorkbenchHelp.setHelp(((Control) pageContainer).getParent(),
				"com.ibm.nlutools.editor.doc.nlu_db_admin");
		WorkbenchHelp.setHelp(((Control) pageContainer).getShell(),
				"com.ibm.nlutools.editor.doc.nlu_db_admin");
	}

	/**
	 * Finish is enabled once either page reports done, whichever mode is selected; performFinish
	 * decides which page's values to use.
	 */
	public boolean canFinish() {
		return (dbcreatePage.isDone || dbinitPage.isDone);
	}

	public synchronized boolean performFinish() {
		Status status = null;

		boolean isRemote = false;
		// This local is effectively final, so the anonymous runnable below can read it after the
		// dialogs close.
		boolean doCreate = mainPage.create_button.getSelection();

		if (doCreate) {
			isRemote = dbcreatePage.isRemote;
			// Check if database already exist
			if (DBAdminUtil.dbexist(dbcreatePage.dbAlias)) {
				status = new Status(
						Status.ERROR,
						"com.ibm.nlutools.wizards.DBAdminWizard",
						4,
						IdePlugin
								.getResourceString("NewNLUDBWizardPg1.Msg5"),
						null);
				ErrorDialog
						.openError(
								getShell(),
								IdePlugin
										.getResourceString("DBAdminCreatePage.Msg_1"),
								IdePlugin
										.getResourceString("DBAdminWizard.Msg_2")
										+ " "
										+ dbcreatePage.dbAlias
										+ " "
										+ IdePlugin
												.getResourceString("DBAdminWizard.Msg_3"),
								status);
				return false;
			}
			boolean newCatalog = false;
			if (isRemote) {
				// Records whether the node was absent beforehand, so each cleanup below uncatalogs
				// the node only when this method catalogued it.
				newCatalog = !DBAdminUtil.nodeExist(dbcreatePage.nodename);
				ArrayList<String> sqls = new ArrayList<String>();
				sqls.clear();
				DBAdminUtil.doCatalogAttach(sqls, dbcreatePage.newdb,
						dbcreatePage.dbAlias, dbcreatePage.user,
						dbcreatePage.password, dbcreatePage.nodename,
						dbcreatePage.hostname, dbcreatePage.servicename,
						newCatalog);
				// The database is catalogued temporarily under the alias so connectionTest can
				// probe the remote server before anything is created.
				sqls.add("catalog database " + dbcreatePage.newdb + " AS "
						+ dbcreatePage.dbAlias + " AT NODE "
						+ dbcreatePage.nodename + ";");
				try {
					// A failure here is only logged; the connection test that follows reveals
					// whether cataloguing worked.
					DBAdminUtil.CmdExec("db2cmd /c /w /i db2 -tvf", sqls);
				} catch (Exception e) {
					IdePlugin
							.writeLog("com.ibm.nlutools.wizards.DBAdminWizard: performFinish error: "
									+ e.toString());
				}
				int result = IdePlugin.connectionTest(dbcreatePage.dbAlias,
						dbcreatePage.user, dbcreatePage.password);
				String messageConn = "";
				// -30061: the catalogued database does not exist yet on the server
				if (result != -30061) {

					// A result of 0 means the connection succeeded, so the database already
					// exists; any other result takes its text from isValidConnection.
					if (result == 0) {
						messageConn = IdePlugin
								.getResourceString("DBAdminWizard.The_database_already_exists_on_your_server,_the_database_name_must_be_changed_11");
					} else {
						messageConn = IdePlugin
								.isValidConnection(dbcreatePage.dbAlias,
										dbcreatePage.user,
										dbcreatePage.password);
					}

					status = new Status(Status.ERROR,
							"com.ibm.nlutools.wizards.DBAdminWizard", 4, messageConn,
							null);

					ErrorDialog
							.openError(
									getShell(),
									IdePlugin
											.getResourceString("DBAdminCreatePage.Msg_1"),
									IdePlugin
											.getResourceString("NewNLUDBWizardPg1.Msg5"),
									status);
					// Removes the temporary entries so a rejected name leaves the local catalog as
					// it was before.
					sqls.clear();
					sqls.add("uncatalog database " + dbcreatePage.dbAlias
							+ ";");
					if (newCatalog)
						sqls.add("uncatalog node " + dbcreatePage.nodename
								+ ";");
					try {
						DBAdminUtil.CmdExec("db2cmd /c /w /i db2 -tvf", sqls);
					} catch (Exception e) {
						IdePlugin
								.writeLog("com.ibm.nlutools.wizards.DBAdminWizard: performFinish error: "
										+ e.toString());
					}
					return false;
				} else {
					// This is the expected case. Only the database entry is dropped; the node
					// stays catalogued for the runnable, which calls doCatalogAttach with false
					// for the new-node flag.
					sqls.clear();
					sqls
							.add("uncatalog database " + dbcreatePage.dbAlias
									+ ";");

					try {
						DBAdminUtil.CmdExec("db2cmd /c /w /i db2 -tvf", sqls);
					} catch (Exception e) {
						IdePlugin
								.writeLog("com.ibm.nlutools.wizards.DBAdminWizard: performFinish error: "
										+ e.toString());
					}
				}
			}

			if (!MessageDialog
					.openQuestion(getShell(), IdePlugin
							.getResourceString("DBAdminCreatePage.Msg_1"),
							IdePlugin
									.getResourceString("DBAdminCreatePage.Msg_17"))) {
				// When the user declines, the probe's catalog entries are rolled back the same way
				// as a failed probe.
				if (isRemote) {
					ArrayList<String> sqls = new ArrayList<String>();
					sqls.clear();
					sqls
							.add("uncatalog database " + dbcreatePage.dbAlias
									+ ";");
					if (newCatalog)
						sqls.add("uncatalog node " + dbcreatePage.nodename
								+ ";");
					try {
						DBAdminUtil.CmdExec("db2cmd /c /w /i db2 -tvf", sqls);
					} catch (Exception e) {
						IdePlugin
								.writeLog("com.ibm.nlutools.wizards.DBAdminWizard: performFinish error: "
										+ e.toString());
					}

				}
				return false;
			}
		} else {
			// A null message means the existing database accepted the connection; any text is
			// shown and the wizard stays open.
			String message = IdePlugin.isValidConnection(dbinitPage.databaseName, dbinitPage.userName, dbinitPage.passName);
			if(message!=null) {
				status = new Status(Status.ERROR, "com.ibm.nlutools.wizards.DBAdminWizard", Status.OK,
						message , null);
				ErrorDialog.openError(getShell(), IdePlugin
								.getResourceString("DBAdminWizard.Msg_8"), IdePlugin
								.getResourceString("NewNLUDBWizardPg1.Msg5"),
						status);
				
				return false;
			}
			
			if (!MessageDialog
					.openQuestion(getShell(), IdePlugin
							.getResourceString("DBAdminWizard.Msg_5"),
							IdePlugin.getResourceString("DBAdminWizard.Msg_4"))) {
				return false;
			}
		}

		// The runnable only builds and executes commands, with no dialogs. It reads the page
		// fields at run time, after every check above has passed.
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				IProgressMonitor progress = monitor;
				try {
					if (progress == null) {
						progress = new NullProgressMonitor();
					}
					progress
							.beginTask(
									IdePlugin
											.getResourceString("DBAdminWizard.Please_wait"),
									IProgressMonitor.UNKNOWN);
					String hostname = null, nodename = null, servicename = null, dbAlias = null, newdb = null, user = null, password = null;
					if (doCreate) {
						hostname = dbcreatePage.hostname;
						nodename = dbcreatePage.nodename;
						servicename = dbcreatePage.servicename;
						dbAlias = dbcreatePage.dbAlias;
						newdb = dbcreatePage.newdb;
						user = dbcreatePage.user;
						password = dbcreatePage.password;
					} else {
						newdb = dbinitPage.databaseName;
						user = dbinitPage.userName;
						password = dbinitPage.passName;
					}
					ArrayList<String> sqls = new ArrayList<String>();
					if (doCreate) {
						if (dbcreatePage.isRemote) {
							sqls.clear();
							DBAdminUtil.doCatalogAttach(sqls, newdb, dbAlias,
									user, password, nodename, hostname,
									servicename, false);
							DBAdminUtil.doCreate(sqls, newdb, dbAlias, user,
									password);
							// After a remote create, the database is reached through its local
							// alias, so doInit receives the alias instead of the server name.
							newdb = dbAlias;
						} else {
							sqls.clear();
							DBAdminUtil.doCreate(sqls, newdb, null, user,
									password);
						}
						DBAdminUtil.doInit(sqls, newdb, user, password);
						// Catalog, create and init statements accumulate in one list in that order
						// and are handed to a single CmdExec call.
						DBAdminUtil.CmdExec("db2cmd /c /w /i db2 -tvf", sqls);
					} else {
						sqls.clear();
						DBAdminUtil.doInit(sqls, newdb, user, password);
						DBAdminUtil.CmdExec("db2cmd /c /w /i db2 -tvf", sqls);
					}
					progress.done();
				} catch (Exception e) {
					e.printStackTrace();
					// Wrapping the exception lets ProgressMonitorDialog.run rethrow it to
					// performFinish, which shows the error and returns false so the wizard stays
					// open.
					throw new InvocationTargetException(e);
				}
			}
		};

		try {
			// fork true runs op on a separate thread, cancelable false shows no cancel button, and
			// run blocks until op finishes.
			new ProgressMonitorDialog(getShell()).run(true, false, op);

		} catch (Exception e) {
			IStatus warnings[] = new IStatus[1];
			warnings[0] = new Status(Status.ERROR, "com.ibm.nlutools.wizards.DBAdminWizard",
					Status.OK, e.getMessage(), e);
			status = new MultiStatus("com.ibm.nlutools.dialogs", Status.OK,
					warnings, "DataExportWizard.See_below_for_more_information_6",
					e);

			ErrorDialog
					.openError(
							getShell(),
							"DataExportWizard.Error_7",
							"DataExportWizard.An_error_occured_during_the_export_of_data_from_the_database_8",
							status, Status.ERROR);
			return false;
		}

		// Refresh the filter navigator
		IViewPart navigator = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().findView(
						"com.ibm.nlutools.filternavigator");
		if (navigator != null
				&& navigator instanceof com.ibm.nlutools.IFilterNavigator) {
			((IFilterNavigator) navigator).refreshAll();
		}
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		// Initialize
		setWindowTitle(IdePlugin.getResourceString("NewNLUDBWizardPg1.Title"));
		// Lets the wizard container host the progress reporting that long-running work needs.
		setNeedsProgressMonitor(true);
	}

}
