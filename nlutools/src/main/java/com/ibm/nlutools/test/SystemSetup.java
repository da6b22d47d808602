package com.ibm.nlutools.test;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.util.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
* Used to setup the Database requirements to run this system.
* 
*/
public class SystemSetup
{
   /**
    * Keys are file names and values are descriptions. HashMap gives no iteration order, so this
    * map sets no execution order.
    */
   public HashMap sqlFiles = null;

   public SystemSetup()
   {
      sqlFiles = new HashMap();

      sqlFiles.put("nludb.sql", "Database Setup");
      sqlFiles.put("attributes.sql", "Database Attributes");
      sqlFiles.put("index.sql", "Database Indicies");
      sqlFiles.put("system.sql", "Database Tempspace Setup");
   }


   /**
   * Executes a list of stored procedure command strings and handles
   * errors as they occur.
   * @param data Data | The data object.
   * @param commands String[] | The list of commands.
   */
   public void executeStoredProcCommands(Data data, String[] commands)
   {
      // A failing command is printed with its index and the loop continues. Failures are not
      // returned.
      for (int i=0; i < commands.length; i++)
      {
         try
         {
            data.executeProc(commands[i]);
         }
         catch (Exception e)
         {
            System.out.println(i + ": " + e);
         }
      }
   }


   /**
   * Executes a list of command strings and handles errors as they occur.
   * @param data Data | The data object.
   * @param commands String[] | The list of commands.
   */
   public List executeCommands(Data data, String[] commands)
   {
      List errors = new ArrayList();
      Logger.beginDelta("Executing commands");
      for (int i=0; i < commands.length; i++)
      {
         try
         {
            data.execute(commands[i]);
         }
         catch (Exception e)
         {
            System.out.println(i + ": " + e);
            errors.add(e);
         }
      }
      Logger.print(Logger.getDelta("Executing commands"));
      return errors;
   }

   /**
   * Build a String[] representing each SQL expression in the passed file.
   * This is assuming the each statement within the SQL file is separated
   * with the given delimiter.
   */
   public static String[] getCommands(String sqlFile, String delimiter) throws Exception
   {
      FileReader fr = new FileReader(sqlFile);
      BufferedReader br = new BufferedReader(fr);
      String line = null;

      String sqlStr = "";

      List commands = new ArrayList();

      while ((line = br.readLine()) != null)
      {
         // Lines starting with # or -- after trimming are skipped, but a one-character line is
         // always kept.
         if (line.length() > 1 &&
             (line.trim().indexOf("#") == 0 || line.trim().indexOf("--")==0))
            continue;
         // Each delimiter on a line ends a command, and the text after the last one starts the
         // next one. Example with ";": "a;b;c" adds "a" and "b" and carries "c".
         if (line.indexOf(delimiter) != -1)
         {
            while (line.indexOf(delimiter) != -1)
            {
               sqlStr += line.substring(0, line.indexOf(delimiter));
               commands.add(sqlStr);
               sqlStr = "";
               line = line.substring(line.indexOf(delimiter) + delimiter.length());
            }
            sqlStr = line;
         }
         else
            sqlStr += line + " ";
      }

      // Text after the last delimiter is not returned.
      return (String[])commands.toArray(new String[0]);
   }

}
