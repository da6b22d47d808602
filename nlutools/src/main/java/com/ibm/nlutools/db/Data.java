/*
 * Declares the data-access contract that DAOFactory hands out. It covers values read and written
 * by a merge id and attribute tags, single and multiple references, properties with their
 * attributes and values, vocabulary entries, raw SQL calls, transactions and sort settings.
 * DataDBTransactionImpl and DataDBStoredProcImpl implement it by extending DataDBImpl. Before
 * returning the stored-procedure implementation, the factory compares getVersion with the version
 * constant and throws DataAccessException when they differ.
 */
package com.ibm.nlutools.db;

import com.ibm.nlutools.util.AttributeValues;
import com.ibm.nlutools.util.Property;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public interface Data {
	/**
	 * The API version the database must report. DAOFactory.getDataStoredProcDAO compares it with
	 * getVersion() using equals, so changing this string needs a database that reports the same
	 * value.
	 */
	public static final String version = "00.00.03";
	
	/**
	 * Both sort constants begin with a space so they can be appended straight after a column name:
	 * "word" + ASCENDINGCONSTANT gives "word ASC".
	 */
	public static final String ASCENDINGCONSTANT = " ASC";
    public static final String DESCENDINGCONSTANT = " DESC";
    /**
     * Spaces on both sides, so "a" + COMMA + "b" gives "a , b".
     */
    public static final String COMMA = " , ";
    
	/**
	 * Returns the version string the database reports; the factory compares it with the version
	 * constant above.
	 */
	public String getVersion() throws DataAccessException;

	/**
	 * Looks up a value by merge id, narrowed by the given search tags; the overload below looks it
	 * up by a list of words instead.
	 */
	public Object get (String mergeId, AttributeValues searchTags) throws DataAccessException;

	public Object get (List words, AttributeValues searchTags) throws DataAccessException;

	public void set(String mergeId, AttributeValues searchTags, Object value) throws DataAccessException;

	public void add(String mergeId, Object value, AttributeValues mergeTags, AttributeValues lookInsideTags) throws DataAccessException;

        /**
         * In DataDBStoredProcImpl, bLookInsideProps reaches the stored procedure as 1 or 0, and
         * the four-argument add passes false.
         */
        public void add(String mergeId, Object value, AttributeValues mergeTags, AttributeValues lookInsideTags, boolean bLookInsideProps) throws DataAccessException;

	/**
	 * Sets several values for one merge id in a single call, selected by lookInsideTags.
	 */
	public void setMultiple(String mergeId, AttributeValues lookInsideTags, Collection values) throws DataAccessException;

        public void remove(String mergeId, AttributeValues mergeTags, Object value) throws DataAccessException;

	/**
	 * DataDBTransactionImpl runs this read inside its own named transaction and always ends that
	 * transaction, even when the search fails.
	 */
	SentenceBuffer getSentences(SearchCriteria searchCriteria) throws DataAccessException;	
        
 	/**
 	 * Single-reference setter; the Multiple variants below work on a collection of references for
 	 * the same merge id.
 	 */
 	public void setReference(String mergeId, Object value, AttributeValues lookInsideTags) throws DataAccessException;
 	
 	public void setMultipleReference (String columnName, Collection collection, AttributeValues searchTags) throws DataAccessException;
 	
 	public void addMultipleReference(String mergeId, Object value, AttributeValues searchTags) throws DataAccessException;
 	
 	public void removeMultipleReference(String mergeId, Object value, AttributeValues searchTags) throws DataAccessException;
 	
 	public void deleteMultipleReference(String mergeId, AttributeValues searchTags) throws DataAccessException;
 	
 	public Object getReference(String mergeId, AttributeValues searchTags) throws DataAccessException;
 	
 	public Collection getMultipleReference(String mergeId, AttributeValues searchTags) throws DataAccessException;
 	
 	public void addProperty(Property property) throws DataAccessException;
 	
 	/**
 	 * Adds a property from plain fields rather than a Property object; isMultiple chooses between
 	 * a single-valued and a multi-valued property.
 	 */
 	public void addSimpleProperty(String attributeName, String tableTo, int ID_From, int ID_TO, boolean isMultiple) throws DataAccessException;
 	
 	public void removeProperty(String propertyName) throws DataAccessException;
 	
 	public PropertyResult getProperty(String propertyName) throws DataAccessException;
 	
 	public Collection getProperties() throws DataAccessException;
 	
 	public Collection getProperties(AttributeValues searchTags) throws DataAccessException;
 	
 	public void setPropertyAttributeValue (String propertyName, String attrName, Object attrValue) throws DataAccessException;	
 	
 	public String getPropertyAttributeValue (String propertyName, String attrName) throws DataAccessException;
 	
 	/**
 	 * Declares a new attribute on an existing property, giving its type and default value as
 	 * strings.
 	 */
 	public void addPropertyAttribute (String propertyName, String attrName, String type, String defaultValue) throws DataAccessException;

	public Collection getPropertyValues (String propertyName) throws DataAccessException;
	
    /**
     * Implementations may add overloads that also take search tags; callers holding only a Data
     * reference see just this two-argument form.
     */
    public void addPropertyValue(String propertyName, Object propertyAttributeXXXId) throws DataAccessException;
    
    public void removePropertyValue(String propertyName, Object propertyAttributeXXXId) throws DataAccessException;
    
    public void editPropertyValue(String propertyName, Object propertyAttributeXXXIdOld, Object propertyAttributeXXXIdNew) throws DataAccessException;
    
    /**
     * direction takes the ExtensionSearch direction codes, such as "L" or "R", and currentID is
     * the entry the search starts from.
     */
    public Collection getExtensionParentVocab(String vocabName, String direction, int currentID) throws DataAccessException;
    
    public Collection getVocab(String vocabName, int lemmaID) throws DataAccessException;

    public void addVocab(String vocabName, String word, int id, String pos) throws DataAccessException;

    /**
     * Changes the part of speech of an entry, which is found by word, old id and old part of
     * speech.
     */
    public void editVocab(String vocabName, String word, int idOld, String posOld, String posNew) throws DataAccessException;

    public void removeVocab(String vocabName, String word, int id) throws DataAccessException;
	
    /**
     * These raw SQL entry points take the statement text as given and report failure as
     * SQLException rather than DataAccessException, so callers must handle both exception types.
     */
    public void execute(String sql) throws SQLException;

    public void executeProc(String sql) throws SQLException;

   	public void executeBatch(String[] sql) throws SQLException;

   	/**
   	 * Returns whether the query produces a row; executeGetInt below returns a single integer
   	 * result.
   	 */
   	public boolean executeExists(String sql) throws SQLException;

	public int executeGetInt(String sql) throws SQLException;
	
	/**
	 * Each started transaction should be closed by endTransaction or rollbackTransaction; the
	 * transactional implementation ends its own in a finally block, or rolls it back when its write fails.
	 */
	public Transaction startTransaction() throws DataAccessException;

	/**
	 * msg names the transaction; DataDBTransactionImpl passes its method name, for example "add1".
	 */
	public Transaction startTransaction(String msg) throws DataAccessException;

	/**
	 * Call this in place of endTransaction when the work inside the transaction must not be kept.
	 */
	public void rollbackTransaction(Transaction transaction) throws DataAccessException;

	public void endTransaction(Transaction transaction) throws DataAccessException;

	public void setSortColumnName(String sortColumnName);
	
	public String getSortColumnName();

	/**
	 * true sorts ascending; getAscendingDirection reports the value last set here.
	 */
	public void setSortDirection(boolean ascendingDirection);

	public boolean getAscendingDirection();

	public void setSubSortColumnName(String subSortColumnName);
	
	/**
	 * Returns a StringBuffer, unlike the String that getSortColumnName returns, so callers can
	 * append further sort columns to it.
	 */
	public StringBuffer getSubSortColumnName();

	/**
	 * Sorts by propertyName in the given direction, then by each of subSortPropertyNames.
	 */
	public void setSortProperties(String propertyName, boolean ascendingDirection, String[] subSortPropertyNames);
}
