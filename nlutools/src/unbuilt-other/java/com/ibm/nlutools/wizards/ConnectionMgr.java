package com.ibm.nlutools.wizards;

import com.ibm.etools.rdblib.RDBConnectionAPI;
import com.ibm.etools.rdblib.RDBDriver;
import com.ibm.nlutools.IdePlugin;

import java.sql.Connection;
import java.util.Hashtable;

import org.eclipse.core.resources.IProject;

/**
 * @formatter:off
 * This class defines methods to connect to a DB2 database and also save the connection in a hashtable.
 * @formatter:on
 */
public class ConnectionMgr {

   /**
    * Shared by every static method below, but only created by the constructor; until some
    * ConnectionMgr has been constructed the static getProjectConnection methods fail on this null
    * and return null through their catch blocks.
    */
   private static Hashtable listOfConnection = null;

   /** This creates the hastable "listOfConnection" to hold connection object */
   public ConnectionMgr() {

      // Each construction replaces the shared table, so connections cached by an earlier instance
      // are no longer found by the static methods.
      listOfConnection = new Hashtable();
   }

   /**
    * Returns the shared table itself, so callers can add or remove cached connections directly.
    */
   public Hashtable getListOfConnection() {

      return listOfConnection;
   }

   /**
    * @formatter:off
    * This methods differs from getProjectConnection() in that it directly creates a new 
    * conenction object and does not add it to the hashtable.
    * @param 	projectStr	JDBC driver class name
    * @param 	dbName
    * @param 	userId
    * @param 	password
    * @return	Connection 
    * @throws Exception
    * @formatter:on
    */

   static public Connection getConnectionForDriver(String projectStr, String dbName, String userId, String password)
         throws Exception {

      Connection con = null;
      String location = null;

      // If several drivers match, the last one's location is used; if none match, location stays
      // null and is passed on as such.
      RDBDriver[] drivers = RDBConnectionAPI.getInstance().getAvailableDrivers();
      for (int i = 0; i < drivers.length; i++) {
         if (drivers[i].getClassName().equalsIgnoreCase(projectStr)) {
            location = drivers[i].getClassLocation();
         }
      }
      RDBConnectionAPI.getInstance().getAvailableDriversSingleton().loadDriver(projectStr, location);
      // Only DB2-style URLs are built here, so the driver class name must accept "jdbc:db2:"
      // followed by the database name.
      con = RDBConnectionAPI.getInstance().getAvailableDriversSingleton().getConnectionManager().getConnection("jdbc:db2:"
            + dbName, userId, password);

      return con;
   }

   /**
    * @formatter:off
    * This method creates a JDBC connection for the given project, dbname, and userid, and 
    * password are already defined and are known to be valid.  It also adds the connection
    * to a hastable list in case it is needed later.
    * @formatter:on
    *
    * @param 	project		IProject object
    * @return	Connection, or null on error
    */
   static public Connection getProjectConnection(IProject project) {

      Connection con = null;

      if (project != null) {

         String dbname;
         String userid;
         String password;

         String projectStr = "COM.ibm.db2.jdbc.app.DB2Driver";

         try {
            dbname = IdePlugin.getProjectProperty(project, "dbname");
            userid = IdePlugin.getProjectProperty(project, "userid");
            password = IdePlugin.getProjectProperty(project, "password");

            // Missing any one property is logged and yields null without touching the cache.
            if (dbname == null || userid == null || password == null) {

               String msg = "getProjectConnection  " + project.getName() + " has null parameters";

               IdePlugin.writeLog(msg);

               return con;
            }

            con = null;

            /** 
             * @formatter:off
             * Check the hastable for an already existing connection for the same database.
             * If a valid connection is found, reuse it instead of creating a new one. 
             * @formatter:on
             */
            if (listOfConnection.containsKey(dbname)) {
               // The cache is keyed by database name only, so a cached connection is returned even
               // when this project's user id differs.
               con = (Connection) listOfConnection.get(dbname);
               // A closed cached connection is not removed; it is replaced by the put below once a
               // fresh connection opens.
               if ((con != null) && (!con.isClosed())) {
                  return con;
               }
            }

            con = getConnectionForDriver(projectStr, dbname, userid, password);

            if (con != null && !con.isClosed()) { /** Add the connection to the hashtable */
               listOfConnection.put(dbname, con);
            }

         }
         catch (Exception e) {
            // Any failure, including a null cache table or a rejected login, is reported only
            // through the log and a null result.
            IdePlugin.writeLog("getProjectConnection error: " + e.toString());
            return null;
         }

      }

      return con;
   }

   /**
    * @formatter:off
    * This method creates a JDBC connection for the given project, dbname, 
    * userid, and password are already defined and are known to be valid.
    * It also add the connection to a hastable list in case it is needed later.
    * @formatter:on
    *
    * @param dbname
    * @param userid
    * @param password
    * @return Connection, or null on error
    */

   static public Connection getProjectConnection(String dbname, String userid, String password) {

      Connection con = null;

      try {
         if (dbname == null || userid == null || password == null) {
            return con;
         }

         con = null;
         String projectStr = "COM.ibm.db2.jdbc.app.DB2Driver";

         /**
          * @formatter:off Check the hastable for an already existing connection for the same database.
          * If a connection is found, reuse it instead of creating a new one.
          * @formatter:on
          */

         if (listOfConnection.containsKey(dbname)) {
            con = (Connection) listOfConnection.get(dbname);
            // As in the project overload, a closed cached connection is not reused; it is
            // replaced by the put below.
            if ((con != null) && (!con.isClosed())) {
               return con;
            }
         }

         con = getConnectionForDriver(projectStr, dbname, userid, password);

         // Stored without an isClosed check, unlike the project overload.
         if (con != null) { // Add the connection to the hashtable
            listOfConnection.put(dbname, con);
         }

      }
      catch (Exception e) {
         IdePlugin.writeLog("getProjectConnection error: " + e.toString());
         return null;
      }

      return con;
   }

}
