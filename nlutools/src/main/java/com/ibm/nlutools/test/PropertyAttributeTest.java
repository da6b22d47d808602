/*
 * Sets one property attribute and reads it back against a fixed local DB2 database. It connects
 * with hard-coded settings, starts an external Windows program and reruns the nludb.sql setup
 * script through SystemSetup. It then stores "yes" as the DISPLAY_IN_FILTER attribute of ACTION
 * and prints what getPropertyAttributeValue returns.
 */
package com.ibm.nlutools.test;

import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;

import java.sql.Connection;
import java.sql.DriverManager;

public class PropertyAttributeTest
{
  private static Data data;

  public static void main(String[] args) throws Exception
  {
    Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
    Connection dbconn = DriverManager.getConnection("jdbc:db2:NLUAUTO", "db2admin", "PASSWORD");
    DAOFactory.conn = dbconn;
    data = DAOFactory.getDataDAO();
    
    try
    {
      // A failure to start the program is printed and ignored, so the database steps still run.
      Runtime.getRuntime().exec("C:\\WINDOWS\\notepad.exe");
    }
    catch (Exception e)
    {
      e.printStackTrace();    	
    }
    
    String[] commands = SystemSetup.getCommands("nludb.sql", "@");
    new SystemSetup().executeCommands(data, commands);
    
    data.setPropertyAttributeValue("ACTION", "DISPLAY_IN_FILTER", "yes");
    String temp = data.getPropertyAttributeValue("ACTION", "DISPLAY_IN_FILTER");
    System.out.println("ACTION, DISPLAY_IN_FILTER: " + temp);
  }  
}
