/*
 * Plugin singleton that ties the NLU tools to the workbench. The constructor, run by the platform
 * with its descriptor, builds one sentence list manager, one dictionary manager and a
 * ConnectionMgr, then publishes itself for getDefault, which the static helpers rely on for
 * resources, logging and the plugin id. Project settings such as database name, user, password and
 * id are kept as persistent project properties and also written to a .nlusettings properties file
 * in the project. Connection checks open and close a JDBC connection through ConnectionMgr, and
 * the launch methods store settings on a manager before asking it to open a view.
 */
package com.ibm.nlutools;

import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.wizards.ConnectionMgr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The main plugin class.
 */
public class IdePlugin extends AbstractUIPlugin
{
    /**
     * Namespace for every persistent property key this class reads or writes; changing it hides
     * properties already saved under the old value.
     */
    private static final String NLU_QUALIFIER = "http://www.ibm.com/software/pvc/nlu/";

    /**
     * Also used as the plugin id in the status built when startup fails.
     */
    public static final String NLU_NATURE = "com.ibm.nlutools";

    /** The singleton. */
    private static IdePlugin plugin;

    /** Resource bundle providing l18n. */
    private ResourceBundle resourceBundle;

    /**
     * Built once and shared by every sentence list launch, so settings stored on it remain until
     * the next launch overwrites them.
     */
    private SentenceListManager slm;

    /**
     * Built once and shared by every dictionary launch, like slm.
     */
    private DictionaryManager dm;

    /**
     * Constructor to handle the normal instantiation of this class
     */
    public IdePlugin(IPluginDescriptor descriptor)
    {
        super(descriptor);
        slm = new SentenceListManager();
        dm = new DictionaryManager();
        cm = new ConnectionMgr();
        // The static field is assigned only after the managers exist; before this point getDefault
        // returns null.
        plugin = this;

        try
        {
            resourceBundle = ResourceBundle
                    .getBundle("com.ibm.nlutools.IdePluginResources");
        }
        catch (MissingResourceException x)
        {
            // A missing bundle leaves the field null.
            resourceBundle = null;
        }
    }

    /**
     * Answer singleton.
     */
    public static IdePlugin getDefault()
    {
        return plugin;
    }

    /**
     * get the string relating to the passed in key from the resources bundle for getDefault
     * 
     * @param key
     * @return String
     */

    public static String getResourceString(String key)
    {
        // Reads the bundle through the singleton, so it needs the plugin to be constructed.
        ResourceBundle bundle = IdePlugin.getDefault().getResourceBundle();
        try
        {
            return (bundle.getString(key));
        }
        catch (MissingResourceException e)
        {
            // A key not in the bundle comes back unchanged; for example a missing "IdePlugin_Msg1"
            // yields the text "IdePlugin_Msg1".
            return (key);
        }
    }

    /**
     * Get the resources for this plugin.
     * 
     * @return resources bundle
     */
    public ResourceBundle getResourceBundle()
    {
        return resourceBundle;
    }

    /**
     * Gets project property.
     * 
     * @param project
     * @param propName
     * @return propValue
     */
    public static String getProjectProperty(IProject project, String propName)
    {
        // A null project or name gives null without touching the project.
        if (project == null || propName == null)
            return null;

        QualifiedName name = new QualifiedName(NLU_QUALIFIER, propName);
        String propValue = null;
        try
        {
            // Any failure is printed and mapped to null, so callers cannot tell a failed read from
            // an unset property.
            propValue = project.getPersistentProperty(name);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            propValue = null;
        }
        return propValue;
    }

    /**
     * Sets project property.
     * 
     * @param project
     * @param propName
     * @param propValue
     */
    public static void setProjectProperty(IProject project, String propName,
            String propValue)
    {
        // Writes the value to two places: the project's persistent property and the .nlusettings
        // file; a failure in the first does not stop the second.
        QualifiedName name = new QualifiedName(NLU_QUALIFIER, propName);

        try
        {
            project.setPersistentProperty(name, propValue);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Properties props = new Properties();
        // The settings file is resolved to its location on the file system and handled with
        // java.io.
        File f = new File(project.getFile(".nlusettings")
                .getLocation().toOSString());

        if (f.exists())
        {
            try
            {
                FileInputStream in = new FileInputStream(f);
                // Existing entries are loaded first so that keys set earlier survive the rewrite;
                // a failed read is ignored and the file is then written with only the new key.
                props.load(in);
                in.close();
            }
            catch (Exception e)
            {
            }
        }
        // The file is removed and then written again in full from props.
        f.delete();

        try
        {
            // Properties rejects a null value by throwing, which is ignored here, so the file
            // keeps any earlier value for that key.
            props.put(propName, propValue);
        }
        catch (Exception e)
        {
        }

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // store writes the localized header line and a timestamp comment ahead of the
            // key=value lines.
            props
                    .store(baos,
                            getResourceString("IdePlugin.MACHINE_GENERATED_--_DO_NOT_EDIT_2"));
            byte[] content = baos.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(content);
            
            FileOutputStream out = new FileOutputStream(f);
            out.write(content);
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Test connection.
     * 
     * @param dbname
     * @param userid
     * @param password
     * @return int
     */
    public static int connectionTest(String dbname, String userid,
            String password)
    {
        // Result codes: 0 when the connection opens and closes, the driver's SQL error code on
        // SQLException, and -999 for any other exception; failures are also sent to the platform
        // log.
        int code = 0;
        try
        {
            Connection conn = null;
            conn = ConnectionMgr.getConnectionForDriver(
                    "COM.ibm.db2.jdbc.app.DB2Driver", dbname, userid, password);
            conn.close();
            conn = null;
        }
        catch (SQLException x)
        {
            code = x.getErrorCode();
            writeLog(x.toString());
            x.printStackTrace();
        }
        catch (Exception x)
        {
            code = -999;
            writeLog(x.toString());
            x.printStackTrace();
        }
        return code;
    }

    /**
     * Test connection to project
     * 
     * @param dbname
     * @param userid
     * @param password
     * @return error message, or null if the connection succeeded
     */
    public static String isValidConnection(String dbname, String userid,
            String password)
    {
        // Null means the connection opened and closed; otherwise the message is the exception's
        // toString.
        String err = null;

        try
        {
            Connection conn = null;
            conn = ConnectionMgr.getConnectionForDriver(
                    "COM.ibm.db2.jdbc.app.DB2Driver", dbname, userid, password);
            conn.close();
            conn = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            err = e.toString();
        }

        return err;
    }

    /**
     * Test whether the project's database is valid
     * 
     * @param project
     * @return boolean valid
     */
    public static boolean isValidConnection(IProject project)
    {
        boolean valid = false;
        try
        {
            // Credentials come from the project's persistent properties; unset ones are passed on
            // as null.
            String dbname = IdePlugin.getProjectProperty(project, "dbname");
            String userid = IdePlugin.getProjectProperty(project, "userid");
            String password = IdePlugin
                    .getProjectProperty(project, "password");
            Connection conn = null;
            conn = ConnectionMgr.getConnectionForDriver(
                    "COM.ibm.db2.jdbc.app.DB2Driver", dbname, userid, password);

            conn.close();
            conn = null;
            // Reached only if opening and closing both succeed; any exception leaves valid false.
            valid = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            valid = false;
        }
        return valid;
    }

    /**
     * Get database connection returns connection
     * 
     * @param project
     * @return Connection conn
     */

    public static Connection getProjectConnection(IProject project)
    {
        return ConnectionMgr.getProjectConnection(project);
    }

    public static Connection getProjectConnection(String dbname, String user,
            String pwd)
    {
        return ConnectionMgr.getProjectConnection(dbname, user, pwd);
    }

    private static ConnectionMgr cm;

    /**
     * Gets version level of the database.
     */
    public static String getDBVersion(String dbname, String user, String pwd)
            throws DataAccessException
    {
        // Sets the static connection on DAOFactory before the DAO is obtained, and the assignment
        // stays in place after this call returns for any later DAOFactory use.
        DAOFactory.conn = getProjectConnection(dbname, user, pwd);
        String database_version = DAOFactory.getDataDAO().getVersion();

        return database_version;
    }

    /**
     * Gets thesaurus ID property of the project.
     * 
     * @param project
     * @return id
     */
    public static String getProjectID(IProject project)
    {
        String id;
        try
        {
            // Same as reading the "id" property; a null project or unset id gives null.
            id = getProjectProperty(project, "id");
            if (id != null)
                return id;
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Get project tied up to the given ID
     * 
     * @param id
     * @return iProject for that ID, null if no such project exists.
     */
    public static IProject getProjectWithID(String id)
    {
        // Linear scan over every workspace project, returning the first whose "id" property equals
        // the given id; a null id never matches.
        IProject projects[] = ResourcesPlugin.getWorkspace().getRoot()
                .getProjects();
        for (int i = 0; i < projects.length; i++)
        {
            try
            {
                String projID = IdePlugin.getProjectProperty(projects[i], "id");
                if (projID != null && projID.equals(id))
                {
                    return projects[i];
                }
            }
            catch (Exception x)
            {
                x.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sets the ID property of project
     * 
     * @param project
     * @param id
     * @throws CoreException
     */
    public static void setProjectID(IProject project, String id)
            throws CoreException
    {
        setProjectProperty(project, "id", id);
    }

    /** Set database connection variables * */

    public static void setProjectConnection(IProject project, String dbname,
            String user, String pwd) throws CoreException
    {
        // Each call rewrites .nlusettings, so this stores three properties with three file
        // rewrites.
        setProjectProperty(project, "dbname", dbname);
        setProjectProperty(project, "userid", user);
        setProjectProperty(project, "password", pwd);
    }

    public IViewPart launchNewSentenceList()
    {
        // Launches with whatever project, filter, criteria and columns are left on slm from the
        // previous launch.
        return slm.launchNewSentenceList();
    }

    public IViewPart launchNewSentenceList(SearchCriteria search,
            String filterButtonName, String pid, String[] columnList)
    {
        // Settings are stored before the launch so they are already on slm when the view is
        // opened.
        slm.setProjectId(pid);
        slm.setFilterName(filterButtonName);
        slm.setSearchCriteria(search);
        slm.setColumnList(columnList);
        return slm.launchNewSentenceList();
    }

    public IViewPart launchNewSentenceList(SearchCriteria search,
            String filterButtonName, IProject project, String[] columnList)
    {
        // A project without an "id" property gives a null project id.
        String pid = getProjectID(project);

        slm.setProjectId(pid);
        slm.setFilterName(filterButtonName);
        slm.setSearchCriteria(search);
        slm.setColumnList(columnList);
        return slm.launchNewSentenceList();
    }

    public IViewPart launchDictionary(String type, String pid)
    {
        // Passes null criteria, replacing any criteria left on dm from an earlier launch.
        return launchDictionary(type, pid, null);
    }

    public IViewPart launchDictionary(String type, String pid,
            SearchCriteria search)
    {
        // Type is both stored on dm and passed to launchDictionary, which picks the view list from
        // the argument.
        dm.setProjectId(pid);
        dm.setType(type);
        dm.setSearchCriteria(search);
        return dm.launchDictionary(type);
    }

    public SentenceListManager getSlm()
    {
        return slm;
    }

    public DictionaryManager getDm()
    {
        return dm;
    }

    /**
     * Method to write message to log file
     * 
     * @param message
     *            message
     */
    public static void writeLog(String message)
    {
        log(message);
    }

    /** Logs a message with severity "ERROR" to platform event log. */
    public static void log(String msg)
    {
        // Every message logged this way has ERROR severity and IStatus.ERROR as its code.
        log(new Status(IStatus.ERROR, getPluginId(), IStatus.ERROR, msg, null));
    }

    /** Logs a status to platform event log. */
    public static void log(IStatus status)
    {
        // Goes through the singleton, so logging fails if the plugin has not been constructed.
        getDefault().getLog().log(status);
    }

    /** Get plugin id. See plugin.xml. */
    public static String getPluginId()
    {
        return getDefault().getDescriptor().getUniqueIdentifier();
    }

    public static IWorkbenchWindow getActiveWorkbenchWindow()
    {
        return IdePlugin.getDefault().getWorkbench()
                .getActiveWorkbenchWindow();
    }

    /**
     * Startup method to initialise stuff at plugin start-up.
     */
    public void startup() throws CoreException
    {
        // The superclass startup runs first; the command in wc is then run as an external process
        // and startup waits for it to exit.
        super.startup();
        Process p;
        String wc = "db2cmd /c /w";
        try
        {
            p = Runtime.getRuntime().exec(wc);
            p.waitFor();
            p.destroy();
            p = null;
        }
        catch (Exception e)
        {
            // If the process cannot be started or waited on, an error dialog is shown on the
            // active window and a CoreException carrying the same status makes startup fail.
            Status status = new Status(IStatus.ERROR, NLU_NATURE, IStatus.ERROR,
                    getResourceString("IdePlugin_Msg1") + " " + e.toString(), //$NON-NLS-1$
                    null);
            ErrorDialog
                    .openError(
                            getActiveWorkbenchWindow().getShell(),
                            getResourceString("IdePlugin_Msg1"), //$NON-NLS-1$
                            getResourceString("IdePlugin_Msg3"), status); //$NON-NLS-1$
            throw new CoreException(status);
        }
    }
}
