package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;

import java.sql.Connection;
import java.util.Collection;

import org.eclipse.core.resources.IProject;

/**
 * Connect to a NLU Project's DB
 */
public class DataExportDB {

  Connection myConn = null;

  Data data = null;

  /**
   * This method obtains the DB connection associated with the project
   * @return java.sql.Connection
   * @param project org.eclipse.core.resources.IProject
   */
  private Connection getDBConnection(IProject project) {
    // Besides returning the connection, this sets the data field. On any exception it returns null
    // and leaves data as it was.
    try {
      // get data connection
      Connection conn = IdePlugin.getProjectConnection(project);
      data = getDBDataConnection(conn);
      return conn;

    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    return null;
  }

  /**
   * This method obtains the Data object from the DAO factory
   * @return com.ibm.nlutools.db.Data
   * @param conn java.sql.Connection
   */
  private Data getDBDataConnection(Connection conn) {
    Data dataObject = null;
    try {
      dataObject = DAOFactory.getDataDAO();
    }
    catch (DataAccessException ex) {
      ex.printStackTrace();
    }
    return dataObject;
  }

  /**
   * This method set up the connection to DB
   * @return always true
   * @param project org.eclipse.core.resources.IProject
   */
  public boolean connectDB(IProject project) {
    // The result is true whether or not a connection was obtained; callers must check myConn
    // instead.
    boolean errorFlag = true;
    myConn = getDBConnection(project);
    if (myConn != null) {
      data = getDBDataConnection(myConn);

    }
    return errorFlag;
  }

  /**
   * This method read all data properties from the DB
   * @return java.util.Collection
   * @param project org.eclipse.core.resources.IProject
   */
  public Collection getProps(IProject project) {

    Collection data_prop_list = null;

    try {
      // Reads through the Data object set by connectDB, so connectDB must run first. Returns null
      // if the read fails.
      data_prop_list = data.getProperties();
    }
    catch (DataAccessException ex) {
      ex.printStackTrace();
    }

    return data_prop_list;

  }

}
