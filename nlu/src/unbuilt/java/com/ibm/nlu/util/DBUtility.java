package com.ibm.nlu.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/** Issues a simple query in JDBC and returns the results in XML.
 */

public class DBUtility {

	Connection conn = null;
	Statement statement = null;
	public static final int DB2_DRIVER = 0; // "COM.ibm.db2.jdbc.app.DB2Driver";
	public static final int JDBC_ODBC_DRIVER = 1; // "sun.jdbc.odbc.JdbcOdbcDriver";

	public DBUtility(String dbUrl,
			String id,
			String password,
			int driver) throws Exception {
		// Load database driver, this is going to reflect the
		// kind of driver you have. Here are two different
		// types:
		switch ( driver ) {

		case DB2_DRIVER: // db2
			Class.forName("COM.ibm.db2.jdbc.app.DB2Driver").newInstance();
			break;
		case JDBC_ODBC_DRIVER: // ODBC-JDBC
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver").newInstance();
			break;
		}

		conn = DriverManager.getConnection(dbUrl, id, password);
		try {
			statement = conn.createStatement();
		} catch (Exception e) {
			conn.close();
			throw e;
		}
	}

	/**
	 * Closes the statement and the connection.
	 */
	public void close() throws Exception {
		try {
			if (statement != null)
				statement.close();
		} finally {
			if (conn != null)
				conn.close();
		}
	}

	public String executeQuery(String query) {
		int j=0;
		StringBuffer sb = new StringBuffer("<root>\n");
		try {
			// Get the result set of the query
			ResultSet rs = statement.executeQuery(query);
			// Get metadata for the result set (i.e., column names)
			int cols = rs.getMetaData().getColumnCount();
			String[] attribs = new String[cols];
			for ( int i=0; i< cols; i++ ) {
				attribs[i]=rs.getMetaData().getColumnName(i+1);
				// A column name that begins with a digit gets a "col" prefix, so that it is a
				// valid XML attribute name.
				if(Character.isDigit(attribs[i].charAt(0)))
						attribs[i]="col"+attribs[i];
			}
			while ( rs.next() ) {
				sb.append("  <row");
				for ( int i=0; i< cols; i++ ) {
					// Values are written without escaping; a SQL NULL is written as the text
					// "null".
					sb.append( " "+ attribs[i] +
							"=\"" + rs.getString(i+1) + "\"" 
					);
				}
				// A trace line is logged every 100 rows, on rows 1, 101, 201 and so on.
				if(j++%100==0) {
					Log.logTrace(null, ""+j);
				}
				sb.append("/>\n");
			}			
			sb.append("</root>");
		} catch ( Exception e ) {
			e.printStackTrace();
			// On any error, null is returned instead of partial XML.
			return null;
		}
		// After the document is built, every "&" in the whole text is replaced with "and".
		return Util.replace(sb.toString(), "&", "and");
	}	
}
