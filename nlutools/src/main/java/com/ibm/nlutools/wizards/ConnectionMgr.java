package com.ibm.nlutools.wizards;

import com.ibm.etools.rdblib.RDBConnectionAPI;
import com.ibm.etools.rdblib.RDBDriver;
import com.ibm.nlutools.IdePlugin;

import java.sql.Connection;
import java.util.Hashtable;

import org.eclipse.core.resources.IProject;

/*
 * This is a class which handles the creation of the connection
 * from the project connection
 */
public class ConnectionMgr {

	/**
	 * Shared by every instance and by the static getters; it stays null until a ConnectionMgr is
	 * constructed, so the static lookups need one to exist first.
	 */
	private static Hashtable listOfConnection = null;

	/**
	 * Constructor
	 */
	public ConnectionMgr() {
		// Each construction replaces the shared cache, dropping every connection cached before it.
		listOfConnection = new Hashtable();

	}

	/**
	 * Method : getListOfConnection
	 * 
	 * @return a list of connection
	 */
	public Hashtable getListOfConnection() {

		return listOfConnection;
	}

	/**
	 * Method : getConnectionForDriver
	 * 
	 * @param driver
	 * @param dbName
	 * @param userID
	 * @param password
	 * @return a connection for a jdbc driver
	 */
	public static Connection getConnectionForDriver(String driver,
			String dbName, String userID, String password) throws Exception {

		Connection conn = null;
		String location = null;

		try {
			RDBDriver[] drivers = RDBConnectionAPI.getInstance()
					.getAvailableDrivers();

			// No break, so if several drivers match the class name ignoring case, the last match
			// supplies the location; with no match the location stays null.
			for (int i = 0; i < drivers.length; i++) {
				if (drivers[i].getClassName().equalsIgnoreCase(driver))
					location = drivers[i].getClassLocation();

			}
			RDBConnectionAPI.getInstance().getAvailableDriversSingleton()
					.loadDriver(driver, location);

			// The URL is always built with the DB2 scheme, whatever driver class is passed in.
			conn = RDBConnectionAPI.getInstance()
					.getAvailableDriversSingleton().getConnectionManager()
					.getConnection("jdbc:db2:" + dbName, userID, password);
		} catch (Exception e) {
			// Rethrows unchanged, so callers see the original exception type.
			throw e;
		}
		return conn;
	}

	public static Connection getProjectConnection(IProject selectedProject) {
		if (selectedProject == null)
			return null;

		Connection connection = null;

		try {
			String dbName = IdePlugin.getProjectProperty(selectedProject,
					"dbname");
			String userID = IdePlugin.getProjectProperty(selectedProject,
					"userid");
			String password = IdePlugin.getProjectProperty(selectedProject,
					"password");

			// All three project properties must be set; a missing one is logged and gives null,
			// not an exception.
			if (dbName == null || userID == null || password == null) {
				IdePlugin.writeLog(null, "getProjectConnection "
						+ " " + selectedProject.getName() + " has null parameters");
				return null;
			}

			String driver = "COM.ibm.db2.jdbc.app.DB2Driver";
			// Connections are cached per database name only, so a different user or password for
			// the same name gets the cached connection.
			if (listOfConnection.containsKey(dbName)) {
				connection = (Connection) listOfConnection.get(dbName);
				// reuse the cached connection only while it is still open
				if (connection != null && (!connection.isClosed()))
					return connection;
			}

			connection = getConnectionForDriver(driver, dbName, userID,
					password);

			// Only open connections are cached, so a closed one is replaced on the next request.
			if (connection != null && (!connection.isClosed()))
				listOfConnection.put(dbName, connection);

		} catch (Exception e) {
			IdePlugin.writeLog(null, "getProjectConnection error: "
					+ e.toString());

			// Any failure, including a driver or connection error, is logged and turned into null.
			return null;
		}

		return connection;
	}

	public static Connection getProjectConnection(String dbName, String userID,
			String password) {
		Connection connection = null;

		try {

			if (dbName == null || userID == null || password == null) {
				return null;
			}

			String driver = "COM.ibm.db2.jdbc.app.DB2Driver";
			// As in the project overload, a cached connection is reused only while it is still
			// open; a closed one is replaced under the same name.
			if (listOfConnection.containsKey(dbName)) {
				connection = (Connection) listOfConnection.get(dbName);
				if (connection != null && (!connection.isClosed()))
					return connection;
			}

			connection = getConnectionForDriver(driver, dbName, userID,
					password);

			if (connection != null)
				listOfConnection.put(dbName, connection);

		} catch (Exception e) {
			IdePlugin.writeLog(null, "getProjectConnection error: "
					+ e.toString());

			return null;
		}

		return connection;
	}
}
