/*
 * Loads sample sentences into a DB2 database from a classer TBI file and a parser TBI file read in
 * lockstep. main validates the arguments, connects, optionally seeds default property values and
 * calls importFile. Each sentence takes two lines in each file, a tree line followed by a blank
 * line, and only sentences numbered start through end, counting from 1, are stored. For each
 * sentence, the classer line gives the class tree, the text and a two-part context, and the parser
 * line gives the parse tree. The sentence number modulo 3 picks one of three actions.
 */
package com.ibm.nlutools.test;

import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.util.AttributeValues;
import com.ibm.nlutools.util.Logger;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;

/** 
 * Import tool.
 */
public class Import 
{
  /**
   * Set in main once DAOFactory has the connection; initializeValues reads it, so it must be set
   * before that call.
   */
  private static Data data;
  
  /**
   * Main method.
   * 
   * @param args
   *      args[0] : databaseID
   *      args[1] : username
   *      args[2] : password
   *      args[3] : Classer TBI File path
   *      args[4] : Parser TBI File path
   *      args[5] : First sample sentence # to import
   *      args[6] : Last sample sentence # to import
   *      args[7] : true to initialize values (optional)
   *      args[8] : true for logging - false for no logging (optional)
   *      args[9] : log flag passed on to the data layer (optional)
   * 
   * @throws Exception
   */
  public static void main (String[] args) throws Exception
  {
    // A missing driver is reported but does not stop the run; getConnection later throws an
    // SQLException if no driver accepts the URL.
    try
    {
      Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
    }
    catch( Throwable th )
    {
      System.err.println("Couldn't open DB2 classes. Please make sure the DB2 JAR is in your CLASSPATH.");
      System.err.println("  By default it is located in:\n\n  C:\\Program Files\\IBM\\SQLLIB\\java\\db2java.zip.");
    }
    if (args.length < 6 || args.length > 10)
    {
      usage();
      return;
    }
    
    int start = -1;
    int end = -1;
    
    try
    {
      // Both bounds must parse as integers, and any failure prints usage and stops. This includes
      // a missing args[6] when only six arguments are given.
      start = Integer.parseInt(args[5]);
      end = Integer.parseInt(args[6]);      
    }
    catch (Exception e)
    {
      usage();
      return;      
    }
    
    Connection dbconn = null;
    String databaseID;
    
    // A bare name such as SAMPLE becomes jdbc:db2:SAMPLE, while a full JDBC URL is used as given.
    if (args[0].startsWith("jdbc"))
    {
      databaseID = args[0];
    }
    else
    {
      databaseID = "jdbc:db2:" + args[0];
    }
        
    // Logger is enabled only when args[8] is exactly "true"; any other value or a missing argument
    // disables it.
    if (args.length > 8 && args[8].equals("true"))
    {
      Logger.setEnabled(args[8].equals("true"));
    }
    else
    {
      Logger.setEnabled(false);  	
    }
    
    // Both files are checked before connecting, so a bad path ends the run without touching the
    // database.
    File classerFile = new File(args[3]);
    if (!classerFile.exists())
    {
      System.err.println("Fatal Error: File " + args[3] + " does not exist.");
      return;
    }
    
    File parserFile = new File(args[4]);
    if (!parserFile.exists())
    {
      System.err.println("Fatal Error: File " + args[4] + " does not exist.");
      return;
    }
    
    dbconn = DriverManager.getConnection(databaseID, args[1], args[2]);
    DAOFactory.conn = dbconn;
    data = DAOFactory.getDataDAO();
    
    if (args.length > 7 && args[7].equals("true"))
    {
      initializeValues();    
    }
    
    boolean log = false;
    // This flag goes to data.add for every sentence; unlike args[8], it does not affect Logger.
    if (args.length > 9 && args[9].equals("true"))
    {
      log = true;
    }
    
    importFile(data, start, end, args[3], args[4], log);
    System.out.println("Import Complete.");
  }
  
  /**
   * Reads the classer and parser TBI files line by line and imports the sentences into the database.
   * 
   * @param data
   * @throws DataAccessException
   */
  private static void importFile(Data data, int start, int end, String classTBIFile, String parseTBIFile, boolean log) throws DataAccessException, FileNotFoundException, IOException
  {
    // Each pass reads one tree line and one blank line from each file, so the two files must stay
    // aligned at two lines per sentence. The loop ends when either file runs out or num passes
    // end.
    FileReader classfr = new FileReader(classTBIFile);
    FileReader parsefr = new FileReader(parseTBIFile);
    BufferedReader classbr = new BufferedReader(classfr);
    BufferedReader parsebr = new BufferedReader(parsefr);    
    String classLine = null;
    String parseLine = null;
    
    // count tallies sentences whose trees fail to parse. num is the 1-based sentence number and
    // advances once per pair of lines read.
    int count = 0;
    int num = 1;
    
    Logger.beginAverageDelta("IMPORT SENTENCE");

    while ((classLine = classbr.readLine()) != null)
    {
      if ((parseLine = parsebr.readLine()) == null)
      {
        break;
      }
      
      //read past the blank line
      if ((classbr.readLine()) == null)
      {
        break;
      }
      
      //read past the blank line
      if ((parsebr.readLine()) == null)
      {
        break;
      }
      
      // The bound is checked after the lines are read: with end 5, the sixth sentence's lines are
      // read and then the loop stops.
      if (num > end)
      {
      	break;
      }
      
      // Sentences before start are read and skipped, and num still advances so numbering follows
      // the position in the file.
      if (num < start)
      {
      	num++;
      	continue;
      }
      
      System.out.println("Importing Sentence #" + num);      
      Logger.beginDelta("IMPORT SENTENCE");
      
      Tree classTree = null;
      Tree parseTree = null;
      
      //Initialize the dirty TBI strings.
      try
      {
        classTree = TreeUtil.parseDirtyClasserTBI(classLine);
        parseTree = TreeUtil.parseDirtyTBI(parseLine);
      }
      catch(Exception e)
      {
        System.err.println("EXCEPTION: " + e);
        // A sentence that fails to parse is skipped, and num still advances past its number.
        count++;
        num++;
        continue;
      }
      
      //Strip off the context from the sentence in the classerline
      int first = classLine.indexOf(":");
      // Each context token runs from a colon to the first underscore or space after it, whichever
      // comes first. For ":MAINMENU :MAYIHELPYOU what is my balance" the tokens are ":MAINMENU"
      // and ":MAYIHELPYOU", and ":MAIN_1 ..." gives ":MAIN". The line needs two such tokens, or
      // substring throws and the import stops.
      int second1 = classLine.indexOf("_", first);
      int third1 = classLine.indexOf(" ", first);
      int firstSpace = -1;
      
      if (second1 != -1 && second1 <= third1)
      {
        firstSpace = second1;
      }
      else
      {
        firstSpace = third1;
      }
      
      String context1 = classLine.substring(first, firstSpace);
      first = classLine.indexOf(":", first+1);
      second1 = classLine.indexOf("_", first+1);
      third1 = classLine.indexOf(" ", first+1);
      int secondSpace = -1;
      
      if (second1 != -1 && second1 <= third1)
      {
        secondSpace = second1;
      }
      else
      {
        secondSpace = third1;
      }
      
      String context2 = classLine.substring(first, secondSpace);
      String context = context1 + " " + context2;
      
      //Divide the sentences among alternate actions.
      String action = null;
      
      // num 1, 4, 7 get FUND-INFO, num 2, 5 get LIST-FUNDS, and num 3, 6 get BALANCE.
      if (num % 3 == 0)
      {
      	action = "BALANCE";
      }
      else if (num % 3 == 1)
      {
      	action = "FUND-INFO";
      }
      else
      {
      	action = "LIST-FUNDS";
      }
      
      // The action map is keyed by action name, and each entry holds that action's name, parser
      // model name and parse tree, the same nesting TestSet builds.
      AttributeValues actionValuesMap = new AttributeValues();
      AttributeValues actionValues = new AttributeValues();
      actionValues.setValue("ACTION", action);
      actionValues.setValue("PARSER_MODEL", action + "_PARSER");
      actionValues.setValue("PARSE_TREE", parseTree);
      actionValuesMap.setValue(action, actionValues);
      
      AttributeValues classedTextValues = new AttributeValues();
      classedTextValues.setValue("SENT_NUM", null);
      classedTextValues.setValue("CONTEXT", context);
      classedTextValues.setValue("TEXT", TreeUtil.getSentence(classTree));   
      classedTextValues.setValue("CLASS_TREE", classTree);
      classedTextValues.setValue("ACTION", actionValuesMap);
      
      data.add("SENT_NUM", null, null, classedTextValues, log);
      
      String delta = Logger.getDelta("IMPORT SENTENCE");
      // The delta string is parsed back to an int, so it must be a plain integer.
      System.out.println(Integer.parseInt(delta) + " " + "IMPORT SENTENCE");
        
      num++;
    }
    
    // Averages the per-sentence deltas started under the same key.
    System.out.println(Logger.getAverageDelta("IMPORT SENTENCE") + " " + "IMPORT SENTENCE");
  }
  
  /**
   * Seeds through the shared data field, which main has already set.
   */
  private static void initializeValues() throws Exception
  {
    InitializeValues.initializeValues(data);
  }
  
  /**
   * Prints usage to the console.
   *
   */
  public static void usage()
  {
    // Lists only the seven required arguments; the optional flags in args[7] to args[9] are not
    // shown.
    System.out.println("Usage: ");
    System.out.println("Import <Database Name> <Username> <Password> <Classer TBI File Path> <Parser TBI File Path> <Start Sentence #> <End Sentence #>");
  }
}
