/*
 * Adds three fixed sample sentences to a DB2 database. main connects, sets the shared DAOFactory
 * connection and, for each sentence, builds an AttributeValues record holding context, text, class
 * tree and author, plus a map of actions keyed by action name. The parallel arrays are read
 * together, so entry i of each describes sentence i. An actions entry may list several
 * comma-separated names, which toList splits into one action record each, all with the same parse
 * tree text.
 */
package com.ibm.nlutools.test;

import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.util.AttributeValues;
import com.ibm.nlutools.util.TreeUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/** 
 * Test set tool.  Adds a few sample sentences
 * to an NLU*engine database.
 */
public class TestSet
{
  private static Data data;
  /**
   * Governs only the final message; data.add is always called with true.
   */
  private static boolean log = true;
  
  /**
   * Adds the sample sentences.
   * <br>args[0] : database
   * <br>args[1] : user name
   * <br>args[2] : password
   * <br>args[3] : logging on true/false
   *
   * @throws Exception
   */
  public static void main (String[] args) throws Exception
  {
    Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
    Connection dbconn = DriverManager.getConnection(args[0], args[1], args[2]);
    
    // The flag is read only with exactly four arguments, and only "false" turns logging off.
    if (args.length == 4)
    {
      log = !(args[3].equals("false"));
    }
    
    DAOFactory.conn = dbconn;
    data = DAOFactory.getDataDAO();   
    
    //Create the sample sentences.
    String temp1 = ":MAINMENU :MAYIHELPYOU";
    String temp2 = ":MAINMENU :MAYIHELPYOU";    
    String temp3 = ":FUND-INFO :FUND";
    String[] contexts = {temp1, temp2, temp3};
        
	  String temp4 = "what is my balance";
    String temp5 = "how about fundX";
    String temp6 = "how about fundX";
	  String[] texts = {temp4, temp5, temp6};
	  
	  String temp7 = "what is my balance";
    String temp8 = "how about [FUND fundX FUND]";
    String temp9 = "how about [FUND fundX FUND]";
	  String[] classTrees = {temp7, temp8, temp9};
	  
    // After toList splits and trims them, the second entry yields BALANCE and LIST-FUNDS, and the
    // third yields BALANCE and FUND-INFO.
    String[] actions = {"BALANCE", "BALANCE, LIST-FUNDS", "BALANCE, FUND-INFO"};
	  
	  String temp10 = "what is my [BAL-REF balance BAL-REF]";
    String temp11 = "how about [FUND-REF FUND FUND-REF]";
    String temp12 = "how about [FUND-REF FUND FUND-REF]";
	  String[] parseTrees = {temp10, temp11, temp12};
	  
	  String[] users = {"Jane", "Joe", "Jane"};
    
    // The bound 3 must match the length of every array above.
    for (int i = 0; i < 3; i++)
    {
      AttributeValues sentValues = new AttributeValues();
      sentValues.setValue("CONTEXT", contexts[i]);
      sentValues.setValue("TEXT", texts[i]);
      sentValues.setValue("CLASS_TREE", TreeUtil.parseTBI(classTrees[i]));
      sentValues.setValue("ACTION_AUTHOR", users[i]);
      
      List tempList = toList(actions[i]);
      AttributeValues actionValuesMap = new AttributeValues();
      for (int j = 0; j < tempList.size(); j++)
      {
        AttributeValues actionValues = new AttributeValues();
        String subTemp = (String)tempList.get(j);
        actionValues.setValue("ACTION", subTemp);
        actionValues.setValue("PARSER_MODEL", subTemp + "_PARSER"); 
        // The tree string is parsed again for each action, so no two actions share a Tree object.
        actionValues.setValue("PARSE_TREE", TreeUtil.parseTBI(parseTrees[i]));
        actionValuesMap.setValue(subTemp, actionValues);
      }
      
      sentValues.setValue("ACTION", actionValuesMap);
      AttributeValues familyKeys = new AttributeValues();
      data.add("SENT_NUM", null, familyKeys, sentValues, true);
    }    
    
    if (log) System.out.println("done;");
  }
  
  /**
   * Splits on commas and trims each token, so "BALANCE, FUND-INFO" gives BALANCE and FUND-INFO. An
   * empty string gives an empty list, because StringTokenizer yields no tokens.
   */
  private static List toList(String text)
  {
  	List list = new ArrayList();
    StringTokenizer tokenizer = new StringTokenizer(text, ",");
    while (tokenizer.hasMoreTokens())
    {
      list.add(tokenizer.nextToken().trim());
    }
    return list;
  }

  /**
   * Seeds CONTEXT with the same value the third sample sentence uses.
   */
  public static void initializeValues(Data data) throws DataAccessException
  {
    data.addPropertyValue("CONTEXT", ":FUND-INFO :FUND");
  }  
}
