package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;

import java.sql.Connection;

/**
 * 
 * Tests ability to attempt to retrieve data from a null connection object.
 *  
 */
public class GetDataReturnNullTest extends TestCase {

  /**
   * Sets the shared DAOFactory connection to null and logs what getDataDAO returns.
   */
  public void run(Data d) throws Exception{
    log("Setting the connection to null");
    Connection conn = null;
    log("Attempting to retrieve DataDAO from DAOFactory");
    // This is a static field, so the null connection stays set for any test that runs later.
    DAOFactory.conn = conn;
    // Replaces the parameter, so the Data that was passed in is not used.
    d = DAOFactory.getDataDAO();
    log("Data: " + d);
  }

}
