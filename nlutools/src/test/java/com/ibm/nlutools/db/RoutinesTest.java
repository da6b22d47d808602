package com.ibm.nlutools.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.nlutools.test.TestDatabase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;

import org.junit.Test;

/**
 * The routines the database runs (udf.sql): the functions of UDFServer and the procedure of
 * StoredProcServer, called from SQL.
 */
public class RoutinesTest {

	@Test
	public void functionsAndProcedureRunInTheDatabase() throws Exception {
		// With the sample sentences loaded, the FUND-INFO context exists for EDITPROPERTYVALUE to
		// rename.
		String url = TestDatabase.create(true);
		Connection c = DriverManager.getConnection(url, "user", "password");
		Statement s = c.createStatement();

		// CLASSEDTEXT keeps the class label and drops the words under it: "how about [FUND fundX
		// FUND]" gives "how about FUND".
		assertEquals("how about FUND", value(s, "VALUES CLASSEDTEXT('how about [FUND fundX FUND]')"));
		// VALIDTREE returns 1 when the tree's words equal the text and 0 otherwise, as the fundY
		// case shows.
		assertEquals("1", value(s, "VALUES VALIDTREE('how about [FUND fundX FUND]', 'how about fundX')"));
		assertEquals("0", value(s, "VALUES VALIDTREE('how about [FUND fundX FUND]', 'how about fundY')"));

		// a table function: one row per extension, until it signals the end
		ResultSet rs = s.executeQuery("SELECT CHILD, PARENT, DIRECTION FROM GETEXTENSIONS('how about [FUND fundX FUND]')");
		StringBuffer rows = new StringBuffer();
		while (rs.next())
			rows.append(rs.getString(1)).append("->").append(rs.getString(2)).append(' ').append(rs.getString(3)).append(';');
		// Rows come in the order the function returns them, one per word or label with its parent.
		assertEquals("how->ROOT L;about->ROOT M;fundX->FUND U;FUND->ROOT R;", rows.toString());

		// a context value not stored yet is stored (INSERT_CONTEXT_VALUE) and its id returned, as on the next call
		String id = value(s, "VALUES GETPROPERTYVALUEID('CONTEXT', ':NEW :CONTEXT', 0)");
		// The first call adds the value, so its id must match the row now in CONTEXT_VALUES. The
		// second call must return that same id instead of adding another row.
		assertEquals(value(s, "SELECT ID FROM CONTEXT_VALUES WHERE VALUE=':NEW :CONTEXT'"), id);
		assertEquals(id,
				value(s, "VALUES GETPROPERTYVALUEID('CONTEXT', ':NEW :CONTEXT', 0)"));

		// the procedure works on the database through the caller's connection
		s.execute("CALL EDITPROPERTYVALUE('CONTEXT', ':FUND-INFO :FUND', ':FUND-DETAIL :FUND')");
		// The values are read back through a new connection, so the assertion checks what the
		// procedure stored.
		Data data = TestDatabase.open(url);
		StringBuffer contexts = new StringBuffer();
		for (Iterator i = data.getPropertyValues("CONTEXT").iterator(); i.hasNext();)
			contexts.append(((PropertyValueResult) i.next()).getValue()).append(';');
		assertTrue(contexts.toString(), contexts.indexOf(":FUND-DETAIL :FUND;") != -1 && contexts.indexOf(":FUND-INFO") == -1);
		c.close();
	}

	/**
	 * Only the first column of the first row is read, so the query must return at least one row.
	 */
	private static String value(Statement s, String sql) throws Exception {
		ResultSet rs = s.executeQuery(sql);
		rs.next();
		return rs.getString(1);
	}
}
