/*
 * Drives a three-page Eclipse wizard that either creates and then initializes a DB2 database, or
 * initializes an existing one, depending on a button selection on the main page. performFinish
 * checks the user's input on the UI thread, asks for confirmation, and then runs the DB2 work
 * inside a progress dialog. For a remote database it first catalogs the node and database, tests
 * the connection, and uncatalogs the entries again if the check fails. The DBAdminUtil helpers
 * append statements to a shared list, which is run as one db2cmd batch. After success the filter
 * navigator view is refreshed if it is open.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IFilterNavigator;
import com.ibm.nlutools.IdePlugin;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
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
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Page fields are package-visible, and performFinish reads the pages' public state directly rather
 * than through accessors.
 */
public class DBAdminWizard extends Wizard implements INewWizard
{
    DBAdminMainPage mainPage;
    DBAdminCreatePage dbcreatePage;
    DBAdminDBInfoPage dbinitPage;
    private String uniqueID;
    private boolean doneFinish = true;
    
    /**
     * The pages are added in this order: choose the mode, enter creation settings, enter the
     * existing database's details.
     */
    public void addPages()
    {
        mainPage = new DBAdminMainPage();
        dbcreatePage = new DBAdminCreatePage();
        dbinitPage = new DBAdminDBInfoPage(false);
	    addPage(mainPage);
        addPage(dbcreatePage);
	    addPage(dbinitPage);
    }

	public void createPageControls(Composite pageContainer)
    {
        super.createPageControls(pageContainer);
        // The same help context is attached to the container, its parent and its shell, so help
        // resolves whichever of these has focus.
        WorkbenchHelp.setHelp(pageContainer, "com.ibm.nlutools.editor.doc.nlu_db_admin");
        WorkbenchHelp.setHelp(pageContainer.getParent(), "com.ibm.nlutools.editor.doc.nlu_db_admin");
        WorkbenchHelp.setHelp(pageContainer.getShell(), "com.ibm.nlutools.editor.doc.nlu_db_admin");
    }
    
    /**
     * Finish is enabled as soon as either the create page or the info page has set its isDone
     * flag; the mode chosen on the main page is not consulted here.
     */
    public boolean canFinish()
    {
        return (dbcreatePage.isDone || dbinitPage.isDone);
    }
       
    /**
     * Returning false keeps the wizard open. Each early return below first shows an error or a
     * declined confirmation, and undoes any catalog entries it added.
     */
    public synchronized boolean performFinish()
	{
		Status st;
        String strSql = null;
	    
	    // Declared final because the anonymous runnable below reads it to pick the same branch.
	    final boolean create = mainPage.create_button.getSelection();
	    	    
		int rc = 0;
        
        if (create)
        {
	        boolean isRemote = dbcreatePage.isRemote;
	        boolean bNewNode = false;

            // Stops before issuing any command if the alias is already known locally, with the
            // alias substituted into the localized message.
            if ( DBAdminUtil.dbexist(dbcreatePage.dbAlias) == true )
            {
                //database already exists
	            strSql = new String(IdePlugin.getResourceString("DBAdminWizard.Msg_3"));
                MessageFormat msgFormat = new MessageFormat(strSql);
                Object[] objParam = {dbcreatePage.dbAlias};
                strSql = msgFormat.format(objParam);      
				st = new Status(Status.ERROR, "com.ibm.nlutools.wizards.DBAdminWizard", Status.ERROR,
				IdePlugin.getResourceString ("NewNLUDBWizardPg1.Msg5"), null);
				ErrorDialog.openError(this.getShell(), IdePlugin.getResourceString ("DBAdminCreatePage.Msg_1"), strSql, st);
	            return false;
            }
            if (isRemote)
	        {
		        // Records whether the node is absent beforehand, so that cleanup uncatalogs only a
		        // node this method added.
		        bNewNode = !DBAdminUtil.nodeExist(dbcreatePage.nodename);
                ArrayList<String> sqlStmts = new ArrayList<>();
		        sqlStmts.clear();
		        DBAdminUtil.doCatalogAttach(sqlStmts,
		                            dbcreatePage.newdb,
		                            dbcreatePage.dbAlias,
		                            dbcreatePage.user,
		                            dbcreatePage.password,
		                            dbcreatePage.nodename,
		                            dbcreatePage.hostname,
		                            dbcreatePage.servicename,
		                            bNewNode);
		        
		        // Appended after the statements from doCatalogAttach, so the node entry exists
		        // when the database is cataloged at it.
		        strSql = "catalog database " + dbcreatePage.newdb + " AS " + dbcreatePage.dbAlias + " AT NODE " + dbcreatePage.nodename + ";";
		        sqlStmts.add(strSql);
		        
		        try
		        {
		            // A failure here is only logged; the connection test below decides what
		            // happens next.
		            DBAdminUtil.CmdExec("db2cmd /c /w /i db2 -tvf", sqlStmts);
		        }
		        catch (Exception excp)
		        {
		            IdePlugin.writeLog("com.ibm.nlutools.wizards.DBAdminWizard: performFinish error: " + excp.toString());
		        }
               
		        // test the connection
		        rc = IdePlugin.connectionTest(dbcreatePage.dbAlias, dbcreatePage.user, dbcreatePage.password);
		        // Only return code -30061 lets remote creation go on. A code of 0 means the alias
		        // already connects, so the name is taken on the server; any other code gets its
		        // text from isValidConnection. In both failing cases the temporary catalog entries
		        // are removed and false is returned.
		        if (rc != -30061)
		        {
		            if (rc != 0)
		            {
			            strSql = IdePlugin.isValidConnection (dbcreatePage.dbAlias, dbcreatePage.user, dbcreatePage.password); 
		            }
		            else
		            {
		                strSql = IdePlugin.getResourceString("DBAdminWizard.The_database_already_exists_on_your_server,_the_database_name_must_be_changed_11");
		            }
				    st = new Status(Status.ERROR, "com.ibm.nlutools.wizards.DBAdminWizard", Status.ERROR,
				    strSql, null);
				    ErrorDialog.openError(this.getShell(), IdePlugin.getResourceString ("DBAdminCreatePage.Msg_1"), IdePlugin.getResourceString ("NewNLUDBWizardPg1.Msg5"), st);
                    //remove catalog of database (new)
		            sqlStmts.clear();
		            strSql = "uncatalog database " + dbcreatePage.dbAlias + ";";
		            sqlStmts.add(strSql);
		            if (bNewNode)
		            {
		                strSql = "uncatalog node " + dbcreatePage.nodename + ";";
		                sqlStmts.add(strSql);
		            }
		            try
		            {
		                DBAdminUtil.CmdExec("db2cmd /c /w /i db2 -tvf", sqlStmts);
		            }
		            catch (Exception excp)
		            {
		                IdePlugin.writeLog("com.ibm.nlutools.wizards.DBAdminWizard: performFinish error: " + excp.toString());
		            }
                    
		            return false;
	            }
	            else
	            {
		            //remove temporary catalog of database
		            sqlStmts.clear();
		            // On the accepted path only the database entry is removed. The node entry is
		            // kept so the creation batch can use it.
		            strSql = "uncatalog database " + dbcreatePage.dbAlias + ";";
		            sqlStmts.add(strSql);
    		            
		            try
		            {
		                DBAdminUtil.CmdExec("db2cmd /c /w /i db2 -tvf", sqlStmts);
		            }
		            catch (Exception excp)
		            {
		                IdePlugin.writeLog("com.ibm.nlutools.wizards.DBAdminWizard: performFinish error: " + excp.toString());
		            }
	            }
	        }
	        // If the user declines the confirmation, a remote setup has its catalog entries
	        // removed again, including the node when this method added it. A local setup has
	        // nothing to undo.
	        if (MessageDialog.openQuestion(this.getShell(),
					IdePlugin.getResourceString("DBAdminCreatePage.Msg_1"),
					IdePlugin.getResourceString("DBAdminCreatePage.Msg_17")) == false) 
            {
		        if (isRemote)
                {
                    ArrayList<String> sqlStmts = new ArrayList<>();
		            sqlStmts.clear();
		            strSql = "uncatalog database " + dbcreatePage.dbAlias + ";";
		            sqlStmts.add(strSql);
		            if (bNewNode)
		            {
		                strSql = "uncatalog node " + dbcreatePage.nodename + ";";
			            sqlStmts.add(strSql);
                    }
		            try
		            {
		                DBAdminUtil.CmdExec("db2cmd /c /w /i db2 -tvf", sqlStmts);
		            }
		            catch (Exception excp)
		            {
		                IdePlugin.writeLog("com.ibm.nlutools.wizards.DBAdminWizard: performFinish error: " + excp.toString());
		            }
		        }	
			    return false;
		      }
        }
        else
        {
            // A null result means the connection succeeded; any other value is the error text
            // shown to the user.
            strSql = IdePlugin.isValidConnection(dbinitPage.databaseName, dbinitPage.userName, dbinitPage.passName);
            if (strSql != null)
            {
                st = new Status(Status.ERROR, "com.ibm.nlutools.wizards.DBAdminWizard", Status.OK, strSql, null);
                ErrorDialog.openError(this.getShell(), IdePlugin.getResourceString ("DBAdminWizard.Msg_8"), IdePlugin.getResourceString ("NewNLUDBWizardPg1.Msg5"), st);
		        return false;                
            }
            
            // In initialization mode the user still has to confirm before any command runs.
            if (MessageDialog.openQuestion(this.getShell(),
					IdePlugin.getResourceString("DBAdminWizard.Msg_5"),
					IdePlugin.getResourceString("DBAdminWizard.Msg_4")) == false)
            {
                return false;
            }
        }
        
        // Runs off the UI thread because the dialog below is forked. The runnable uses only values
        // already stored on the pages and the final create flag.
        IRunnableWithProgress op = new IRunnableWithProgress()
		{
		    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
		    {
			    try
			    {
				    // Guards against a null monitor, so the beginTask and done calls never fail.
				    if (monitor == null)
				    {
					    monitor = new NullProgressMonitor();
				    }
				    // A total of -1 (IProgressMonitor.UNKNOWN) shows an indeterminate progress
				    // bar.
				    monitor.beginTask(IdePlugin.getResourceString("DBAdminWizard.Please_wait"), -1);
								    
			        String hostname = null;
			        String nodename = null;
			        String servicename = null;
			        String dbAlias = null;
			        String newdb = null;
			        String user = null;
			        String pass = null;
                    
			        if (create)
			        {
		                //gather create db params
				        hostname = dbcreatePage.hostname;
				        nodename = dbcreatePage.nodename;
				        servicename = dbcreatePage.servicename;
			            dbAlias = dbcreatePage.dbAlias;
			            newdb = dbcreatePage.newdb;
				        user = dbcreatePage.user;
				        pass = dbcreatePage.password;
			        }
		            else
		            {
		                //gather init db params
                        dbAlias = dbinitPage.databaseName;
		                // In initialization mode the alias and the database name are the same, so
		                // doInit targets the name the user entered.
		                newdb = dbAlias;
                        user = dbinitPage.userName;
                        pass = dbinitPage.passName;
                    }
                    
			        ArrayList<String> sqlStmts = new ArrayList<>();
			        if (create)
			        {
			            if (dbcreatePage.isRemote)
				        {
			                //catalog and attach to exist remote db
				            sqlStmts.clear();
				            // The list is rebuilt here, so the catalog statements run again inside
				            // the same batch as the create statements.
				            DBAdminUtil.doCatalogAttach(sqlStmts, newdb, dbAlias, user, pass, nodename, hostname, servicename, false);
				            
				            //create db
				            DBAdminUtil.doCreate(sqlStmts, newdb, dbAlias, user, pass);
				            
			                // After a remote create, initialization connects through the local
			                // alias rather than the server-side name.
			                newdb = dbAlias;
                        }
                        else
                        {
				            sqlStmts.clear();
				            // A local create passes no alias.
				            DBAdminUtil.doCreate(sqlStmts, newdb, null, user, pass);
                        }
                        
                        //init DB
				        DBAdminUtil.doInit(sqlStmts,
                                           newdb,                                            
                                           user,
                                           pass);
		                
			            // Creation and initialization run in one db2cmd invocation, in the order
			            // they were appended: catalog, create, init.
			            DBAdminUtil.CmdExec("db2cmd /c /w /i db2 -tvf", sqlStmts);
                    }
                    else
                    {
		            
				        //init DB
				        sqlStmts.clear();
				        DBAdminUtil.doInit(sqlStmts,
		                                   newdb,                                            
				                           user,
				                           pass);
		            
			            DBAdminUtil.CmdExec("db2cmd /c /w /i db2 -tvf", sqlStmts);
		            }
                    
				    monitor.done();
			    }
			    catch (Exception e)
			    {
				    e.printStackTrace();
				    // Wrapping the exception lets ProgressMonitorDialog.run rethrow it, so the
				    // catch around that call shows the error.
				    throw new InvocationTargetException(e);
			    }
                
		    }
	    };
	
	    try
	    {
		    (new ProgressMonitorDialog(this.getShell())).run(true,false,op);
	    }
	    catch(Exception e)
	    {
		    // Any failure of the batch ends up here; the wizard stays open because false is
		    // returned after the dialog.
		    IStatus[] status = new IStatus[1];
		    status[0] = new Status(Status.ERROR, "com.ibm.nlutools.wizards.DBAdminWizard", 0, e.getMessage(), e);
			
		    st = new MultiStatus("com.ibm.nlutools.dialogs", 0, status, "DataExportWizard.See_below_for_more_information_6", e);
		    ErrorDialog.openError(this.getShell(), "DataExportWizard.Error_7", "DataExportWizard.An_error_occured_during_the_export_of_data_from_the_database_8", st, Status.ERROR);
		    return false;
	    }
        
	    // Looks up the navigator by its view id; nothing is refreshed when the view is not open in
	    // the active page.
	    IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.ibm.nlutools.filternavigator");

	    if (view != null && view instanceof IFilterNavigator)
		    ((IFilterNavigator)view).refreshAll();
        
	    return true;
	}
	 
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
	    setWindowTitle(IdePlugin.getResourceString("NewNLUDBWizardPg1.Title"));
	    // Needed so the wizard dialog reserves space for a progress monitor.
	    setNeedsProgressMonitor(true);
    }

}
