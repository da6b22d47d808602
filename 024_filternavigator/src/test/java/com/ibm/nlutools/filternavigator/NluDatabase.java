package com.ibm.nlutools.filternavigator;

import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.test.SystemSetup;
import com.ibm.nlutools.test.TestSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.DriverManager;
import java.util.List;
import java.util.Properties;

/**
 * A new NLU database for a test, made as an administrator makes one: the stand-in DB2 driver
 * creates it, the core's setup scripts build its schema and TestSet adds its three sample
 * sentences. The DAO factory is left on its connection.
 */
class NluDatabase {

	private static final String[] SCRIPTS = { "nludb.sql", "attributes.sql", "index.sql", "udf.sql" };

	private static int count = 0;

	static synchronized Data create() throws Exception {
		File dir = File.createTempFile("nludb", "");
		dir.delete();
		dir.mkdirs();
		System.setProperty("nludb.dir", dir.getPath());
		String url = "jdbc:db2:FILTER" + (++count);
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		Properties info = new Properties();
		info.setProperty("create", "true");
		DAOFactory.conn = DriverManager.getConnection(url, info);
		Data data = DAOFactory.getDataDAO();
		for (int i = 0; i < SCRIPTS.length; i++) {
			List errors = new SystemSetup().executeCommands(data, SystemSetup.getCommands(copy(SCRIPTS[i], dir), "@"));
			if (!errors.isEmpty())
				throw new Exception(SCRIPTS[i] + ": " + errors);
		}
		TestSet.main(new String[] { url, "user", "password", "false" });
		DAOFactory.conn = DriverManager.getConnection(url, "user", "password");
		return DAOFactory.getDataDAO();
	}

	/** The setup script as a file (the core ships it at the root of its class path). */
	private static String copy(String script, File dir) throws Exception {
		File file = new File(dir, script);
		InputStream in = NluDatabase.class.getResourceAsStream("/" + script);
		OutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		out.close();
		in.close();
		return file.getPath();
	}
}
