package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;

import java.util.List;

/**
 * Base class of the regression tests that RegressionTest loads by name. A test writes what it sees
 * with log; the collected log is the result that RegressionTest compares with the stored one.
 */
public abstract class TestCase {

	/**
	 * Every log call appends here and nothing in this class clears it, so a second run on the same
	 * instance doubles the result.
	 */
	private StringBuffer log = new StringBuffer();

	private boolean verbose = false;

	public abstract void run(Data d) throws Exception;

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	/**
	 * Appends one line to the result; in verbose mode it is also printed.
	 */
	public void log(String message) {
		log.append(message).append("\n");
		if (verbose)
			System.out.println(message);
	}

	/**
	 * Always a String, though declared as Object.
	 */
	public Object getLog() {
		return log.toString();
	}

	/**
	 * Rebuilds the schema (RegressionTest.resetSystem).
	 */
	public void resetSystem(String db, String user, String pwd) throws Exception {
		RegressionTest.resetSystem(new String[] { db, user, pwd });
	}

	/**
	 * Loads the sample sentences (RegressionTest.resetData); the verbose flag is TestSet's logging
	 * flag.
	 */
	public void resetData(String db, String user, String pwd) throws Exception {
		// The verbose flag travels as the fourth argument, as "true" or "false".
		RegressionTest.resetData(new String[] { db, user, pwd, String.valueOf(verbose) });
	}

	/**
	 * One block per sentence group: its count, then each included property in sort order with
	 * the group's value of it.
	 */
	public String toString(SentenceBuffer buffer) throws DataAccessException {
		StringBuffer sb = new StringBuffer();
		// Columns come from the buffer's own criteria, in getIncludedProperties order.
		List properties = buffer.getSearchCriteria().getIncludedProperties();
		for (int i = 0; i < buffer.size(); i++) {
			SentenceGroup group = buffer.get(i);
			sb.append("SENTENCE GROUP ").append(i).append(" COUNT: ").append(group.getCount()).append("\n");
			for (int j = 0; j < properties.size(); j++) {
				String name = (String) properties.get(j);
				// StringBuffer.append writes a null value as "null", so a property with no value
				// still produces a line.
				sb.append("  ").append(name).append(": ").append(group.get(name)).append("\n");
			}
		}
		return sb.toString();
	}
}
