package com.ibm.nlutools.wizards;

import com.ibm.etools.rdblib.RDBConnectionAPI;
import com.ibm.etools.rdblib.RDBDriver;
import com.ibm.nlutools.IdePlugin;

import java.sql.Connection;
import java.util.Hashtable;

import org.eclipse.core.resources.IProject;

public class ConnectionMgr {
	/**
	 * A static cache keyed by database name, created only by the constructor. The static methods
	 * need one ConnectionMgr built first, or the cache stays null.
	 */
	private static Hashtable listOfConnection = null;

	/**
	 * Constructor for ConnectionMgr  db connection manager.
	 */
	public ConnectionMgr() {
		listOfConnection = new Hashtable();
	}
	
	/**
	 * @return Hashtable						: return a hashtable
	 * Get list of connection information from connection manager.
	 */
	public Hashtable getListOfConnection(){
		return listOfConnection;
	}
	
	/**
	 * @param className                        	: class name
	 * @param dbName                    		: database name
	 * @param userId                            : userid
	 * @param password                          : passwd
	 * @return                                  : connection; errors are thrown to the caller
	 * get database connection by initiate resources singleton instance, and then call get drivers
	 * singleton instance.                         
	 */
	public static Connection getConnectionForDriver(String className, String dbName, String userId, String password) throws Exception{
		Connection dbConnection = null;
		String prop = null;
		
		RDBDriver[] allDrivers = RDBConnectionAPI.getInstance().getAvailableDrivers();
		/*Will have to identify the driver class, to get the class Location. */
		for(int count=0;count<allDrivers.length;count++){
			// If more than one driver matches, the last match gives the class location; if none
			// matches, prop stays null.
			if(allDrivers[count].getClassName().equalsIgnoreCase(className)){
				prop = allDrivers[count].getClassLocation();
			}
		}
		RDBConnectionAPI.getInstance().getAvailableDriversSingleton().loadDriver(className,prop);
		try{
			// The URL is always built with the jdbc:db2: prefix, whatever className is.
			dbConnection = RDBConnectionAPI.getInstance().getAvailableDriversSingleton().getConnectionManager().getConnection("jdbc:db2:"+dbName,userId,password);
		}catch(Exception e){
			throw e;
		}
		return dbConnection;
	}

	/* Returns a connection to perform DDL/DML and other DB operations */    
	public static Connection getProjectConnection( IProject iProject )  {
		Connection dbConnection = null;
		
		try {
			String dbName   = IdePlugin.getProjectProperty( iProject, "dbname"  );
			String userId   = IdePlugin.getProjectProperty( iProject, "userid"  );
			String password = IdePlugin.getProjectProperty( iProject, "password");
			if (dbName==null || userId==null || password==null) {
				IdePlugin.writeLog("getProjectConnection  " + iProject.getName() + " has null parameters");
				return null;
			}

			// A cached connection is reused only while it is still open; a closed one is replaced
			// under the same key.
			if(listOfConnection.containsKey(dbName)){
				dbConnection = (Connection)listOfConnection.get(dbName);
				if(dbConnection != null && !dbConnection.isClosed()){
					return dbConnection;
				}
			}
			
			dbConnection = getConnectionForDriver("COM.ibm.db2.jdbc.app.DB2Driver",dbName,userId,password);
			if(dbConnection != null && !dbConnection.isClosed()){
			  listOfConnection.put(dbName,dbConnection);
			}

		} catch (Exception e) { 
			IdePlugin.writeLog("getProjectConnection error: " + e.toString()); 
			dbConnection = null; 
		}

		return dbConnection; 
	}
	
	/* Returns a connection to perform DDL/DML and other DB operations */    
	public static Connection getProjectConnection( String dbName, String userId, String password)  {
		
		Connection dbConnection = null;
		
		try {
			if (dbName==null || userId==null || password==null) {
				return null;
			}

			// A cached connection is reused only while it is still open; a closed one is replaced
			// under the same key.
			if(listOfConnection.containsKey(dbName)){
				dbConnection = (Connection)listOfConnection.get(dbName);
				if(dbConnection != null && !dbConnection.isClosed()){
					return dbConnection;
				}
			}

			dbConnection = getConnectionForDriver("COM.ibm.db2.jdbc.app.DB2Driver",dbName,userId,password);
			if(dbConnection != null){
				listOfConnection.put(dbName,dbConnection);
			}

		} catch (Exception e) { 
			// Any failure, including a null cache, is logged and returns null instead of throwing.
			IdePlugin.writeLog("getProjectConnection error: " + e.toString()); 
			dbConnection = null; 
		}

		return dbConnection; 
	}
	
}
