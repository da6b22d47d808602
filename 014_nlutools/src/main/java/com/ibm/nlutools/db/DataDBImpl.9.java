package com.ibm.nlutools.db;
import com.ibm.nlutools.util.Logger;
import com.ibm.nlutools.util.SQLUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class DataDBImpl extends AbstractDAO implements Data {

  
  public Collection getExtensionParentVocab(String property_name, String spelling, int type) throws DataAccessException {

    String SQL = null;

    if ( property_name.equals("CLASS_TREE")) {
      SQL = 
	(new StringBuffer())
	.append("SELECT COUNT(*) AS COUNT, PARENT.SPELLING AS SPELLING, PARENT.TYPE AS TYPE, PARENT.DESC AS DESC FROM ")
	.append(property_name).append("_EXTENSION, ")
	.append("SENT_NUM, ")
	.append(property_name).append("_EXTENSIONS, ")
	.append(property_name).append("_VOCAB CHILD, ")
	.append(property_name).append("_VOCAB PARENT ")
	.append("WHERE ")
	.append("CHILD.TYPE=").append(type).append(" AND ")
	.append(property_name).append("_EXTENSION.CHILD_ID=CHILD.ID AND ")
	.append(property_name).append("_EXTENSION.PARENT_ID=PARENT.ID AND ")
	.append("CHILD.SPELLING=").append(SQLUtil.toSQLString(spelling)).append(" AND ")
	.append(property_name).append("_EXTENSIONS.EXT_ID=").append(property_name).append("_EXTENSION.EXT_ID AND ")
	.append(property_name).append("_EXTENSIONS.VALUE_ID=SENT_NUM.").append(property_name).append("_ID ")
	.append("GROUP BY PARENT.SPELLING,PARENT.TYPE, PARENT.DESC")
	.toString();
    } else if ( property_name.equals("PARSE_TREE")  ) {
      SQL = 
	(new StringBuffer())
	.append("SELECT COUNT(*) AS COUNT, PARENT.SPELLING AS SPELLING, PARENT.TYPE AS TYPE, PARENT.DESC AS DESC FROM ")
	.append(property_name).append("_EXTENSION, ")
	.append("SENT_NUM, ")
	.append("ACTION, ")
	.append(property_name).append("_EXTENSIONS, ")
	.append(property_name).append("_VOCAB CHILD, ")
	.append(property_name).append("_VOCAB PARENT ")
	.append("WHERE ")
	.append("PARENT.SPELLING != 'ROOT' AND ")
	.append("CHILD.TYPE=").append(type).append(" AND ")
	.append(property_name).append("_EXTENSION.CHILD_ID=CHILD.ID AND ")
	.append(property_name).append("_EXTENSION.PARENT_ID=PARENT.ID AND ")
	.append("CHILD.SPELLING=").append(SQLUtil.toSQLString(spelling)).append(" AND ")
	.append(property_name).append("_EXTENSIONS.EXT_ID=").append(property_name).append("_EXTENSION.EXT_ID AND ")
	.append(property_name).append("_EXTENSIONS.VALUE_ID=ACTION.").append(property_name).append("_ID AND ")
	.append("SENT_NUM.SENT_NUM=ACTION.SENT_NUM ")
	.append("GROUP BY PARENT.SPELLING,PARENT.TYPE, PARENT.DESC")
	.toString();
    }

    List vocablist = new ArrayList();

    try {

      Statement stmt = getConnection().createStatement();
      ResultSet result =  executeQuery(SQL, stmt);

      while (result.next()) {
	VocabDBImpl vocab = new VocabDBImpl();
	vocab.setSpelling(result.getString("SPELLING"));
	vocab.setType(result.getInt("TYPE"));
	vocab.setCount(result.getInt("COUNT"));
	vocab.setDescription(result.getString("DESC"));
	vocablist.add(vocab);
      }

      stmt.close();
      return vocablist;

    } catch (SQLException ex) {
      throw new DataAccessException(ex.getMessage());
    }
  }


  public Collection getVocab(String property_name, int type) throws DataAccessException {

    // the property is looked up first; the result itself is not used
    getPropertyDBImpl(property_name).getId();

    String SQL = 
      (new StringBuffer())
      .append("SELECT SPELLING AS SPELLING, DESC AS DESC FROM ")
      .append(property_name).append("_VOCAB ")
      .append("WHERE ")
      .append("TYPE=").append(type)
      .toString();

    List vocablist = new ArrayList();

    try {

      Statement stmt = getConnection().createStatement();
      ResultSet result =  executeQuery(SQL, stmt);

      while (result.next()) {
	VocabDBImpl vocab = new VocabDBImpl();
	vocab.setSpelling(result.getString("SPELLING"));
	vocab.setType(type);
	vocab.setDescription(result.getString("DESC"));
	vocablist.add(vocab);
      }

      stmt.close();
      return vocablist;

    } catch (SQLException ex) {
      throw new DataAccessException(ex.getMessage());
    }
  }


  public void addVocab(String property_name, String spelling, int type, String description) throws DataAccessException {

    getPropertyDBImpl(property_name).getId();

    Insert insert = new Insert(
			       (new StringBuffer()).append(property_name).append("_VOCAB")
			       .toString());
    insert.setString("SPELLING",spelling);
    insert.setInt("TYPE",type);
    insert.setString("DESC",description);
    

    try {
      execute(insert.getSQL());
    } catch (SQLException ex) {
      throw new DataAccessException(ex.getMessage());
    }
  }


  public void editVocab(String property_name, String current_spelling, int type, String new_spelling, String description) throws DataAccessException {

    Update update = new Update(
			       (new StringBuffer()).append(property_name).append("_VOCAB")
			       .toString());
    
    update.setString("SPELLING",new_spelling);
    update.setString("DESC",description);
    
    
    WHERE where = new WHERE(1);
    where.add((new StringBuffer()).append("SPELLING=").append(SQLUtil.toSQLString(current_spelling)).toString());
    getPropertyDBImpl(property_name);
    where.add((new StringBuffer()).append("TYPE=").append(type).toString());
    
    String SQL = 
      (new StringBuffer())
      .append(update)
      .append(" ").append(where)
      .toString();
    
    
    
    try {
      execute(SQL);
    } catch (SQLException ex) {
      throw new DataAccessException
	((new StringBuffer())
	 .append(SQL).append(" ").append(ex.getMessage())
	 .toString());
    }
  }


  private List getTreeSearchVocab(String property_name, String word, int type) 
       throws DataAccessException {
    getPropertyDBImpl(property_name);
    SELECT select = new SELECT();
    FROM from = new FROM();
    select.add((new StringBuffer()).append(property_name).append("_IDS.VALUE_ID").toString(),"VALUE_ID");

  

    from.add(
	     (new StringBuffer())
	     .append("(")
	     .append("SELECT VALUE_ID FROM ")
	     .append(property_name).append("_EXTENSIONS ")
	     .append("WHERE ")
	     .append("EXT_ID IN ")
	     .append("(SELECT EXT_ID FROM ").append(property_name).append("_EXTENSION WHERE ")
	     .append("CHILD_ID IN (SELECT ID FROM ").append(property_name).append("_VOCAB WHERE ")
	     .append("SPELLING=").append(SQLUtil.toSQLString(word))
	     .append(property_name.equals("PARSE_TREE") ? (new StringBuffer()).append(" AND TYPE=").append(type).toString() : "" )
	     .append(") OR ")
	     .append("PARENT_ID IN (SELECT ID FROM ").append(property_name).append("_VOCAB WHERE ")		
	     .append("SPELLING=").append(SQLUtil.toSQLString(word))
	     .append(property_name.equals("PARSE_TREE") ? (new StringBuffer()).append(" AND TYPE=").append(type).toString() : "" )
	     .append(") ")
	     .append(")")
	     .append(") ")
	     .append(property_name).append("_IDS")
	     .toString());
    
    
    String SQL = 
      (new StringBuffer())
      .append(select).append(" ")
      .append(from)
      .toString();
    
    List value_ids = new ArrayList();

    try {

      Statement stmt = getConnection().createStatement();
      ResultSet result =  executeQuery(SQL, stmt);

      while (result.next()) {
	value_ids.add(new Integer(result.getInt("VALUE_ID")));
      }

      stmt.close();

    } catch (SQLException ex) {
      throw new DataAccessException(ex.getMessage());
    }

    return value_ids; 

  }


  private List getPhraseSearchVocab(String phrase) 
       throws DataAccessException {
    getPropertyDBImpl("CLASS_TREE");
    SELECT select = new SELECT();
    FROM from = new FROM();
    select.add((new StringBuffer()).append("CLASS_TREE").append("_IDS.VALUE_ID").toString(),"VALUE_ID");
    from.add(
	     (new StringBuffer())
	     .append("(")
	     .append("SELECT VALUE_ID FROM ")
	     .append("PHRASE_EXTENSIONS ")
	     .append("WHERE ")
	     .append("EXT_ID IN ")
	     .append("(SELECT EXT_ID FROM ").append("PHRASE_EXTENSION WHERE ")
	     .append("CHILD_ID IN (SELECT ID FROM ").append("PHRASE WHERE ")
	     .append("SPELLING=").append(SQLUtil.toSQLString(phrase))		
	     .append(")")
	     .append(")")
	     .append(") ")
	     .append("CLASS_TREE").append("_IDS")
	     .toString());
    
    
    String SQL = 
      (new StringBuffer())
      .append(select).append(" ")
      .append(from)
      .toString();
    
    List value_ids = new ArrayList();

    try {

      Statement stmt = getConnection().createStatement();
      ResultSet result =  executeQuery(SQL, stmt);

      while (result.next()) {

	value_ids.add(new Integer(result.getInt("VALUE_ID")));

      }

      stmt.close();

    } catch (SQLException ex) {
      Logger.printSQL(SQL);
      throw new DataAccessException(ex.getMessage());
    }

    return value_ids; 

  }

 
  public void removeVocab(String property_name, String spelling, int type) throws DataAccessException {

    getPropertyDBImpl(property_name);

    String SQL = 
      (new StringBuffer())
      .append("DELETE FROM ")
      .append(property_name).append("_VOCAB ")
      .append("WHERE ")
      .append("SPELLING=").append(SQLUtil.toSQLString(spelling))
      .append(" AND ")
      .append("TYPE=").append(type)
      .toString();

    try {
      execute(SQL);
    } catch (SQLException ex) {
      throw new DataAccessException
	((new StringBuffer())
			       .append(SQL).append(" ").append(ex.getMessage())
			       .toString());
    }
  }



}
