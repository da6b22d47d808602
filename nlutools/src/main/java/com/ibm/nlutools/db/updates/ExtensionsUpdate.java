/*
 * Rebuilds the extension tables of a DB2 database from the command line. It connects with the
 * given JDBC URL, user and password, hands the connection to DAOFactory, runs the drop script and
 * then the create script through SystemSetup, and re-adds the tree entities of every stored
 * CLASS_TREE and PARSE_TREE value. Within each script, SystemSetup.executeCommands prints a
 * failing statement and goes on, so a failed drop does not stop the create.
 */
package com.ibm.nlutools.db.updates;

import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.DataDBImpl;
import com.ibm.nlutools.db.PropertyValueResult;
import com.ibm.nlutools.test.SystemSetup;
import com.ibm.nlutools.util.Tree;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

/** 
 * Extensions update tool.  Drops and recreates the extension
 * tables of an NLU*engine database.
 */
public class ExtensionsUpdate
{
  /**
   * Null until main sets it from DAOFactory, after the connection has been assigned.
   */
  public static Data data = null;

  /**
   * Updates the extensions.
   * <br>args[0] : database
   * <br>args[1] : user name
   * <br>args[2] : password
   * @throws Exception
   */
  public static void main(String[] args) throws Exception
  {
    if (args != null && args.length >= 3)
    {
      Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
      Connection conn = DriverManager.getConnection(args[0], args[1], args[2]);
      // The connection goes into the shared static field before the DAO is requested on the next
      // line.
      DAOFactory.conn = conn;
      data = DAOFactory.getDataDAO();

      try { new SystemSetup().executeCommands(data, 
          SystemSetup.getCommands("dropextensions.sql", "@"));
      } catch (SQLException e) { e.printStackTrace(); }

      // Runs after the drop script so the extension tables are created empty.
      try { new SystemSetup().executeCommands(data, 
            SystemSetup.getCommands("createextensions.sql", "@"));
      } catch (SQLException e) { e.printStackTrace(); }

      try
      {
        // Each stored tree value fills the recreated tables again, as storing the value does.
        Collection classtrees = data.getPropertyValues("CLASS_TREE");
        Collection parsetrees = data.getPropertyValues("PARSE_TREE");
        // addTreeEntities and getPropertyValueId are called on the concrete class, so any other
        // Data implementation fails here with a ClassCastException.
        DataDBImpl db = (DataDBImpl) data;
        Iterator c = classtrees.iterator(), p = parsetrees.iterator();
  
        // The loop is bounded by size() and calls next() once per pass, so each stored value is
        // visited exactly once.
        for (int i=0; i < classtrees.size(); i++)
        {          
          Tree t = (Tree) ((PropertyValueResult) c.next()).getValue();
          db.addTreeEntities("CLASS_TREE", db.getPropertyValueId("CLASS_TREE", t, false), t);
        }

        for (int i=0; i < parsetrees.size(); i++)
        {          
          Tree t = (Tree) ((PropertyValueResult) p.next()).getValue();
          db.addTreeEntities("PARSE_TREE", db.getPropertyValueId("PARSE_TREE", t, false), t);
        }
      }
      catch (DataAccessException e){ throw e; }
    }
    else
    {
      // Printed when fewer than three arguments are given; no connection is made.
      System.out.println("Usage: SystemSetup <Database identifier> <username> <password>");
    }
  }
}
