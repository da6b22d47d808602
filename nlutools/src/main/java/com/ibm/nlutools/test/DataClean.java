/*
 * Empties the sentence data of a DB2 database while keeping its seeded defaults. main connects
 * with the arguments, sets the shared DAOFactory connection and runs a fixed list of DELETE
 * statements in order through executeCommands. Extension, reference and most value tables are
 * emptied outright. Several value tables keep their row with ID 0, and the status tables keep the
 * six standard status names. executeCommands reports each failed statement and goes on to the
 * next, printing its timing only when log is true.
 */
package com.ibm.nlutools.test;

import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.util.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

/** 
 * Data clean tool.  Deletes the sentence data and the non-default
 * property values of an NLU*engine database.
 */
public class DataClean
{
  public static Data data = null;
  /**
   * Governs the completion message and the timing printout. main turns it off only when the fifth
   * argument is exactly "false".
   */
  public static boolean log = true; 

  /**
   * Cleans the database.
   * <br>args[0] : database
   * <br>args[1] : user name
   * <br>args[2] : password
   * <br>args[3] : required but not used
   * <br>args[4] : logging on true/false (optional)
   * @throws Exception
   */
  public static void main(String[] args) throws Exception
  {
    // With fewer than four arguments only the usage line prints and no connection is made.
    if (args != null && args.length >= 4)
    {
      Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
      Connection conn = DriverManager.getConnection(args[0], args[1], args[2]);

      // The flag is read only when exactly five arguments are given; with more, args[4] is ignored
      // and logging stays on.
      if (args.length == 5)
      {
        log = !(args[4].equals("false"));
      }

      DAOFactory.conn = conn;
      data = DAOFactory.getDataDAO();
      
      DataClean clean = new DataClean();

      // Extension, phrase and vocabulary rows go first, then the reference tables, then the value
      // tables. The WHERE clauses keep the ID 0 rows and the six standard status names, so those
      // defaults survive.
      String[] CMDS = {
        "DELETE FROM CLASS_TREE_EXTENSIONS",
        "DELETE FROM CLASS_TREE_EXTENSION",
        "DELETE FROM PARSE_TREE_EXTENSIONS",
        "DELETE FROM PARSE_TREE_EXTENSION",
        "DELETE FROM PHRASE_EXTENSIONS",
        "DELETE FROM PHRASE_EXTENSION",
        "DELETE FROM PHRASE",
        "DELETE FROM CLASS_TREE_VOCAB",
        "DELETE FROM PARSE_TREE_VOCAB",
        "DELETE FROM ACTION",
        "DELETE FROM SENT_NUM",
        "DELETE FROM CONTEXT_TEXT_REF",
        "DELETE FROM ACTION_REF",
        "DELETE FROM CLASSED_TEXT_REF",     
        "DELETE FROM MULTIPLE_CLASSED_TEXT_REF",
        "DELETE FROM CONTEXT_CLASSED_TEXT_REF",
        "DELETE FROM CONTEXT_CLASSED_TEXT_PARSER_MODEL_REF",
        "DELETE FROM CONTEXT_VALUES WHERE ID !=0",
        "DELETE FROM TEXT_VALUES",
        "DELETE FROM ACTION_VALUES WHERE ID !=0",
        "DELETE FROM CLASSED_TEXT_VALUES",
        "DELETE FROM PARSE_TREE_VALUES",
        "DELETE FROM CLASS_TREE_VALUES",  
        "DELETE FROM SENTENCE_QUALITY_VALUES WHERE ID !=0",
        "DELETE FROM LM_DATA_TYPE_VALUES WHERE ID !=0",
        "DELETE FROM SENTENCE_STATUS_VALUES WHERE ID !=0",
        "DELETE FROM ACTION_USE_TYPE_VALUES WHERE ID !=0",
        "DELETE FROM CDD_VALUES WHERE ID !=0",
        "DELETE FROM PARSER_MODEL_VALUES WHERE ID != 0",
        "DELETE FROM SYSTEM_USER_VALUES WHERE ID != 0",
        "DELETE FROM ACTION_STATUS_VALUES WHERE VALUE NOT IN ('<NONE>','UNVERIFIED','LOOKEDAT','EDITED','VERIFIED','FINALIZED')",
        "DELETE FROM CLASS_TREE_STATUS_VALUES WHERE VALUE NOT IN ('<NONE>','UNVERIFIED','LOOKEDAT','EDITED','VERIFIED','FINALIZED')",
        "DELETE FROM PARSE_TREE_STATUS_VALUES WHERE VALUE NOT IN ('<NONE>','UNVERIFIED','LOOKEDAT','EDITED','VERIFIED','FINALIZED')",
        "DELETE FROM CDD_STATUS_VALUES WHERE VALUE  NOT IN ('<NONE>','UNVERIFIED','LOOKEDAT','EDITED','VERIFIED','FINALIZED')",
      };    

      // A failing DELETE is printed and skipped, so one missing table does not stop the rest of
      // the list.
      clean.executeCommands(data, CMDS);

      if (log) System.out.println("Data Clean done.");

    }
    else
    {
      System.out.println("Usage: SystemSetup <Database identifier> <username> <password>");
    }
  }

  /**
   * Splits a script into statements at the delimiter. Text before the first delimiter on a line is
   * appended to the buffer and emitted, and the rest of that line starts the next buffer. Lines
   * without the delimiter are appended with a trailing space, so "SELECT" then "1@" gives "SELECT
   * 1". Only the first delimiter on a line splits it: with "@", the line "A@B@" emits "A" and
   * buffers "B@". Text after the last delimiter in the file is never returned.
   */
  public static String[] getCommands(String path, String delimiter) throws Exception
  {
    FileReader fr = new FileReader(path);
    BufferedReader br = new BufferedReader(fr);
    int index = -1;
    String line = null;
    String buffer = "";

    List list = new ArrayList();

    while ((line = br.readLine()) != null)
    {
      if ((index = line.indexOf(delimiter)) != -1)
      {
        buffer += line.substring(0, line.indexOf(delimiter));
        list.add(buffer);
        buffer = line.substring(line.indexOf(delimiter)+1);
      }
      else
      {
        buffer += line + " ";
      }
    }

    return (String[])list.toArray(new String[0]);
  }

  /**
   * Runs each command through data.execute. On failure it prints the command with its exception
   * and continues, and nothing is returned to show which commands failed.
   */
  public void executeCommands(Data data, String[] commands)
  {
    Logger.beginDelta("Executing commands");
    for (int i = 0; i < commands.length; i++)
    {
      try
      {
        data.execute(commands[i]);
      }
      catch (Exception e)
      {
        System.out.println(commands[i] + ": " + e);
      }
    }
    // The delta is started whatever the flag, but it is printed only when logging is on.
    if (log) Logger.print(Logger.getDelta("Executing commands") + " Executing commands"); 
  }
}
