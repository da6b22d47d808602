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
* Provides a simple interface to allow for UDFs to be created and called
* in the DB2 Server.
*/
public class UDFServer extends UDF 
{
    /**
    * Returns a Blob or Clob (DB2 extended data type) with the original text
    * and the classed text segments clearly marked (as well as any parts of
    * speech).
    * @param tbi | java.lang.String | The TBI for the info to be classed.
    * @param type | java.lang.String | The object type.
    */
    public void CLASSEDTEXT(String tbi, String type) throws java.lang.Exception
    {
       // set(n, ...) writes the nth method parameter, so the last parameter serves as the result
       // slot. Any failure is returned as the result text instead of being raised, so callers get
       // the exception message in place of the classed sentence.
       try
       {
          set(2, TreeUtil.getClassedSentence(TreeUtil.parseTBI(tbi)));
       }
       catch (Exception e)
       {
          set(2, e.getMessage());
       }
    }

    /**
    * Returns a property value ID and adds a value to the CONTEXT_VALUES table
    * in the database if it does not exist.
    * @param type | java.lang.String | The value type.
    * @param value | java.lang.String | The value to be added.
    */
    public void GETPROPERTYVALUEID(String type, String value, int count,
                                   int objectTypeID)
       throws java.lang.Exception
    {
       // Load the DB2 driver
       Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");

       // Get the current connection
       Connection conn = DriverManager.getConnection("jdbc:default:connection");

       // Check to see if the value for the specified type exists
       int valueID = -1;

       String query = "SELECT ID FROM CONTEXT_VALUES" +
                      " WHERE VALUE=" + SQLUtil.toSQLString(value);

       Statement statement = conn.createStatement();
       ResultSet rs = statement.executeQuery(query);

       // Only the first matching row is read. -1 stays the marker for a value not found and
       // decides whether the insert below runs.
       if (rs.next())
       {
          valueID = rs.getInt("ID");
       }
       rs.close();
       statement.close();

       // Check to see if we need to add the record
       if (valueID == -1)
       {
          // Insert the value for the specified type
          CallableStatement proc =
             conn.prepareCall("{call INSERT_CONTEXT_VALUE(?)}");

          proc.setString(1, value);

          proc.execute();

          proc.close();

          // Read back the ID of the newly added value
          statement = conn.createStatement();
          rs = statement.executeQuery(query);
          if (rs.next())
          {
             valueID = rs.getInt("ID");
          }
          rs.close();
          statement.close();
       }

       // Set the output parameters
       set(4, valueID);
    }

    /**
    * This function find how many documents contain the specified
    * context value id for the specified rule.
    * @param value_id | java.lang.int | The ID of the value to look for.
    * @param rule_id | java.lang.int | The ID of the rule to look for.
    */
    public void CONTEXT_TEXT_COUNT(int value_id, int rule_id,
                                   int parse_tree_id) throws java.lang.Exception
    {
       // Load the DB2 driver
       Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");

       // Get the current connection
       Connection conn = DriverManager.getConnection("jdbc:default:connection");

       // Count the context/text groups matching the value and rule
       int context_text_count = 0;
       // The inner query yields one row per CONTEXT_ID/TEXT_ID pair, so the outer COUNT(*) counts
       // distinct pairs, not matching rows. Example: matches with pairs (1,5), (1,5), (2,5) give
       // 2. value_id is compared with PROP_ID and rule_id with EXT_ID.
       String query = "SELECT COUNT(*) AS CONTEXT_TEXT_COUNT" +
                        " FROM (SELECT COUNT(*) AS COUNT" +
                                " FROM EXTENSIONS, SENT_NUM" +
                               " WHERE EXTENSIONS.PROP_ID=" + value_id +
                               " AND EXTENSIONS.VALUE_ID=SENT_NUM.CLASS_TREE_ID" +
                               " AND EXTENSIONS.EXT_ID=" + rule_id + " " +
                               "GROUP BY SENT_NUM.CONTEXT_ID, SENT_NUM.TEXT_ID" +
                             ") A";

       Statement statement = conn.createStatement();
       ResultSet rs = statement.executeQuery(query);

       // COUNT(*) without GROUP BY returns one row even when nothing matches, so the result is
       // then 0.
       if (rs.next())
       {
          context_text_count = rs.getInt("CONTEXT_TEXT_COUNT");
       }
       rs.close();
       statement.close();


       // Set the output parameters
       set(3, context_text_count);
    }

    /**
    * This function find how many documents contain the specified
    * context value id for the specified rule.
    * @param value_id | java.lang.int | The ID of the value to look for.
    * @param rule_id | java.lang.int | The ID of the rule to look for.
    */
    public void CXT_TXT_PHRS_CNT(int value_id, int rule_id,
                                   int parse_tree_id) throws java.lang.Exception
    {
       // Load the DB2 driver
       Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");

       // Get the current connection
       Connection conn = DriverManager.getConnection("jdbc:default:connection");

       // Count the context/text groups matching the value and rule
       int context_text_count = 0;
       // Same distinct context/text pair count as CONTEXT_TEXT_COUNT, taken from
       // PHRASE_EXTENSIONS. The CTPC alias must match the column read below.
       String query = "SELECT COUNT(*) AS CTPC" +
                        " FROM (SELECT COUNT(*) AS COUNT" +
                                " FROM PHRASE_EXTENSIONS, SENT_NUM" +
                               " WHERE PHRASE_EXTENSIONS.PROP_ID=" + value_id +
                               " AND PHRASE_EXTENSIONS.VALUE_ID=SENT_NUM.CLASS_TREE_ID" +
                               " AND PHRASE_EXTENSIONS.EXT_ID=" + rule_id + " " +
                               "GROUP BY SENT_NUM.CONTEXT_ID, SENT_NUM.TEXT_ID" +
                             ") A";

       Statement statement = conn.createStatement();
       ResultSet rs = statement.executeQuery(query);

       if (rs.next())
       {
          context_text_count = rs.getInt("CTPC");
       }
       rs.close();
       statement.close();


       // Set the output parameters
       set(3, context_text_count);
    }

    /**
    * This function find how many documents contain the specified
    * context value id for the specified rule.
    * @param value_id | java.lang.int | The ID of the value to look for.
    * @param rule_id | java.lang.int | The ID of the rule to look for.
    */
    public void CXT_CLSSDTXT_CNT(int value_id, int rule_id,
                                   int parse_tree_id) throws java.lang.Exception
    {
       // Load the DB2 driver
       Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");

       // Get the current connection
       Connection conn = DriverManager.getConnection("jdbc:default:connection");

       // Count the context/classed text/parser model groups matching the value and rule
       int context_text_count = 0;
       // Extensions reach SENT_NUM through ACTION, and groups are context, classed text and parser
       // model. One context and classed text seen under two parser models therefore counts 2.
       String query = "SELECT COUNT(*) AS CXT_CLSSDTXT_CNT" +
                        " FROM (SELECT COUNT(*) AS COUNT" +
                                " FROM EXTENSIONS, SENT_NUM, ACTION" +
                               " WHERE EXTENSIONS.PROP_ID=" + value_id +
                               " AND EXTENSIONS.VALUE_ID=ACTION.PARSE_TREE_ID" +
                               " AND SENT_NUM.SENT_NUM=ACTION.SENT_NUM"+
                               " AND EXTENSIONS.EXT_ID=" + rule_id + " " +
                               "GROUP BY SENT_NUM.CONTEXT_ID, SENT_NUM.CLASSED_TEXT_ID, ACTION.PARSER_MODEL_ID" +
                             ") A";

       Statement statement = conn.createStatement();
       ResultSet rs = statement.executeQuery(query);

       if (rs.next())
       {
          context_text_count = rs.getInt("CXT_CLSSDTXT_CNT");
       }
       rs.close();
       statement.close();


       // Set the output parameters
       set(3, context_text_count);
    }
   
    /**
    * Used as a way to get the individual extensions from a TBI. 
    */
    public void GETEXTENSIONS(String tbi, String clob, int loc, String child,
                              int childtype, String parent, int parenttype,
                              int parsermodel, int contextid, int docid)
       throws java.lang.Exception
    {
       int retVal = 0;
       int i;
       byte[] scratchpad = getScratchpad();
       ByteArrayInputStream bais = new ByteArrayInputStream(scratchpad);
       DataInputStream in = new DataInputStream(bais);
       ByteArrayOutputStream baos = new ByteArrayOutputStream(10);
       DataOutputStream out = new DataOutputStream(baos);

       // DB2 drives this table function through repeated calls: -1 opens, 0 fetches one row, and
       // anything else closes. Between calls the scratchpad carries a 1-based index of the next
       // extension, stored as a 4-byte big-endian int.
       switch (this.getCallType())
       {
       case -1: // First call
          out.writeInt(++retVal);
          byte[] tmp = baos.toByteArray();
          // The bytes are copied over the start of the existing scratchpad, so its length and
          // remaining bytes are kept. It must hold at least 4 bytes.
          for (i = 0; i < tmp.length; i++)
          {
             scratchpad[i] = tmp[i];
          }   
          this.setScratchpad(scratchpad);
          break;
       case 0:  // Normal Call
          retVal = in.readInt();
          HashMap tmpMap = new HashMap();
          HashMap contextMap = new HashMap();
          HashMap docMap = new HashMap();
          // The TBI is parsed and grouped again on every fetch. getExtensionGroups fills the three
          // maps, keyed by the extensions it returns.
          List extList = TreeUtil.getExtensionGroups(TreeUtil.parseTBI(tbi), 
                                                     tmpMap, contextMap, docMap);
          // An index past the list end sets SQLSTATE 02000 (no data), which ends the table. An
          // empty list ends it on the first fetch.
          if (retVal > extList.size())
          {
             setSQLstate("02000");
          }
          else
          {
             // The index is 1-based, so 1 selects element 0. Every extension needs entries in all
             // three maps, or the unboxing below throws.
             Extension ext = (Extension)extList.get(retVal-1);
             // Set the output parameters
             set(2, ext.getChild());
             set(3, ext.getChildType());
             set(4, ext.getParent());
             set(5, ext.getParentType());
             set(6, ext.getDirection());

             set(7, retVal); // Clasetree ID
             set(8, ((Integer)tmpMap.get(ext)).intValue()); // ParseModel ID
             set(9, ((Integer)contextMap.get(ext)).intValue()); // ContextID
             set(10, ((Integer)docMap.get(ext)).intValue()); // Doc ID
             retVal++;
          }
          // Once the end is reached the index is stored unchanged, so any further fetch signals
          // 02000 again.
          out.writeInt(retVal);
          tmp = baos.toByteArray();
          for (i = 0; i < tmp.length; i++)
          {
             scratchpad[i] = tmp[i];
          }   
          this.setScratchpad(scratchpad);
          break;
       default: // The final call
          break;
       }
    }

    /**
    * Used as a way to get the individual phrases from a TBI. 
    */
    public void GETPHRASES(String tbi, String clob, String contextTerms,
                           int tmpOne, int tmpTwo)
       throws java.lang.Exception
    {
       // Same scratchpad cursor protocol as GETEXTENSIONS, over phrase groups instead.
       int retVal = 0;
       int i;
       byte[] scratchpad = getScratchpad();
       ByteArrayInputStream bais = new ByteArrayInputStream(scratchpad);
       DataInputStream in = new DataInputStream(bais);
       ByteArrayOutputStream baos = new ByteArrayOutputStream(10);
       DataOutputStream out = new DataOutputStream(baos);

       switch (this.getCallType())
       {
       case -1: // First call
          out.writeInt(++retVal);
          byte[] tmp = baos.toByteArray();
          for (i = 0; i < tmp.length; i++)
          {
             scratchpad[i] = tmp[i];
          }   
          this.setScratchpad(scratchpad);
          break;
       case 0:  // Normal Call
          retVal = in.readInt();
          HashMap tmpMap = new HashMap();
          HashMap contextMap = new HashMap();
          List extList = TreeUtil.getPhraseGroups(TreeUtil.parseTBI(tbi), 
                                                  tmpMap, contextMap);
          // Past the last phrase, SQLSTATE 02000 ends the table.
          if (retVal > extList.size())
          {
             setSQLstate("02000");
          }
          else
          {
             // The index is 1-based, and each phrase needs entries in tmpMap and contextMap.
             PhraseExtension ext = (PhraseExtension)extList.get(retVal-1);
             // Set the output parameters
             set(2, ext.getChild());
             set(3, ext.getParent());

             set(4, ((Integer)tmpMap.get(ext)).intValue()); // ParseModel ID
             set(5, ((Integer)contextMap.get(ext)).intValue()); // ContextID
             retVal++;
          }
          out.writeInt(retVal);
          tmp = baos.toByteArray();
          for (i = 0; i < tmp.length; i++)
          {
             scratchpad[i] = tmp[i];
          }   
          this.setScratchpad(scratchpad);
          break;
       default: // The final call
          break;
       }
    }

    /**
    * Returns the given TBI unchanged.
    */
    public void TREE(String tbi, String clob)
       throws java.lang.Exception
    {
       set(2, tbi);
    }

    /**
    * Checks to see if a given tree and sentence match. 
    */
    public void VALIDTREE(String tbi, String sent, int ignore)
       throws java.lang.Exception
    {
       // The comparison is an exact String.equals, so a difference in case or spacing gives 0.
       if (TreeUtil.getSentence(TreeUtil.parseTBI(tbi)).equals(sent))
          set(3, 1);
       else
          set(3, 0);
    }
   
}
