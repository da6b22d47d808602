package com.ibm.nlutools.test;

import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Properties;

/**
 * Creates a database for a test the way an administrator does: the stand-in driver makes it and
 * the setup scripts (nludb.sql, attributes.sql, index.sql, udf.sql) build its schema.
 */
public class TestDatabase {

	private static final String[] SCRIPTS = { "nludb.sql", "attributes.sql", "index.sql", "udf.sql" };

	/**
	 * Numbers the databases so each create in this JVM gets a new name. The synchronized create
	 * keeps the count consistent.
	 */
	private static int count = 0;

	/**
	 * A new, empty database with its own name in a fresh data folder; returns its URL. With
	 * sample set, TestSet adds its three sample sentences.
	 */
	public static synchronized String create(boolean sample) throws Exception {
		// The data folder is chosen once per JVM, and all later databases go into the same folder.
		if (System.getProperty("nludb.dir") == null) {
			// createTempFile reserves a unique name, which is then swapped for a directory of that
			// name.
			File dir = File.createTempFile("nludb", "");
			dir.delete();
			dir.mkdirs();
			System.setProperty("nludb.dir", dir.getPath());
		}
		// Gives TEST1, TEST2, and so on.
		String url = "jdbc:db2:TEST" + (++count);
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		Properties info = new Properties();
		info.setProperty("create", "true");
		Connection connection = DriverManager.getConnection(url, info);
		// DAOFactory.conn is static, and after create it points at the new database until open or
		// another create replaces it.
		DAOFactory.conn = connection;
		Data data = DAOFactory.getDataDAO();
		for (int i = 0; i < SCRIPTS.length; i++) {
			// The scripts run in order, and any command error fails with the script's name.
			List errors = new SystemSetup().executeCommands(data, SystemSetup.getCommands(script(SCRIPTS[i]), "@"));
			if (!errors.isEmpty())
				throw new Exception(SCRIPTS[i] + ": " + errors);
		}
		if (sample)
			TestSet.main(new String[] { url, "user", "password", "false" });
		return url;
	}

	/** A Data object on a new connection to the database. */
	public static Data open(String url) throws Exception {
		// Replaces the shared connection, so every later getDataDAO works on this database.
		DAOFactory.conn = DriverManager.getConnection(url, "user", "password");
		return DAOFactory.getDataDAO();
	}

	/**
	 * The setup script as a file in the data folder, copied from the class path (the core ships it
	 * at its root, in its classes folder or its jar).
	 */
	public static String script(String name) throws Exception {
		// The copy overwrites any earlier file of the same name in the data folder.
		File file = new File(System.getProperty("nludb.dir"), name);
		InputStream in = TestDatabase.class.getResourceAsStream("/" + name);
		OutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		out.close();
		in.close();
		return file.getPath();
	}
}
