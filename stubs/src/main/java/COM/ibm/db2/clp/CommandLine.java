/*
 * Stand-in for the DB2 command line processor ("db2 -tvf FILE"), which is not part of this
 * project. Runs the statements of a script (ended by ';') against the database stand-in
 * (COM.ibm.db2.jdbc.app.DB2Driver): CREATE DATABASE makes a database, CONNECT TO / DISCONNECT /
 * CONNECT RESET / TERMINATE open and close the connection, LIST DATABASE DIRECTORY and LIST NODE
 * DIRECTORY print the local databases (every database is local: there are no nodes), and every
 * other statement is SQL run on the open connection. Catalog, attach and configuration commands
 * concern remote servers, which this machine has none of: they are reported as not supported. As
 * the real processor does, a failing statement is reported and the next one runs; the exit code
 * is 4 when a statement failed.
 */
package COM.ibm.db2.clp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class CommandLine {

	private Connection connection;
	private boolean echo;
	private boolean failed;

	public static void main(String[] args) throws Exception {
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		CommandLine clp = new CommandLine();
		String file = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("-")) {
				// Only v and f are read, and t is ignored: statements here always end at ';',
				// while the real processor splits at ';' only with -t.
				clp.echo |= args[i].indexOf('v') != -1;
				if (args[i].indexOf('f') != -1 && i + 1 < args.length)
					file = args[++i];
			}
		}
		if (file == null) {
			System.out.println("usage: db2 -tvf FILE");
			System.exit(8);
		}
		List statements = split(read(file));
		for (int i = 0; i < statements.size(); i++)
			clp.run((String) statements.get(i));
		clp.disconnect();
		System.exit(clp.failed ? 4 : 0);
	}

	static String read(String file) throws Exception {
		Reader in = new InputStreamReader(new FileInputStream(file), "UTF8");
		StringBuffer text = new StringBuffer();
		char[] buf = new char[4096];
		for (int n; (n = in.read(buf)) > 0;)
			text.append(buf, 0, n);
		in.close();
		return text.toString();
	}

	/**
	 * The statements of a script: the text between ';' outside quotes, trimmed, without empty ones
	 * and without comment lines.
	 */
	static List split(String script) {
		List statements = new ArrayList();
		StringBuffer current = new StringBuffer();
		boolean quoted = false;
		String[] lines = script.split("\r?\n");
		for (int l = 0; l < lines.length; l++) {
			String line = lines[l];
			if (!quoted && line.trim().startsWith("--"))
				continue;
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				if (c == '\'')
					quoted = !quoted;
				if (c == ';' && !quoted) {
					add(statements, current);
					current.setLength(0);
				} else
					current.append(c);
			}
			current.append('\n');
		}
		add(statements, current);
		return statements;
	}

	private static void add(List statements, StringBuffer statement) {
		String s = statement.toString().trim();
		if (s.length() > 0)
			statements.add(s);
	}

	void run(String statement) {
		if (echo)
			System.out.println(statement);
		List words = Arrays.asList(statement.trim().split("\\s+"));
		String command = statement.trim().toUpperCase(Locale.ENGLISH).replaceAll("\\s+", " ");
		try {
			if (command.startsWith("CREATE DATABASE ")) {
				createDatabase(words.size() > 4 && "ALIAS".equalsIgnoreCase((String) words.get(3)) ? (String) words.get(4) : (String) words.get(2));
			} else if (command.equals("CONNECT RESET") || command.equals("TERMINATE") || command.startsWith("DISCONNECT")) {
				disconnect();
				System.out.println("DB20000I  The SQL command completed successfully.");
			} else if (command.startsWith("CONNECT TO ")) {
				connect(words);
			} else if (command.equals("LIST DATABASE DIRECTORY") || command.equals("LIST DB DIRECTORY")) {
				listDatabases();
			} else if (command.equals("LIST NODE DIRECTORY")) {
				System.out.println(" Node Directory");
				System.out.println();
				System.out.println(" Number of entries in the directory = 0");
			} else if (command.startsWith("CATALOG ") || command.startsWith("UNCATALOG ") || command.startsWith("ATTACH ")
					|| command.startsWith("DETACH") || command.startsWith("GET DBM ")) {
				failed = true;
				System.out.println("SQL1097N  Remote servers are not supported: every database is local.");
			} else {
				if (connection == null)
					throw new SQLException("SQL1024N  A database connection does not exist.");
				Statement st = connection.createStatement();
				st.execute(statement);
				st.close();
				System.out.println("DB20000I  The SQL command completed successfully.");
			}
		} catch (SQLException e) {
			failed = true;
			System.out.println("SQL" + Math.abs(e.getErrorCode()) + "N  " + e.getMessage() + "  SQLSTATE=" + e.getSQLState());
		}
		System.out.println();
	}

	private void createDatabase(String name) throws SQLException {
		Properties info = new Properties();
		info.setProperty("create", "true");
		DriverManager.getDriver("jdbc:db2:" + name).connect("jdbc:db2:" + name, info).close();
		System.out.println("DB20000I  The CREATE DATABASE command completed successfully.");
	}

	private void connect(List words) throws SQLException {
		disconnect();
		String name = (String) words.get(2);
		String user = words.size() > 4 ? (String) words.get(4) : null;
		String password = words.size() > 6 ? (String) words.get(6) : null;
		connection = DriverManager.getConnection("jdbc:db2:" + name, user, password);
		System.out.println();
		System.out.println("   Database Connection Information");
		System.out.println();
		// Prints only the alias; the real processor also shows the server and the authorization
		// ID.
		System.out.println(" Local database alias   = " + name.toUpperCase(Locale.ENGLISH));
	}

	private void disconnect() {
		try {
			if (connection != null)
				connection.close();
		} catch (SQLException e) {
			// a connection that cannot be closed is gone anyway
		}
		connection = null;
	}

	private void listDatabases() {
		// Lists the database files in this folder rather than catalogued entries, so a database
		// shows up as soon as its file exists.
		File dir = new File(System.getProperty("nludb.dir", new File(System.getProperty("user.home"), ".nludb").getPath()));
		String[] files = dir.list();
		List names = new ArrayList();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].endsWith(".mv.db"))
				names.add(files[i].substring(0, files[i].length() - ".mv.db".length()));
		}
		System.out.println(" System Database Directory");
		System.out.println();
		System.out.println(" Number of entries in the directory = " + names.size());
		for (int i = 0; i < names.size(); i++) {
			System.out.println();
			System.out.println("Database " + (i + 1) + " entry:");
			System.out.println();
			System.out.println(" Database alias                       = " + names.get(i));
			System.out.println(" Database name                        = " + names.get(i));
			System.out.println(" Local database directory             = " + dir.getAbsolutePath());
			System.out.println(" Database release level               = a.00");
			System.out.println(" Comment                              =");
			System.out.println(" Directory entry type                 = Indirect");
			System.out.println(" Catalog database partition number    = 0");
		}
	}
}
