/*
 * Runs SQL setup scripts against a database through the Data DAO. getCommands reads a script file
 * into separate statements, and executeCommands or executeStoredProcCommands run them one at a
 * time, printing each failure with its index and continuing. executeCommands also collects the
 * exceptions, returns them and prints its timing through Logger. The constructor fills sqlFiles, a
 * map from script file name to a display label.
 */
package com.ibm.nlutools.test;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.util.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 
 * System Setup tool.  Performs the basic database setup
 * for a new NLU*engine database.
 */
public class SystemSetup
{
  public HashMap sqlFiles = null;

  public SystemSetup()
  {
    sqlFiles = new HashMap();
    sqlFiles.put("nludb.sql", "Database Setup");
    sqlFiles.put("attributes.sql", "Database Attributes");
    sqlFiles.put("index.sql", "Database Indicies");
    sqlFiles.put("udf.sql", "Database Functions");
    sqlFiles.put("trigger.sql", "Database Triggers");
  }
  
  public void executeStoredProcCommands(Data data, String[] commands)
  {
    for (int i = 0; i < commands.length; i++)
    {
      try
      {
        data.executeProc(commands[i]);
      }
      catch (Exception e)
      {
        System.out.println(new StringBuffer().append(i).append(": ").append(e).toString());
      }
    }
  }
  
  public List executeCommands(Data data, String[] commands)
  {
  	List exceptions = new ArrayList();
    Logger.beginDelta("Executing commands");
    for (int i = 0; i < commands.length; i++)
    {
      try
      {
        data.execute(commands[i]);
      }
      catch (Exception e)
      {
        System.out.println(new StringBuffer().append(i).append(": ").append(e).toString());
        exceptions.add(e);
      }
    }
    Logger.print(Logger.getDelta("Executing commands"));    
    return exceptions;
  }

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
      // Lines whose trimmed text starts with # or -- are skipped, but only when the untrimmed line
      // is longer than one character, so a lone "#" is kept as text.
      if (line.length() > 1 && (line.trim().indexOf("#") == 0 || line.trim().indexOf("--") == 0))
      {
        continue;       
      }
      // Every delimiter on a line ends a statement: with "@", the line "A@B@C" emits "A" and "B"
      // and buffers "C". The remainder is buffered without a trailing space, so it joins the next
      // line directly.
      if ((index = line.indexOf(delimiter)) != -1)
      {
        do
        {
          buffer += line.substring(0, index);
          list.add(buffer);
          buffer = "";
          line = line.substring(index + delimiter.length());
        }
        while ((index = line.indexOf(delimiter)) != -1);
        buffer = line;
      }
      else
      {
        buffer += line + " ";
      }
    }

    // Text after the final delimiter in the file is never emitted.
    return (String[])list.toArray(new String[0]);
  }
}
