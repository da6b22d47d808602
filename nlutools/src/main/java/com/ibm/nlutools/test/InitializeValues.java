/*
 * Seeds a database with fixed property values: three CDD values, one sentence status, one action
 * use type and three sentence quality levels. main connects with a JDBC URL, user and password,
 * sets the shared DAOFactory connection and seeds through the Data DAO. Import calls
 * initializeValues directly with its own DAO.
 */
package com.ibm.nlutools.test;

import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;

import java.sql.Connection;
import java.sql.DriverManager;

public class InitializeValues
{
  public static void main(String[] args) throws Exception
  {
    Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
    Connection conn = DriverManager.getConnection(args[0], args[1], args[2]);
    DAOFactory.conn = conn;
    Data data = DAOFactory.getDataDAO();    
    initializeValues(data);
  }
  
  public static void initializeValues(Data data) throws DataAccessException
  {
  	data.addPropertyValue("CDD", "INDEPENDENT");
  	data.addPropertyValue("CDD", "DEPENDENT");
  	data.addPropertyValue("CDD", "BOTH");
    data.addPropertyValue("SENTENCE_STATUS", "NEW");
    data.addPropertyValue("ACTION_USE_TYPE", "TRAINING");
    data.addPropertyValue("SENTENCE_QUALITY", "GOOD");
    data.addPropertyValue("SENTENCE_QUALITY", "MEDIUM");
    data.addPropertyValue("SENTENCE_QUALITY", "BAD");
  }
}
