/*
 * Wraps a project's database connection and the Data access object that reads from it. connectDB
 * fetches the connection through IdePlugin and a Data object from DAOFactory. getProps then reads
 * properties through that object, so connectDB must run first.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;

import java.sql.Connection;
import java.util.Collection;

import org.eclipse.core.resources.IProject;

public class DataExportDB{
	
	Connection myConn = null;
	Data data = null;

	public DataExportDB() {
	
	}
	private Connection getDBConnection(IProject theProj) {
		try {
			Connection theConn = IdePlugin.getProjectConnection(theProj);
			data = getDBDataConnection(theConn);
			return theConn;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private Data getDBDataConnection(Connection theConn) {
		Data data = null;

		try {
			data = DAOFactory.getDataDAO();
		} catch (DataAccessException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Returns true whether or not a connection was obtained; the Data object is fetched again only
	 * when myConn is not null.
	 */
	public boolean connectDB(IProject theProj) {
		myConn = getDBConnection(theProj);
		if( myConn != null) {
			data = getDBDataConnection(myConn);
		}
		return true;
	}
	public Collection getProps(IProject proj) {
		Collection props = null;
		try {
			props = data.getProperties();
		} catch (DataAccessException e) {
			e.printStackTrace();
			return null;
		}
		System.out.println("now what");
		return props; 
	}

}
