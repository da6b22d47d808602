/*
 * Runs as a DB2 Java stored procedure: it loads the DB2 app driver, sets the shared DAOFactory
 * connection to the default connection, and passes the old and new values to editPropertyValue.
 */
package com.ibm.nlutools.db;

import COM.ibm.db2.app.StoredProc;

import java.sql.DriverManager;

public class StoredProcServer extends StoredProc {
        
    public static void EDITPROPERTYVALUE ( String propertyName, String oldValue, String newValue) 
		throws Exception {        
			Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
			DAOFactory.conn = DriverManager.getConnection("jdbc:default:connection");
        	DAOFactory.getDataDAO().editPropertyValue(propertyName, oldValue,  newValue);
    }        

     

}
