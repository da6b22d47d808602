// Stand-in for the DB2 JDBC application driver, handing jdbc:db2:NAME on to embedded H2 (see below).
package COM.ibm.db2.jdbc.app;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the DB2 JDBC application driver. A URL jdbc:db2:NAME opens the embedded H2
 * database NAME (upper case, as DB2 names are) in DB2 mode, stored in the data folder given by the
 * system property nludb.dir (default: the folder .nludb in the user's home). No server runs.
 * <p>
 * Like DB2, it connects only to a database that exists; the connection property create=true makes
 * the database first (the stand-in for "db2 create database NAME"). User and password are not
 * checked: the data folder belongs to the local user. jdbc:default:connection, inside a routine
 * the database runs, is the connection that called the routine.
 */
public class DB2Driver implements Driver {

	private static final String PREFIX = "jdbc:db2:";

	private static final String DEFAULT_CONNECTION = "jdbc:default:connection";

	/** H2's error code for a database opened with IFEXISTS that does not exist. */
	private static final int DATABASE_NOT_FOUND = 90146;

	static {
		try {
			DriverManager.registerDriver(new DB2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private Driver h2;

	private Driver h2() throws SQLException {
		if (h2 == null) {
			try {
				h2 = (Driver) Class.forName("org.h2.Driver").newInstance();
			} catch (Exception e) {
				throw new SQLException("The embedded database (H2) is not on the class path: " + e, "08001");
			}
		}
		return h2;
	}

	public boolean acceptsURL(String url) {
		return url != null && (url.startsWith(PREFIX) || url.equals(DEFAULT_CONNECTION));
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		if (url.equals(DEFAULT_CONNECTION))
			return h2().connect(url, new Properties());

		String name = url.substring(PREFIX.length()).trim().toUpperCase();
		File dir = new File(System.getProperty("nludb.dir", new File(System.getProperty("user.home"), ".nludb").getPath()));
		boolean create = info != null && "true".equalsIgnoreCase(info.getProperty("create"));
		if (name.length() == 0 || name.indexOf('/') != -1 || name.indexOf('\\') != -1 || name.indexOf(';') != -1)
			throw new SQLException("Invalid database name \"" + name + "\" in " + url, "2E000");
		if (create)
			dir.mkdirs();

		Properties h2info = new Properties();
		h2info.setProperty("user", "SA");
		h2info.setProperty("password", "");
		String h2url = "jdbc:h2:" + new File(dir, name).getAbsolutePath() + ";MODE=DB2;NON_KEYWORDS=VALUE;DEFAULT_CONNECTION=TRUE"
				+ (create ? "" : ";IFEXISTS=TRUE");
		Connection connection;
		try {
			connection = h2().connect(h2url, h2info);
		} catch (SQLException e) {
			if (e.getErrorCode() == DATABASE_NOT_FOUND)
				throw new SQLException("Database \"" + name + "\" not found in " + dir.getAbsolutePath()
						+ " (create it first)", "08004", DATABASE_NOT_FOUND, e);
			throw e;
		}
		if (create) {
			// DB2's DEC() is not built into H2.
			Statement statement = connection.createStatement();
			statement.execute("CREATE ALIAS IF NOT EXISTS DEC FOR \"" + getClass().getName() + ".dec\"");
			statement.close();
		}
		return connection;
	}

	/**
	 * DEC(n) of DB2: the number as a decimal value, so that a following division is not an
	 * integer division.
	 */
	public static double dec(double value) {
		// Unlike DB2's DEC, which gives a fixed-point DECIMAL, this stub gives a double, so
		// results are floating point and may differ in the last digits from DB2.
		return value;
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
