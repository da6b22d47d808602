/*
 * Opens one JDBC connection after loading the driver class chosen by a numeric constant, and keeps
 * a single Statement made from it. executeQuery runs SQL on that statement and renders the rows as
 * an XML-like string. close releases the statement, then the connection.
 */
package com.ibm.nlu.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class DBUtility {

    private final static Log log =
        LogFactory.create(DBUtility.class);

    Connection conn = null;

    Statement statement = null;

    public final static int DB2_DRIVER = 0;

    public final static int JDBC_ODBC_DRIVER = 1;

    public DBUtility(String dbUrl, String id, String password, int driver)
        throws Exception {
        // Any other driver value loads no class, so getConnection must find an already registered
        // driver for the URL.
        switch (driver) {
            case DBUtility.DB2_DRIVER :
                Class.forName("COM.ibm.db2.jdbc.app.DB2Driver").newInstance();
                break;
            case DBUtility.JDBC_ODBC_DRIVER :
                Class.forName("sun.jdbc.odbc.JdbcOdbcDriver").newInstance();
                break;
        }
        conn = DriverManager.getConnection(dbUrl, id, password);
        // The connection is closed when no statement can be made, so it is not left open by a
        // failed constructor.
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
        int j = 0;
        StringBuffer sb = new StringBuffer("<root>\n");
        try {
            ResultSet rs = statement.executeQuery(query);
            int cols = rs.getMetaData().getColumnCount();
            String stuff[] = new String[cols];
            for (int i = 0; i < cols; i++) {
                stuff[i] = rs.getMetaData().getColumnName(i + 1);
                // XML names may not begin with a digit, so such a column name gets a prefix, and
                // 1ST becomes col1ST.
                if (Character.isDigit(stuff[i].charAt(0)))
                    stuff[i] = "col" + stuff[i];
            }
            while (rs.next()) {
                sb.append("  <row");
                for (int i = 0; i < cols; i++)
                    sb.append(" "
                        + stuff[i]
                        + "=\""
                        + rs.getString(i + 1)
                        + "\"");
                // The test reads j before the increment, so progress is traced at rows 1, 101, 201
                // and so on.
                if (j++ % 100 == 0 && log.trace())
                    log.trace(this, "executeQuery", "" + j);

                sb.append("/>\n");
            }
            sb.append("</root>");
        } catch (Exception e) {
            // Any failure is logged and returns null instead of a partial document.
            log.exception(this, "executeQuery", e);
            return null;
        }
        // Every ampersand in the output, values included, becomes the word and.
        return Util.replace(sb.toString(), "&", "and");
    }
}
