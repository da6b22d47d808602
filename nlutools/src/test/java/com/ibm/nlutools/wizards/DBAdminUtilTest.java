/*
 * Builds the create and set-up commands into one list, runs them through the command line programs
 * found under voicetools.bin, and then connects over JDBC to check that the schema exists and
 * holds no sentences. setUp gives each test a new data folder and the path of the programs.
 */
package com.ibm.nlutools.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

/**
 * Creating an NLU database the way the wizard does: the create and set-up commands run through the
 * toolkit's launcher and the database command line processor (stand-ins from stubs/native/bin).
 */
public class DBAdminUtilTest {

	@Before
	public void setUp() throws Exception {
		// A new temporary data folder for each test, so files left by earlier runs are not reused.
		System.setProperty("nludb.dir", Files.createTempDirectory("nludb").toString());
		// Resolved from the working directory, so the test expects to run from a module folder
		// beside stubs.
		System.setProperty("voicetools.bin", new File("../stubs/native/bin").getAbsolutePath());
	}

	@Test
	public void createsAndSetsUpTheDatabase() throws Exception {
		ArrayList sqls = new ArrayList();
		DBAdminUtil.doCreate(sqls, "nlutest", null, "db2admin", "password");
		DBAdminUtil.doInit(sqls, "nlutest", "db2admin", "password");
		// Both command sets are gathered first and then run together in a single call.
		DBAdminUtil.CmdExec("db2cmd /c /w /i db2 -tvf", sqls);

		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		Connection connection = DriverManager.getConnection("jdbc:db2:nlutest", "db2admin", "password");
		try {
			ResultSet properties = connection.createStatement().executeQuery("SELECT COUNT(*) FROM PROPERTIES WHERE NAME = 'CLASSED_TEXT'");
			properties.next();
			// Exactly one CLASSED_TEXT row shows that the property set-up ran once.
			assertEquals(1, properties.getInt(1));
			ResultSet sentences = connection.createStatement().executeQuery("SELECT COUNT(*) FROM SENT_NUM");
			assertTrue(sentences.next());
			// The new database must hold no sentences.
			assertEquals(0, sentences.getInt(1));
		} finally {
			connection.close();
		}
	}
}
