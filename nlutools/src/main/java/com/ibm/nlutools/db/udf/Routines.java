package com.ibm.nlutools.db.udf;

import COM.ibm.db2.app.UDF;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The functions of UDFServer as static methods, the form in which the database registers them
 * (udf.sql: CREATE ALIAS name FOR "com.ibm.nlutools.db.udf.Routines.name"). Each call runs the
 * UDFServer method through the DB2GENERAL calling convention of UDF. INSERT_CONTEXT_VALUE is the
 * procedure that GETPROPERTYVALUEID calls.
 */
public class Routines {

	/**
	 * A new UDFServer is created for every call, so no state carries over between calls. The array
	 * holds only the inputs. The UDFServer method takes one more parameter, the result slot it
	 * fills with set.
	 */
	public static String CLASSEDTEXT(String tbi) throws SQLException {
		return (String) UDF.scalar(new UDFServer(), "CLASSEDTEXT", new Object[] { tbi });
	}

	public static int GETPROPERTYVALUEID(String type, String value, int count) throws SQLException {
		// The count is boxed for the argument array and the result is unboxed from Integer, so
		// UDFServer.GETPROPERTYVALUEID must set an int in its fourth slot.
		return ((Integer) UDF.scalar(new UDFServer(), "GETPROPERTYVALUEID", new Object[] { type, value, new Integer(count) })).intValue();
	}

	public static int CONTEXT_TEXT_COUNT(int valueId, int ruleId) throws SQLException {
		return count("CONTEXT_TEXT_COUNT", valueId, ruleId);
	}

	public static int CXT_TXT_PHRS_CNT(int valueId, int ruleId) throws SQLException {
		return count("CXT_TXT_PHRS_CNT", valueId, ruleId);
	}

	public static int CXT_CLSSDTXT_CNT(int valueId, int ruleId) throws SQLException {
		return count("CXT_CLSSDTXT_CNT", valueId, ruleId);
	}

	public static ResultSet GETEXTENSIONS(String tbi) throws SQLException {
		// The nine column names correspond in order to the values UDFServer.GETEXTENSIONS sets in
		// positions 2 through 10.
		return UDF.table(new UDFServer(), "GETEXTENSIONS", new Object[] { tbi }, new String[] { "CHILD", "CHILD_TYPE",
				"PARENT", "PARENT_TYPE", "DIRECTION", "EXT_NUM", "EXT_COUNT", "DIRECTIONLESS_WEIGHT", "PARENTLESS_WEIGHT" });
	}

	public static ResultSet GETPHRASES(String tbi) throws SQLException {
		// The four names correspond in order to positions 2 through 5 set by UDFServer.GETPHRASES.
		return UDF.table(new UDFServer(), "GETPHRASES", new Object[] { tbi }, new String[] { "CHILD", "PARENT", "EXT_COUNT",
				"PARENTLESS_WEIGHT" });
	}

	public static String TREE(String tbi) throws SQLException {
		return (String) UDF.scalar(new UDFServer(), "TREE", new Object[] { tbi });
	}

	public static int VALIDTREE(String tbi, String sentence) throws SQLException {
		return ((Integer) UDF.scalar(new UDFServer(), "VALIDTREE", new Object[] { tbi, sentence })).intValue();
	}

	/**
	 * The procedure GETPROPERTYVALUEID calls to store a context value that is not stored yet.
	 */
	public static void INSERT_CONTEXT_VALUE(Connection connection, String value) throws SQLException {
		// Only VALUE is written. GETPROPERTYVALUEID reads the new row's ID back by running its
		// SELECT on the value again, so the table itself must assign the ID.
		PreparedStatement statement = connection.prepareStatement("INSERT INTO CONTEXT_VALUES (VALUE) VALUES (?)");
		statement.setString(1, value);
		statement.executeUpdate();
		statement.close();
	}

	/**
	 * Shared by the three counting functions. Both IDs are boxed, and the third UDFServer
	 * parameter receives the count.
	 */
	private static int count(String function, int valueId, int ruleId) throws SQLException {
		return ((Integer) UDF.scalar(new UDFServer(), function, new Object[] { new Integer(valueId), new Integer(ruleId) })).intValue();
	}
}
