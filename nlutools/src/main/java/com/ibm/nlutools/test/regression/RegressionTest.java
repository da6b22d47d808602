package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.test.SystemSetup;
import com.ibm.nlutools.test.TestSet;
import com.ibm.nlutools.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Command-line runner: compares each named TestCase's log against a serialized result under tests/
 * and reports per-test status.
 */
public class RegressionTest {
	private static Data d;
	private static boolean dataModified = true;
	private static boolean clean = false;

	/**
	 * Usage: switches first, then db, user and password, then a test name unless -f gave a list.
	 * Each switch is matched only on the letter after the dash.
	 */
	public static void main(String[] args1) throws Exception {
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		int argIdx = 0;
		
		// log enable flag
		boolean logEnabled = false;
		
		// keep result flag
		boolean keepResult = false;
		
		// timeout value
		int timeout = 0;
		
		int skipnum = 0;
		
		// verbose
		boolean verbose = false;

		// auto-set missing results
		boolean autoSet = false;
		
		// lists of tests to run
		String[] runTests = new String[0];
		
		// process command line switches
		while (args1[argIdx].indexOf("-") == 0) {
			String arg = args1[argIdx];
			if (arg.indexOf("l") == 1) {
				logEnabled = true;
				argIdx++;
				continue;
			} 
			if (arg.indexOf("t") == 1) {
				argIdx++;
				// -t and -f consume the following argument as their value.
				timeout = Integer.parseInt(args1[argIdx]);
				argIdx++;
				continue;
			}
			if (arg.indexOf("f") == 1) {
				argIdx++;
				runTests = getFileContents(args1[argIdx]);
				argIdx++;
				continue;
			}
			if (arg.indexOf("v") == 1) {
				verbose = true;
				argIdx++;
				continue;
			}
			if (arg.indexOf("a") == 1) {
				autoSet = true;
				argIdx++;
				continue;
			}
			if (arg.indexOf("k") == 1) {
				keepResult = true;
				argIdx++;
				continue;						
			}
			argIdx++;
		}
		
		String db = args1[argIdx++];
		String user = args1[argIdx++];
		String pwd = args1[argIdx++];
		
		DAOFactory.conn = DriverManager.getConnection(db, user, pwd);
		d = DAOFactory.getDataDAO();

		// Timeout is given in seconds on the command line; ask expects milliseconds, so 5 becomes
		// 5000.
		timeout *= 1000;
		
		if (runTests.length == 0) {
			runTests = new String[1];
			runTests[0] = args1[argIdx++];
		} 
		
		String[] results = new String[runTests.length];
				
		for (int runTestsIdx = 0; runTestsIdx < runTests.length; runTestsIdx++) {
			Logger.setEnabled(logEnabled);			
			TestCase t = (TestCase)(Class.forName("com.ibm.nlutools.test.regression." + runTests[runTestsIdx]).newInstance());
			t.setVerbose(verbose);		
			// Schema and data are rebuilt before every test so each one starts from the same
			// database state.
			t.resetSystem(db, user, pwd);
			t.resetData(db, user, pwd);
			Object result = null;
			// A missing or unreadable result file yields null and is treated as "no result
			// exists".
			Serializable oldResult = getObject("tests/" + runTests[runTestsIdx] + ".test");

			System.out.println("RUNNING: " + runTests[runTestsIdx]);
			try {
				t.run(d);
				result = t.getLog();
			} catch (Exception e) {
				System.out.println("Exception: " + e.getMessage());			
				// An exception's message becomes the result, so an expected failure can itself be
				// stored and compared.
				result = e.getMessage();
			}

			if (oldResult == null) {
				System.out.println("No result exists for this test: ");
				// -k takes precedence over -a; with neither, results[runTestsIdx] stays null and
				// prints as "null".
				if (keepResult) {
					System.out.print("Would you like to keep the current result? ");
					if (ask(timeout)) {
						writeObject("tests/" + runTests[runTestsIdx] + ".test", (Serializable)result);			
						results[runTestsIdx] = "Result did not exist. User set result";
					} else {
						results[runTestsIdx] = "Result did not exist. User did not set result";
					}
				}
				else if (autoSet) {
					writeObject("tests/" + runTests[runTestsIdx] + ".test", (Serializable)result);			
					results[runTestsIdx] = "Result did not exist. User set result";
				} 
			} else if (oldResult.equals(result)) {
				System.out.println("Test passed.");
				results[runTestsIdx] = "Passed";
			} else {
				System.out.println("Test failed. Returned result.");
				System.out.println("Existing result:\n" + oldResult);			
				System.out.print("Would you like to use this result? ");
				if (ask(timeout)) {
					writeObject("tests/" + runTests[runTestsIdx] + ".test", (Serializable)result);			
					results[runTestsIdx] = "Failed. User replaced result.";
				} else {
					// A rejected new result is saved as .fail and the stored .test stays
					// unchanged.
					writeObject("tests/" + runTests[runTestsIdx] + ".fail", (Serializable)result);
					results[runTestsIdx] = "Failed";
				}
			} 
		}
		
		System.out.println("RESULTS: ");
		for (int resultIdx = 0; resultIdx < runTests.length; resultIdx++) {
			System.out.println(runTests[resultIdx] + ": " + results[resultIdx]);				
		}

		System.out.println("RegressionTest done.");
	}
	
	/**
	 * Connects with fixed connection settings and ignores dbinfo. The script files run in
	 * dependency order: tables, attributes, indexes, functions, then triggers.
	 */
	public static void resetSystem(String[] dbinfo) throws Exception {
		System.out.println("Resetting System ...");
		
		SystemSetup ss = new SystemSetup();
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");

		DAOFactory.conn = DriverManager.getConnection("jdbc:db2:NLUDB2","dbuser","PASSWORD");	
		d = DAOFactory.getDataDAO();			
		String nludbFileName= "nludb.sql";
		String cmds[] = ss.getCommands(nludbFileName, "@");
		ss.executeCommands(d,cmds);
				
		String attributesFileName= "attributes.sql";
		String ca[] = ss.getCommands(attributesFileName, "@");
		ss.executeCommands(d,ca);
				
		String indexFileName= "index.sql";
		String ci[] = ss.getCommands(indexFileName, "@");
		ss.executeCommands(d,ci);
				
		String extenderFileName = "udf.sql";
		String ce[] = ss.getCommands(extenderFileName, "@");
		ss.executeCommands(d,ce);
				
		String triggerFileName= "trigger.sql";
		String ct[] = ss.getCommands(triggerFileName, "@");
		ss.executeCommands(d,ct);
				
		clean = true;		
	}
	
	public static void resetData(String[] dbinfo) throws Exception {
		System.out.println("Resetting Data ...");
		// Arguments passed to TestSet are the three connection values, then "1" and "10", then
		// dbinfo[3]; this throws if dbinfo has fewer than four entries.
		TestSet.main(new String[]{dbinfo[0],dbinfo[1],dbinfo[2],"1","10",dbinfo[3]});
		clean = false;
		dataModified = false;
	}	
	
	/**
	 * Ask the user a yes/no question.
	 * @param timeout Number of milliseconds to wait
	 * @return Response from user
	 */	
	public static boolean ask(int timeout) {
		int timeLeft = 0;
		String response = null;
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		try {
			while (((!br.ready()) && (timeLeft < timeout))) {
				Thread.sleep(10);
				timeLeft += 10;
			}
			if (br.ready()) {
				response = br.readLine();
			} 
		} catch (Exception e) {
			System.err.println(e);
		}
		// Only a reply starting with lowercase 'y' counts as yes; no input, empty input or "Y"
		// return false.
		return response == null || response.length() == 0 ? false : (response.charAt(0) == 'y');		
	}
	
	/** 
	 * Get the contents of the file as a string
	 * @param fileName Name of file to read
	 * @return Contents of file as string, or null if it can't be read
	 */
	public static String getString(String fileName) throws Exception {
		String result = "";
		try {
			File f = new File(fileName);
			BufferedReader br = new BufferedReader(new FileReader(f));
			String s = "";
			while((s = br.readLine()) != null) {
				result += s + "\n";
			}
		} catch (Exception e) {
			return null;
		}
		return result;
	}
	
	/**
	 * Write the string to the specificed file, overwriting any previous contents.
	 * @param fileName Name of file to write
	 * @param s Contents of the file
	 * @throws Exception When unable to write file
	 */
	public static void writeString(String fileName, String s) throws Exception {
		FileWriter fw = new FileWriter(new File(fileName));
		fw.write(s);
		fw.close();
		return;
	}
	
	/**
	 * Get the serialized object from the specified file
	 * @param fileName File name
	 * @return Object in file, or null if it can't be read
	 */
	public static Serializable getObject(String fileName) throws Exception {
		try {
			FileInputStream fis = new FileInputStream(new File(fileName));
			ObjectInputStream ois = new ObjectInputStream(fis);
			Serializable o = (Serializable)ois.readObject();
			return o;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Write the serialized object to the specificed file, overwriting any previous contents.
	 * @param fileName Name of file to write
	 * @param o Object to write
	 * @throws Exception When unable to write file
	 */
	public static void writeObject(String fileName, Serializable o) throws Exception {
		FileOutputStream fos = new FileOutputStream(new File(fileName));
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		// The stream is closed after writing.
		oos.writeObject(o);
		oos.close();
		return;
	}
	
	/**
	 * Each line is one test class name, and blank lines are kept as entries.
	 */
	private static String[] getFileContents(String fileName) throws IOException {
			List v = new ArrayList();
			BufferedReader br = new BufferedReader(new FileReader(fileName));
			String s = null;
			while ((s = br.readLine()) != null) {
				v.add(s);
			}
			return (String[])v.toArray(new String[0]);
	}
}
