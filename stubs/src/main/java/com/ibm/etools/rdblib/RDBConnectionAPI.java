/*
 * Stand-in for the outside relational-database tools' connection API (not served by any
 * registry). Knows the DB2 application driver, loads a driver class (from its jar when a location
 * is given) and opens connections through java.sql.DriverManager.
 */
package com.ibm.etools.rdblib;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class RDBConnectionAPI {

	private static final RDBConnectionAPI instance = new RDBConnectionAPI();

	private final AvailableDrivers drivers = new AvailableDrivers();

	public static RDBConnectionAPI getInstance() {
		return instance;
	}

	public RDBDriver[] getAvailableDrivers() {
		return new RDBDriver[] { new RDBDriver("COM.ibm.db2.jdbc.app.DB2Driver", null) };
	}

	public AvailableDrivers getAvailableDriversSingleton() {
		return drivers;
	}

	public static class AvailableDrivers {

		private Driver loaded;
		private final ConnectionManager connectionManager = new ConnectionManager(this);

		public void loadDriver(String className, String location) throws Exception {
			ClassLoader loader = getClass().getClassLoader();
			if (location != null)
				loader = new URLClassLoader(new URL[] { new File(location).toURI().toURL() }, loader);
			loaded = (Driver) Class.forName(className, true, loader).newInstance();
		}

		public ConnectionManager getConnectionManager() {
			return connectionManager;
		}

		Driver getLoadedDriver() {
			return loaded;
		}
	}

	public static class ConnectionManager {

		private final AvailableDrivers drivers;

		ConnectionManager(AvailableDrivers drivers) {
			this.drivers = drivers;
		}

		public Connection getConnection(String url, String user, String password) throws SQLException {
			Driver driver = drivers.getLoadedDriver();
			if (driver == null)
				return DriverManager.getConnection(url, user, password);
			Properties info = new Properties();
			info.put("user", user);
			info.put("password", password);
			return driver.connect(url, info);
		}
	}
}
