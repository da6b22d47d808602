/*
 * Wraps one JDBC Connection, turns on auto-commit when built, and hands out statements from it. An
 * SQLException raised while setting auto-commit is printed, then rethrown as a DataAccessException
 * carrying only its message.
 */
package com.ibm.nlutools.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

class ConnectionManager {
	private Connection con = null;

	public ConnectionManager(Connection con) throws DataAccessException {
		try{
			this.con	= con;
			// With auto-commit on, each statement run on this connection commits by itself.
			con.setAutoCommit(true) ;
		}catch (SQLException e) {
			e.printStackTrace();
			System.out.println("SQL Exception");
			throw new DataAccessException(e.getMessage()) ;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Connection getConnection() {
		return con;
	}

	public Statement createStatement() throws SQLException {
		return con.createStatement();
	}

	public void closeStatement(Statement stmt) throws SQLException {
		stmt.close();
	}

	public void commit() throws SQLException {
		con.commit();
	}

}
