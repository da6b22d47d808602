package com.ibm.nlutools;

import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.wizards.ConnectionMgr;
import com.ibm.voicetools.ide.VoiceToolkit;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class IdePlugin extends AbstractUIPlugin {

	private static final String NLU_QUALIFIER = "http://www.ibm.com/software/pvc/nlu/";
	public static final String NLU_NATURE = "com.ibm.nlutools.NLUNature";	
	public static final String OLD_NLU_NATURE = "com.ibm.nlutools";
	public static final String DEFAULT_PATH_AC = "defaultpath_ac";	
	public static final String DEFAULT_PATH_SLM = "defaultpath_slm";	
	public static final String DEFAULT_PATH_CDD = "defaultpath_cdd";	
	public static final String DEFAULT_PATH_PARSE = "defaultpath_parse";	
	
	
	//The shared instance.
	private static IdePlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	private SentenceListManager slm = new SentenceListManager();
	private DictionaryManager dm = new DictionaryManager();
	private AccuracyTestLauncher atl = new AccuracyTestLauncher();

	private static ConnectionMgr cm;
	
	/**
	 * The constructor.
	 */
	public IdePlugin() {
        // The connection manager is static but is replaced whenever this constructor runs. The
        // static connection helpers below use cm, so they rely on the plugin having been
        // constructed first.
        cm = new ConnectionMgr();
		plugin = this;
		try {			
			resourceBundle= ResourceBundle.getBundle("com.ibm.nlutools.IdePluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static IdePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle= IdePlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
	
	public static String getProjectProperty( IProject project, String propName )
    {        
		// A null project or property name yields null rather than an exception. A failed read is
		// printed and also yields null, so callers cannot tell a missing property from a read
		// error.
		if ( (project != null) && (propName != null) ) {
			QualifiedName qn = new QualifiedName(NLU_QUALIFIER+"",propName);
			String value = null;
			try {
				value = project.getPersistentProperty(qn);		
			} catch ( Exception e ) {
				e.printStackTrace();
				return null;
			}

			// Every value read through this method passes through aliasFromProject, so callers get
			// an absolute path back for values stored in "project:/" form.
			if ( project != null ) {
				value = aliasFromProject(project,value);	
			}
			
			return value;
		}
		
		return null;
    }
	
    /**
     * Set an NLU specific persistent property on the project
	 * @param project the project
	 * @param propName property name
	 * @param PropValue property value
     * */
    public static void setProjectProperty( IProject project, String propName, String PropValue)
    {
    	QualifiedName qn = new QualifiedName(NLU_QUALIFIER+"",propName);
    	try {
			project.setPersistentProperty(qn,PropValue);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Test the connection for a given Database name, user id, and password
	 * @param dbName Database name
	 * @param id user id
	 * @param pw password
	 * @return 0 on success, the SQL error code, or -999 on other errors
	 */    
	public static int connectionTest(String dbName, String id, String pw) {
	
		Connection conn = null;
	
		try {
			String cName = "COM.ibm.db2.jdbc.app.DB2Driver";
			conn = cm.getConnectionForDriver(cName, dbName, id, pw);
			conn.close();
			conn = null;
			
			return 0;
		
		} catch (SQLException e) {
			int erroCode = e.getErrorCode();
			writeLog(e.toString());
			e.printStackTrace();
			return erroCode;	
			
		} catch (Exception e1) {
			writeLog(e1.toString());
			e1.printStackTrace();	
			return -999;					
		}
	}

	/**
	 * Test the connection for a given Database name, user id, and password
	 * @param dbName Database name
	 * @param id user id
	 * @param pw password
	 * @return null if the connection is valid, otherwise the error text
	 */    
	public static String isValidConnection(String dbName, String id, String pw) {
	
		Connection conn = null;
		String validFlag = null;
	
		try {
			String cName = "COM.ibm.db2.jdbc.app.DB2Driver";
			conn = cm.getConnectionForDriver(cName, dbName, id, pw);
			conn.close();
			conn = null;
			
			return null;
		
		
		} catch (Exception e) {
			e.printStackTrace();					
			validFlag = e.toString();			
		}
		
		return validFlag;
	}
	
	/**
	 * Test the connection stored in the properties of the given project
	 * @param project a project with a database
	 */    
	public static boolean isValidConnection(IProject project) {

		boolean validFlag = false;
	
		Connection conn = null;
		try {
            String dbName = getProjectProperty(project, "dbname");
            String userId = getProjectProperty(project, "userid");
            String pw = getProjectProperty(project, "password");
			
			String cName = "COM.ibm.db2.jdbc.app.DB2Driver";
			conn = cm.getConnectionForDriver(cName, dbName, userId, pw);
			conn.close();
			conn = null;
			
			validFlag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return validFlag;
	}

	
	/**
	 * Gets a JDBC connection to a database for a given project
	 * @param a project with a database
	 * @return a JDBC connection 
	 */    
	public static Connection getProjectConnection( IProject project ) {
		return cm.getProjectConnection(project);
	}  
	
	/**
	 * Gets a JDBC connection to a database for a given database name, user id, and password
	 * @return a JDBC connection 
	 */    
	public static Connection getProjectConnection( String dbname, String userId, String pw ) {
		return cm.getProjectConnection( dbname, userId, pw );
	}  
	
	
	/**
	 * Sets the shared static DAOFactory.conn before the DAO is used. This replaces whatever
	 * connection other callers of DAOFactory had set there.
	 */
	public static String getDBVersion(String dbName, String userId, String pw) throws DataAccessException {
		
		DAOFactory.conn = getProjectConnection( dbName, userId, pw );
		String version = null;
		
		version = DAOFactory.getDataDAO().getVersion();
		
		return version;
	}
	
	/**
	 * Returns the "id" property, or null if it is missing or cannot be read.
	 */
	public static String getProjectID( IProject project )
    {    	
		String idValue = null;
		
    	try {
            idValue = getProjectProperty(project, "id");
    		
    		if ( idValue == null ) {
    			return null;
    		}
    	} catch ( Exception e ) {
    		return null;
    	}
    	
		return idValue;
    }
	
	/**
	 * Scans all workspace projects and returns the first whose "id" property equals id. A null id
	 * never matches, so it always returns null.
	 */
	public static IProject getProjectWithID( String id ) {

		IWorkspaceRoot myWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IProject projects[] = myWorkspaceRoot .getProjects();
		
		for (int i = 0; i < projects.length; i++) {
			try {
				String idValue = getProjectProperty(projects[i], "id");
				if ( idValue != null && idValue.equals(id)) {
					return projects[i];
				}
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	/**
     * Set the NLU project id as a persistent project property
	 * @param project the project
	 * @param id the project id
     * */
    public static void setProjectID( IProject project, String id) throws CoreException {
    	project.setPersistentProperty(new QualifiedName(NLU_QUALIFIER+"","id"), id);
    	return;
    }
    
    public static void setProjectConnection( IProject project, String dbname, String userid, String pw ) throws CoreException {
    	project.setPersistentProperty(new QualifiedName(NLU_QUALIFIER+"","dbname"), dbname);
    	project.setPersistentProperty(new QualifiedName(NLU_QUALIFIER+"","userid"), userid);
    	project.setPersistentProperty(new QualifiedName(NLU_QUALIFIER+"","password"), pw);
    	return;
    }
	
    public IViewPart launchNewSentenceList()  {
    	return slm.launchNewSentenceList();
    }
    
    /**
     * These setters change the shared manager's state. Each launch therefore uses whatever was set
     * most recently, including values left over from an earlier call.
     */
    public IViewPart launchNewSentenceList(SearchCriteria sc, String viewName, String projectId, String [] columnList) {
    	slm.setProjectId(projectId);
    	slm.setFilterName(viewName);
    	slm.setSearchCriteria(sc);
    	slm.setColumnList(columnList);
    	return slm.launchNewSentenceList();
    }  
    
    public IViewPart launchNewSentenceList(SearchCriteria sc, String viewName, IProject project, String [] columnList) {
    	slm.setProjectId(getProjectID(project));
    	slm.setFilterName(viewName);
    	slm.setSearchCriteria(sc);
    	slm.setColumnList(columnList);
    	return slm.launchNewSentenceList();
    }  
    
    /**
     * Launch a view for a dictionary of the given type
     * @param type
     * @param projectId
     */
    public IViewPart launchDictionary(String type, String projectId) {
    	return launchDictionary(type, projectId, null);
    }
    
    public IViewPart launchDictionary(String type, String projectId, SearchCriteria sc) {
    	dm.setProjectId(projectId);
    	dm.setType(type);
    	dm.setSearchCriteria(sc);
    	return dm.launchDictionary(type);
     }
    	
    /**
     * Launch a model accuracy test view of the given type on the sentences of the search criteria
     */
    public IViewPart launchAccuracyModelTest(int type, String projectId, SearchCriteria sc) {
    	atl.setType(type);
    	atl.setProjectId(projectId);
    	atl.setSearchCriteria(sc);
    	return atl.launch();
    }

    public AccuracyTestLauncher getAccuracyTestLauncher() {
		return atl;
	}
    public SentenceListManager getSlm() {
		return slm;
	}
	public DictionaryManager getDm() {
		return dm;
	}
	public static void writeLog(String message) {
		log (message);
	}

	/**
	 * Logs the message under the given plug-in id, or under this plug-in's id when it is null.
	 */
	public static void writeLog(String pluginId, String message) {
		log(new Status(IStatus.ERROR, pluginId != null ? pluginId : getPluginId(), IStatus.ERROR, message, null));
	}
	
	public static void log( String message ) {
		IdePlugin.log(new Status(IStatus.ERROR,
				IdePlugin.getPluginId(), 
				IStatus.ERROR, message, null));
	}
	/**
	 * Writes the status to the plugin log.
	 */
	public static void log( IStatus status ) {
		IdePlugin.getDefault().getLog().log(status);
	}
	
	public static String getPluginId() {
		return IdePlugin.getDefault().getBundle().getSymbolicName();
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return getDefault().getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * A failure in super.start is printed and ignored, so the environment check below still runs.
	 */
	public void start(BundleContext context) throws CoreException {
		try {
			super.start(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String[] vtENVVar = null;
		vtENVVar = VoiceToolkit.getVoiceToolkitEnvironment();
				
		// look for a DB2 instance in the toolkit environment
		boolean testDBPath = false;
		int i = 0;
		// The loop stops at the first entry that starts with "DB2INSTANCE="; null entries and a
		// null environment array are tolerated. If no such entry is found, an error dialog is
		// shown on the active window's shell and a CoreException is thrown.
		while ( !testDBPath && (vtENVVar != null) && ( i < vtENVVar.length ) )
		{
			if ((vtENVVar[i] != null) && (vtENVVar[i].startsWith("DB2INSTANCE=") == true))
			   testDBPath = true;
			i++;
		}
	    
		if(testDBPath == false){
		  
		  Status err = new Status(IStatus.ERROR,"com.ibm.nlutools", IStatus.ERROR, getResourceString("IdePlugin_Msg1"),
					 null);		  		  
		  ErrorDialog.openError(IdePlugin.getActiveWorkbenchWindow().getShell(), getResourceString("IdePlugin_Msg1") , getResourceString("IdePlugin_Msg3"),err);
		  throw new CoreException(err);
		  
		}
	}	
	
	
	public static String aliasToProject( IProject project, String entity )
	{
	   // A null or empty entity is returned as is. Any other value is made canonical first, so an
	   // entity outside the project still comes back as an absolute canonical path rather than as
	   // the text given.
	   if ((entity != null) && (entity.length() != 0))
	   {
		   try{
			   
				File file = new File(entity);
				String pathValue = file.getCanonicalPath();  
			   
				String projectLocation = project.getLocation().toFile().getCanonicalPath();

				int index = (pathValue + File.separator).indexOf(projectLocation + File.separator);
				if (index == 0)	entity = "project:/" + pathValue.substring(projectLocation.length());
				System.out.println("IdePlugin.aliasToProject() - " + entity);			
				
		   } catch ( IOException e ) {
			   throw new RuntimeException(e.getLocalizedMessage());
		   }	   
	   }
	   return entity;
	}
	
	public static String aliasFromProject( IProject project, String entity )
	{
	   if ((entity != null) && (entity.startsWith("project:/") == true))
	   {
		   try{
			   
				// Reverses aliasToProject: the text after "project:/" is appended to the canonical
				// project location with a separator and then canonicalized, so "project:/foo/bar"
				// becomes "<projectdir>/foo/bar" with any "." or ".." steps resolved. Values
				// without the prefix come back unchanged, and null comes back as null.
				File file = new File(project.getLocation().toFile().getCanonicalPath() + File.separator + entity.substring("project:/".length()));
				String pathValue = file.getCanonicalPath();
				
				entity = pathValue;
				System.out.println("IdePlugin.aliasFromProject() - " + entity);			
				
		   } catch ( IOException e ) {
			   throw new RuntimeException(e.getLocalizedMessage());
		   }	   
	   }
	   return entity;
	}	
	/**
	 * Projects previously have the nature "com.ibm.nlutools" in their meta-data.
	 * Running this method will convert the old nature to the new one and add
	 * missing default path properties.
	 * @param projects to be migrated
	 */
	public static void migrateProjects(IProject [] projects) {
		for ( int i = 0; i < projects.length; i++ ) {
			try { 
				// Nature ids are replaced in place, so the new id keeps the old one's position in
				// the list. FORCE and KEEP_HISTORY are passed when the description is written
				// back.
				if ( projects[i] != null && projects[i].hasNature(OLD_NLU_NATURE) ) {
					IProjectDescription description = projects[i].getDescription();
					String[] natures = description.getNatureIds();		
		
					for ( int j = 0; j < natures.length; j++ ) {					
						if ( natures[j].equals(OLD_NLU_NATURE) ) {
							natures[j] = NLU_NATURE;
						}
					}
					description.setNatureIds(natures);
					projects[i].setDescription(description, IResource.FORCE | IResource.KEEP_HISTORY, new NullProgressMonitor());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			//Migrate older projects by adding defaultpath properties
			if ( getProjectProperty(projects[i], DEFAULT_PATH_AC) == null ) {
				setProjectProperty(projects[i], DEFAULT_PATH_AC, "actionclassification");
			}
			if ( getProjectProperty(projects[i], DEFAULT_PATH_SLM) == null ) {
				setProjectProperty(projects[i], DEFAULT_PATH_SLM, "namedentity");
			}
			if ( getProjectProperty(projects[i], DEFAULT_PATH_CDD) == null ) {
				setProjectProperty(projects[i], DEFAULT_PATH_CDD, "cdd");
			}
			if ( getProjectProperty(projects[i], DEFAULT_PATH_PARSE) == null ) {
				setProjectProperty(projects[i], DEFAULT_PATH_PARSE, "parser");
			}			
		}
	}

}
