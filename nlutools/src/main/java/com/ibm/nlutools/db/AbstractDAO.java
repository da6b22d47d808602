/*
 * Base class for data-access objects: it runs SQL over one JDBC connection inside a chain of
 * nested transaction objects, and it builds SQL text with small inner builder classes. The
 * connection comes from init, which must run before any other call, and it turns auto-commit off.
 * The field tr holds the outermost open transaction. Each execute helper opens a transaction, runs
 * its statement and ends that transaction, but a commit happens only when the outermost one ends.
 * The builder classes (Insert, Update, CreateTable, WHERE and so on) only concatenate strings;
 * they never touch the connection.
 */
package com.ibm.nlutools.db;

import com.ibm.nlutools.util.Cache;
import com.ibm.nlutools.util.Logger;
import com.ibm.nlutools.util.SQLUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * This is the base class for all DAOs.  It is used
 * by all DAOs for connecting up to the DB.
 */
class AbstractDAO {

  /**
   * Set by init and used by every execute helper and by commit; calling any of them before init
   * leaves this null.
   */
  ConnectionManager con;
  
  /**
   * Root of the current transaction chain, or null when none is open; startDBTransaction,
   * endDBTransaction and rollbackTransaction read and reset it, and the DAO-level cache methods go
   * through it.
   */
  TransactionDBImpl tr = null;

  /**
   * This class implements the Transaction interface and can be used
   * to create nested transactions.  All database code must be encapsulated
   * within a transaction which must be committed
   *
   */
  private class TransactionDBImpl implements Transaction {

    /**
     * This is the statements queued up to be executed as part of this transaction.
     */
    private List statements = new ArrayList();
    
    /**
     * Nested transactions form a singly linked chain from the root down through child links, so
     * each level has at most one direct child.
     */
    private TransactionDBImpl child = null;

    /**
     * Back link to the enclosing level; null only for the root.
     */
    private TransactionDBImpl parent = null;
    
    /**
     * Only the root creates a Cache, so a nested level has none of its own; the outer DAO cache
     * methods always go through the root tr.
     */
    private Cache cache;

    /**
     * Constructs a transaction with no name.
     *
     */
    public TransactionDBImpl(TransactionDBImpl parent) {
      // Delegates with an empty label.
      this("", parent);
    }
    
    /**
     * Constructor takes the parent transaction as argument, null if there is no parent.
     *
     */
    public TransactionDBImpl(String label, TransactionDBImpl parent) {
      // The label is only carried for getLabel; the execute helpers pass the SQL text here.
      this.label = label;
      this.parent = parent;
      // A null parent marks the root, which alone gets a fresh cache that lives until tr is
      // cleared.
      if (parent == null) 
        this.cache = new Cache();
    }

    /**
     * Used to create a nested transaction
     *
     */
    public TransactionDBImpl addTransaction(String label) {
      // A new level is always appended at the deepest point: with root R and child C, calling
      // R.addTransaction sets C.child, so the chain becomes R to C to the new level.
      if (child == null) {
        child = new TransactionDBImpl(label, this);
        return child;
      }
      else {
        return child.addTransaction(label);
      }
    }

    private String label;
    /**
     * Returns the label on this transaction.
     *
     */
    public String getLabel() {
      return label;
    }

    /**
     * Removes the transaction from this set of nested transactions.
     *
     */
    public void removeTransaction(Transaction transaction) {
      // Clears the link when the given transaction is the direct child; otherwise it walks down
      // the chain by recursion until it finds the level that holds it.
      if (transaction == child) {
        child = null;
      }
      else if (child == transaction) {
        child = null;
      }
      else {
        // If the transaction is not in the chain, the recursion reaches a level whose child is
        // null and this call throws NullPointerException.
        child.removeTransaction(transaction);
      }
    }

    /**
     * Add a statement to this transactions list of statements.
     *
     */
    public void addStatement(String stmt) {
      statements.add(stmt);
    }

    /**
     * Get the list of statements to be executed as part of this transaction.
     *
     */
    public List getStatements() {
      return statements;
    }

    /**
     * Set a cache value for the given type and id.
     */
    public void setCacheValue(String category, Object id, Object value) {
      // Used through the DAO methods on the root only, because nested levels have no cache object.
      cache.put(category, id, value);
    }

    /**
     * Get a cached object value keyed off of the given type and id.
     *
     */
    public Object getCacheValue(String category, Object id) {
      return cache.get(category, id);
    }
  }

  public void setCacheValue(String category, Object id, Object value) {
    // With no open transaction the value is silently dropped, so caching works only inside
    // startDBTransaction and endDBTransaction.
    if (tr == null) return;
    tr.setCacheValue(category, id, value);
  }

  public Object getCacheValue(String category, Object id) {
    // Returns null outside a transaction, and after the root ends, because tr is cleared and the
    // root cache with it.
    if (tr == null) return null;
    return tr.getCacheValue(category, id);
  }
  
  public void setCacheValue(String category, Object id, int value) {
    setCacheValue(category, id, new Integer(value));
  }
  
  public int getCacheValue(String category, Object id, int def) {
    // The stored value must be an Integer, as setCacheValue with an int stores; a value of another
    // type under the same key throws ClassCastException here.
    Integer val = (Integer)getCacheValue(category, id);
    if (val==null)
      return def;
    return val.intValue();
  }
  
  /**
   * Starts a new database transaction.  All SQL access must be
   * peformed through a DB transaction object.  All transaction
   * must be ended (commited) with a call to 'endDBTransaction'.
   *
   * If a transaction is already started, this will create a sub-transaction.
   *
   */
  public Transaction startDBTransaction(String label) throws SQLException {
    // The first call makes the root; every later call, until the root ends, adds a nested level,
    // which endDBTransaction only unlinks without committing.
    if (tr == null) {
      Logger.print("Starting new Transaction...");
      tr = new TransactionDBImpl(label, null);
      return tr;
    }
    else {
      return tr.addTransaction(label);
    }
  }  

  
  public void rollbackTransaction(Transaction t) throws DataAccessException {
    // Only the root may roll back, because the JDBC rollback covers all work on the connection
    // since the last commit.
    if (t != tr) throw new DataAccessException("You can only rollback the top level transaction");
    try {
      con.getConnection().rollback();
    }
    catch (SQLException sqle) {
      throw new DataAccessException(sqle.getMessage());
    }
    finally {
      // Cleared even when rollback fails, so the next startDBTransaction begins a fresh root.
      tr = null;
    }
  }
  
  /**
   * Starts a new transaction.
   *
   */
  public Transaction startDBTransaction() throws SQLException {
    return startDBTransaction("");
  }

  /**
   * Initializes this DAO with the connection to the data store.
   *
   */
  public void init(ConnectionManager con) throws DataAccessException {
    this.con = con;
    try {
      // With auto-commit off, statements take effect only when con.commit runs, which
      // endDBTransaction does when the root ends.
      con.getConnection().setAutoCommit(false);
      // Repeatable-read isolation applies to every transaction run on this connection from now on.
      con.getConnection().setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
    }
    catch (SQLException sqle) {
      throw new DataAccessException(sqle.getMessage());
    }
  }

  public Connection getConnection() {
    return con.getConnection();
  }
  
  /**
   * Execute a sql statement.  It does not commit the sql call until the
   * transaction is ended, so other statements may also be added to this
   * transaction.
   *
   */
  public void execute(String sql) throws SQLException {
    Transaction tr = null;
    try {
      // If no transaction is open, this becomes the root and the finally block commits at once;
      // inside an outer transaction it is a child, and the commit waits for the outer end.
      tr = startDBTransaction(sql);
      Statement stmt = con.createStatement();
      Logger.beginDelta(sql);
      stmt.execute(sql);
      Logger.print(Logger.getDelta(sql) + " " + sql);
      stmt.close();
    }
    catch (SQLException sqle) {
      Logger.printSQL(sql);
      throw sqle;
    }
    finally {
      // Runs even after a failure, so a root made here is committed and cleared whether or not the
      // statement succeeded.
      endDBTransaction(tr);
    }
  }
  
  public CallableStatement prepareCall(String sql) throws SQLException {
    Transaction tr = null;
    try {
      tr = startDBTransaction(sql);
      // The transaction ends in the finally block before the caller runs the returned statement,
      // so a root made here commits at prepare time, not when the call executes.
      return con.getConnection().prepareCall(sql);
    } 
    catch (SQLException sqle) {
      Logger.printSQL(sql);
      throw sqle;      
    }
    finally {
      endDBTransaction(tr);
    }
  }
  
  /**
   * Execute a batch of sql statements.
   *
   */
  public void executeBatch(String[] query) throws SQLException {
    Transaction tr = null;
    try {
      // The label is the array's default string form, used only to name the transaction and in the
      // error log.
      tr = startDBTransaction(query+"");
      Statement stmt = getConnection().createStatement();
      for (int i=0; i<query.length; i++) {
        stmt.addBatch(query[i]);
      }
      // All queued statements run as one JDBC batch on a single Statement, and they commit
      // together when the root transaction ends.
      stmt.executeBatch();
      stmt.close();
    }
    catch (SQLException sqle) {
      Logger.printSQL(query+"");
      throw sqle;
    }
    finally {
      endDBTransaction(tr);
    }
  }

  /**
   * Execute a sql stored procedure.  It does not commit the sql call until the
   * transaction is ended, so other calls may also be made with this
   * transaction.
   *
   */
  public void executeProc(String sql) throws SQLException {
    Transaction tr = null;
    try {
      tr = startDBTransaction(sql);
      Statement stmt = getConnection().createStatement();
      Logger.beginDelta(sql);
      stmt.execute(sql);
      Logger.print(Logger.getDelta(sql,"") + " " + sql);
      stmt.close();
    }
    catch (SQLException sqle) {
      Logger.printSQL(sql);
      throw sqle;
    }
    finally {
      endDBTransaction(tr);
    }
  }
  
  /**
   * The caller owns stmt and must close it; the result set is returned open.
   */
  public ResultSet executeQuery(String sql, Statement stmt) throws SQLException {
    Transaction tr = null;
    try {
      tr = startDBTransaction(sql);
      Logger.beginDelta(sql);
      ResultSet rs = stmt.executeQuery(sql);
      Logger.print(Logger.getDelta(sql) + " " + sql);
      return rs;
    }
    catch (SQLException sqle) {
      Logger.printSQL(sql);
      throw sqle;
    }
    finally {
      // Ends, and for a root commits, before the caller reads the returned ResultSet.
      endDBTransaction(tr);
    }
  }

  /** 
   * Runs an existing prepared statement.  The sql is only used to label
   * the transaction and for logging.
   */
  public ResultSet executeQuery(PreparedStatement pstmt, String sql) throws SQLException {
    // The prepared statement must already have its parameters bound; only its execution is timed
    // and logged under the sql label.
    Transaction tr = null;
    try {
      tr = startDBTransaction(sql);
      Logger.beginDelta(sql);
      ResultSet rs = pstmt.executeQuery();
      Logger.print(Logger.getDelta(sql,"") + " " + sql);
      return rs;
    }
    catch (SQLException sqle) {
      // On failure only the words "prepared statement" are logged, not the sql label.
      Logger.printSQL("prepared statement");
      throw sqle;
    }
    finally {
      endDBTransaction(tr);
    }
  }
  
  public int executeGetId(String sql) throws SQLException {
    return -1;
  }


  /**
   * Executes the query and returns the integer value of the
   * first column in the first row of the query.
   *
   */
  public int executeGetInt(String sql) throws SQLException {
    Transaction tr = null;
    try {
      // Opening the transaction here first makes the inner executeQuery call a child, so one
      // commit covers the whole read at the finally block.
      tr = startDBTransaction(sql);
      int returnVal = -1;
      Statement stmt = getConnection().createStatement();
      ResultSet rs = executeQuery(sql, stmt);
      // Reads only the first row; with no rows the result stays -1, and a SQL NULL in the first
      // column reads as 0, as JDBC getInt does.
      if (rs.next()) {
        returnVal = rs.getInt(1);
      }
      stmt.close();
      return returnVal;
    }
    catch (SQLException sqle) {
      Logger.printSQL(sql);
      throw sqle;
    }
    finally {
      endDBTransaction(tr);
    }    
  }

  /**
   * Executes the query and returns true if there are
   * any rows in the result set.
   *
   */
  public boolean executeExists(String sql) throws SQLException {
    Transaction tr = null;
    try {
      tr = startDBTransaction(sql);
      boolean returnVal = false;
      Statement stmt = getConnection().createStatement();
      // Any row at all makes the result true; the row's contents are not read.
      ResultSet rs = executeQuery(sql, stmt);
      if (rs.next()) returnVal = true;
      stmt.close();
      return returnVal;
    }
    catch (SQLException sqle) {
      Logger.printSQL(sql);
      throw sqle;
    }
    finally {
      endDBTransaction(tr);
    }    
  }

  /**
   * Executes the query and returns the integer value of the
   * given column in the first row of the query, or the default if there are no rows.
   *
   */
  public int executeGetColumn(String sql, String col, int def) throws SQLException {
    Transaction tr = null;
    try {
      tr = startDBTransaction(sql);
      // Starts at the caller's default, so an empty result returns def unchanged, while a row with
      // SQL NULL in col gives 0 from getInt.
      int returnVal = def;
      Statement stmt = getConnection().createStatement();
      ResultSet rs = executeQuery(sql, stmt);
      if (rs.next()) {
        returnVal = rs.getInt(col);
      }
      stmt.close();
      return returnVal;
    }
    catch (SQLException sqle) {
      Logger.printSQL(sql);
      throw sqle;
    }
    finally {
      endDBTransaction(tr);
    }    
  } 

  /**
   * Executes the query and returns the string value of the
   * given column in the first row of the query, or the default if there are no rows.
   *
   */
  public String executeGetColumn(String sql, String col, String def) throws SQLException {
    Transaction tr = null;
    try {
      tr = startDBTransaction(sql);
      String returnVal = def;
      Statement stmt = getConnection().createStatement();
      ResultSet rs = executeQuery(sql, stmt);
      if (rs.next()) {
        // Unlike the no-row case, a row whose column is SQL NULL returns null, not def.
        returnVal = rs.getString(col);
      }
      stmt.close();
      return returnVal;
    }
    catch (SQLException sqle) {
      Logger.printSQL(sql);
      throw sqle;
    }
    finally {
      endDBTransaction(tr);
    }    
  }

  /**
   * Commits all operations on the current DAO object.
   *
   */
  public void commit() throws SQLException {
    // Commits at once, no matter what transactions are open, and leaves tr as it is.
    con.commit();
  }

  public void endDBTransaction(Transaction transaction) throws SQLException {
    // Only the root commits and clears tr; passing a nested level just unlinks it, and its work
    // stays uncommitted until the root ends.
    if (transaction == tr) {
      Logger.print("Ending Transaction...");
      con.commit();
      tr = null;
    }
    else {
      // Called with no open transaction, tr is null here and this throws NullPointerException.
      tr.removeTransaction(transaction);
    }        
  }

  /**
   * Key type for Insert and Update values; the type code chooses how the value is written as SQL.
   */
  private class Column {
    public static final int STRING = 1;
    public static final int INTEGER = 2;
    public static final int BOOLEAN = 3;
    public static final int ASIS = 4;
    public static final int DATE = 5;
    public static final int DECIMAL = 6;
    public static final int NULL = 7;
    private String column;
    private int type;
    public Column(String c, int type) {
      column = c;
      this.type = type;
    }
    public String getName() { 
      return column;
    }
    public int getType() {
      return type;
    }
    /**
     * Equality and hashCode use both name and type, so one column name set through two setters of
     * different types gives two separate entries.
     */
    public boolean equals(Object o) {
      if (!(o instanceof Column)) return false;
      return ((Column)o).getName().equals(column) && ((Column)o).getType()==type;
    }
    public int hashCode() {
      return column.hashCode() * 31 + type;
    }
  }

  /**
   * Builds one INSERT statement: setters record columns in first-set order and keep the values
   * keyed by Column, and getSQL joins the two lists.
   */
  public class Insert {
    public static final int INSERT = 1;
    /**
     * Values keyed by Column; setting the same name and type again replaces the value but keeps
     * the column's first position in columns.
     */
    private Hashtable insert = new Hashtable();
    /**
     * Gives the column order that getColumnsSQL and getValuesSQL both follow, so the two lists
     * always line up.
     */
    private List columns = new ArrayList();
    private int type;
    private String table;
    public Insert(String t) {
      table = t;
    }
    public void setTable(String t) {
      this.table = t;
    }
    /**
     * Only the type names STRING, INTEGER and DATE are handled; any other name sets nothing.
     */
    public void set(String name, String type, Object val) {
      if (type.equals("STRING")) setString(name, val.toString());
      else if (type.equals("INTEGER")) setInt(name, ((Integer)val).intValue());
      else if (type.equals("DATE")) setDate(name, (Date)val);
    }    
    public void setString(String column, String value) {
      Column c = new Column(column,Column.STRING);
      // The contains check relies on Column.equals, so a repeated name and type does not add a
      // second list entry.
      if (!columns.contains(c)) {
        columns.add(c);
      }
      // Stored already converted by SQLUtil.toSQLString; getValuesSQL appends it without further
      // change.
      insert.put(c, SQLUtil.toSQLString(value));
    }
    public void setInt(String column, int value) {
      Column c = new Column(column,Column.INTEGER);
      if (!columns.contains(c)) {
        columns.add(c);
      }
      insert.put(c, new Integer(value));
    }
    public void setDecimal(String column, double value) {
      Column c = new Column(column,Column.DECIMAL);
      if (!columns.contains(c)) {
        columns.add(c);
      }
      insert.put(c, new Double(value));
    }
    public void setBoolean(String column, boolean value) {
      Column c = new Column(column,Column.BOOLEAN);
      if (!columns.contains(c)) {
        columns.add(c);
      }
      insert.put(c, new Boolean(value));
    }
    public void setFunction(String column, String function) {
      Column c = new Column(column,Column.ASIS);
      if (!columns.contains(c)) {
        columns.add(c);
      }
      insert.put(c, function);
    }
    
    public void setDate(String column, Date value) {
      Column c = new Column(column,Column.DATE);
      if (!columns.contains(c)) {
        columns.add(c);
      }
      insert.put(c, value);
    }
    
    public void setNull(String column) {
      Column c = new Column(column, Column.NULL);
      if (!columns.contains(c)) {
        columns.add(c);
      }
      // getValuesSQL writes NULL for this type and never reads the stored value.
      insert.put(c, "foo");
    }
    
    /**
     * Values are written in columns order, each by its type: STRING and ASIS as stored text,
     * BOOLEAN as 1 or 0, numbers by their Java string form.
     */
    public String getValuesSQL() {
      String sql = "";
      for (int i=0; i<columns.size(); i++) {
        Column c = (Column)columns.get(i);
        switch (c.type) {
          case Column.STRING: sql += (String)insert.get(c);
            break;
          case Column.INTEGER: sql += ((Integer)insert.get(c)).intValue();
            break;
          // True becomes 1 and false becomes 0, the same form addBoolean gives the column in
          // CreateTable.
          case Column.BOOLEAN: sql += ((Boolean)insert.get(c)).booleanValue()?1:0;
            break;
          case Column.ASIS: sql += (String)insert.get(c);
            break;
          case Column.DECIMAL: sql += ((Double)insert.get(c)).doubleValue();
            break;
          case Column.NULL: sql += "NULL";
            break;
          case Column.DATE: 
            // Calendar.getInstance uses the default time zone, so the written time is local time.
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTime((java.util.Date)insert.get(c));
            String year = cal.get(cal.YEAR) + "";
            String mon = (cal.get(cal.MONTH) + 1) + "";
            String day = cal.get(cal.DAY_OF_MONTH) + "";
            String hour = cal.get(cal.HOUR_OF_DAY) + "";
            String minute = cal.get(cal.MINUTE) + "";
            String second = cal.get(cal.SECOND) + ""; 
            // Milliseconds are not padded, so 7 ms is written as .7 after the seconds.
            String millisec = cal.get(cal.MILLISECOND) + "";
            if (mon.length() < 2) mon = "0" + mon;
            if (day.length() < 2) day = "0" + day;
            if (hour.length() < 2) hour = "0" + hour;
            if (minute.length() < 2) minute = "0" + minute;
            if (second.length() < 2) second = "0" + second;
            // Builds year-month-day-hour.minute.second.millis in quotes; a Calendar month index of
            // 2 becomes "3", padded to "03".
            sql += "'" + year + "-" + mon + "-" + day + "-" + hour + "." + minute + "." + second + "." + millisec + "'";
            break;
        }
        if (i<columns.size() - 1) {
          sql += ",";       // <--- every value gets a , separator here not elsewhere
        }
      }
      return sql;
    }
    
    /**
     * Lists the names in columns order, so it matches getValuesSQL entry for entry.
     */
    public String getColumnsSQL() {
      String sql = "";
      for (int i=0; i<columns.size(); i++) {
        Column c = (Column)columns.get(i);
        sql += c.getName();
        if (i<columns.size() - 1) {
          sql += ",";
        }
      }
      return sql;
    }
    
    public String getSQL() {
      return "INSERT INTO " + table + " (" + getColumnsSQL() + ") values (" + getValuesSQL() + ")";
    }
  }

  /**
   * Builds a multi-row INSERT from several Insert objects that share one table.
   */
  public class InsertGroup {
    private List inserts = new ArrayList();
    private String table;
    public InsertGroup(String table) {
      this.table = table;
    }
    public void setTable(String table) {
      this.table = table;
    }
    public void add(Insert i) {
      inserts.add(i);
    }
    /**
     * Each Insert's values are wrapped in parentheses and joined by commas: two inserts with
     * values 1,'x' and 2,'y' give values (1,'x'),(2,'y').
     */
    public String getSQL() {
      String columns = null;
      String values = "";
      for (int i=0; i<inserts.size(); i++) {
        Insert ins = (Insert)inserts.get(i);
        // Column names come from the first Insert only, so every added Insert must set the same
        // columns in the same order; with none added, columns stays null and the text null is
        // written.
        if (columns == null) columns = ins.getColumnsSQL();
        values += "(" + ins.getValuesSQL() + ")";
        if (i<inserts.size() - 1) values += ",";
      }
      return "INSERT INTO " +table+  " (" + columns + ") values " + values;
    }
  }
  
  /**
   * Builds an UPDATE ... SET statement from typed column values; the output has no WHERE clause.
   */
  public class Update {
    /**
     * A Hashtable keyed by Column, so the order of the SET assignments follows its enumeration,
     * not the order of the setter calls.
     */
    private Hashtable insert = new Hashtable();
    private int type;
    private String table;
    public Update(String t) {
      table = t;
    }
    public void setTable(String t) {
      this.table = t;
    }
    public void set(String name, String type, Object val) {
      if (type.equals("STRING")) setString(name, val.toString());
      else if (type.equals("INTEGER")) setInt(name, ((Integer)val).intValue());
      else if (type.equals("DATE")) setDate(name, (Date)val);
    }
    public void setString(String column, String value) {
      insert.put(new Column(column,Column.STRING), SQLUtil.toSQLString(value));
    }
    public void setSQL(String column, String value) {
      // Stores raw SQL under the STRING type, so it shares a key with setString for the same
      // column and whichever call comes later wins; the value is written without conversion.
      insert.put(new Column(column,Column.STRING), value);
    }
    public void setInt(String column, int value) {
      insert.put(new Column(column,Column.INTEGER), new Integer(value));
    }
    public void setBoolean(String column, boolean value) {
      insert.put(new Column(column,Column.BOOLEAN), new Boolean(value));
    }
    public void setFunction(String column, String value) {
      insert.put(new Column(column,Column.ASIS), value);
    }
    public void setDate(String column, Date value) {
      insert.put(new Column(column,Column.DATE), value);
    }
    public void setDecimal(String column, double value) {
      insert.put(new Column(column,Column.DECIMAL), new Double(value));
    }    
    public String toString() {
      return getSQL();
    }
    public String getSQL() {
      String sql = "UPDATE " + table + " SET ";
      // With no values set, the loop adds nothing and the result ends with "SET ".
      Enumeration keys = insert.keys();
      while (keys.hasMoreElements()){
        Column c = (Column)keys.nextElement();
        sql += c.getName()+ "=";
        switch (c.type) {
          case Column.STRING: sql += (String)insert.get(c);
            break;
          case Column.INTEGER: sql += ((Integer)insert.get(c)).intValue();
            break;
          case Column.BOOLEAN: sql += ((Boolean)insert.get(c)).booleanValue()?1:0;
            break;
          case Column.ASIS: sql += (String)insert.get(c);
            break;
          case Column.DECIMAL: sql += ((Double)insert.get(c)).doubleValue();
            break;
          case Column.DATE: 
              java.util.Calendar cal = java.util.Calendar.getInstance();
              cal.setTime((java.util.Date)insert.get(c));
              String year = cal.get(cal.YEAR) + "";
              String mon = (cal.get(cal.MONTH) + 1) + "";
              String day = cal.get(cal.DAY_OF_MONTH) + "";
              String hour = cal.get(cal.HOUR_OF_DAY) + "";
              String minute = cal.get(cal.MINUTE) + "";
              String second = cal.get(cal.SECOND) + ""; 
              String millisec = cal.get(cal.MILLISECOND) + "";
              if (mon.length() < 2) mon = "0" + mon;
              if (day.length() < 2) day = "0" + day;
              if (hour.length() < 2) hour = "0" + hour;
              if (minute.length() < 2) minute = "0" + minute;
              if (second.length() < 2) second = "0" + second;
              sql += "'" + year + "-" + mon + "-" + day + "-" + hour + "." + minute + "." + second + "." + millisec + "'";
            break;
        }
        if (keys.hasMoreElements()) {
          sql += ",";       // <--- every value gets a , separator here not elsewhere
        }
      }
      return sql;
    }
  }    
  
  /**************************************************************************************************
   *   CREATE TRIGGER {i}
   *   AFTER INSERT ON {t}
   *   REFERENCING NEW AS N
   *   FOR EACH ROW MODE DB2SQL
   *   WHEN (N.RECORDTYPE = 'E' AND N.SUBTYPE = 'P')
   *   BEGIN ATOMIC
   *   {code}
   *   END
   */
  public class CreateTrigger {
    private String name;
    private int on;
    private String table;
    private String when;
    public static final int UPDATE=2;
    public static final int INSERT=1;
    private String code;
    /**
     * on selects INSERT only when it equals INSERT; any other value produces an AFTER UPDATE
     * trigger.
     */
    public CreateTrigger(String name, int on, String table, String when, String code) {
      this.name = name;
      this.on=on;
      this.table = table;
      this.when = when;
      this.code = code;
    }
    public String toString() {
      // New row values are reachable as N in when and code; a null when leaves out the WHEN line.
      String s = "CREATE TRIGGER " + name + " \n" +
            "AFTER " + ((on==INSERT)?"INSERT":"UPDATE") + " ON " + table + " \n" +
            "REFERENCING NEW AS N \n" +
            "FOR EACH ROW MODE DB2SQL \n" +
            ((when==null)?"":"WHEN (" + when + ") \n") +
            "BEGIN ATOMIC \n" +
            code + " \n" +
            "END";
      return s;
    }    
  }

  
  /**
   * Column definitions and foreign keys go into list in call order; primary key names are kept
   * apart and written as one final PRIMARY KEY clause.
   */
  public class CreateTable {
    List list = new ArrayList();
    private String table;
    List primaryKeys = new ArrayList();
    
    public CreateTable(String table) {
      if (table == null) System.out.println("foo");
      this.table = table;
    }
    
    public void addInteger(String name, boolean autoGenerate, boolean notNull) {
      list.add(name + " INTEGER " + (notNull?"NOT NULL ":"") + (autoGenerate?" GENERATED ALWAYS AS IDENTITY (START WITH 0, INCREMENT BY 1, NO CACHE )":""));
    }
    
    public void addInteger(String name, boolean autoGenerate, boolean notNull, int defaultValue) {
      list.add(name + " INTEGER " + (notNull?"NOT NULL ":"") + (autoGenerate?" GENERATED ALWAYS AS IDENTITY (START WITH 0, INCREMENT BY 1, NO CACHE )":"") + " WITH DEFAULT " + defaultValue);
    }

    public void addVarchar(String name, int size, boolean notNull) {
      addVarchar(name, size, notNull, null);
    }

    public void addVarchar(String name, int size, boolean notNull, String defaultValue) {
      // A non-null default is passed through SQLUtil.toSQLString before it follows WITH DEFAULT;
      // null adds no default clause.
      list.add(name + " VARCHAR(" + size + ") " + (notNull?"NOT NULL ":"") + ((defaultValue!=null)?("WITH DEFAULT "+SQLUtil.toSQLString(defaultValue)):""));
    }
    
    /**
     * Booleans are stored as INTEGER, matching the 1 and 0 that Insert and Update write.
     */
    public void addBoolean(String name, boolean notNull) {
      list.add(name + " INTEGER " + (notNull?"NOT NULL ":""));
    }   
    
    public void addTimestamp(String name, boolean notNull) {
      list.add(name + " TIMESTAMP " + (notNull?"NOT NULL ":""));
    }       
    
    public void addPrimaryKey(String name) {
      primaryKeys.add(name);
    }
    
    public void addForeignKey(String name, String key) {
      list.add("FOREIGN KEY (" + name + ") REFERENCES " + key);
    }
    
    /**
     * For a table T with columns A and B and primary key A, this gives CREATE TABLE T( then A and
     * B on separate lines joined by commas, then ", PRIMARY KEY (A))".
     */
    public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append("CREATE TABLE " + table + "(\n");
      for (int i=0; i<list.size(); i++) {
        sb.append("  " + list.get(i));
        if (i<list.size() - 1) {
          sb.append(", ").append("\n");
        }
      }
      
      // The leading comma assumes at least one entry in list before the key clause.
      if (primaryKeys.size()>0) {
        sb.append(", PRIMARY KEY (");
        for (int i=0; i<primaryKeys.size(); i++) {
          sb.append(primaryKeys.get(i));
          if (i<primaryKeys.size() - 1) {
            sb.append(", ");
          }
        }
        sb.append(")");
      }
      sb.append(")");
      return sb.toString();
    }
  }

  /**
   * Collects ADD clauses for one table; toString joins them with a space and a newline and no
   * comma.
   */
  public class AlterTable {
    List list = new ArrayList();
    private String table;
    
    public AlterTable(String table) {
      this.table = table;
    }
    
    public void addInteger(String name, boolean autoGenerate) {
      list.add("ADD " + name + " INTEGER " + "NULL " + (autoGenerate?" GENERATED ALWAYS AS IDENTITY (START WITH 0, INCREMENT BY 1, NO CACHE )":""));
    }

    public void addIntegerNotNull(String name, int defaultVal) {
      list.add("ADD " + name + " INTEGER " + "NOT NULL " + "DEFAULT " + defaultVal);
    }

    public void addVarchar(String name, int size, boolean notNull) {
      list.add("ADD " + name + " VARCHAR(" + size + ") " + (notNull?"NOT NULL ":""));
    }
    
    public void addBoolean(String name, boolean notNull) {
      list.add("ADD " + name + " INTEGER " + (notNull?"NOT NULL ":""));
    }   
    
    public void addPrimaryKey(String name) {
      list.add("ADD PRIMARY KEY (" + name + ")");
    }
    
    public void addForeignKey(String name, String key, String table) {
      list.add("ADD CONSTRAINT " + name + " FOREIGN KEY (" + key + ") REFERENCES " + table);
    }
    
    public String toString() {
      StringBuffer sb = new StringBuffer();
      // With no clauses added, only the ALTER TABLE line is returned.
      sb.append("ALTER TABLE " + table + "\n");
      for (int i=0; i<list.size(); i++) {
        sb.append(" " + list.get(i));
        if (i<list.size() - 1) {
          sb.append(" ").append("\n");
        }
      }
      return sb.toString();
    }
    
    
    
  }

  /**
   * Keeps a list of column AS alias items; a pair already present is not added again.
   */
  public class SELECT {
    
    private List columns = new ArrayList();
    
    public SELECT() {
      
    }

    /**
     * Both add and remove match on the joined "column AS alias" text, so remove needs the exact
     * pair that was added.
     */
    public void add(String column, String alias) {
      String col = column + " AS " + alias;
      if (!columns.contains(col))
        columns.add(column + " AS " + alias);
    }        
    
    public void remove(String column, String alias) {
      columns.remove(column + " AS " + alias);
    }    
    
    /**
     * Returns an empty string when no columns are set, so an empty SELECT adds nothing when
     * concatenated.
     */
    public String toString() {
      if (columns.size()==0) return "";
      StringBuffer sb = new StringBuffer("SELECT ");
      for (int i=0; i<columns.size(); i++) {
        sb.append((String)columns.get(i));
        if (i<columns.size() - 1) {
          sb.append(",");
        }
      }
      return sb.toString();
    }
  }
  
  public class FROM {
    
    private List columns = new ArrayList();
    
    public FROM() {
      
    }

    public void add(String f) {
      add(f, null);
    }      
    
    public void add(String f, String as) {
      if (!columns.contains(f))
        columns.add(f + ((as==null)?"":" AS " + as) );
    }     
    
    public String toString() {
      return "FROM " + getContents();
    }
    
    public String getContents() {
      if (columns.size()==0) return "";
      StringBuffer sb = new StringBuffer();
      for (int i=0; i<columns.size(); i++) {
        sb.append((String)columns.get(i));
        if (i<columns.size() - 1) {
          sb.append(",");
        }
      }
      return sb.toString();
    }
  }  
  
  
  /**
   * Joins conditions with a single separator; a nested WHERE is wrapped in parentheses, which
   * gives mixed AND and OR logic.
   */
  public class WHERE {
    
    /**
     * separator takes OR or AND; getSQL treats any value other than OR as AND.
     */
    public static final int OR = 0;

    public static final int AND = 1;
    private List wheres = new ArrayList();
    private int separator;
    
    public WHERE(int separator) {
      this(separator, new String[0]);
    }

    public WHERE(int separator, String[] condition) {
      this.separator = separator;      
      for (int i=0; i<condition.length; i++) {
        wheres.add(condition[i]);
      }
    }
    
    public void add(String f) {
      if (!wheres.contains(f))
        wheres.add(f);
    }      
    
    public void add(WHERE w) {
      wheres.add(w);
    }    
    
    /**
     * An AND clause holding "a=1" and a nested OR of "b=2" and "c=3" gives a=1 AND (b=2 OR c=3).
     */
    public String getSQL() {
      if (wheres.size()==0) return "";
      StringBuffer sb = new StringBuffer();
      for (int i=0; i<wheres.size(); i++) {
        // Nested WHERE objects are added without the duplicate check that string conditions get.
        if (wheres.get(i) instanceof WHERE)
          sb.append("(" +((WHERE)wheres.get(i)).getSQL() + ")");
        else
          sb.append(wheres.get(i).toString());
        if (i<wheres.size() - 1) {
          sb.append(((separator==OR)?" OR ":" AND "));
        }
      }
      return sb.toString();
    }    
    
    public String toString() {
      // With no conditions, this returns an empty string instead of a bare WHERE keyword.
      if (getContents().equals("")) return "";
      return "WHERE " + getContents();
    }
    
    public String getContents() {
      return getSQL();
    }

  }   
  
  /**
   * Collects distinct grouping expressions in add order; toString puts each on its own indented
   * line, with a comma after every item but the last.
   */
  public class GROUPBY {
    
    private List groupby = new ArrayList();
    private int separator;
    
    public void add(String col) {
      if (!groupby.contains(col))
        groupby.add(col);
    } 
    
    /**
     * An empty group gives an empty string, so the clause can be appended with no check.
     */
    public String toString() {
      if (groupby.size()==0) return "";
      StringBuffer sb = new StringBuffer("GROUP BY \n");
      for (int i=0; i<groupby.size(); i++) {
        sb.append("     ");
        sb.append(groupby.get(i).toString());
        if (i<groupby.size() - 1) {
          sb.append(",");
        }
        sb.append("\n");
      }
      return sb.toString();
    }
  }
  
  /**
   * Works like GROUPBY: distinct items in add order, one indented line each, and an empty string
   * when no items were added.
   */
  public class ORDERBY {
    
    private List orderby = new ArrayList();
    private int separator;
    
    public void add(String col) {
      if (!orderby.contains(col))
        orderby.add(col);
    }        
    
    public String toString() {
      if (orderby.size()==0) return "";
      StringBuffer sb = new StringBuffer("ORDER BY \n");
      for (int i=0; i<orderby.size(); i++) {
        sb.append("     ");
        sb.append(orderby.get(i).toString());
        if (i<orderby.size() - 1) {
          sb.append(",");
        }
        sb.append("\n");
      }
      return sb.toString();
    }

  }  
  
}
