package com.ibm.nlutools.db.udf;

import COM.ibm.db2.app.UDF;

import com.ibm.nlutools.util.Extension;
import com.ibm.nlutools.util.PhraseExtension;
import com.ibm.nlutools.util.SQLUtil;
import com.ibm.nlutools.util.TreeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

/**
 * User-defined functions installed on a DB2 server and used to serve NLU requests on
 * the DB2 server.
 * <p>
 * There is a member function that corresponds to each user-defined function on the DB2 server.
 * Each function is responsible for setting the values of its output arguments.
 */
public class UDFServer extends UDF {


  /**
   * Processes the request to CLASSEDTEXT.
   * <p>
   * CLASSEDTEXT simply generates the classed text corresponding to the TBI that is passed in
   * its first argument.
   */
  public void CLASSEDTEXT (String tbi, String s1) throws java.lang.Exception {
    try {
      // A failure is returned as the output text, with the exception message, instead of failing
      // the SQL statement.
      set (2, TreeUtil.getClassedSentence(TreeUtil.parseTBI(tbi)));
    } catch (Exception e) {
      set(2, e.getMessage());
    }
  }


  /**
   * Returns the ID of the specified property value. 
   */
  public void GETPROPERTYVALUEID (String property, String propertyValue, int namedProperty, int id) throws java.lang.Exception
  {
    Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
    // jdbc:default:connection is the connection of the SQL statement that invoked the routine, so
    // these queries run inside the caller's unit of work.
    Connection conn = DriverManager.getConnection("jdbc:default:connection");

    // Look for the value in the CONTEXT_VALUES table
    int propertyValueID = -1;
    String query = "SELECT ID FROM CONTEXT_VALUES WHERE VALUE=" + SQLUtil.toSQLString(propertyValue);
    Statement stmt = conn.createStatement();
    ResultSet rs = stmt.executeQuery(query);
    if (rs.next())
      propertyValueID = rs.getInt("ID");
    rs.close();
    stmt.close();
    
    // If we didn't get back a value, then we should add it to the table
    if (propertyValueID == -1) {
      // When no row matches, the value is inserted through the stored procedure and its new ID
      // is read back.
      CallableStatement call = conn.prepareCall("{call INSERT_CONTEXT_VALUE(?)}");
      call.setString(1, propertyValue);
      call.execute();
      call.close();
      stmt = conn.createStatement();
      rs = stmt.executeQuery(query);
      if (rs.next())
        propertyValueID = rs.getInt("ID");
      rs.close();
      stmt.close();
    }

    // Output argument numbers count the input arguments first, so 4 is the id parameter.
    set (4, propertyValueID);
  }



  /**
   * Returns the number of unique context text pairs that contain the specified value. 
   */
  public void CONTEXT_TEXT_COUNT (int propertyID, int classTreeNodeID, int count) throws java.lang.Exception
  {
    Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
    Connection conn = DriverManager.getConnection("jdbc:default:connection");

    // Count the context text pairs in the EXTENSIONS table
    int count2 = 0;
    // The inner query yields one row per distinct context and text pair, and the outer query
    // counts those rows. For example, matches in (c1,t1), (c1,t1) and (c1,t2) give 2.
    String query = "SELECT COUNT(*) AS CONTEXT_TEXT_COUNT FROM " + 
      "(SELECT COUNT(*) AS COUNT FROM EXTENSIONS, SENT_NUM WHERE " +
      "EXTENSIONS.PROP_ID=" + propertyID + " AND " +
      "EXTENSIONS.VALUE_ID=SENT_NUM.CLASS_TREE_ID AND " +
      "EXTENSIONS.EXT_ID=" + classTreeNodeID + " " +
      "GROUP BY SENT_NUM.CONTEXT_ID, SENT_NUM.TEXT_ID) A";
    Statement stmt = conn.createStatement();
    ResultSet rs = stmt.executeQuery(query);
    if (rs.next())
      count2 = rs.getInt("CONTEXT_TEXT_COUNT");
    rs.close();
    stmt.close();
    
    set (3, count2);
  }


  /**
   * Returns the number of unique context text pairs that contain the specified phrase. 
   */
  public void CXT_TXT_PHRS_CNT (int propertyID, int classTreeNodeID, int count) throws java.lang.Exception
  {
    Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
    Connection conn = DriverManager.getConnection("jdbc:default:connection");

    // Count the context text pairs in the PHRASE_EXTENSIONS table
    int count2 = 0;
    String query = "SELECT COUNT(*) AS CTPC FROM " + 
      "(SELECT COUNT(*) AS COUNT FROM PHRASE_EXTENSIONS, SENT_NUM WHERE " +
      "PHRASE_EXTENSIONS.PROP_ID=" + propertyID + " AND " +
      "PHRASE_EXTENSIONS.VALUE_ID=SENT_NUM.CLASS_TREE_ID AND " +
      "PHRASE_EXTENSIONS.EXT_ID=" + classTreeNodeID + " " +
      "GROUP BY SENT_NUM.CONTEXT_ID, SENT_NUM.TEXT_ID) A";
    Statement stmt = conn.createStatement();
    ResultSet rs = stmt.executeQuery(query);
    if (rs.next())
      count2 = rs.getInt("CTPC");
    rs.close();
    stmt.close();
    
    set (3, count2);
  }


  /**
   * Returns the number of unique context, classed text and parser model combinations
   * whose parse trees contain the specified value. 
   */
  public void CXT_CLSSDTXT_CNT (int propertyID, int classTreeNodeID, int count) throws java.lang.Exception
  {
    Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
    Connection conn = DriverManager.getConnection("jdbc:default:connection");

    // Count the matching combinations in the EXTENSIONS table
    int count2 = 0;
    // Here the pairs become distinct combinations of context, classed text and parser model,
    // joined through ACTION on the sentence number.
    String query = "SELECT COUNT(*) AS CXT_CLSSDTXT_CNT FROM " + 
      "(SELECT COUNT(*) AS COUNT FROM EXTENSIONS, SENT_NUM, ACTION WHERE " +
      "EXTENSIONS.PROP_ID=" + propertyID + " AND " +
      "EXTENSIONS.VALUE_ID=ACTION.PARSE_TREE_ID AND " +
      "SENT_NUM.SENT_NUM=ACTION.SENT_NUM AND " +
      "EXTENSIONS.EXT_ID=" + classTreeNodeID + " " +
      "GROUP BY SENT_NUM.CONTEXT_ID, SENT_NUM.CLASSED_TEXT_ID, ACTION.PARSER_MODEL_ID) A";
    Statement stmt = conn.createStatement();
    ResultSet rs = stmt.executeQuery(query);
    if (rs.next())
      count2 = rs.getInt("CXT_CLSSDTXT_CNT");
    rs.close();
    stmt.close();
    
    set (3, count2);
  }


  /**
   * Table function returning the extension groups in the specified TBI, one per row.
   * <p>
   * The number of the next row is kept in the scratchpad between calls.
   */
  public void GETEXTENSIONS (String tbi, String style, int type, String formatName, int formatType, String language, int sentenceNum, int numPropertyValues, int valueType, int interval) throws java.lang.Exception
  {
    int row = 0;
    byte[] scratchPad = getScratchpad();
    ByteArrayInputStream bais = new ByteArrayInputStream(scratchPad);
    DataInputStream dis = new DataInputStream(bais);
    ByteArrayOutputStream baos = new ByteArrayOutputStream(10);
    DataOutputStream dos = new DataOutputStream(baos);

    // Table function call types: -1 opens and 0 fetches. Any other call, such as close, does
    // nothing here.
    switch (getCallType()) {
      // open: start at the first row
      case -1 :
        // Rows are numbered from 1, and the scratchpad carries the next row number between calls.
        dos.writeInt((int) 1);
        byte[] bytes = baos.toByteArray();
        for (int i=0; i< bytes.length; i++) {
          // Only the first four bytes of the scratchpad are overwritten. The rest is left as it
          // was.
          scratchPad[i] = bytes[i];
        }
        setScratchpad(scratchPad);
        break;

      // fetch: return the current row
      case 0 :
        row = dis.readInt();
        HashMap map = new HashMap();
        HashMap map1 = new HashMap();
        HashMap map2 = new HashMap();
        // The TBI is parsed and the extension list rebuilt on every fetch. Row numbers stay
        // meaningful only if that list comes out in the same order each time.
        List list = TreeUtil.getExtensionGroups(TreeUtil.parseTBI(tbi), map, map1, map2);
        if (row > list.size()) {
          // SQLSTATE 02000 tells DB2 that the table has no more rows.
          setSQLstate("02000");
        } else {
          // The three maps must hold an Integer for every extension, or unboxing fails with a
          // NullPointerException.
          Extension ext = (Extension) list.get(row-1);
          set(2, ext.getChild());
          set(3, ext.getChildType());
          set(4, ext.getParent());
          set(5, ext.getParentType());
          set(6, ext.getDirection());
          set(7,row);
          set(8, ((Integer) map.get(ext)).intValue());
          set(9, ((Integer) map1.get(ext)).intValue());
          set(10, ((Integer) map2.get(ext)).intValue());
          row = row +1;
        }

        dos.writeInt((int) row);
        byte[] bytes2 = baos.toByteArray();
        for (int i=0; i< bytes2.length; i++) {
          // The scratchpad is written on every fetch, including the one that reports end of table,
          // so the stored row number is always the next one to return.
          scratchPad[i] = bytes2[i];
        }
        setScratchpad(scratchPad);
        break;
    }
  }


  /**
   * Table function returning the phrases in the specified TBI, one per row.
   * <p>
   * The number of the next row is kept in the scratchpad between calls.
   */
  public void GETPHRASES (String tbi, String style, String language, int sentenceNum, int valueType) throws java.lang.Exception
  {
    int row = 0;
    byte[] scratchPad = getScratchpad();
    ByteArrayInputStream bais = new ByteArrayInputStream(scratchPad);
    DataInputStream dis = new DataInputStream(bais);
    ByteArrayOutputStream baos = new ByteArrayOutputStream(10);
    DataOutputStream dos = new DataOutputStream(baos);

    switch (getCallType()) {
      // open: start at the first row
      case -1 :
        dos.writeInt((int) 1);
        byte[] bytes = baos.toByteArray();
        for (int i=0; i< bytes.length; i++) {
          scratchPad[i] = bytes[i];
        }
        setScratchpad(scratchPad);
        break;

      // fetch: return the current row
      case 0 :
        row = dis.readInt();
        HashMap map = new HashMap();
        HashMap map1 = new HashMap();
        // This follows the same row protocol as GETEXTENSIONS, with phrases in place of
        // extensions.
        List list = TreeUtil.getPhraseGroups(TreeUtil.parseTBI(tbi), map, map1);
        if (row > list.size()) {
          setSQLstate("02000");
        } else {
          PhraseExtension ext = (PhraseExtension) list.get(row-1);
          set(2, ext.getChild());
          set(3, ext.getParent());
          set(4, ((Integer) map.get(ext)).intValue());
          set(5, ((Integer) map1.get(ext)).intValue());
          row = row +1;
        }

        dos.writeInt((int) row);
        byte[] bytes2 = baos.toByteArray();
        for (int i=0; i< bytes2.length; i++) {
          scratchPad[i] = bytes2[i];
        }
        setScratchpad(scratchPad);
        break;
    }
  }


  /**
   * Processes the request to TREE.
   * <p>
   * TREE simply returns the TBI that was passed to it.
   */
  public void TREE (String tbi, String s1) throws java.lang.Exception {
    set(2, tbi);
  }


  /**
   * Processes the request to VALIDTREE.
   * <p>
   * VALIDTREE determines whether the TBI passed to it corresponds to the
   * sentence passed to it.
   */
  public void VALIDTREE (String tbi, String sentence, int valid) throws java.lang.Exception {
    set(3, TreeUtil.getSentence(TreeUtil.parseTBI(tbi)).equals(sentence) ? 1 : 0);
  }

}
