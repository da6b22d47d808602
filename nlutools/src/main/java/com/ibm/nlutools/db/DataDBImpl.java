/*
 * Stores and queries annotated sentence data in a relational database over JDBC. Property
 * definitions read from the PROPERTIES table drive all of it: which table holds a property,
 * whether its values live by ID in a <VALUES_REF>_VALUES table, its keys, its default and its
 * reference behaviour. Reads assemble SELECT, FROM, WHERE and GROUP BY fragments from those
 * definitions (get, getCount, getSentences); writes go through add, set and remove, which call
 * insert, update, delete and the reference methods. Reference tables named after a property's keys
 * remember the last value chosen for a key combination, and set re-applies them in a cascade
 * whenever a key property changes. Tree values are also broken into vocabulary, extension and link
 * rows by addTreeEntities so trees can be searched by word or phrase.
 */
package com.ibm.nlutools.db;

import com.ibm.nlutools.util.AttributeValues;
import com.ibm.nlutools.util.Cache;
import com.ibm.nlutools.util.Extension;
import com.ibm.nlutools.util.HashList;
import com.ibm.nlutools.util.Logger;
import com.ibm.nlutools.util.PhraseExtension;
import com.ibm.nlutools.util.Property;
import com.ibm.nlutools.util.SQLUtil;
import com.ibm.nlutools.util.StringUtil;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Property definitions and value IDs are cached per instance, and the sort fields hold state that
 * only getSentences reads. Every SQLException caught here is rethrown as DataAccessException,
 * carrying its message and, in several methods, the SQL text that failed.
 */
public class DataDBImpl extends AbstractDAO implements Data {


    // Properties
    Cache cache = new Cache();

    // Sort order of getSentences: the sort column, its direction and the sub-sort columns
    private String sortColumnName = null;
    private boolean ascendingDirection = true;
    /**
     * Comma-joined names built up by setSubSortColumnName. getSentences splits the text again on
     * the trimmed COMMA and appends each name to ORDER BY after the main sort column, in the order
     * the names were added.
     */
    private StringBuffer subSortColumnName = new StringBuffer();

    /**
     * A new sort column also clears the sub-sort columns.
     */
    public void setSortColumnName(String sortColumnName) {
        this.sortColumnName = sortColumnName;
        this.subSortColumnName = new StringBuffer();
    }

    public String getSortColumnName() {
        return sortColumnName;
    }

    public void setSortDirection(boolean ascendingDirection) {
        this.ascendingDirection = ascendingDirection;
    }

    public boolean getAscendingDirection() {
        return ascendingDirection;
    }

    /**
     * Adds a sub-sort column after those already set.
     */
    public void setSubSortColumnName(String subSortColumnName) {
        // The separator goes only between names: after calls with A and then B the buffer holds A,
        // COMMA, B, with no separator in front.
        if (this.subSortColumnName.length() > 0)
            this.subSortColumnName.append(COMMA);
        this.subSortColumnName.append(subSortColumnName);
    }

    /**
     * Returns the field itself rather than a copy, so appending to the result changes the sub-sort
     * order that getSentences later uses.
     */
    public StringBuffer getSubSortColumnName() {
        return subSortColumnName;
    }

    /**
     * Order matters here: setSortColumnName runs first and empties the sub-sort buffer, so
     * sub-sorts from an earlier call are dropped before the array is appended in index order. An
     * empty array leaves only the main column and direction; a null array throws
     * NullPointerException.
     */
    public void setSortProperties(String propertyName, boolean ascendingDirection, String[] subSortPropertyNames) {
        setSortColumnName(propertyName);
        setSortDirection(ascendingDirection);
        for (int i = 0; i < subSortPropertyNames.length; i++)
            setSubSortColumnName(subSortPropertyNames[i]);
    }

    /**
     * Reads the VERSION column of SETTINGS. With several rows the last one read wins, and with no
     * rows the result is null.
     */
    public String getVersion() throws DataAccessException {
        ResultSet rs = null;
        Statement stmt = null;
        String sqlStr = "SELECT VERSION FROM SETTINGS";

        List list = new ArrayList();
        String version = null;
        try {
            stmt = getConnection().createStatement();
            rs = executeQuery(sqlStr, stmt);
            while (rs.next()) {
                version = rs.getString("VERSION");
            }
            stmt.close();
        } catch (SQLException sqle) {
            throw new DataAccessException(sqle.getMessage());
        }
        return version;
    }

    /**
     * Registers the PROPERTIES cache region that getPropertiesDBImpl reads and fills, after the
     * superclass has received the connection manager; every property lookup in this class goes
     * through that region.
     */
    public void init(ConnectionManager cm) throws DataAccessException {
        super.init(cm);
        cache.addCache("PROPERTIES");
    }

    public Transaction startTransaction() throws DataAccessException {
        // Delegates with an empty start ID.
        return startTransaction("");
    }

    public Transaction startTransaction(String startID) throws DataAccessException {
        try {
            // Only the message of the SQLException is kept in the DataAccessException.
            return super.startDBTransaction(startID);
        } catch (SQLException sqle) {
            throw new DataAccessException(sqle.getMessage());
        }
    }

    public void endTransaction(Transaction t) throws DataAccessException {
        try {
            super.endDBTransaction(t);
        } catch (SQLException sqle) {
            throw new DataAccessException(sqle.getMessage());
        }
    }

    /**
     * Normalises the result of get(String, ...) into a collection. A multi-row result is returned
     * as is, a single value is wrapped in a one-element list, and null gives an empty list, so
     * callers can count or iterate without checks. For example, a sentence with two stored actions
     * yields a list of two action names, and ACTION_COUNT is computed from its size.
     */
    protected Collection getReturnCollection(String property, AttributeValues inputProps) throws DataAccessException {
        Object o = get(property, inputProps);
        if (o instanceof Collection) {
            return (Collection) o;
        } else {
            List list = new ArrayList();
            if (o != null) {
                list.add(o);
            }
            return list;
        }
    }

    /**
     * Same normalisation for several properties; here the elements are AttributeValues, one per
     * distinct combination of the requested values.
     */
    protected Collection getReturnCollection(List propertyList, AttributeValues inputProps) throws DataAccessException {
        Object o = get(propertyList, inputProps);
        if (o instanceof Collection) {
            return (Collection) o;
        } else {
            List list = new ArrayList();
            if (o != null) {
                list.add(o);
            }
            return list;
        }
    }

    /**
     * Returns the distinct combinations of the requested properties among records matching
     * inputProps: a List of AttributeValues when there are several, one AttributeValues when there
     * is exactly one, and null when there are none. Because every selected column is also grouped,
     * duplicate combinations collapse into one row. set, add and the reference methods use it to
     * turn loose key values into the exact keys of stored records.
     */
    public Object get(List propertyList, AttributeValues inputProps) throws DataAccessException {
        AbstractDAO.SELECT select = new AbstractDAO.SELECT();
        AbstractDAO.FROM from = new AbstractDAO.FROM();
        AbstractDAO.WHERE where = new AbstractDAO.WHERE(AbstractDAO.WHERE.AND);
        AbstractDAO.GROUPBY group = new AbstractDAO.GROUPBY();

        // if it can be found all in AttributeValues object, don't go to the database
        if (inputProps.containsAll(propertyList)) {
            // Only the requested names are copied, so extra entries in inputProps do not reach the
            // result. The answer is then a single AttributeValues even if the database would hold
            // several matching records.
            AttributeValues retProps = new AttributeValues();
            for (int i = 0; i < propertyList.size(); i++) {
                retProps.setValue((String) propertyList.get(i), inputProps.getValue((String) propertyList.get(i)));
            }
            return retProps;
        }

        // build 'SELECT' part
        for (int i=0; i<propertyList.size(); i++) {
            String propertyName = (String)propertyList.get(i);
            // Table choice: a property with multiple values lives in a table named after itself,
            // one with a single value in the table of the property it is an attribute of.
            PropertyDBImpl p = this.getPropertyDBImpl(propertyName);
            // a multiple value property has its own table; a single value one lives in the table of the attribute it belongs to
            String propertyTable = null;
            if (p.multipleValues()) {
                propertyTable = p.getName();
            } else {
                propertyTable = p.attributeOf();
            }
            // A by-reference property is stored as <NAME>_ID on its table, and its text lives in
            // <VALUES_REF>_VALUES. The join condition and the values table are added, and the
            // readable VALUE column is selected under the property's name. For a property P with
            // values ref R on table T this gives R_VALUES.VALUE AS P together with
            // R_VALUES.ID=T.P_ID.
            if (p.valueByReference()) {
                select.add(p.getValuesRef() + "_VALUES.VALUE", propertyName);
                group.add(p.getValuesRef() + "_VALUES.VALUE");
                where.add(p.getValuesRef() + "_VALUES.ID=" + propertyTable + "." + propertyName + "_ID");
                from.add(p.getValuesRef() + "_VALUES");
            } else {
                select.add(p.attributeOf()+"."+propertyName, propertyName);
                group.add(p.attributeOf()+"."+propertyName);
            }
            // Added for every requested property, so each table such a property touches appears in
            // FROM.
            from.add(propertyTable);
            // build 'WHERE' part based on the input data
            doWhere(p.getName(), inputProps, where);
        }

        // The fragments print themselves as SQL clauses; the newlines only make the SQL text
        // included in error messages easier to read.
        String sqlStr = select + " \n"
                        + from + " \n"
                        + where + " \n"
                        + group;

        try {
            Statement stmt = this.getConnection().createStatement();
            ResultSet rs = this.executeQuery(sqlStr, stmt);
            List list = new ArrayList();
            while (rs.next()) {
                AttributeValues props = new AttributeValues();
                for (int i = 0; i < propertyList.size(); i++) {
                    String propertyName = (String)propertyList.get(i);
                    PropertyDBImpl p = this.getPropertyDBImpl((String)propertyList.get(i));
                    // Values are read back by column alias, which is the property name. STRING,
                    // TREE, INTEGER and DATE are mapped, trees being parsed back from their stored
                    // string form; a property of any other type is left out of the row's map.
                    if (p.getType().equals("STRING")) {
                        props.setValue(propertyName , rs.getString(propertyName));
                    } else if (p.getType().equals("TREE")) {
                        props.setValue(propertyName, TreeUtil.parseTBI(rs.getString(propertyName)));
                    } else if (p.getType().equals("INTEGER")) {
                        props.setValue(propertyName, new Integer(rs.getInt(propertyName)));
                    } else if (p.getType().equals("DATE")) {
                        props.setValue(propertyName, rs.getDate(propertyName));
                    }
                }
                list.add(props);
            }
            stmt.close();
            // With exactly one row the caller receives the AttributeValues itself rather than a
            // list; set and the reference methods cast it directly.
            if (list.size() > 1) {
                return list;
            } else if (list.size() == 1) {
                return list.get(0);
            } else {
                // no rows: when only PARSER_MODEL is asked for and an ACTION is given, fall back to the parser model reference
                if (propertyList.size() == 1 && propertyList.contains("PARSER_MODEL") && inputProps.contains("ACTION")) { // parser reference
                    AttributeValues props = new AttributeValues();
                    // getReference answers from the reference table of the parser model's keys, so
                    // the returned map may hold null when nothing is stored there either.
                    props.setValue("PARSER_MODEL", this.getReference("PARSER_MODEL", inputProps));
                    return props;
                } else {
                    return null;
                }
            }
        } catch (SQLException sqle) {
            throw new DataAccessException(sqle.getMessage() + "sql: " + sqlStr);
        }
    }
    
    public void add(String name, Object value, AttributeValues inputProps, AttributeValues currentData) throws DataAccessException {
        add(name, value, inputProps, currentData, false);
    }

    /**
     * Counts records whose by-reference values equal those in inputProps. For each named property
     * its table and its values table are joined; for STRING and TREE types a VALUE=? condition is
     * added and the value (a tree in its string form) is collected in params, while other types
     * only contribute the join. add and set use it with CONTEXT and TEXT to count how many records
     * share a context and text.
     */
    public int getCount(AttributeValues inputProps) throws DataAccessException {
        AbstractDAO.SELECT select = new AbstractDAO.SELECT();
        AbstractDAO.FROM from = new AbstractDAO.FROM();
        AbstractDAO.WHERE where = new AbstractDAO.WHERE(AbstractDAO.WHERE.AND);

        select.add("COUNT(*)", "COUNT");
        // build 'WHERE' part based on the input data
        List params = new ArrayList();
        List names = inputProps.getAttributeNames();
        for (int i=0; i<names.size(); i++) {
            String which = (String)names.get(i);
            PropertyDBImpl pd = this.getPropertyDBImpl(which);
            from.add(pd.attributeOf());
            from.add(pd.getValuesRef()+"_VALUES");
            where.add(pd.getValuesRef()+"_VALUES.ID="+pd.attributeOf()+"."+pd.getName()+"_ID");
            if (pd.getType().equals("STRING")) {
                where.add(pd.getValuesRef()+"_VALUES.VALUE=?");
                params.add((String)inputProps.getValue(which));
            } else if (pd.getType().equals("TREE")) {
                where.add(pd.getValuesRef()+"_VALUES.VALUE=?");
                params.add(TreeUtil.getTBI((Tree)inputProps.getValue(which)));
            }
        }

        String sqlStr = select + " \n"
                        + from + " \n"
                        + where;

        try {
            // Parameters are bound by position in the order they were collected, which has to
            // match the order in which the VALUE=? conditions appear in the WHERE text.
            PreparedStatement stmt = this.getConnection().prepareStatement(sqlStr);
            for (int i = 0; i < params.size(); i++) {
                stmt.setString(i + 1, (String) params.get(i));
            }
            ResultSet rs = stmt.executeQuery();
            // -1 is returned only if the count query produced no row at all.
            int count = -1;
            if (rs.next()) {
                count = rs.getInt("COUNT");
            }
            stmt.close();

            return count;
        } catch (SQLException sqle) {
            throw new DataAccessException(sqle.getMessage() + "sql: " + sqlStr);
        }
    }

    /**
     * Single-property form of get. Several matches give a list of the plain values, one match
     * gives the value itself, and none gives null. For two matching records with CONTEXT a and b,
     * asking for CONTEXT returns the list [a, b].
     */
    public Object get(String property, AttributeValues inputProps) throws DataAccessException {
        List propertyList = new ArrayList();
        propertyList.add(property);
        Object retColl = get(propertyList, inputProps);
        if (retColl instanceof Collection) {
            List retList = new ArrayList();
            for (Iterator it = ((Collection)retColl).iterator(); it.hasNext(); ) {
                retList.add(((AttributeValues) it.next()).getValue(property));
            }
            return retList;
        } else if (retColl != null) {
            return ((AttributeValues)retColl).getValue(property);
        } else {
            return null;
        }
    }


	
	/**
	 * Creates a record for propertyName (a row in the table named after it) holding propertyValue,
	 * attached to the parent identified by attributeValues, and fills its other columns from
	 * groupValues, stored references or defaults. With overwrite false, passed values are kept and
	 * written over differing stored references; with overwrite true, a stored reference wins
	 * unless it still holds the baseline value. After the row is written, rows for its
	 * multiple-valued children (one per action, for instance) are inserted and references are
	 * stored; adding an ACTION also recounts the parent's ACTION_COUNT.
	 */
	public void add(String propertyName, Object propertyValue, AttributeValues attributeValues, AttributeValues groupValues, boolean overwrite) throws DataAccessException
	{
		AttributeValues keyValues = new AttributeValues();
		PropertyDBImpl cwP = getPropertyDBImpl(propertyName);
		
		// A value equal to the property's default is not stored, and the call returns without
		// writing anything.
		if (propertyValue!= null)
			if (propertyValue.equals(cwP.getDefaultValue())) return;
			
		//if this property has multiple values and the elements of that multiple were not specified, add with all multiples
		if (!cwP.getMultipleValueKey().equals("ROOT"))
		{
			// The parent key is read from the database with attributeValues as the filter. When
			// several parents match, the call recurses once per parent on a copy of
			// attributeValues narrowed to that parent's key, so each parent gets its own record.
			// With one match or none, keyValues keeps that single value, which may be null. ROOT
			// marks a property without a parent key.
			Object value = get(cwP.getMultipleValueKey(), attributeValues);
			if (value instanceof Collection)
			{
				Iterator iterator = ((Collection)value).iterator();
				while (iterator.hasNext())
				{
					AttributeValues aVs = new AttributeValues(attributeValues);
					Object valueItem = iterator.next();
					aVs.setValue(cwP.getMultipleValueKey(), valueItem);
					add(propertyName, propertyValue, aVs, groupValues, overwrite);
				}
				return;
			}			
			else
			{
				keyValues.setValue(cwP.getMultipleValueKey(), value);
			}
		}
		
		// iValues collects every column value of the new record, starting from the parent key;
		// keyValues stays limited to that key for the two existence checks.
		AttributeValues iValues = new AttributeValues(keyValues);
		
		//if propertyValue not specified, set value to default
		if (propertyValue == null)
		{
			//some properties have defaults
			if (cwP.getDefaultValue().equals("NEXT_VALUE()"))
			{
				//compute NEXT_VALUE()
				int generate = getNextId(propertyName);
				// A result of 0 is raised to 1, so the first generated number is never 0.
				if (generate == 0) generate = 1;
				propertyValue = new Integer(generate);
			} else
				propertyValue = cwP.getDefaultValue();
		}
		
		//the value must fit the property's length
		if (!validValue(propertyName, propertyValue))
		{
			// Validation happens before any write, so an over-long value leaves the database
			// untouched.
			throw new DataAccessException("The property value "+propertyValue+" specified for property "+cwP.getName()+ " is too long, maximum length: "+cwP.getLength());
		}
		
		//when adding an ACTION and the default action is referenced for this CLASSED_TEXT,
		//replace the actions through setMultiple instead
		if (propertyName.equals("ACTION"))
		{
			// For an ACTION, CLASSED_TEXT is looked up and written into the caller's
			// attributeValues so that the set of actions stored for that classed text can be read.
			// If that set contains the default action, setMultiple replaces the whole set with
			// this single action, passing groupValues as its attributes, instead of adding it next
			// to the default.
			attributeValues.setValue("CLASSED_TEXT", get("CLASSED_TEXT", attributeValues));
			if ((getMultipleReference(propertyName, attributeValues)).contains(cwP.getDefaultValue())) 
			{
				List values = new ArrayList(); values.add(propertyValue);
				List aVs = new ArrayList(); aVs.add(groupValues);
				setMultiple(propertyName, attributeValues, values, aVs);
				return;
			}
					
		}		
		
		//check to see if the entry already exists
		if (exists(cwP.getName(), propertyValue, keyValues)) return;

		//specify our value for propertyName in the map
		iValues.setValue(propertyName, propertyValue);
			
			
		//For each property in the group of this propertyName
		Collection cPs = getPropertiesDBImplByAttributeOf(propertyName);
    	// The properties whose ATTRIBUTE_OF is propertyName are the columns and child tables of
    	// the new record. They are resolved in the order the PROPERTIES query returns them, and
    	// later branches read values that earlier branches put into iValues: CONTEXT and TEXT for
    	// the count, CLASS_TREE for CLASSED_TEXT, CLASSED_TEXT for the lengths and the parse tree.
    	// That order therefore matters.
    	Iterator iterator = cPs.iterator();
		while(iterator.hasNext()) 
		{
			PropertyDBImpl cP = (PropertyDBImpl)iterator.next();
			// The record's own value is already in iValues.
			if (cP.getName().equals(propertyName)) continue;
			Object pValue = groupValues.getValue(cP.getName());
					
			if (cP.getName().equals("TEXT")) 
			{
				// TEXT has no fallback: a group without it is rejected before the row is inserted.
				if (pValue == null) throw new DataAccessException("Group must have property TEXT");
			}
			
			//CONTEXT_TEXT_COUNT must be computed
			else if (cP.getName().equals("CONTEXT_TEXT_COUNT")) 
			{
				//getCount computes the number of entries for this context / text combination
				//we want to set the CONTEXT_TEXT_COUNT to 1 (0+1) 
				//if this is just the context / text entry,  2 (1+1) if there is one more,  3 (2+1) if there are two more
				AttributeValues cVs = new AttributeValues();
				// The count covers records already stored with this CONTEXT and TEXT. set also
				// writes the new total to those records, so every record of the pair ends up
				// carrying the same count.
				cVs.setValue("CONTEXT", iValues.getValue("CONTEXT"));
				cVs.setValue("TEXT", iValues.getValue("TEXT"));
				pValue = new Integer(getCount(cVs)+1);
				set("CONTEXT_TEXT_COUNT", cVs, pValue);
			}
			
			//CLASS_TREE must be computed - update if not specified at all
			else if (cP.getName().equals("CLASS_TREE")) 
			{	
				// Rule shared by the computed properties below, shown here for CLASS_TREE, whose
				// baseline is the flat tree parsed from TEXT. Not given: use the tree stored in
				// the reference for these keys, else the baseline. Given with overwrite: if the
				// stored tree still equals the baseline, the passed tree is kept and set writes it
				// to the existing records; a stored tree that differs from the baseline replaces
				// the passed one. Given without overwrite: the passed tree is kept, and set writes
				// it when a stored reference differs. With nothing stored, the passed value is
				// simply kept.
				Tree newTree = TreeUtil.parseTBI((String)groupValues.getValue("TEXT"));
				//use the DB tree, or the tree parsed from TEXT, if not specified
				if (pValue == null)
				{
					pValue = getReference("CLASS_TREE", iValues);
					pValue = (pValue == null) ? newTree : pValue;
				}
				else if (overwrite)
				{
					Object dbTree = getReference("CLASS_TREE", iValues);
					if (dbTree != null)
						//if the DB holds the parsed tree, store the passed value; otherwise keep the DB value
						if (dbTree.equals(newTree))
						{
							// Same tree already stored, so there is nothing to write.
							if (pValue.equals(dbTree)) ;
							else set(cP.getName(), iValues, pValue);
						}
						else pValue = dbTree;
				}
				else 
				{
					//not overwriting: store the passed value if it differs from the DB
					Object dbTree = getReference("CLASS_TREE", iValues);
					if (dbTree!= null)
						if (!pValue.equals(dbTree))
							set(cP.getName(), iValues, pValue);
				}
			}
						
			//CLASSED_TEXT is computed from the CLASS_TREE
			else if (cP.getName().equals("CLASSED_TEXT"))
			{
				// Always derived from the CLASS_TREE resolved earlier in this loop; a CLASSED_TEXT
				// passed in groupValues is ignored.
				Tree tree = (Tree) iValues.getValue("CLASS_TREE");
				pValue = TreeUtil.getClassedSentence(tree);
			}
			
			//PARSER_MODEL must be computed - update if not specified at all
			else if (cP.getName().equals("PARSER_MODEL"))
			{
				// Same rule as CLASS_TREE, with the property's default value as the baseline
				// instead of a parsed tree: a stored reference that still holds the default counts
				// as never chosen, so an overwriting add may replace it.
				Object newModel = cP.getDefaultValue();
				//use the DB value, or the default, if not specified
				if (pValue == null)
				{
					pValue = getReference("PARSER_MODEL", iValues);
					pValue = (pValue == null) ? newModel : pValue;
				}
				else if (overwrite)
				{
					Object dbModel = getReference("PARSER_MODEL", iValues);
					if (dbModel!= null)
						//if the DB holds the default, store the passed value; otherwise keep the DB value
						if (dbModel.equals(newModel))
						{
							if (pValue.equals(dbModel)) ;
							else set(cP.getName(), iValues, pValue);
						}
						else pValue = dbModel;
				}
				else 
				{
					//not overwriting: store the passed value if it differs from the DB
					Object dbModel = getReference("PARSER_MODEL", iValues);
					if (dbModel!= null)
						if (!pValue.equals(dbModel))
							set(cP.getName(), iValues, pValue);
				}
			}
			
			//CLASS_TREE_AUTHOR must be computed - update if not specified at all
			else if (cP.getName().equals("CLASS_TREE_AUTHOR"))
			{
				// CLASS_TREE_AUTHOR follows the PARSER_MODEL rule. The default is the baseline,
				// and a stored reference that differs from the default is preferred when
				// overwriting.
				Object newModel = cP.getDefaultValue();
				//use the DB value, or the default, if not specified
				if (pValue == null)
				{
					pValue = getReference("CLASS_TREE_AUTHOR", iValues);
					pValue = (pValue == null) ? newModel : pValue;
				}
				else if (overwrite)
				{
					Object dbModel = getReference("CLASS_TREE_AUTHOR", iValues);
					if (dbModel!= null)
						//if the DB holds the default, store the passed value; otherwise keep the DB value
						if (dbModel.equals(newModel))
						{
							if (pValue.equals(dbModel)) ;
							else set(cP.getName(), iValues, pValue);
						}
						else pValue = dbModel;
				}
				else 
				{
					//not overwriting: store the passed value if it differs from the DB
					Object dbModel = getReference("CLASS_TREE_AUTHOR", iValues);
					if (dbModel!= null)
						if (!pValue.equals(dbModel))
							set(cP.getName(), iValues, pValue);
				}
			}
			
			//CLASS_TREE_STATUS must be computed - update if not specified at all
			else if (cP.getName().equals("CLASS_TREE_STATUS"))
			{
				// CLASS_TREE_STATUS uses the same default-based rule, so a status that was chosen
				// earlier for these keys survives an overwriting add.
				Object newModel = cP.getDefaultValue();
				//use the DB value, or the default, if not specified
				if (pValue == null)
				{
					pValue = getReference("CLASS_TREE_STATUS", iValues);
					pValue = (pValue == null) ? newModel : pValue;
				}
				else if (overwrite)
				{
					Object dbModel = getReference("CLASS_TREE_STATUS", iValues);
					if (dbModel!= null)
						//if the DB holds the default, store the passed value; otherwise keep the DB value
						if (dbModel.equals(newModel))
						{
							if (pValue.equals(dbModel)) ;
							else set(cP.getName(), iValues, pValue);
						}
						else pValue = dbModel;
				}
				else 
				{
					//not overwriting: store the passed value if it differs from the DB
					Object dbModel = getReference("CLASS_TREE_STATUS", iValues);
					if (dbModel!= null)
						if (!pValue.equals(dbModel))
							set(cP.getName(), iValues, pValue);
				}
			}
			
			//CDD must be computed - update if not specified at all
			else if (cP.getName().equals("CDD"))
			{
				// CDD: default as baseline. A missing value takes the stored reference first and
				// the default only when nothing is stored.
				Object newModel = cP.getDefaultValue();
				//use the DB value, or the default, if not specified
				if (pValue == null)
				{
					pValue = getReference("CDD", iValues);
					pValue = (pValue == null) ? newModel : pValue;
				}
				else if (overwrite)
				{
					Object dbModel = getReference("CDD", iValues);
					if (dbModel!= null)
						//if the DB holds the default, store the passed value; otherwise keep the DB value
						if (dbModel.equals(newModel))
						{
							if (pValue.equals(dbModel)) ;
							else set(cP.getName(), iValues, pValue);
						}
						else pValue = dbModel;
				}
				else 
				{
					//not overwriting: store the passed value if it differs from the DB
					Object dbModel = getReference("CDD", iValues);
					if (dbModel!= null)
						if (!pValue.equals(dbModel))
							set(cP.getName(), iValues, pValue);
				}
			}
			
			//CDD_STATUS must be computed - update if not specified at all
			else if (cP.getName().equals("CDD_STATUS"))
			{
				// CDD_STATUS: same default-based rule. Without overwrite, a passed status that
				// differs from the stored one is written to the existing records through set.
				Object newModel = cP.getDefaultValue();
				//use the DB value, or the default, if not specified
				if (pValue == null)
				{
					pValue = getReference("CDD_STATUS", iValues);
					pValue = (pValue == null) ? newModel : pValue;
				}
				else if (overwrite)
				{
					Object dbModel = getReference("CDD_STATUS", iValues);
					if (dbModel!= null)
						//if the DB holds the default, store the passed value; otherwise keep the DB value
						if (dbModel.equals(newModel))
						{
							if (pValue.equals(dbModel)) ;
							else set(cP.getName(), iValues, pValue);
						}
						else pValue = dbModel;
				}
				else 
				{
					//not overwriting: store the passed value if it differs from the DB
					Object dbModel = getReference("CDD_STATUS", iValues);
					if (dbModel!= null)
						if (!pValue.equals(dbModel))
							set(cP.getName(), iValues, pValue);
				}
			}
			
			//SENTENCE_QUALITY must be computed - update if not specified at all
			else if (cP.getName().equals("SENTENCE_QUALITY"))
			{
				// SENTENCE_QUALITY: same default-based rule as PARSER_MODEL.
				Object newModel = cP.getDefaultValue();
				//use the DB value, or the default, if not specified
				if (pValue == null)
				{
					pValue = getReference("SENTENCE_QUALITY", iValues);
					pValue = (pValue == null) ? newModel : pValue;
				}
				else if (overwrite)
				{
					Object dbModel = getReference("SENTENCE_QUALITY", iValues);
					if (dbModel!= null)
						//if the DB holds the default, store the passed value; otherwise keep the DB value
						if (dbModel.equals(newModel))
						{
							if (pValue.equals(dbModel)) ;
							else set(cP.getName(), iValues, pValue);
						}
						else pValue = dbModel;
				}
				else 
				{
					//not overwriting: store the passed value if it differs from the DB
					Object dbModel = getReference("SENTENCE_QUALITY", iValues);
					if (dbModel!= null)
						if (!pValue.equals(dbModel))
							set(cP.getName(), iValues, pValue);
				}
			}
			
			//PARSE_TREE_AUTHOR must be computed - update if not specified at all
			else if (cP.getName().equals("PARSE_TREE_AUTHOR"))
			{
				// PARSE_TREE_AUTHOR at sentence level: same default-based rule, looked up with the
				// sentence's own keys.
				Object newModel = cP.getDefaultValue();
				//use the DB value, or the default, if not specified
				if (pValue == null)
				{
					pValue = getReference("PARSE_TREE_AUTHOR", iValues);
					pValue = (pValue == null) ? newModel : pValue;
				}
				else if (overwrite)
				{
					Object dbModel = getReference("PARSE_TREE_AUTHOR", iValues);
					if (dbModel!= null)
						//if the DB holds the default, store the passed value; otherwise keep the DB value
						if (dbModel.equals(newModel))
						{
							if (pValue.equals(dbModel)) ;
							else set(cP.getName(), iValues, pValue);
						}
						else pValue = dbModel;
				}
				else 
				{
					//not overwriting: store the passed value if it differs from the DB
					Object dbModel = getReference("PARSE_TREE_AUTHOR", iValues);
					if (dbModel!= null)
						if (!pValue.equals(dbModel))
							set(cP.getName(), iValues, pValue);
				}
			}
			
			//PARSE_TREE_STATUS must be computed - update if not specified at all
			else if (cP.getName().equals("PARSE_TREE_STATUS"))
			{
				// PARSE_TREE_STATUS at sentence level: same default-based rule.
				Object newModel = cP.getDefaultValue();
				//use the DB value, or the default, if not specified
				if (pValue == null)
				{
					pValue = getReference("PARSE_TREE_STATUS", iValues);
					pValue = (pValue == null) ? newModel : pValue;
				}
				else if (overwrite)
				{
					Object dbModel = getReference("PARSE_TREE_STATUS", iValues);
					if (dbModel!= null)
						//if the DB holds the default, store the passed value; otherwise keep the DB value
						if (dbModel.equals(newModel))
						{
							if (pValue.equals(dbModel)) ;
							else set(cP.getName(), iValues, pValue);
						}
						else pValue = dbModel;
				}
				else 
				{
					//not overwriting: store the passed value if it differs from the DB
					Object dbModel = getReference("PARSE_TREE_STATUS", iValues);
					if (dbModel!= null)
						if (!pValue.equals(dbModel))
							set(cP.getName(), iValues, pValue);
				}
			}
			
			//ACTION_AUTHOR must be computed - update if not specified at all
			else if (cP.getName().equals("ACTION_AUTHOR"))
			{
				// ACTION_AUTHOR: same default-based rule; a stored author other than the default
				// is kept under overwrite.
				Object newModel = cP.getDefaultValue();
				//use the DB value, or the default, if not specified
				if (pValue == null)
				{
					pValue = getReference("ACTION_AUTHOR", iValues);
					pValue = (pValue == null) ? newModel : pValue;
				}
				else if (overwrite)
				{
					Object dbModel = getReference("ACTION_AUTHOR", iValues);
					if (dbModel!= null)
						//if the DB holds the default, store the passed value; otherwise keep the DB value
						if (dbModel.equals(newModel))
						{
							if (pValue.equals(dbModel)) ;
							else set(cP.getName(), iValues, pValue);
						}
						else pValue = dbModel;
				}
				else 
				{
					//not overwriting: store the passed value if it differs from the DB
					Object dbModel = getReference("ACTION_AUTHOR", iValues);
					if (dbModel!= null)
						if (!pValue.equals(dbModel))
							set(cP.getName(), iValues, pValue);
				}
			}
			
			//ACTION_STATUS must be computed - update if not specified at all
			else if (cP.getName().equals("ACTION_STATUS"))
			{
				// ACTION_STATUS: same default-based rule.
				Object newModel = cP.getDefaultValue();
				//use the DB value, or the default, if not specified
				if (pValue == null)
				{
					pValue = getReference("ACTION_STATUS", iValues);
					pValue = (pValue == null) ? newModel : pValue;
				}
				else if (overwrite)
				{
					Object dbModel = getReference("ACTION_STATUS", iValues);
					if (dbModel!= null)
						//if the DB holds the default, store the passed value; otherwise keep the DB value
						if (dbModel.equals(newModel))
						{
							if (pValue.equals(dbModel)) ;
							else set(cP.getName(), iValues, pValue);
						}
						else pValue = dbModel;
				}
				else 
				{
					//not overwriting: store the passed value if it differs from the DB
					Object dbModel = getReference("ACTION_STATUS", iValues);
					if (dbModel!= null)
						if (!pValue.equals(dbModel))
							set(cP.getName(), iValues, pValue);
				}
			}
			
			//PARSE_TREE must be computed - update if not specified at all
			else if (cP.getName().equals("PARSE_TREE"))
			{
				// The parse tree's reference is looked up with CLASSED_TEXT and CONTEXT added to
				// the keys; get answers these from iValues without a query when both are already
				// there. The baseline is the flat tree parsed from CLASSED_TEXT, and the
				// CLASS_TREE rule then applies.
				AttributeValues aVM = new AttributeValues(iValues);
				List aVs = new ArrayList(); aVs.add("CLASSED_TEXT"); aVs.add("CONTEXT");
				AttributeValues attributeVal = (AttributeValues)get(aVs, iValues);
				aVM.addAll(attributeVal);
				Tree newTree = TreeUtil.parseTBI((String)aVM.getValue("CLASSED_TEXT"));
				//use the DB tree, or the tree parsed from CLASSED_TEXT, if not specified
				if (pValue == null)
				{
					pValue = getReference("PARSE_TREE", aVM);
					pValue = (pValue == null) ? newTree : pValue;
				}
				else if (overwrite)
				{
					Object dbTree = getReference("PARSE_TREE", aVM);
					//if the DB holds the parsed tree, store the passed value; otherwise keep the DB value
					if (dbTree != null)
						if (dbTree.equals(newTree))
						{
							if (pValue.equals(dbTree)) ;
							else set(cP.getName(), aVM, pValue);
						}
						else pValue = dbTree;
				}
				else 
				{
					//not overwriting: store the passed value if it differs from the DB
					Object dbTree = getReference("PARSE_TREE", aVM);
					if (dbTree!= null)
						if (!pValue.equals(dbTree))
							set(cP.getName(), aVM, pValue);
				}
			}
			
			//ACTION must be computed - it comes in either as an AttributeValues
			//of ACTION / action properties pairs or as a single action name
			else if (cP.getName().equals("ACTION"))
			{
				// Actions travel as an AttributeValues mapping each action name to the map of that
				// action's properties. defaultActions has that shape for the default action with
				// no properties, for comparison with what is stored.
				Object defaultValue = cP.getDefaultValue();
				
				//the default action, with no properties
				AttributeValues defaultActions = new AttributeValues();
				defaultActions.setValue((String)defaultValue, new AttributeValues());
				
				//If the ACTION is not a map, turn it into one keyed by the action name
				if (!(pValue instanceof AttributeValues))
				{
					// A plain action name becomes a one-entry map whose properties are the whole
					// groupValues, so per-action values such as PARSER_MODEL can be given
					// alongside the sentence's own values.
					Object actions = pValue;
					pValue = new AttributeValues();
					//if its null then just leave its size at 0
					if (actions != null) ((AttributeValues)pValue).setValue((String)actions, groupValues);
				}
				//if no ACTION is given, use the actions referenced in the DB, or the default action
				if ((pValue == null) || (((AttributeValues)pValue).size() == 0))
				{
					//get them from the DB
					AttributeValues currentActions = new AttributeValues();
					// Action names stored for this classed text come from the multiple reference.
					// Each one gets an empty property map, so all of its properties are later
					// resolved from references or defaults.
					Collection actions = getMultipleReference("ACTION", iValues);
					Iterator iterator2 = actions.iterator();
					while (iterator2.hasNext())
					{
						currentActions.setValue((String)iterator2.next(), new AttributeValues());
					}
					//if there are no actions, use the default action
					if (currentActions.size() == 0) pValue = defaultActions;
					//if there are actions, use the current actions
					else pValue = currentActions;
				}
				else
				{
					// With overwrite, the passed actions replace the DB set only when it holds
					// just the default actions. Otherwise the DB actions are kept and the
					// passed ones are discarded.
					if (overwrite)
					{
						//create a set of actions from the database and compare it with ACTION passed
						AttributeValues currentActions = new AttributeValues();
						Collection actions = getMultipleReference("ACTION", iValues);
						Iterator iterator2 = actions.iterator();
						while (iterator2.hasNext())
						{
							currentActions.setValue((String)iterator2.next(), new AttributeValues());
						}
						//if there are any actions in the database...
						if (currentActions.size() != 0)
						{
							//if the database holds just the default actions
							if ((defaultActions.getAttributeNames()).containsAll(currentActions.getAttributeNames()) && ((defaultActions.size() == currentActions.size())))
							{
								//store the passed actions unless they are the same as those in the database
								if ((currentActions.getAttributeNames()).containsAll(((AttributeValues)pValue).getAttributeNames()) && (((AttributeValues)pValue).size() == currentActions.size())) 
								{
									//nothing to change
								}
								else setMultiple(cP.getName(), iValues, ((AttributeValues)pValue).getAttributeNames());
							}
							//otherwise keep the actions of the database
							else pValue = currentActions;
						}
					}
					else
					{
						//not overwriting: store the passed actions if they differ from the DB
						Object dbAction = getReference("ACTION", iValues);
						if (dbAction!= null)
							if (!pValue.equals(dbAction))
							{
								set(cP.getName(), iValues, pValue);
							}
					}

				}
				//for each action, compute its properties
				AttributeValues actions = (AttributeValues)pValue;
				// Each action gets a copy of iValues plus its own ACTION name, and every property
				// with ATTRIBUTE_OF ACTION is resolved against that copy by the same rules as
				// above, starting from the value in that action's own map.
				List theActions = actions.getAttributeNames();
				for (int actionCount = 0; actionCount<theActions.size(); actionCount++)
				{
					//set this action field in a copy of iValues
					AttributeValues aptByT = new AttributeValues(iValues);
					aptByT.setValue("ACTION", theActions.get(actionCount));
					//and the action properties for it
					Collection aP = getPropertiesDBImplByAttributeOf(cP.getName());
					Iterator actIter = aP.iterator();
					while(actIter.hasNext()) 
					{
						PropertyDBImpl acP = (PropertyDBImpl)actIter.next();
						Object actionValue = ((AttributeValues)actions.getValue((String)(theActions.get(actionCount)))).getValue(acP.getName());
						if (acP.getName().equals("PARSER_MODEL"))
						{
							Object newModel = acP.getDefaultValue();
							//use the DB value, or the default, if not specified
							if (actionValue == null)
							{
								// References for action properties are looked up with the action
								// name among the keys, so each action can carry its own parser
								// model.
								actionValue = getReference("PARSER_MODEL", aptByT);
								actionValue = (actionValue == null) ? newModel : actionValue;
							}
							else if (overwrite)
							{
								Object dbModel = getReference("PARSER_MODEL", aptByT);
								if (dbModel!= null)
									//if the DB holds the default, store the passed value; otherwise keep the DB value
									if (dbModel.equals(newModel))
									{
										if (actionValue.equals(dbModel)) ;
										else set(acP.getName(), aptByT, actionValue);
									}
									else actionValue = dbModel;
							}
							else 
							{
								//not overwriting: store the passed value if it differs from the DB
								Object dbModel = getReference("PARSER_MODEL", aptByT);
								if (dbModel!= null)
									if (!pValue.equals(dbModel))
										set(acP.getName(), aptByT, actionValue);
							}
						}
						else if (acP.getName().equals("PARSE_TREE"))
						{
							// The parse tree of an action is keyed by the sentence's CLASSED_TEXT
							// and CONTEXT plus everything in aptByT, which includes the action's
							// PARSER_MODEL when that property was resolved earlier in this loop.
							AttributeValues aVM = new AttributeValues(iValues);
							List aVs = new ArrayList(); aVs.add("CLASSED_TEXT"); aVs.add("CONTEXT");
							AttributeValues attributeVal = (AttributeValues)get(aVs, iValues);
							aVM.addAll(attributeVal);
							aVM.addAll(aptByT);
							Tree newTree = TreeUtil.parseTBI((String)aVM.getValue("CLASSED_TEXT"));
							//use the DB tree, or the tree parsed from CLASSED_TEXT, if not specified
							if (actionValue == null)
							{
								actionValue = getReference("PARSE_TREE", aVM);
								actionValue = (actionValue == null) ? newTree : actionValue;
							}
							else if (overwrite)
							{
								Object dbTree = getReference("PARSE_TREE", aVM);
								//if the DB holds the parsed tree, store the passed value; otherwise keep the DB value
								if (dbTree != null)
									if (dbTree.equals(newTree))
									{
										if (pValue.equals(dbTree)) ;
										else set(acP.getName(), aVM, actionValue);
									}
									else actionValue = dbTree;
							}
							else 
							{
								//not overwriting: store the passed value if it differs from the DB
								Object dbTree = getReference("PARSE_TREE", aVM);
								if (dbTree!= null)
									if (!actionValue.equals(dbTree))
										set(acP.getName(), aVM, actionValue);
							}
						}
						else if (acP.getName().equals("PARSE_TREE_AUTHOR"))
						{
							// PARSE_TREE_AUTHOR per action: the default is the baseline, and a
							// missing value takes the reference stored for this action before the
							// default.
							Object newModel = acP.getDefaultValue();
							//use the DB value, or the default, if not specified
							if (actionValue == null)
							{
								actionValue = getReference("PARSE_TREE_AUTHOR", aptByT);
								actionValue = (actionValue == null) ? newModel : actionValue;
							}
							else if (overwrite)
							{
								Object dbModel = getReference("PARSE_TREE_AUTHOR", aptByT);
								if (dbModel!= null)
									//if the DB holds the default, store the passed value; otherwise keep the DB value
									if (dbModel.equals(newModel))
									{
										if (pValue.equals(dbModel)) ;
										else set(acP.getName(), aptByT, actionValue);
									}
									else actionValue = dbModel;
							}
							else 
							{
								//not overwriting: store the passed value if it differs from the DB
								Object dbModel = getReference("PARSE_TREE_AUTHOR", aptByT);
								if (dbModel!= null)
									if (!pValue.equals(dbModel))
										set(acP.getName(), aptByT, actionValue);
							}
						}
						else if (acP.getName().equals("PARSE_TREE_STATUS"))
						{
							// PARSE_TREE_STATUS per action: resolved the same way, keyed by the
							// action.
							Object newModel = acP.getDefaultValue();
							//use the DB value, or the default, if not specified
							if (actionValue == null)
							{
								actionValue = getReference("PARSE_TREE_STATUS", aptByT);
								actionValue = (actionValue == null) ? newModel : actionValue;
							}
							else if (overwrite)
							{
								Object dbModel = getReference("PARSE_TREE_STATUS", aptByT);
								if (dbModel!= null)
									//if the DB holds the default, store the passed value; otherwise keep the DB value
									if (dbModel.equals(newModel))
									{
										if (pValue.equals(dbModel)) ;
										else set(acP.getName(), aptByT, actionValue);
									}
									else actionValue = dbModel;
							}
							else 
							{
								//not overwriting: store the passed value if it differs from the DB
								Object dbModel = getReference("PARSE_TREE_STATUS",aptByT);
								if (dbModel!= null)
									if (!pValue.equals(dbModel))
										set(acP.getName(), aptByT, actionValue);
							}
						}
						// Each resolved value is stored in aptByT so later action properties can
						// see it, as PARSE_TREE does with PARSER_MODEL.
						aptByT.setValue(acP.getName(), actionValue);
					}
					//set the action properties into pValue
					((AttributeValues)pValue).setValue((String)theActions.get(actionCount), aptByT);
				}
				//update ACTION_COUNT in iValues
				iValues.setValue("ACTION_COUNT", new Integer(((AttributeValues)pValue).size()));
			}
			
			//ACTION_COUNT starts at 0
			else if ((cP.getDefaultValue() instanceof String) && (cP.getDefaultValue().equals("COUNT(ACTION)")))
			{
				// Defaults that name a function are evaluated here and override any passed value:
				// COUNT(ACTION) starts at 0 and CURRENT_TIMESTAMP() takes the current time.
				pValue = new Integer(0);
			} 	//CURRENT_TIMESTAMP() is current time
			else if ((cP.getDefaultValue() instanceof String) && (cP.getDefaultValue().equals("CURRENT_TIMESTAMP()")))
			{
				pValue = new Date();
			}  //LENGTH(CLASSED_TEXT) is length
			else if ((cP.getDefaultValue() instanceof String) && (cP.getDefaultValue().equals("LENGTH(CLASSED_TEXT)")))
			{
				// LENGTH(CLASSED_TEXT) counts characters: "book a flight" gives 13.
				int length = ((String)iValues.getValue("CLASSED_TEXT")).length();
				pValue = new Integer(length);
			} 	//WORD_COUNT(CLASSED_TEXT) is # of words
			else if ((cP.getDefaultValue() instanceof String) && (cP.getDefaultValue().equals("WORD_COUNT(CLASSED_TEXT)")))
			{
				String text = (String)iValues.getValue("CLASSED_TEXT");
				// WORD_COUNT(CLASSED_TEXT) counts space-separated tokens and ignores repeated
				// spaces: "book  a flight" gives 3.
				StringTokenizer st = new StringTokenizer(text, " ");
				int count = st.countTokens();
				pValue = new Integer(count);
			}
			//fall back to the default
			else if (pValue == null)
			{
				// Any other property keeps its passed value and falls back to the plain default
				// only when none was given.
				pValue = cP.getDefaultValue();
			}
			
			//the value must fit the property's length
			if (cP.multipleValues())
			{
				// For a multiple-valued property the keys of the map (for ACTION, the action
				// names) are length-checked, not the nested property maps.
				for (int i = 0; i<((AttributeValues)pValue).getAttributeNames().size(); i++)
				{
					if (!validValue(cP.getName(), ((AttributeValues)pValue).getAttributeNames().get(i)))
					{
						throw new DataAccessException("The property value "+pValue+" specified for property "+cP.getName()+ " is too long, maximum length: "+cP.getLength());
					}
				}
			}
			else
			{
				if (!validValue(cP.getName(), pValue))
				{
					throw new DataAccessException("The property value "+pValue+" specified for property "+cP.getName()+ " is too long, maximum length: "+cP.getLength());
				}
			}
				
			iValues.setValue(cP.getName(), pValue);
		}
		
		//check again to see if the entry already exists
		if (exists(cwP.getName(), propertyValue, keyValues)) return;
		
		// The second check guards the insert itself, after the lookups and writes made while
		// resolving the columns.
		insert(propertyName, propertyValue, iValues);
		
		//insert each element of the multiple-valued properties of the group
		cPs = getPropertiesDBImplByAttributeOf(propertyName);
		// Child records, such as one ACTION row per action, are inserted after the parent row.
		// Each uses the resolved property map of its element, which carries the parent's columns
		// copied from iValues, so insert can fill the parent key column.
		iterator = cPs.iterator();
		while (iterator.hasNext())
		{
			PropertyDBImpl cW = (PropertyDBImpl) iterator.next();
			if (cW.getName().equals(propertyName)) continue;
			if (cW.multipleValues())
			{
				AttributeValues kAVs = (AttributeValues)iValues.getValue(cW.getName());
				List kVs = kAVs.getAttributeNames();
				for (int j = 0; j<kVs.size(); j++)
				{
					AttributeValues aV = (AttributeValues) kAVs.getValue((String)kVs.get(j));
					insert(cW.getName(), kVs.get(j), aV);
				}
			}
		}
		
		//set the references of the group's properties
		cPs = getPropertiesDBImplByAttributeOf(propertyName);
		// References are stored last, once every row exists. For each child element every one of
		// its properties goes through setReference, then the list of element names through
		// setMultipleReference; single-valued properties store a reference only when marked to do
		// so.
		iterator = cPs.iterator();
		while (iterator.hasNext())
		{
			PropertyDBImpl cW = (PropertyDBImpl) iterator.next();
			if (!cW.getName().equals(propertyName) && cW.multipleValues())
			{
				AttributeValues kAVs = (AttributeValues)iValues.getValue(cW.getName());
				List kVs = kAVs.getAttributeNames();
				//for each element set a reference for each of its properties
				for (int j = 0; j<kVs.size(); j++)
				{
					AttributeValues aV = (AttributeValues) kAVs.getValue((String)kVs.get(j));
					Collection references = getPropertiesDBImplByAttributeOf(cW.getName());
					Iterator refIterator = references.iterator();
					while (refIterator.hasNext())
					{
						PropertyDBImpl ref = (PropertyDBImpl) refIterator.next();
						setReference(ref.getName(), aV.getValue(ref.getName()), aV);
					}
				}
				//then reference the whole set of elements
				setMultipleReference(cW.getName(), kVs, iValues);
			}
						
			else
			{
				if (cW.storeReference())
					setReference(cW.getName(), iValues.getValue(cW.getName()), iValues);
			}
		}
		
		//if we just entered a new action, update ACTION_COUNT for this CLASSED_TEXT
		if (propertyName.equals("ACTION"))
		{
			// The count comes from the ACTION values stored for the parent key, so it includes the
			// action just inserted.
			Collection theActions = getReturnCollection("ACTION", keyValues);
			int count = theActions.size();
			set("ACTION_COUNT", iValues, new Integer(count));
		}
	}


	
	/** 
	 * Verifies if a row exists.
	 * 
	 * @param name The key of the property.
	 * @param val The value of the property.
	 * @param keys The additional keys to be used in the query.
	 * 
	 * @throws - DataAccessException
	 */
	protected boolean exists(String name, Object val, AttributeValues keys) throws DataAccessException {
		// Existence test for the two record kinds this class inserts and deletes directly: a
		// SENT_NUM row by its number, or an ACTION row by sentence number and the ID of the action
		// name. The action ID is looked up without adding, so an unknown name gives -1 and no
		// match.
		try {
			if (name.equals("SENT_NUM")) { 
				// SELECT SENT_NUM FROM SENT_NUM WHERE SENT_NUM=9
				return executeExists("SELECT SENT_NUM FROM SENT_NUM WHERE SENT_NUM=" + toSQLInteger(val));
			}
			if (name.equals("ACTION")) { 
				// SELECT ACTION_ID FROM ACTION WHERE SENT_NUM=9 AND ACTION_ID=
				return executeExists("SELECT ACTION_ID FROM ACTION WHERE SENT_NUM=" + toSQLInteger(keys.getValue("SENT_NUM")) + " AND ACTION_ID=" + getPropertyValueId("ACTION", val, false));
			}
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage());
		}
		return false;
	}

	/**
	 * Renders a number for inlining into SQL. null becomes the text NULL, and in SQL a comparison
	 * with NULL matches no row, so exists then reports false. Other values are parsed as long
	 * after trimming, so " 42" becomes 42; text that is not an integer raises DataAccessException.
	 */
	private String toSQLInteger(Object value) throws DataAccessException {
		if (value == null) {
			return "NULL";
		}
		try {
			return String.valueOf(Long.parseLong(value.toString().trim()));
		} catch (NumberFormatException e) {
			throw new DataAccessException(e.getMessage());
		}
	}
	
	/**
	 * Verifies if the value does or does not exceed the maximum number of 
	 * characters permitted.
	 * 
	 * @param name The key of the property.
	 * @param val The value of the property.
	 * 
	 * @throws - DataAccessException
	 */
	protected boolean validValue(String name, Object val) throws DataAccessException {
		// Only STRING and TREE values are length-checked, trees by the length of their stored
		// string form; every other type passes. A STRING property of length 10 rejects "hello
		// world" with 11 characters and accepts "hello".
		PropertyDBImpl property = getPropertyDBImpl(name);
		if (property.getType().equals("STRING") && property.getLength() < ((String)val).length()) {
			return false;
		}
		if (property.getType().equals("TREE") && property.getLength() < TreeUtil.getTBI((Tree) val).length()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Creates or updates a Reference.
	 * 
	 * @param name The key of the property.
	 * @param val The new value in the Reference.
	 * @param keys The name of the additional keys used in the query.
	 * 
	 * @throws - DataAccessException
	 */
	public void setReference(String name, Object val, AttributeValues keys) throws DataAccessException {
		// Reference tables are named after the property's keys joined by underscores, with _REF
		// appended: keys CONTEXT and TEXT give CONTEXT_TEXT_REF. Four such tables are handled,
		// each as an upsert: the row for the key IDs is updated if present and inserted otherwise.
		// Key sets producing any other name do nothing. All IDs are looked up without adding, so
		// keys and value must already be stored in their values tables.
		PropertyDBImpl property = getPropertyDBImpl(name);
		List pk = property.getKeys();
		String refName = "";
		for (int i = 0; i < pk.size(); i++) {
			refName += pk.get(i);
			if (i < pk.size() - 1) { 
				refName += "_"; 
			}
		}
		refName += "_REF";
		
		try {
			// CONTEXT_TEXT_REF remembers one value per context and text pair, shared by all
			// records with that pair.
			if (refName.equals("CONTEXT_TEXT_REF")) {
				int aux_context = getPropertyValueId("CONTEXT", (String) keys.getValue("CONTEXT"), false);
				int aux_text = getPropertyValueId("TEXT", (String) keys.getValue("TEXT"), false);
				int aux_name = getPropertyValueId(name, val, false);
				
				// SELECT TREE_ID FROM CONTEXT_TEXT_REF WHERE CONTEXT_ID= AND TEXT_ID = 
				if (executeExists("SELECT " + name + "_ID FROM " + refName + " WHERE CONTEXT_ID=" + aux_context + " AND TEXT_ID = " + aux_text)) {
					// UPDATE CONTEXT_TEXT_REF SET TREE_ID= WHERE CONTEXT_ID= AND TEXT_ID=
					execute("UPDATE CONTEXT_TEXT_REF SET " + name + "_ID=" + aux_name + " WHERE CONTEXT_ID=" + aux_context + " AND TEXT_ID=" + aux_text);
				} else {
					// INSERT INTO CONTEXT_TEXT_REF (CONTEXT_ID, TEXT_ID, TREE_ID) VALUES (, , )
					execute("INSERT INTO CONTEXT_TEXT_REF (CONTEXT_ID, TEXT_ID, " + name + "_ID) VALUES (" + aux_context +", " + aux_text + ", " + aux_name + ")");
				}
			} else if (refName.equals("ACTION_REF")) {
				// ACTION_REF is keyed by the action name alone, so a value stored here applies to
				// that action in every sentence.
				int aux_action = getPropertyValueId("ACTION", (String) keys.getValue("ACTION"), false);
				int aux_name = getPropertyValueId(name, val, false);

				// SELECT SYNT_ID FROM ACTION_REF WHERE ACTION_ID=
				if (executeExists("SELECT " + name + "_ID FROM " + refName + " WHERE ACTION_ID=" + aux_action)) {
					// UPDATE ACTION_REF SET SYNT_ID= WHERE ACTION_ID=
					execute("UPDATE ACTION_REF SET " + name + "_ID=" + aux_name + " WHERE ACTION_ID=" + aux_action);
				} else { 
					// INSERT INTO ACTION_REF (ACTION_ID, SYNT_ID) VALUES (, )
					execute("INSERT INTO ACTION_REF (ACTION_ID, " + name + "_ID) VALUES (" + aux_action + ", " + aux_name + ")");
				}
			} else if (refName.equals("CONTEXT_CLASSED_TEXT_PARSER_MODEL_REF")) {
				// get the ids (context, classed_text, parser_model)
				AttributeValues result = (AttributeValues) this.get(property.getKeys(), keys);
				int aux_context = getPropertyValueId("CONTEXT", (String) result.getValue("CONTEXT"), false);
				int aux_classed_text = getPropertyValueId("CLASSED_TEXT", (String) result.getValue("CLASSED_TEXT"), false);
				int aux_parser_model = getPropertyValueId("PARSER_MODEL", (String) result.getValue("PARSER_MODEL"), false);
				int aux_name = getPropertyValueId(name, val, false);
				
				// SELECT SAME_SENT_ID FROM CONTEXT_CLASSED_TEXT_PARSER_MODEL_REF WHERE CONTEXT_ID= AND CLASSED_TEXT_ID = AND PARSER_MODEL_ID=
				if (executeExists("SELECT " + name + "_ID FROM " + refName + " WHERE CONTEXT_ID=" + aux_context + " AND CLASSED_TEXT_ID = " + aux_classed_text + " AND PARSER_MODEL_ID=" + aux_parser_model)) {
					// UPDATE CONTEXT_CLASSED_TEXT_PARSER_MODEL_REF SET SAME_SENT_ID= WHERE CONTEXT_ID= AND CLASSED_TEXT_ID= AND PARSER_MODEL_ID=
					execute("UPDATE " + refName + " SET " + name + "_ID=" + aux_name + " WHERE CONTEXT_ID=" + aux_context + " AND CLASSED_TEXT_ID = " + aux_classed_text + " AND PARSER_MODEL_ID=" + aux_parser_model);
				} else {
					// INSERT INTO CONTEXT_CLASSED_TEXT_PARSER_MODEL_REF (CONTEXT_ID, CLASSED_TEXT_ID, PARSER_MODEL_ID, SAME_SENT_ID) VALUES (, , , )
					execute("INSERT INTO " + refName + " (CONTEXT_ID, CLASSED_TEXT_ID, PARSER_MODEL_ID, " + name + "_ID) VALUES (" + aux_context + ", " + aux_classed_text + ", " + aux_parser_model + ", " + aux_name + ")");
				}					
			}  else if (refName.equals("CLASSED_TEXT_REF")) {
				// CLASSED_TEXT_REF is keyed by the classed text alone and is shared by every
				// record with the same classed text.
				int aux_classed_text = getPropertyValueId("CLASSED_TEXT", (String) keys.getValue("CLASSED_TEXT"), false);
				int aux_name = getPropertyValueId(name, val, false);

				// SELECT SYNT_ID FROM CLASSED_TEXT_REF WHERE CLASSED_TEXT_ID=
				if (executeExists("SELECT " + name + "_ID FROM " + refName + " WHERE CLASSED_TEXT_ID=" + aux_classed_text)) {
					// UPDATE CLASSED_TEXT_REF SET SYNT_ID= WHERE CLASSED_TEXT_ID=
					execute("UPDATE CLASSED_TEXT_REF SET " + name + "_ID=" + aux_name + " WHERE CLASSED_TEXT_ID=" + aux_classed_text);
				} else { 
					// INSERT INTO CLASSED_TEXT_REF (CLASSED_TEXT_ID, SYNT_ID) VALUES (, )
					execute("INSERT INTO CLASSED_TEXT_REF (CLASSED_TEXT_ID, " + name + "_ID) VALUES (" + aux_classed_text + ", " + aux_name + ")");
				}
			}
			
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage());
		}
	}
	
	/**
	 * Deletes a Reference.
	 * 
	 * @param name The key of the property.
	 * @param keys The name of the additional keys used in the query.
	 * 
	 * @throws - DataAccessException
	 */
	public void deleteReference(String name, AttributeValues keys) throws DataAccessException {
		// Deletes the stored value for the key IDs from three of the reference tables setReference
		// writes; CLASSED_TEXT_REF and any other name are left alone.
		PropertyDBImpl property = getPropertyDBImpl(name);
		List pk = property.getKeys();
		String refName = "";
		for (int i = 0; i < pk.size(); i++) {
			refName += pk.get(i);
			if (i < pk.size() - 1) { 
				refName += "_"; 
			}
		}
		refName += "_REF";
		
		try {
			if (refName.equals("CONTEXT_TEXT_REF")) {
				int aux_context = getPropertyValueId("CONTEXT", (String) keys.getValue("CONTEXT"), false);
				int aux_text = getPropertyValueId("TEXT", (String) keys.getValue("TEXT"), false);
				
				// DELETE FROM CONTEXT_TEXT_REF WHERE CONTEXT_ID= AND TEXT_ID=
				execute("DELETE FROM CONTEXT_TEXT_REF WHERE CONTEXT_ID=" + aux_context + " AND TEXT_ID=" + aux_text);
			} else if (refName.equals("ACTION_REF")) {
				int aux_action = getPropertyValueId("ACTION", (String) keys.getValue("ACTION"), false);
				
				// DELETE FROM ACTION_REF WHERE ACTION_ID= 
				execute("DELETE FROM ACTION_REF WHERE ACTION_ID=" + aux_action);
			} else if (refName.equals("CONTEXT_CLASSED_TEXT_PARSER_MODEL_REF")) {
				//get the ids (context, classed_text, parser_model)
				AttributeValues result = (AttributeValues) this.get(property.getKeys(), keys);
				int aux_context = getPropertyValueId("CONTEXT", (String) result.getValue("CONTEXT"), false);
				int aux_classed_text = getPropertyValueId("CLASSED_TEXT", (String) result.getValue("CLASSED_TEXT"), false);
				int aux_parser_model = getPropertyValueId("PARSER_MODEL", (String) result.getValue("PARSER_MODEL"), false);
				
				// DELETE FROM CONTEXT_CLASSED_TEXT_PARSER_MODEL_REF WHERE CONTEXT_ID= AND CLASSED_TEXT_ID = AND PARSER_MODEL_ID=
				execute("DELETE FROM " + refName + " WHERE CONTEXT_ID=" + aux_context + " AND CLASSED_TEXT_ID = " + aux_classed_text + " AND PARSER_MODEL_ID=" + aux_parser_model);
			} 
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage());
		}
	}

	/**
	 * Returns all values of a Reference, keyed by the string form of their key values.
	 * 
	 * @param name The key of the property.
	 * @param keys The key values used to restrict the query.
	 * 
	 * @throws - DataAccessException
	 */
	protected AttributeValues getReferences(String name, AttributeValues keys) throws DataAccessException {
		// Lists every stored reference of a property, optionally narrowed to the key values
		// present in keys. Each result entry maps the string form of an AttributeValues of the key
		// values, set in key order, to the stored value. Callers find an entry with the string
		// form of an AttributeValues built in that same key order, as set does for PARSER_MODEL.
		PropertyDBImpl property = getPropertyDBImpl(name);
		List pk = property.getKeys();
		
		SELECT select = new SELECT();
	    WHERE where = new WHERE(WHERE.AND);
	    FROM from = new FROM();
	    
	    String refName = "";
	    for (int i = 0; i < pk.size(); i++) {
	    	String pk_name = (String) pk.get(i);
	    	refName += pk_name;
	    	if (i < pk.size() - 1) { 
				refName += "_"; 
			}
	    }
	    refName += "_REF";
	    
	    // The referenced property's values table is joined on <NAME>_ID of the reference table and
	    // each key's values table on <KEY>_ID, so the query returns readable values rather than
	    // IDs.
	    select.add(name + "_VALUES.VALUE", name);
        where.add(name + "_VALUES.ID=" + refName + "." + name + "_ID"); 
      	from.add(name + "_VALUES");
	    
		for (int i = 0; i < pk.size(); i++) {
			String pk_name = (String) pk.get(i);
			
	        select.add(pk_name + "_VALUES.VALUE", pk_name);
	        where.add(pk_name + "_VALUES.ID=" + refName + "." + pk_name + "_ID"); 
          	from.add(pk_name + "_VALUES");
          	
			// Only keys present in keys restrict the query. Values become SQL literals by the
			// key's type: strings quoted, integers as they are, date strings parsed in the form
			// yyyy-MM-dd, trees as their quoted string form.
			if (keys.contains(pk_name)) {
				PropertyDBImpl propertyPK = getPropertyDBImpl(pk_name);
			    Object value	= keys.getValue(pk_name);
			    String value_name = null; 	
		        if (propertyPK.getType().equals("STRING")) {
		            value_name = SQLUtil.toSQLString(value.toString());
		        } else if (propertyPK.getType().equals("INTEGER")) {
		        	if (value instanceof Integer) { 
		        		value_name = value.toString();
		        	} else { 
		        		value_name = SQLUtil.toSQL(value.toString());
		        	}
		        } else if (propertyPK.getType().equals("DATE")) {
		            if (value instanceof String) {
	        			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			        	try {
	        				value = df.parse((String) value);
	        			} catch (ParseException e) {
	        				throw new DataAccessException("DateFormatException");
	        			}
		            }
		            value_name = SQLUtil.toSQLDate((Date) value);
		        } else if (propertyPK.getType().equals("DECIMAL")) {
		            value_name = SQLUtil.toSQL(value.toString());
		        } else if (propertyPK.getType().equals("TREE")) {
		            value_name = SQLUtil.toSQLString(TreeUtil.getTBI((Tree) value));
		        }
		        where.add(pk_name + "_VALUES.VALUE=" + value_name);
			}
		}
		from.add(refName);
		String sql = select + " \n" + from + " \n" + where;
		AttributeValues result = new AttributeValues();
			
		try {
			Statement st = getConnection().createStatement();
			ResultSet rs = executeQuery(sql, st);
			while (rs.next()) {
				AttributeValues vals = new AttributeValues();
				for (int i = 0; i < pk.size(); i++) {
					String pk_name = (String) pk.get(i);
					PropertyDBImpl propertyPK = getPropertyDBImpl(pk_name);
					Object propertyKeyValue = getPropertyValueFromQuery(propertyPK.getName(), rs);
					vals.setValue(propertyPK.getName(), propertyKeyValue);
				}					
				Object propertyValue = getPropertyValueFromQuery(property.getName(), rs);
				// A later row with the same key values replaces an earlier one in the result.
				result.setValue(vals.toString(), propertyValue);
			}
			st.close();
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage());
	    }
		return result;
	}

	/**
	 * Returns the value of a Reference.
	 * 
	 * @param name The key of the property.
	 * @param keys The name of the additional keys used in the query.
	 * 
	 * @throws - DataAccessException
	 */
	public Object getReference(String name, AttributeValues keys) throws DataAccessException {
		// Reads the value stored in a reference table for the given key values. The result is null
		// when a key value is unknown (its ID is -1), when no row is stored, or when the property
		// type is neither TREE nor STRING. The table name is built from the keys as in
		// setReference, and any table other than the four handled gives null.
		PropertyDBImpl property = getPropertyDBImpl(name);
		List pk = property.getKeys();
		Object result = null;
		
		String refName = "";
		for (int i = 0; i < pk.size(); i++) {
			refName += pk.get(i);
			if (i < pk.size() - 1) { 
				refName += "_"; 
			}
		}
		refName += "_REF";
		
		// Lookup in CONTEXT_TEXT_REF by the IDs of CONTEXT and TEXT in keys.
		if (refName.equals("CONTEXT_TEXT_REF")) {
			PropertyDBImpl propertyGetter = getPropertyDBImpl(name);
			int aux_context = getPropertyValueId("CONTEXT", (String) keys.getValue("CONTEXT"), false);
			int aux_text = getPropertyValueId("TEXT", (String) keys.getValue("TEXT"), false);
			if (aux_context == -1 || aux_text == -1) { 
				return null; 
			}
			SELECT select = new SELECT();
 		    FROM from = new FROM();
 		    WHERE where = new WHERE(WHERE.AND);
			select.add(propertyGetter.getValuesRef() + "_VALUES.VALUE", name);
			from.add(propertyGetter.getValuesRef() + "_VALUES");
			from.add(refName);

			where.add(propertyGetter.getValuesRef() + "_VALUES.ID=" + refName + "." + propertyGetter.getName() + "_ID");
			where.add("CONTEXT_ID=" + aux_context);
			where.add("TEXT_ID=" + aux_text);
			String sql = select + " " + from + " " + where;
			try {
				Statement st = getConnection().createStatement();
				ResultSet rs = executeQuery(sql, st);
				if (rs.next()) {
					if (propertyGetter.getType().equals("TREE")) {
						result = TreeUtil.parseTBI(rs.getString(name));
					} else if (propertyGetter.getType().equals("STRING")) {
						result = rs.getString(name);
					}
				}
				st.close();
			} catch (SQLException e) {
				throw new DataAccessException(e.getMessage());
			}
		} else if (refName.equals("ACTION_REF")) {
			// Lookup in ACTION_REF by the ID of the action name alone.
			PropertyDBImpl propertyGetter = getPropertyDBImpl(name);
			int aux_action = getPropertyValueId("ACTION", (String) keys.getValue("ACTION"), false);
			if (aux_action == -1) { 
				return null; 
			}
			
			SELECT select = new SELECT();
			FROM from = new FROM();
			WHERE where = new WHERE(WHERE.AND);
			select.add(propertyGetter.getValuesRef() + "_VALUES.VALUE", name);
			from.add(propertyGetter.getValuesRef() + "_VALUES");
			from.add("ACTION_REF");
			where.add(propertyGetter.getValuesRef() + "_VALUES.ID=ACTION_REF." + propertyGetter.getName() + "_ID"); 
			where.add("ACTION_ID=" + aux_action); 
			String sql = select + " " + from + " " + where;
			try {
				Statement st = getConnection().createStatement();
				ResultSet rs = executeQuery(sql, st);
				if (rs.next()) {
					if (propertyGetter.getType().equals("TREE")) {
						result = TreeUtil.parseTBI(rs.getString(name));
					} else if (propertyGetter.getType().equals("STRING")) {
						result = rs.getString(name);
					}
				}
				st.close();
			} catch (SQLException e) {
				throw new DataAccessException(e.getMessage());
			}
		} else if (refName.equals("CONTEXT_CLASSED_TEXT_PARSER_MODEL_REF")) {
			PropertyDBImpl propertyGetter = getPropertyDBImpl(name);
			
			//get the ids (context, classed_text, parser_model)
			AttributeValues aux_result = (AttributeValues) this.get(propertyGetter.getKeys(), keys);
			// get yields null when no record matches the keys, and then there is nothing to look
			// up.
			if (aux_result == null) { 
				return null; 
			}
			
			SELECT select = new SELECT();
	 		FROM from = new FROM();
	 		WHERE where = new WHERE(WHERE.AND);
			select.add(propertyGetter.getValuesRef() + "_VALUES.VALUE", name);
			from.add(propertyGetter.getValuesRef() + "_VALUES");
			from.add(refName);
			
			// SELECT value FROM value_values, context_classed_text_parser_model_ref
			// WHERE tree_id=value_values.id AND context_id=1 AND classed_text_id=1 AND parser_model_id=4;

			where.add(propertyGetter.getValuesRef() + "_VALUES.ID=" + refName + "." + propertyGetter.getName() + "_ID");
			where.add("CONTEXT_ID=" + getPropertyValueId("CONTEXT", aux_result.getValue("CONTEXT"), false));
			where.add("CLASSED_TEXT_ID=" + getPropertyValueId("CLASSED_TEXT", aux_result.getValue("CLASSED_TEXT"), false));
			where.add("PARSER_MODEL_ID=" + getPropertyValueId("PARSER_MODEL", aux_result.getValue("PARSER_MODEL"), false));
			String sql = select + " " + from + " " + where;
			try {
	    		Statement st = getConnection().createStatement();
				ResultSet rs = executeQuery(sql, st);
				if (rs.next()) {
					if (propertyGetter.getType().equals("TREE")) {	
						result = TreeUtil.parseTBI(rs.getString(name));
					} else if (propertyGetter.getType().equals("STRING")) {
						result = rs.getString(name);
					}
				}
				st.close();
			} catch (SQLException e) {
				throw new DataAccessException(e.getMessage());
			}
		} else if (refName.equals("CLASSED_TEXT_REF")) {
			// Lookup in CLASSED_TEXT_REF by the ID of the classed text alone.
			PropertyDBImpl property_getter = getPropertyDBImpl(name);
			int aux_classed_text = getPropertyValueId("CLASSED_TEXT", (String) keys.getValue("CLASSED_TEXT"), false);
			if (aux_classed_text == -1) { 
				return null; 
			}
			
			SELECT select = new SELECT();
	 		FROM from = new FROM();
	 		WHERE where = new WHERE(WHERE.AND);
			select.add(property_getter.getValuesRef() + "_VALUES.VALUE", name);
			from.add(property_getter.getValuesRef() + "_VALUES");
			from.add("CLASSED_TEXT_REF");
			where.add(property_getter.getValuesRef() + "_VALUES.ID=CLASSED_TEXT_REF." + property_getter.getName() + "_ID"); 
			where.add("CLASSED_TEXT_ID=" + aux_classed_text); 
			String sql = select + " " + from + " " + where;

			try {
				Statement st = getConnection().createStatement();
				ResultSet rs = executeQuery(sql, st);
				if (rs.next()) {
					if (property_getter.getType().equals("TREE")) {	
						result = TreeUtil.parseTBI(rs.getString(name));
					} else if (property_getter.getType().equals("STRING")) {
						result = rs.getString(name);
					}
				}
				st.close();
			} catch (SQLException e) {
				throw new DataAccessException(e.getMessage());
			}
		}
		return result;
	}



    /**
	 * Fetches multiple values for a non-immediate property.
	 */
    public Collection getMultipleReference(String propertyName, AttributeValues attrValues)
        throws DataAccessException
    {
        // Returns the values stored for a multiple-valued property in MULTIPLE_<keys>_REF. Only
        // the table keyed by CLASSED_TEXT is handled: an unknown classed text gives an empty list,
        // and any other key set gives null, which set tests for. Rows are read from the column
        // aliased ACTION, and the callers in this class pass ACTION as propertyName.
        PropertyDBImpl propertyDBImpl = getPropertyDBImpl(propertyName);
        List keyNames = propertyDBImpl.getKeys();
        String multipleValuesTable = "MULTIPLE_";
        for(int index = 0; index < keyNames.size(); index++)
        {
            multipleValuesTable = multipleValuesTable + keyNames.get(index);
            if(index < keyNames.size() - 1)
                multipleValuesTable = multipleValuesTable + "_";
        }

        // Keys CLASSED_TEXT give MULTIPLE_CLASSED_TEXT_REF.
        String refTable = multipleValuesTable + "_REF";
        if(refTable.equals("MULTIPLE_CLASSED_TEXT_REF"))
        {
            PropertyDBImpl refPropertyDBImpl = getPropertyDBImpl(propertyName);
            int key = getPropertyValueId("CLASSED_TEXT", (String)attrValues.getValue("CLASSED_TEXT"), false);
            if(key == -1)
                return new ArrayList();
            SELECT select = new SELECT();
            FROM from = new FROM();
            WHERE where = new WHERE(WHERE.AND);
            select.add(refPropertyDBImpl.getValuesRef() + "_VALUES.VALUE", propertyName);
            from.add(refPropertyDBImpl.getValuesRef() + "_VALUES");
            from.add(refTable);
            where.add(refPropertyDBImpl.getValuesRef() + "_VALUES.ID=" + refTable + "." + refPropertyDBImpl.getName() + "_ID");
            where.add("CLASSED_TEXT_ID=" + key);
            String query = select + " " + from + " " + where;
            Collection result = new ArrayList();
            try
            {
                Statement stmt = getConnection().createStatement();
                ResultSet rs = executeQuery(query, stmt);
                do
                {
                    if(!rs.next())
                        break;
                    result.add(rs.getString("ACTION"));
                } while(true);
                stmt.close();
            }
            catch(SQLException e)
            {
                throw new DataAccessException(e.getMessage());
            }
            return result;
        } else
        {
            return null;
        }
    }

    /**
	 * Sets multiple values for a non-immediate property.
	 */
    public void setMultipleReference(String propertyName, Collection propertyValues, AttributeValues attrValues)
        throws DataAccessException
    {
        // Replaces the whole stored set for a classed text. Every row for it is deleted, then one
        // row per value is inserted in iteration order, so a value repeated in propertyValues gets
        // a row each time. Value IDs are looked up without adding.
        PropertyDBImpl propertyDBImpl = getPropertyDBImpl(propertyName);
        List keyNames = propertyDBImpl.getKeys();
        String multipleValuesTable = "MULTIPLE_";
        for(int index = 0; index < keyNames.size(); index++)
        {
            multipleValuesTable = multipleValuesTable + keyNames.get(index);
            if(index < keyNames.size() - 1)
                multipleValuesTable = multipleValuesTable + "_";
        }

        String refTable = multipleValuesTable + "_REF";
        try
        {
            if(refTable.equals("MULTIPLE_CLASSED_TEXT_REF"))
            {
                int key0 = getPropertyValueId("CLASSED_TEXT", (String)attrValues.getValue("CLASSED_TEXT"), false);
                // Deleting before inserting makes the call a replacement; an empty collection
                // leaves the classed text with no stored values.
                execute("DELETE FROM MULTIPLE_CLASSED_TEXT_REF WHERE CLASSED_TEXT_ID=" + key0);
                for(Iterator itr = propertyValues.iterator(); itr.hasNext();)
                {
                    Object propertyValue = itr.next();
                    int key = getPropertyValueId(propertyName, propertyValue, false);
                    execute("INSERT INTO MULTIPLE_CLASSED_TEXT_REF (CLASSED_TEXT_ID, ACTION_ID) VALUES (" + key0 + ", " + key + ")");
                }

            }
        }
        catch(SQLException e)
        {
            throw new DataAccessException(e.getMessage());
        }
    }

    /**
	 * Adds a value for a non-immediate property.
	 */
    public void addMultipleReference(String propertyName, Object propertyValue, AttributeValues attrValues) throws DataAccessException
    {
        // Adds one stored value for the classed text in attrValues and leaves the others in place.
        PropertyDBImpl propertyDBImpl = getPropertyDBImpl(propertyName);
        List keyNames = propertyDBImpl.getKeys();
        String multipleValuesTable = "MULTIPLE_";
        for(int index = 0; index < keyNames.size(); index++)
        {
            multipleValuesTable = multipleValuesTable + keyNames.get(index);
            if(index < keyNames.size() - 1)
                multipleValuesTable = multipleValuesTable + "_";
        }

        String refTable = multipleValuesTable + "_REF";
        try
        {
            if(refTable.equals("MULTIPLE_CLASSED_TEXT_REF"))
            {
                int key0 = getPropertyValueId("CLASSED_TEXT", (String)attrValues.getValue("CLASSED_TEXT"), false);
                int key = getPropertyValueId(propertyName, propertyValue, false);
                execute("INSERT INTO MULTIPLE_CLASSED_TEXT_REF (CLASSED_TEXT_ID, ACTION_ID) VALUES (" + key0 + ", " + key + ")");
            }
        } catch(SQLException e) { }
    }

    /**
     * Remove a value for a non-immediate property.
     */
    public void removeMultipleReference(String propertyName, Object propertyValue, AttributeValues attrValues)
        throws DataAccessException
    {
        // Deletes the single row pairing the classed text with this value; the other values for
        // the classed text stay.
        PropertyDBImpl propertyDBImpl = getPropertyDBImpl(propertyName);
        List keyNames = propertyDBImpl.getKeys();
        String multipleValuesTable = "MULTIPLE_";
        for(int index = 0; index < keyNames.size(); index++)
        {
            multipleValuesTable = multipleValuesTable + keyNames.get(index);
            if(index < keyNames.size() - 1)
                multipleValuesTable = multipleValuesTable + "_";
        }

        String refTable = multipleValuesTable + "_REF";
        try
        {
            if(refTable.equals("MULTIPLE_CLASSED_TEXT_REF"))
            {
                int key0 = getPropertyValueId("CLASSED_TEXT", (String)attrValues.getValue("CLASSED_TEXT"), false);
                int key = getPropertyValueId(propertyName, propertyValue, false);
                execute("DELETE FROM MULTIPLE_CLASSED_TEXT_REF WHERE CLASSED_TEXT_ID=" + key0 + " AND ACTION_ID=" + key);
            }
        }
        catch(SQLException e)
        {
            throw new DataAccessException(e.getMessage());
        }
    }

    /**
     * Delete values for a non-immediate property.
     */
    public void deleteMultipleReference(String propertyName, AttributeValues attrValues)
        throws DataAccessException
    {
        // Clears every stored value for the classed text in attrValues.
        PropertyDBImpl propertyDBImpl = getPropertyDBImpl(propertyName);
        List keyNames = propertyDBImpl.getKeys();
        String multipleValuesTable = "MULTIPLE_";
        for(int index = 0; index < keyNames.size(); index++)
        {
            multipleValuesTable = multipleValuesTable + keyNames.get(index);
            if(index < keyNames.size() - 1)
                multipleValuesTable = multipleValuesTable + "_";
        }

        String refTable = multipleValuesTable + "_REF";
        try
        {
            if(refTable.equals("MULTIPLE_CLASSED_TEXT_REF"))
            {
                int key = getPropertyValueId("CLASSED_TEXT", (String)attrValues.getValue("CLASSED_TEXT"), false);
                execute("DELETE FROM MULTIPLE_CLASSED_TEXT_REF WHERE CLASSED_TEXT_ID=" + key);
            }
        }
        catch(SQLException e)
        {
            throw new DataAccessException(e.getMessage());
        }
    }

    /**
     * Set a property value.
     */
    public void set(String propertyName, AttributeValues keyValues, Object propertyValue)
        throws DataAccessException
    {
        // Sets propertyName to propertyValue on every record matching keyValues, then repairs what
        // depends on it. Virtual extension properties rewrite the class trees containing the old
        // extension. For real properties the matching records' keys come from get: several records
        // recurse one by one, and a single record is updated, gets its reference stored, and
        // starts a cascade chosen by property name that re-applies stored references, recounts and
        // recomputes derived values for the new key combination. Setting a value equal to the
        // stored one only refreshes its reference.
        PropertyDBImpl propertyDBImpl = getPropertyDBImpl(propertyName);
        if(propertyDBImpl.isVirtual())
        {
            // keyValues must hold the old extension under CLASS_TREE_EXTENSION; doWhere turns it
            // into a subquery, so the records found are exactly those whose class tree contains
            // it.
            if(propertyDBImpl.getName().equals("CLASS_TREE_EXTENSION"))
            {
                List targetProperties = new ArrayList();
                targetProperties.add("CONTEXT");
                targetProperties.add("TEXT");
                targetProperties.add("CLASS_TREE");
                Collection records = getReturnCollection(targetProperties, keyValues);
                for(Iterator itr1 = records.iterator(); itr1.hasNext();)
                {
                    AttributeValues record = (AttributeValues)itr1.next();
                    String context = (String)record.getValue("CONTEXT");
                    String text = (String)record.getValue("TEXT");
                    Tree classTree = (Tree)record.getValue("CLASS_TREE");
                    Extension oldExtension = (Extension)keyValues.getValue("CLASS_TREE_EXTENSION");
                    Extension newExtension = (Extension)propertyValue;
                    // TreeUtil.editExtension swaps the old extension for the new one in the tree.
                    Tree resultingTree = TreeUtil.editExtension(classTree, oldExtension, newExtension);
                    AttributeValues newKeyValues = new AttributeValues();
                    newKeyValues.setValue("CONTEXT", context);
                    newKeyValues.setValue("TEXT", text);
                    String newText;
                    // When the words of the tree change, the old child word is replaced in TEXT.
                    // Padding the text and both words with a trailing space lets a final word
                    // match too: "fly to boston" with old child boston and new child denver
                    // becomes "fly to boston ", then "fly to denver ", trimmed to "fly to denver".
                    // TEXT is set first and the key updated, so the CLASS_TREE update finds the
                    // record under its new text.
                    if(!TreeUtil.getSentence(resultingTree).equals(text))
                    {
                        newText = text + " ";
                        String oldChild = oldExtension.getChild();
                        oldChild = oldChild + " ";
                        String newChild = newExtension.getChild();
                        newChild = newChild + " ";
                        newText = StringUtil.replace(newText, oldChild, newChild);
                        newText = newText.trim();
                        set("TEXT", newKeyValues, newText);
                        newKeyValues.setValue("TEXT", newText);
                    }
                    // Trees are compared by their string forms, and the tree is written only when
                    // the edit changed it.
                    if(!TreeUtil.getTBI(classTree).equals(TreeUtil.getTBI(resultingTree)))
                        set("CLASS_TREE", newKeyValues, resultingTree);
                }

                return;
            }
            // Same procedure for a phrase extension, with the phrase as the replaced child.
            if(propertyDBImpl.getName().equals("PHRASE_EXTENSION"))
            {
                List targetProperties = new ArrayList();
                targetProperties.add("CONTEXT");
                targetProperties.add("TEXT");
                targetProperties.add("CLASS_TREE");
                Collection records = getReturnCollection(targetProperties, keyValues);
                for(Iterator itr2 = records.iterator(); itr2.hasNext();)
                {
                    AttributeValues record = (AttributeValues)itr2.next();
                    String context = (String)record.getValue("CONTEXT");
                    String text = (String)record.getValue("TEXT");
                    Tree classTree = (Tree)record.getValue("CLASS_TREE");
                    PhraseExtension oldExtension = (PhraseExtension)keyValues.getValue("PHRASE_EXTENSION");
                    PhraseExtension newExtension = (PhraseExtension)propertyValue;
                    Tree resultingTree = TreeUtil.editPhraseExtension(classTree, oldExtension, newExtension);
                    AttributeValues newKeyValues = new AttributeValues();
                    newKeyValues.setValue("CONTEXT", context);
                    newKeyValues.setValue("TEXT", text);
                    String newText;
                    if(!TreeUtil.getSentence(resultingTree).equals(text))
                    {
                        newText = text + " ";
                        String oldChild = oldExtension.getChild();
                        oldChild = oldChild + " ";
                        String newChild = newExtension.getChild();
                        newChild = newChild + " ";
                        newText = StringUtil.replace(newText, oldChild, newChild);
                        newText = newText.trim();
                        set("TEXT", newKeyValues, newText);
                        newKeyValues.setValue("TEXT", newText);
                    }
                    if(!TreeUtil.getTBI(classTree).equals(TreeUtil.getTBI(resultingTree)))
                        set("CLASS_TREE", newKeyValues, resultingTree);
                }

            }
            // Virtual properties other than the two extensions are ignored by set.
            return;
        }
        
        List keyNames = new ArrayList();
        keyNames.addAll(propertyDBImpl.getKeys());
        
        // keyValue holds the key columns of the records matching keyValues; null means no record
        // matches and nothing is set.
        Object keyValue = get(keyNames, keyValues);
        
        if(keyValue == null) 
            return;
        
        Collection keysToUpdate;
        // Several matching records: each is set on its own, with keyValues merged into its keys,
        // so every one gets its own cascade.
        if(keyValue instanceof Collection)
        {
            keysToUpdate = (Collection)keyValue;
            for(Iterator iter = keysToUpdate.iterator(); iter.hasNext();)
            {
                AttributeValues keysToUpdate_item = (AttributeValues)iter.next();
                keysToUpdate_item.addAll(keyValues);
                set(propertyName, keysToUpdate_item, propertyValue);
            }

            return;
        }
        // A null value means re-applying what is remembered: the reference stored for these keys,
        // else the property's default, which defaultValue gives as null for trees.
        if(propertyValue == null)
            propertyValue = getReference(propertyName, keyValues);
        if(propertyValue == null)
            propertyValue = defaultValue(propertyName, keyValues);
        
        // newKeyValues identifies the one record and becomes the WHERE of the update;
        // keysToUpdate_item2 is the caller's keys plus that record's keys, used by the ACTION
        // cascade at the end.
        AttributeValues newKeyValues = new AttributeValues((AttributeValues)keyValue);
       
        AttributeValues keysToUpdate_item2 = new AttributeValues(keyValues);
        keysToUpdate_item2.addAll(newKeyValues);
        
       
        if(!validValue(propertyName, propertyValue))
            throw new DataAccessException("The property value " + propertyValue + " specified for property " + propertyDBImpl.getName() + " is too long, maximum length: " + propertyDBImpl.getLength());
        // Unchanged values, trees compared by string form, only refresh the stored reference and
        // skip the cascade.
        Object oldPropertyValue = get(propertyDBImpl.getName(), (AttributeValues)keyValue);
        if(oldPropertyValue != null && (propertyValue instanceof Tree && oldPropertyValue instanceof Tree && TreeUtil.getTBI((Tree)propertyValue).equals(TreeUtil.getTBI((Tree)oldPropertyValue)) || oldPropertyValue.equals(propertyValue)))
        {
            if(propertyDBImpl.storeReference())
                setReference(propertyDBImpl.getName(), propertyValue, (AttributeValues)keyValue);
            return;
        }
       
        // A multiple-valued property's record is identified by its current value as well, so the
        // old value from keyValues joins the WHERE while the merged keys take the new one.
        if(propertyDBImpl.multipleValues())
        {
            newKeyValues.setValue(propertyName, keyValues.getValue(propertyName));
            keysToUpdate_item2.setValue(propertyName, propertyValue);
        }
        update(propertyName, propertyValue, newKeyValues);
        
        ((AttributeValues)keyValue).setValue(propertyName, propertyValue);
        if(propertyDBImpl.storeReference())
            setReference(propertyDBImpl.getName(), propertyValue, (AttributeValues)keyValue);
        AttributeValues uniqueKeyValues;
        // CONTEXT changed: the record now has different CLASS_TREE keys, so the CLASS_TREE and
        // CLASS_TREE_STATUS remembered for them, and the PARSE_TREE remembered for each of the
        // record's parse tree key combinations, are applied. CONTEXT_TEXT_COUNT is then recounted
        // with those keys; the count already includes this record, so no 1 is added.
        if(propertyName.equals("CONTEXT"))
        {
            uniqueKeyValues = (AttributeValues)get(getPropertyDBImpl("CLASS_TREE").getKeys(), (AttributeValues)keyValue);
            oldPropertyValue = getReference("CLASS_TREE", uniqueKeyValues);
            if(oldPropertyValue != null)
                set("CLASS_TREE", uniqueKeyValues, oldPropertyValue);
            oldPropertyValue = getReference("CLASS_TREE_STATUS", uniqueKeyValues);
            if(oldPropertyValue != null)
                set("CLASS_TREE_STATUS", uniqueKeyValues, oldPropertyValue);
            keysToUpdate = getReturnCollection(getPropertyDBImpl("PARSE_TREE").getKeys(), (AttributeValues)keyValue);
            for(Iterator itr3 = keysToUpdate.iterator(); itr3.hasNext();)
            {
                AttributeValues parsetreeUniqueKeyValues = (AttributeValues)itr3.next();
                oldPropertyValue = getReference("PARSE_TREE", parsetreeUniqueKeyValues);
                if(oldPropertyValue != null)
                    set("PARSE_TREE", parsetreeUniqueKeyValues, oldPropertyValue);
            }

            getPropertyDBImpl("CONTEXT_TEXT_COUNT");
            int count = getCount(uniqueKeyValues);
            set("CONTEXT_TEXT_COUNT", uniqueKeyValues, new Integer(count));
        } else
        if(propertyName.equals("TEXT"))
        {
            // TEXT changed: a CLASS_TREE remembered for the record's new keys wins. Otherwise, if
            // the current tree no longer spells the new text, it is replaced by the flat tree
            // parsed from the text. The status is re-applied and CONTEXT_TEXT_COUNT recounted for
            // the new context and text.
            PropertyDBImpl classTreeDBImpl = getPropertyDBImpl("CLASS_TREE");
            List keyNames1 = new ArrayList();
            keyNames1.addAll(classTreeDBImpl.getKeys());
            keyNames1.add("CLASS_TREE");
            uniqueKeyValues = (AttributeValues)get(keyNames1, (AttributeValues)keyValue);
            oldPropertyValue = getReference("CLASS_TREE", uniqueKeyValues);
            if(oldPropertyValue != null)
                set("CLASS_TREE", uniqueKeyValues, oldPropertyValue);
           
            else
            if(!propertyValue.equals(TreeUtil.getSentence((Tree)uniqueKeyValues.getValue("CLASS_TREE"))))
            {
                set("CLASS_TREE", uniqueKeyValues, TreeUtil.parseTBI((String)propertyValue));
            }
            oldPropertyValue = getReference("CLASS_TREE_STATUS", uniqueKeyValues);
            if(oldPropertyValue != null)
                set("CLASS_TREE_STATUS", uniqueKeyValues, oldPropertyValue);
            getPropertyDBImpl("CONTEXT_TEXT_COUNT");
            AttributeValues countKeyValues = new AttributeValues();
            countKeyValues.setValue("TEXT", uniqueKeyValues.getValue("TEXT"));
            countKeyValues.setValue("CONTEXT", uniqueKeyValues.getValue("CONTEXT"));
            int count = getCount(countKeyValues);
            set("CONTEXT_TEXT_COUNT", countKeyValues, new Integer(count));
        } else
        if(propertyName.equals("CLASS_TREE"))
        {
            // CLASS_TREE changed: CLASSED_TEXT is recomputed from the tree for every record
            // carrying it, and that set cascades in turn.
            uniqueKeyValues = new AttributeValues();
            uniqueKeyValues.setValue("CLASS_TREE", propertyValue);
            set("CLASSED_TEXT", uniqueKeyValues, TreeUtil.getClassedSentence((Tree)propertyValue));
        } else
        if(propertyName.equals("CLASSED_TEXT"))
        {
            // CLASSED_TEXT changed: what is remembered for the new classed text is re-applied,
            // namely its set of actions, ACTION_STATUS, CDD and CDD_STATUS. Then each parse tree
            // key combination gets its remembered PARSE_TREE or, if the current tree no longer
            // spells the classed text, the flat tree parsed from it.
            uniqueKeyValues = new AttributeValues();
            uniqueKeyValues.setValue("CLASSED_TEXT", propertyValue);
            Collection oldMultiple = getMultipleReference("ACTION", uniqueKeyValues);
            if(oldMultiple != null && oldMultiple.size() > 0)
                setMultiple("ACTION", uniqueKeyValues, oldMultiple);
            oldPropertyValue = getReference("ACTION_STATUS", uniqueKeyValues);
            if(oldPropertyValue != null)
                set("ACTION_STATUS", uniqueKeyValues, oldPropertyValue);
            uniqueKeyValues = new AttributeValues();
            uniqueKeyValues.setValue("CLASSED_TEXT", propertyValue);
            oldPropertyValue = getReference("CDD", uniqueKeyValues);
            if(oldPropertyValue != null)
                set("CDD", uniqueKeyValues, oldPropertyValue);
            oldPropertyValue = getReference("CDD_STATUS", uniqueKeyValues);
            if(oldPropertyValue != null)
                set("CDD_STATUS", uniqueKeyValues, oldPropertyValue);
            PropertyDBImpl parseTreeDBImpl = getPropertyDBImpl("PARSE_TREE");
            List keyNames1 = new ArrayList();
            keyNames1.addAll(parseTreeDBImpl.getKeys());
            keyNames1.add("PARSE_TREE");
            Collection c = getReturnCollection(keyNames1, (AttributeValues)keyValue);
         
            for(Iterator iter_c = c.iterator(); iter_c.hasNext();)
            {
                AttributeValues c_item = (AttributeValues)iter_c.next();
                oldPropertyValue = getReference("PARSE_TREE", c_item);
                if(oldPropertyValue != null)
                {
                    set("PARSE_TREE", c_item, oldPropertyValue);
                }
                else
                if(!propertyValue.equals(TreeUtil.getSentence((Tree)c_item.getValue("PARSE_TREE"))))
                {
                    set("PARSE_TREE", c_item, TreeUtil.parseTBI((String)propertyValue));
                }
            }

        } else
        if(propertyName.equals("PARSER_MODEL"))
        {
            // PARSER_MODEL changed: the parse trees remembered for the new model are fetched in
            // one query and matched to each affected key combination by the string form of its key
            // values; combinations with nothing remembered keep their tree.
            PropertyDBImpl parseTreeDBImpl = getPropertyDBImpl("PARSE_TREE");
            AttributeValues uniqueKeyValues2 = new AttributeValues();
            uniqueKeyValues2.setValue("PARSER_MODEL", propertyValue);
            Collection parseTreeUniqueKeyValues = getReturnCollection(parseTreeDBImpl.getKeys(), uniqueKeyValues2);
            uniqueKeyValues = new AttributeValues();
            uniqueKeyValues.setValue("PARSER_MODEL", propertyValue);
            uniqueKeyValues = getReferences("PARSE_TREE", uniqueKeyValues);
            for(Iterator iter_parseTreeUniqueKeyValues = parseTreeUniqueKeyValues.iterator(); iter_parseTreeUniqueKeyValues.hasNext();)
            {
            	AttributeValues keysToUpdate_item3 = (AttributeValues)iter_parseTreeUniqueKeyValues.next();
            	// stored references are keyed by the string form of the parse tree keys
                oldPropertyValue = uniqueKeyValues.getValue(keysToUpdate_item3.toString());
                if(oldPropertyValue != null)
                    set("PARSE_TREE", keysToUpdate_item3, oldPropertyValue);
            }

        } else
        if(!propertyName.equals("ACTION"))
        {
            // Any other property except ACTION: each property whose KEYS contain the changed name
            // is revisited for every record it covers, according to its REFERENCE_BEHAVIOR.
            // USE_REFERENCE applies a remembered value, DEFAULT_VALUE resets to the default, and a
            // KEY_DEPENDENCY naming the changed property recomputes the derived value when it no
            // longer agrees.
            Collection affectedPropertiesDBImpl = getPropertiesDBImplByContainsKey(propertyName);
            for(Iterator iter_affectedProperties = affectedPropertiesDBImpl.iterator(); iter_affectedProperties.hasNext();)
            {
                PropertyDBImpl property = (PropertyDBImpl)iter_affectedProperties.next();
                Object affectedPropertyValue = null;
                Object affectedPropertyUniqueKeyValueObj = null;
                
                affectedPropertyUniqueKeyValueObj = get(property.getKeys(), keyValues);
                
                Collection affectedPropertyUniqueKeyValues = null;
                if(affectedPropertyUniqueKeyValueObj instanceof Collection)
                    affectedPropertyUniqueKeyValues = (Collection)affectedPropertyUniqueKeyValueObj;
                else
                {
                    affectedPropertyUniqueKeyValues = new ArrayList();
                    affectedPropertyUniqueKeyValues.add(affectedPropertyUniqueKeyValueObj);
                }
                Iterator affectedKeyValuesIterator = affectedPropertyUniqueKeyValues.iterator();
                // uniqueKeyValues1 is created once and reused, so each record's keys are merged
                // over those of the previous record.
                AttributeValues uniqueKeyValues1 = new AttributeValues(keyValues);
                AttributeValues uniqueKeyValues2 = new AttributeValues();
                while(affectedKeyValuesIterator.hasNext())
                {
                    AttributeValues affectedUniqueKeyValues1 = (AttributeValues)affectedKeyValuesIterator.next();
                    uniqueKeyValues1.addAll(affectedUniqueKeyValues1);
                    uniqueKeyValues2.addAll(affectedUniqueKeyValues1);
                    uniqueKeyValues2.addAll(keyValues);
                    if(property.referenceBehavior().equals("USE_REFERENCE"))
                    {
                        affectedPropertyValue = getReference(property.getName(), uniqueKeyValues1);
                        if(affectedPropertyValue != null)
                            set(property.getName(), uniqueKeyValues1, affectedPropertyValue);
                    }
                    if(property.referenceBehavior().equals("DEFAULT_VALUE"))
                    {
                        Object defaultPropertyValue = null;
                        // Function defaults are evaluated from the caller's CLASSED_TEXT: LENGTH
                        // gives characters, WORD_COUNT gives space-separated tokens, COUNT(ACTION)
                        // gives 0. Plain defaults are used as stored.
                        if(StringUtil.isFunction((String)property.getDefaultValue()))
                        {
                            StringUtil.getFunctionName((String)property.getDefaultValue());
                            StringUtil.getFunctionArgs((String)property.getDefaultValue());
                            if(property.getDefaultValue().equals("LENGTH(CLASSED_TEXT)"))
                                defaultPropertyValue = new Integer(((String)keyValues.getValue("CLASSED_TEXT")).length());
                            else
                            if(property.getDefaultValue().equals("WORD_COUNT(CLASSED_TEXT)"))
                            {
                                StringTokenizer st = new StringTokenizer((String)keyValues.getValue("CLASSED_TEXT"), " ");
                                defaultPropertyValue = new Integer(st.countTokens());
                            } else
                            if(property.getDefaultValue().equals("COUNT(ACTION)"))
                                defaultPropertyValue = new Integer(0);
                        } else
                        {
                            defaultPropertyValue = property.getDefaultValue();
                        }
                        set(property.getName(), uniqueKeyValues1, defaultPropertyValue);
                        continue;
                    }
                    // A remembered value already applied ends the work for this record unless the
                    // behaviour is KEEP_EXISTING; USE_REFERENCE without a remembered value falls
                    // through to the dependency check.
                    if(!property.referenceBehavior().equals("KEEP_EXISTING") && affectedPropertyValue != null)
                        continue;
                    Object currentValue = get(property.getName(), uniqueKeyValues1);
                    // KEY_DEPENDENCY holds a function with arguments, such as TREE(TEXT). TREE
                    // counts as unchanged while the current tree still spells the value of its
                    // first argument, and CLASSEDTEXT while the classed sentence of the caller's
                    // CLASS_TREE equals the current value. Otherwise a new value is derived
                    // according to the property's default expression and set.
                    if(property.keyDependency() != null && StringUtil.getFunctionArgs(property.keyDependency()).contains(propertyName))
                    {
                        String functionName = StringUtil.getFunctionName(property.keyDependency());
                        List args = StringUtil.getFunctionArgs(property.keyDependency());
                        boolean unchanged = false;
                        if(functionName.equals("TREE"))
                        {
                            unchanged = TreeUtil.getSentence((Tree)currentValue).equals(uniqueKeyValues1.getValue((String)args.get(0)));
                        } else
                        if(functionName.equals("CLASSEDTEXT"))
                            unchanged = TreeUtil.getClassedSentence((Tree)keyValues.getValue("CLASS_TREE")).equals(currentValue);
                        if(!unchanged)
                        {
                            Object newPropertyValue = null;
                            if(property.getDefaultValue().equals("TREE(TEXT)"))
                                newPropertyValue = TreeUtil.parseTBI((String)keyValues.getValue("TEXT"));
                            else
                            if(property.getDefaultValue().equals("TREE(CLASSED_TEXT)"))
                                newPropertyValue = TreeUtil.parseTBI((String)keyValues.getValue("CLASSED_TEXT"));
                            else
                            if(property.getDefaultValue().equals("CLASSEDTEXT(CLASS_TREE)"))
                                newPropertyValue = TreeUtil.getClassedSentence((Tree)keyValues.getValue("CLASS_TREE"));
                            set(property.getName(), uniqueKeyValues1, newPropertyValue);
                        }
                    }
                }

            }

        } else
        {
            // ACTION changed: the parser model remembered for the new action is applied; without
            // one the string <NONE> is set, which getPropertyValueId maps to ID 0.
            oldPropertyValue = getReference("PARSER_MODEL", keysToUpdate_item2);
            if(oldPropertyValue == null)
                oldPropertyValue = "<NONE>";
            set("PARSER_MODEL", keysToUpdate_item2, oldPropertyValue);
        }
    }

		/**
		 * Trees get null instead of their default column, so set never writes the default text of
		 * a tree property; every other property gets its default unchanged.
		 */
		protected Object defaultValue(String propertyName, AttributeValues uniqueKeyValues)
        throws DataAccessException
    {
        PropertyDBImpl propertyDBImpl = getPropertyDBImpl(propertyName);
        if(propertyDBImpl.getName().equals("PARSE_TREE") || propertyDBImpl.getName().equals("CLASS_TREE"))
            return null;
        else
            return propertyDBImpl.getDefaultValue();
    }


	
	/** Removes a property value from the data matching the given attribute values.
	 * @param	name	the name of the property.
	 * @param	values	a collection of values to match the data to be removed.
	 * @param	value	the value of the property to be removed.
	 * @exception	DataAccessException	thrown when there is a problem accessing the data in storage.
	 */
	public void remove(String name, AttributeValues values, Object value) throws DataAccessException {
		
		// Removes the record holding value under name, mirroring add: when several parents match,
		// the call recurses once per parent key. The row is deleted only if exists finds it; then,
		// for properties that store references, the value is dropped from the stored set of the
		// parent's classed text, and removing an ACTION recounts ACTION_COUNT.
		PropertyDBImpl pdi = getPropertyDBImpl(name);
		
		AttributeValues values2 = new AttributeValues();
		
		if (!pdi.getMultipleValueKey().equals("ROOT")) {
			
			Object mvValue = get(pdi.getMultipleValueKey(), values);
		
			if (mvValue instanceof Collection) {
			
				for (Iterator it = ((Collection) mvValue).iterator(); it.hasNext();) {
					AttributeValues values3 = new AttributeValues();
					values3.setValue(pdi.getMultipleValueKey(), it.next());
					// The recursive call passes only the parent key, so other filters in values no
					// longer apply at that level.
					remove(name, values3, value);
				}
				return;
			}
			
			values2.setValue(pdi.getMultipleValueKey(), mvValue);
		}
		
		if (!exists(name, value, values2)) return;
		
		
		delete(name, value, values2);
		
		if (pdi.storeReference()) {
			
			// The stored set is keyed by the parent's CLASSED_TEXT, which is read with the parent
			// key.
			AttributeValues referenceAttributes = new AttributeValues();
			Object referent = get("CLASSED_TEXT", values2);
			referenceAttributes.setValue("CLASSED_TEXT", referent);
			removeMultipleReference(name, value, referenceAttributes);
		}
		
		
		if (name.equals("ACTION")) {
			
			Collection c = getReturnCollection("ACTION", values2);
		
			set("ACTION_COUNT", values2, new Integer(c.size()));
		}
	}
	
	/**
	 * The next sentence number is one past the largest stored: with 41 as the maximum it returns
	 * 42.
	 */
	protected int getNextId(String pk) throws DataAccessException {
		
		try {
			return executeGetInt("SELECT MAX(SENT_NUM)+1 FROM SENT_NUM");
		} catch (SQLException sqle) {
			throw new DataAccessException(sqle.getMessage());
		}
	}
	
	/**
	 * Updates one column for the records that doWhere selects from attributeValues. The table is
	 * the property's own when it has multiple values, otherwise the one it is an attribute of.
	 * By-reference values are written as IDs, adding the value to its values table when it is new;
	 * other values go into a typed column, trees as their string form.
	 */
	protected void update(String name, Object value, AttributeValues attributeValues) throws DataAccessException {
		
		PropertyDBImpl pdi = getPropertyDBImpl(name);

		int id=0;
		Object id2=null;
		String attributeOf = null;

		if (pdi.multipleValues()) {
			attributeOf = pdi.getName();
		} else {
			attributeOf = pdi.attributeOf();
		}

		Update u = new Update(attributeOf);

		if (pdi.valueByReference()) {
			id = getPropertyValueId(name, value, true);
			u.setInt(name + "_ID", id);
		} else {
			if (pdi.getType().equals("STRING")) {
				u.setString(name, (String) value);
			} else if (pdi.getType().equals("TREE")) {
				Tree tree = (Tree) value;
				String tbi = TreeUtil.getTBI(tree);
				u.setString(name, tbi);
			} else if (pdi.getType().equals("INTEGER")) {
				u.setInt(name, ((Integer) value).intValue());
			} else if (pdi.getType().equals("DECIMAL")) {
				u.setDecimal(name, ((Double) value).doubleValue());
			} else if (pdi.getType().equals("DATE")) {
				u.setDate(name, (Date) value);
			}
		}

		WHERE where = new WHERE(WHERE.AND);

		doWhere(name, attributeValues, where);

		try {
			execute(u + " " + where);
		} catch (SQLException se) {
			throw new DataAccessException(se.getMessage());
		}
		
		// Keeps the caller's key map in step with the record: if it filtered on the old value, it
		// now holds the new one.
		if (attributeValues.contains(name)) {
			attributeValues.setValue(name, value);
		}
	}

	/**
	 * Finds the ID of a stored extension from the child and parent spellings, through two aliases
	 * of the prefix's vocabulary table; direction and node types are not compared. doWhere and
	 * getSentences use it to filter records by an extension.
	 */
	private int getExtensionId(String prefix, Extension ext) throws DataAccessException {
		
		SELECT select = new SELECT();
		FROM from = new FROM();
		WHERE where = new WHERE(WHERE.AND);
		
		select.add(prefix + "_EXTENSION.EXT_ID", "EXT_ID");
		from.add(prefix + "_VOCAB", "CHILD");
	    from.add(prefix + "_VOCAB", "PARENT");
		from.add(prefix + "_EXTENSION");
		where.add("CHILD.SPELLING=" + SQLUtil.toSQLString(ext.getChild()));
		where.add("PARENT.SPELLING=" + SQLUtil.toSQLString(ext.getParent()));
		where.add(prefix + "_EXTENSION.CHILD_ID=CHILD.ID");
		where.add(prefix + "_EXTENSION.PARENT_ID=PARENT.ID");
		
		try {
			return executeGetInt(select + " " + from + " " + where);
		} catch (SQLException sqle) {
			throw new DataAccessException(sqle.getMessage());
		}
	}
	
	/**
	 * Same lookup for a phrase extension: the child spelling is matched in PHRASE and the parent
	 * in CLASS_TREE_VOCAB.
	 */
	private int getPhraseId(PhraseExtension pe) throws DataAccessException {
		
		SELECT select = new SELECT();
		FROM from = new FROM();
		WHERE where = new WHERE(WHERE.AND);
		
		select.add("PHRASE_EXTENSION.EXT_ID", "EXT_ID");
		from.add("PHRASE", "CHILD");
	    from.add("CLASS_TREE_VOCAB", "PARENT");
		from.add("PHRASE_EXTENSION");
		where.add("CHILD.SPELLING=" + SQLUtil.toSQLString(pe.getChild()));
		where.add("PARENT.SPELLING=" + SQLUtil.toSQLString(pe.getParent()));
		where.add("PHRASE_EXTENSION.CHILD_ID=CHILD.ID");
		where.add("PHRASE_EXTENSION.PARENT_ID=PARENT.ID");
		
		try {
			return executeGetInt(select + " " + from + " " + where);
		} catch (SQLException sqle) {
			throw new DataAccessException(sqle.getMessage());
		}
	}
	
	/**
	 * Adds to where the conditions that select records of name's table from attributeValues.
	 * Conditions are first grouped per table in attributeValues2, mapping each table name to its
	 * WHERE. Only three groups are then used: those on name's own table are added directly, and
	 * those on its multiple-value-key parent table and on the table it is an attribute of become
	 * IN subqueries. Conditions on any other table are dropped.
	 */
	private void doWhere(String name, AttributeValues attributeValues, WHERE where) throws DataAccessException {

		PropertyDBImpl pdi = getPropertyDBImpl(name);

		AttributeValues attributeValues2 = new AttributeValues();
		for (int i=0; i < attributeValues.size(); i++) {
			String name3 = (String) attributeValues.getAttributeNames().get(i);

			PropertyDBImpl pdi3 = getPropertyDBImpl(name3);
			
			// Virtual extension values become subqueries over the class tree links of SENT_NUM and
			// go straight into where.
			if (pdi3.isVirtual()) {
				if (name3.equals("CLASS_TREE_EXTENSION")) {
					Extension e = (Extension) attributeValues.getValue(name3);
					int extensionId = getExtensionId("CLASS_TREE", e);

					where.add("SENT_NUM.CLASS_TREE_ID IN "
						+ "(SELECT VALUE_ID FROM CLASS_TREE_EXTENSIONS WHERE EXT_ID="
								+ extensionId + ")");
				} else if (name3.equals("PHRASE_EXTENSION")) {
					PhraseExtension pe = (PhraseExtension) attributeValues.getValue(name3);
					int phraseId = getPhraseId(pe);
					where.add("SENT_NUM.CLASS_TREE_ID IN "
							+ "(SELECT VALUE_ID FROM PHRASE_EXTENSIONS WHERE EXT_ID="
									+ phraseId + ")");
				}
				
			} else {
				
				String attributeOf = null;

				if (pdi3.multipleValues()) {
					attributeOf = pdi3.getName();
				} else {
					attributeOf = pdi3.attributeOf();
				}

				WHERE where2 = (WHERE) attributeValues2.getValue(attributeOf);
				if (where2 == null)
					where2 = new WHERE(WHERE.AND);

				// A collection of values, as in a group holding several, becomes an ID IN list; a
				// single value becomes an equality on its ID, where an unknown value gives -1 and
				// matches nothing. INTEGER by-value columns are compared directly, and other
				// by-value types add no condition.
				if (pdi3.valueByReference() && attributeValues.getValue(pdi3.getName()) instanceof Collection) {
					// a group holding all values of a multiple property matches a record of any of them
					List ids = new ArrayList();
					for (Iterator it = ((Collection) attributeValues.getValue(pdi3.getName())).iterator(); it.hasNext();)
						ids.add(new Integer(getPropertyValueId(pdi3.getName(), it.next(), false)));
					where2.add(pdi3.getName() + "_ID IN " + SQLUtil.toSQLList(ids, SQLUtil.INTEGER));
				} else if (pdi3.valueByReference()) { 
					// ID must be numeric
					// GET ID
					int idx = getPropertyValueId(pdi3.getName(), attributeValues.getValue(pdi3.getName()), false);

					where2.add(pdi3.getName() + "_ID=" + idx);
					attributeValues2.setValue(attributeOf, where2);

				} else if (pdi3.getType().equals("INTEGER")) {
					where2.add(attributeOf + "." + pdi3.getName() + "="
							+ toSQLInt(attributeValues.getValue(pdi3.getName())));
				}

				attributeValues2.setValue(attributeOf, where2);
			}
		}

		WHERE where3 =null;
		WHERE where4 = null;

		String attributeOf = null;

		if (pdi.multipleValues()) {
			attributeOf = pdi.getName();
		} else {
			attributeOf = pdi.attributeOf();
		}

		PropertyDBImpl pdi2 = getPropertyDBImpl(attributeOf);

		for (int i=0; i<attributeValues2.size(); i++) {

			String name5 = (String) attributeValues2.getAttributeNames().get(i);
			where4 = (WHERE) attributeValues2.getValue(name5);
			PropertyDBImpl pdi5 = getPropertyDBImpl(name5);
			// Example: for a property on table T whose multiple value key is K, a condition X_ID=7
			// collected for K becomes T.K IN (SELECT K FROM K WHERE X_ID=7).
			if (name5.equals(attributeOf)) {
				where3 = (WHERE) attributeValues2.getValue(attributeOf);
				where.add(where3);
			} else if (pdi2.getMultipleValueKey().equals(name5)) {
				where.add(attributeOf + "." + pdi2.getMultipleValueKey() + 
						" IN (SELECT " + name5 + " FROM " + name5 + 
						" WHERE " + where4.getContents() + ")");
			} else if (pdi2.attributeOf().equals(name5)) {
				where.add(pdi2.attributeOf() + " IN (SELECT "
						+ pdi2.attributeOf() + " FROM " + pdi2.attributeOf()
						+ " WHERE " + where4.getContents() + ")");
			}

		}

	}

	/**
	 * Inserts a row into the table named after name: the parent key column when the property has a
	 * multiple value key (as its ID or as an integer), the property's own value, then one column
	 * per single-valued property attached to it, taken from attributeValues. By-reference values
	 * are resolved to IDs with add set, so new values enter their values tables first.
	 * Multiple-valued attached properties are skipped, as add inserts their rows separately.
	 */
	public void insert(String name, Object value, AttributeValues attributeValues) throws DataAccessException {

		PropertyDBImpl pdi = getPropertyDBImpl(name);

		Object SENT_NUM = null;

		Insert i = new Insert(name);
		int id;

		Collection supported = new ArrayList();
		
		if (!pdi.getMultipleValueKey().equals("ROOT")) {
			PropertyDBImpl pdi2 = getPropertyDBImpl(pdi.getMultipleValueKey());
			if (pdi2.valueByReference()) {
				id = getPropertyValueId(pdi2.getName(), attributeValues.getValue(pdi2.getName()), true);
		        i.setInt(pdi2.getName() + "_ID", id);
			} else {
				i.setInt(pdi2.getName(), ((Integer) attributeValues.getValue(pdi2.getName())).intValue());
			}
		}
		
		if (pdi.valueByReference()) {
			int sqlId = getPropertyValueId(pdi.getName(), value, true);
			i.setInt(name + "_ID", sqlId);
		} else if (pdi.getType().equals("INTEGER")) {
			// ID must be numeric
			int IID = ((Integer) value).intValue();

			i.setInt(name, IID);
		} else if (pdi.getType().equals("TREE")) {
			// ID must be String
			String IID = (String) value;

			i.setString(name, IID);
		} else if (pdi.getType().equals("DECIMAL")) {
			// ID must be Double
			Double IID = (Double) value;

			i.setDecimal(name, IID.doubleValue());
		} else if (pdi.getType().equals("DATE")) {
			// ID must be Date
			Date IID = (Date) value;

			i.setDate(name, IID);
		} 

		for (Iterator it = getPropertiesDBImplByAttributeOf(name).iterator(); it.hasNext();) {
			PropertyDBImpl pdi3 = (PropertyDBImpl) it.next();
			String name3 = pdi3.getName();
			Object value3 = attributeValues.getValue(name3);

			if (pdi3.multipleValues()) continue;

			if (pdi3.valueByReference()) {
				id = getPropertyValueId(pdi3.getName(), value3, true);
				i.setInt(name3 + "_ID", id);
			} else if (pdi3.getType().equals("INTEGER")) {
				Integer IID = (Integer) value3;
				i.setInt(name3, IID.intValue());
			} else if (pdi3.getType().equals("STRING")) {
				// ID must be String
				String IID = value3.toString();

				i.setString(name3, IID);
			}  else if (pdi3.getType().equals("DECIMAL")) {
				// ID must be Double
				Double IID = (Double) value3;

				i.setDecimal(name3, IID.doubleValue());
			} else if (pdi3.getType().equals("DATE")) {
				// ID must be Date
				Date IID = (Date) value3;

				i.setDate(name3, IID);
			} 
		}

		try {
			execute(i.getSQL());
		} catch (SQLException se) {
			throw new DataAccessException(i.getSQL() + " " + se.getMessage());
		}
	}

	/**
	 * Deletes a SENT_NUM row by number, or an ACTION row by sentence number and action ID, the
	 * same two cases exists checks.
	 */
	protected void delete(String name, Object value, AttributeValues attributeValues) throws DataAccessException {
		
		String query = "";
		
		if (name.equals("SENT_NUM")) {
			query = "DELETE FROM SENT_NUM WHERE SENT_NUM=" + toSQLInt(value);
		}
		else if (name.equals("ACTION")) {
			query = "DELETE FROM ACTION WHERE SENT_NUM="
				+ toSQLInt(attributeValues.getValue("SENT_NUM")) + " AND ACTION_ID="
				+ getPropertyValueId("ACTION", value, false);
		}
		
		try {
			execute(query);
		} catch(SQLException sqle) {
			throw new DataAccessException(query + " " + sqle.getMessage());
		}
		
	}

	/**
	 * Numbers are truncated toward zero by intValue, so 3.9 gives 3. Anything else is parsed from
	 * its trimmed string form, so " 12" gives 12, and null or non-numeric text raises
	 * DataAccessException.
	 */
	private static int toSQLInt(Object value) throws DataAccessException {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException nfe) {
			throw new DataAccessException(nfe.getMessage());
		}
	}

	/**
	 * Inserts a value into the property's values table and returns its new ID by looking it up
	 * again. A tree is stored as its string form and then broken into vocabulary and extension
	 * rows linked to that ID, so it can be found by word search.
	 */
	protected int addPropertyValueGetId(String name, Object identifier) throws DataAccessException {
		
		PropertyDBImpl pdi = getPropertyDBImpl(name);
		Insert i = new Insert(pdi.getValuesRef() + "_VALUES");
		
		String tbi = null;
		if (pdi.getType().equals("STRING")) {
			i.setString("VALUE", identifier.toString());
		} else if (pdi.getType().equals("TREE")) {
			Tree tree = (Tree) identifier;
			tbi = TreeUtil.getTBI(tree);
			i.setString("VALUE", tbi);
		}
		
		int propertyValueId = -1;
		
		try {
			execute(i.getSQL());
		} catch (SQLException se) {
			throw new DataAccessException(se.getMessage() + " " + i.getSQL());
		}
		propertyValueId = getPropertyValueId(name, identifier, false);
		if (pdi.getType().equals("TREE")) {
			addTreeEntities(pdi.getName(), propertyValueId, (Tree) identifier);
		}
		
		return propertyValueId;
	}
	
	/**
	 * Inserts a vocabulary entry and reads its ID back by spelling and type.
	 */
	protected int addVocabGetId(String prefix, String spelling, int type) throws DataAccessException {
		
		Insert i = new Insert(prefix + "_VOCAB");
		i.setString("SPELLING", spelling);
		i.setInt("TYPE", type);
		try {
			execute(i.getSQL());
		} catch (SQLException se) {
			throw new DataAccessException(se.getMessage() + " " + i.getSQL());
		}
		return getVocabId(prefix, spelling, type, false);
	}
	
	/**
	 * Inserts a phrase spelling into PHRASE and reads its ID back.
	 */
	protected int addPhraseGetId(String prefix, String spelling) throws DataAccessException {
		
		Insert i = new Insert("PHRASE");
		i.setString("SPELLING", spelling);
		
		try {
			execute(i.getSQL());
		} catch (SQLException se) {
			throw new DataAccessException(se.getMessage() + " " + i.getSQL());
		}
		return getPhraseId(prefix, spelling, false);
	}
	
	/**
	 * Inserts an extension between two vocabulary IDs and reads its ID back; parse tree extensions
	 * also record both node types, because their lookup matches on them.
	 */
	protected int addExtensionGetId(String prefix, int childId, int childType, int parentId, int parentType, String direction) throws DataAccessException {
		
		Insert i = new Insert(prefix + "_EXTENSION");
		i.setInt("CHILD_ID", childId);
		i.setInt("PARENT_ID", parentId);
		if (prefix.equals("PARSE_TREE")) {
			i.setInt("CHILD_TYPE", childType);
			i.setInt("PARENT_TYPE", parentType);
		}
		i.setString("DIRECTION", direction);

		try {
			execute(i.getSQL());
		} catch (SQLException se) {
			throw new DataAccessException(se.getMessage() + " " + i.getSQL());
		}
		return getExtensionId(prefix, childId, childType, parentId, parentType, direction, false);
	}
	
/**
 * Inserts a phrase extension from a phrase ID to a parent vocabulary ID and reads its ID back.
 */
protected int addPhraseExtensionGetId(String prefix, int childId, int parentId) throws DataAccessException {
		
		Insert i = new Insert("PHRASE_EXTENSION");
		i.setInt("CHILD_ID", childId);
		i.setInt("PARENT_ID", parentId);
		
		try {
			execute(i.getSQL());
		} catch (SQLException se) {
			throw new DataAccessException(se.getMessage() + " " + i.getSQL());
		}
		return getPhraseExtensionId(prefix, childId, parentId, false);
	}

/**
 * Links one stored tree value to one extension, with how often the extension occurs in that tree
 * and its two weights.
 */
protected void addExtensions(String prefix, int vocabId, int extId,
		int count, int weight, int weight2) throws DataAccessException {
	Insert i = new Insert(prefix + "_EXTENSIONS");
	i.setInt("VALUE_ID", vocabId);
	i.setInt("EXT_ID", extId);
	i.setInt("EXT_COUNT", count);
	i.setInt("DIRECTIONLESS_WEIGHT", weight);
	i.setInt("PARENTLESS_WEIGHT", weight2);

	try {
		execute(i.getSQL());
	} catch (SQLException se) {
		throw new DataAccessException(se.getMessage() + " " + i.getSQL());
	}
}

/**
 * Same link for phrase extensions, which carry only the parentless weight.
 */
protected void addPhraseExtensions(String prefix, int vocabId, int extId,
		int count, int weight) throws DataAccessException {
	Insert i = new Insert("PHRASE_EXTENSIONS");
	i.setInt("VALUE_ID", vocabId);
	i.setInt("EXT_ID", extId);
	i.setInt("EXT_COUNT", count);
	i.setInt("PARENTLESS_WEIGHT", weight);

	try {
		execute(i.getSQL());
	} catch (SQLException se) {
		throw new DataAccessException(se.getMessage() + " " + i.getSQL());
	}

}


	
	/**
	 * Breaks a tree into searchable rows. TreeUtil fills the maps with each extension group's
	 * count and weights. For a class tree, groups whose child is a label are skipped, children are
	 * stored as words and parents as labels, and phrase groups are linked too; for a parse tree
	 * the node types of each extension are kept. Vocabulary entries and extensions are created
	 * when missing, and one link row per group ties it to valueId. Other prefixes add nothing.
	 */
	public void addTreeEntities(String prefix, int valueId, Tree t) throws DataAccessException {
		
		if (prefix.equals("CLASS_TREE")) {
			
			
			HashMap ht = new HashMap();
			HashMap ht3 = new HashMap();
			HashMap ht4 = new HashMap();
			
			List groups = TreeUtil.getExtensionGroups(t, ht, ht3, ht4);
			
			for (int i=0; i<groups.size(); i++) {
				
				Extension e = (Extension) groups.get(i);
				
				if (e.getChildType() != Tree.LABEL) {
					String c = e.getChild();
					String p = e.getParent();
					String dir = e.getDirection();
					int count = ((Integer) ht.get(e)).intValue();
					int dlWeight = ((Integer) ht3.get(e)).intValue();
					int plWeight = ((Integer) ht4.get(e)).intValue();
					
					// Get Children
					int childId = getVocabId(prefix, c, Tree.WORD, true);

					// Get Parent
					int parentId = getVocabId(prefix, p, Tree.LABEL, true);

					int extId = getExtensionId(prefix, childId, Tree.WORD,
							parentId, Tree.LABEL, dir, true);

					addExtensions(prefix, valueId, extId, count, dlWeight,
							plWeight);
				}
			}

			ht = new HashMap();
			ht3 = new HashMap();
			
			groups = TreeUtil.getPhraseGroups(t, ht, ht3);
			
			for (int i=0; i<groups.size(); i++) {
				
				PhraseExtension e = (PhraseExtension) groups.get(i);
				String c = e.getChild();
				String p = e.getParent();
				int count = ((Integer) ht.get(e)).intValue();
				int plWeight = ((Integer) ht3.get(e)).intValue();
				
				// Lookups run from the inside out: the phrase ID, the parent label ID, then the
				// phrase extension between them, each created if missing.
				addPhraseExtensions(prefix, valueId, getPhraseExtensionId(prefix, 
						getPhraseId(prefix, c, true), getVocabId(prefix, 
								p, Tree.LABEL, true), true), 
								count, plWeight);
			
			}
			
		} else if (prefix.equals("PARSE_TREE")) {
			
			HashMap ht = new HashMap();
			HashMap ht3 = new HashMap();
			HashMap ht4 = new HashMap();
			
			List groups = TreeUtil.getExtensionGroups(t, ht, ht3, ht4);
			
			for (int i=0; i<groups.size(); i++) {
				
				Extension e = (Extension) groups.get(i);
				String c = e.getChild();
				String p = e.getParent();
				String dir = e.getDirection();
				int count = ((Integer) ht.get(e)).intValue();
				int dlWeight = ((Integer) ht3.get(e)).intValue();
				int plWeight = ((Integer) ht4.get(e)).intValue();
				
				// Get Children
				int childId = getVocabId(prefix, c, e.getChildType(), true);

				// Get Parent
				int parentId = getVocabId(prefix, p, e.getParentType(), true);

				int extId = getExtensionId(prefix, childId, e.getChildType(),
						parentId, e.getParentType(), dir, true);

				addExtensions(prefix, valueId, extId, count, dlWeight, plWeight);
				
			}
		}
	}




    private void addTreeEntities2 (String scope, int value_id, Tree tree) throws DataAccessException {
        if (scope.equals("CLASS_TREE")) {
            HashMap countMap = new HashMap();
            HashMap directionlessWeightMap = new HashMap();
            HashMap parentlessWeightMap = new HashMap();
            List list = TreeUtil.getExtensionGroups(tree, countMap, directionlessWeightMap, parentlessWeightMap);
            for (int i = 0; i < list.size(); i++) {
                Extension e = (Extension) list.get(i);
                if (e.getChildType() != Tree.LABEL) { // skip wildcard extensions
                    String child = e.getChild();
                    String parent = e.getParent();
                    String direction = e.getDirection();
                    int count = ((Integer)countMap.get(e)).intValue();
                    int dw = ((Integer)directionlessWeightMap.get(e)).intValue();
                    int pw = ((Integer)parentlessWeightMap.get(e)).intValue();

                    String sql;
                    sql = "BEGIN ATOMIC";
                    sql = sql + " DECLARE l_CHILD_ID INTEGER; DECLARE l_PARENT_ID INTEGER; DECLARE l_EXTENSION_ID INTEGER; ";

                    // possible child vocab entry
                    sql = sql + "IF (NOT EXISTS (SELECT * FROM CLASS_TREE_VOCAB WHERE SPELLING=" + SQLUtil.toSQLString(child) + ")) " +
                        "THEN INSERT INTO CLASS_TREE_VOCAB (SPELLING, TYPE) VALUES(" +
                        SQLUtil.toSQLString(child) + ", " + 1 + "); " +
                        "END IF; ";

                    // get the id for the child
                    sql = sql + "SET l_CHILD_ID = (SELECT ID FROM CLASS_TREE_VOCAB" +
                        " WHERE SPELLING=" + SQLUtil.toSQLString(child) +
                        " AND TYPE=" + 1 + "); ";
                    sql = sql + "";

                    // possible parent vocab entry
                    sql = sql + "IF (NOT EXISTS (SELECT * FROM CLASS_TREE_VOCAB WHERE SPELLING=" + SQLUtil.toSQLString(parent) + " AND TYPE=" + 1 + ")) " +
                        "THEN INSERT INTO CLASS_TREE_VOCAB (SPELLING, TYPE) VALUES(" +
                        SQLUtil.toSQLString(parent) + ", " + 1 + "); " +
                        "END IF; ";

                    // get the id for the parent
                    sql = sql + "SET l_PARENT_ID = (SELECT ID FROM CLASS_TREE_VOCAB" +
                        " WHERE SPELLING=" + SQLUtil.toSQLString(parent) +
                        " AND TYPE=" + 1 + "); ";
                    sql = sql + "";

                    // possible extension entry
                    sql = sql + "IF (NOT EXISTS (SELECT * FROM CLASS_TREE_EXTENSION WHERE CHILD_ID=l_CHILD_ID AND PARENT_ID=l_PARENT_ID AND DIRECTION=" + SQLUtil.toSQLString(direction) + ")) " +
                        "THEN INSERT INTO CLASS_TREE_EXTENSION(CHILD_ID, PARENT_ID, DIRECTION) VALUES (l_CHILD_ID, l_PARENT_ID," + SQLUtil.toSQLString(direction) +  "); " +
                        "END IF; ";

                    // get the id for the extension
                    sql = sql + "SET l_EXTENSION_ID = (SELECT EXT_ID FROM CLASS_TREE_EXTENSION WHERE CHILD_ID=l_CHILD_ID AND PARENT_ID=l_PARENT_ID AND DIRECTION=" + SQLUtil.toSQLString(direction) + "); ";
                    sql = sql + "";

                    // always insert ext_id, value_id combo
                    sql = sql + "INSERT INTO CLASS_TREE_EXTENSIONS (EXT_ID, VALUE_ID, EXT_COUNT, DIRECTIONLESS_WEIGHT," +
                    "PARENTLESS_WEIGHT) " + "VALUES (l_EXTENSION_ID, " + value_id + ", " + count + ", " + dw + "," + pw + "); ";

                    sql = sql + "END";

                    try {
                        execute(sql);
                    }
                    catch (SQLException e1) {
                        throw new DataAccessException(e1.getMessage() + " " + sql);
                    }
                }
            }
        } else if (scope.equals("PARSE_TREE")) {
            // not implemented for parse trees
        }
    }

    private void addTreeEntities3 (String scope, int value_id, Tree tree) throws DataAccessException {

        if (scope.equals("CLASS_TREE")) {
            HashMap countMap = new HashMap();
            HashMap directionlessWeightMap = new HashMap();
            HashMap parentlessWeightMap = new HashMap();
            List list = TreeUtil.getExtensionGroups(tree, countMap, directionlessWeightMap, parentlessWeightMap);
            String sql = "BEGIN ATOMIC";
            sql = sql + " DECLARE l_CHILD_ID INTEGER; DECLARE l_PARENT_ID INTEGER; DECLARE l_EXTENSION_ID INTEGER; ";
            for (int i = 0; i < list.size(); i++) {
                Extension e = (Extension) list.get(i);
                if (e.getChildType() != Tree.LABEL) { // skip wildcard extensions
                    String child = e.getChild();
                    String parent = e.getParent();
                    String direction = e.getDirection();
                    int count = ((Integer)countMap.get(e)).intValue();
                    int dw = ((Integer)directionlessWeightMap.get(e)).intValue();
                    int pw = ((Integer)parentlessWeightMap.get(e)).intValue();

                    // possible child vocab entry
                    sql = sql + "IF (NOT EXISTS (SELECT * FROM CLASS_TREE_VOCAB WHERE SPELLING=" + SQLUtil.toSQLString(child) + ")) " +
                        "THEN INSERT INTO CLASS_TREE_VOCAB (SPELLING, TYPE) VALUES(" +
                        SQLUtil.toSQLString(child) + ", " + 1 + "); " +
                        "END IF; ";

                    // get the id for the child
                    sql = sql + "SET l_CHILD_ID = (SELECT ID FROM CLASS_TREE_VOCAB" +
                        " WHERE SPELLING=" + SQLUtil.toSQLString(child) +
                        " AND TYPE=" + 1 + "); ";
                    sql = sql + "";

                    // possible parent vocab entry
                    sql = sql + "IF (NOT EXISTS (SELECT * FROM CLASS_TREE_VOCAB WHERE SPELLING=" + SQLUtil.toSQLString(parent) + " AND TYPE=" + 1 + ")) " +
                        "THEN INSERT INTO CLASS_TREE_VOCAB (SPELLING, TYPE) VALUES(" +
                        SQLUtil.toSQLString(parent) + ", " + 1 + "); " +
                        "END IF; ";

                    // get the id for the parent
                    sql = sql + "SET l_PARENT_ID = (SELECT ID FROM CLASS_TREE_VOCAB" +
                        " WHERE SPELLING=" + SQLUtil.toSQLString(parent) +
                        " AND TYPE=" + 1 + "); ";
                    sql = sql + "";

                    // possible extension entry
                    sql = sql + "IF (NOT EXISTS (SELECT * FROM CLASS_TREE_EXTENSION WHERE CHILD_ID=l_CHILD_ID AND PARENT_ID=l_PARENT_ID AND DIRECTION=" + SQLUtil.toSQLString(direction) + ")) " +
                        "THEN INSERT INTO CLASS_TREE_EXTENSION(CHILD_ID, PARENT_ID, DIRECTION) VALUES (l_CHILD_ID, l_PARENT_ID," + SQLUtil.toSQLString(direction) +  "); " +
                        "END IF; ";

                    // get the id for the extension
                    sql = sql + "SET l_EXTENSION_ID = (SELECT EXT_ID FROM CLASS_TREE_EXTENSION WHERE CHILD_ID=l_CHILD_ID AND PARENT_ID=l_PARENT_ID AND DIRECTION=" + SQLUtil.toSQLString(direction) + "); ";
                    sql = sql + "";

                    // always insert ext_id, value_id combo
                    sql = sql + "INSERT INTO CLASS_TREE_EXTENSIONS (EXT_ID, VALUE_ID, EXT_COUNT, DIRECTIONLESS_WEIGHT," +
                    "PARENTLESS_WEIGHT) " + "VALUES (l_EXTENSION_ID, " + value_id + ", " + count + ", " + dw + "," + pw + "); ";
                }
            }

            sql = sql + "END";

            try {
                execute(sql);
            }
            catch (SQLException e) {
                throw new DataAccessException(e.getMessage() + " " + sql);
            }

        } else if (scope.equals("PARSE_TREE")) {
            // not implemented for parse trees
        }

    }

    /**
     * Copies one PROPERTIES row into p. Flags are stored as integers, any value above 0 meaning
     * true. Extended attributes are read by their bare names, which are the aliases
     * doPropertySelect gives the ATTR_ columns, and typed by their definition; attributes of other
     * types are not copied.
     */
    private void populatePropertyDBImpl (PropertyDBImpl p, ResultSet rs) throws DataAccessException {
        try {
            p.setId(rs.getInt("ID"));
            p.setName(rs.getString("NAME"));
            p.setLabel(rs.getString("LABEL"));
            p.setType(rs.getString("TYPE"));
            p.setDefaultValue(rs.getString("DEFAULT_VALUE"));
            p.setEditable(rs.getInt("EDITABLE")>0);
            p.setEnumerateValues(rs.getInt("ENUMERATE_VALUES")>0);
            p.setValueByReference(rs.getInt("VALUE_BY_REFERENCE")>0);
            p.setValuesRef(rs.getString("VALUES_REF"));
            p.setMultipleValues(rs.getInt("MULTIPLE_VALUES")>0);
            p.setMultipleValueKey(rs.getString("MULTIPLE_VALUE_KEY"));
            p.setAttributeOf(rs.getString("ATTRIBUTE_OF"));
            p.setKeys(rs.getString("KEYS"));
            p.setReferenceBehavior(rs.getString("REFERENCE_BEHAVIOR"));
            p.setKeyDependency(rs.getString("KEY_DEPENDENCY"));
            p.setStoreReference(rs.getInt("STORE_REFERENCE")>0);
            p.setOnSet(rs.getString("ON_SET"));
            // set extended attributes from this database
            Collection c = getPropertyAttributes();
            for (Iterator i = c.iterator(); i.hasNext(); ) {
                PropertyAttributeResult pa = (PropertyAttributeResult)i.next();

                if (pa.getType().equals("STRING")) {
                    p.setPropertyAttribute(pa.getName(), rs.getString(pa.getName()));
                } else if (pa.getType().equals("INTEGER")) {
                    p.setPropertyAttribute(pa.getName(), new Integer(rs.getInt(pa.getName())));
                } else if (pa.getType().equals("BOOLEAN")) {
                    p.setPropertyAttribute(pa.getName(), new Boolean(rs.getInt(pa.getName())>0));
                }

            }
        }
        catch (SQLException e) {
            throw new DataAccessException(e.getMessage());
        }

    }

    /* Get a property by name */
    public PropertyResult getProperty (String name)
        throws DataAccessException {
        // Exposes the cached definition through the public result type.
        return getPropertyDBImpl(name);
    }

    /* Get all properties */
    public Collection getProperties ()
        throws DataAccessException {
        return getPropertiesDBImpl();
    }

    /* Get all properties */
    protected Collection getPropertiesDBImpl ()
        throws DataAccessException {
        // An empty AND condition selects every property and is cached under its own text.
        return getPropertiesDBImpl(new WHERE(WHERE.AND));
    }

    /* Get all properties by attribute of a property (parent) */
    protected Collection getPropertiesDBImplByAttributeOf (String name)
        throws DataAccessException {
        // Properties attached to name, that is the columns and child tables of its records.
        WHERE where = new WHERE(WHERE.AND);
        where.add("ATTRIBUTE_OF=" + SQLUtil.toSQLString(name));
        return getPropertiesDBImpl(where);
    }

    /* Get all properties by multiple value key */
    protected Collection getPropertiesDBImplByMultipleValueKey (String name)
        throws DataAccessException {
        // Properties whose records hang under name through their multiple value key.
        WHERE where = new WHERE(WHERE.AND);
        where.add("MULTIPLE_VALUE_KEY=" + SQLUtil.toSQLString(name));
        return getPropertiesDBImpl(where);
    }

    /* Get all properties whose keys contain the given key */
    protected Collection getPropertiesDBImplByContainsKey (String name)
        throws DataAccessException {
        // KEYS is matched as comma-separated text: the pattern %,TEXT,% finds TEXT in
        // ,CONTEXT,TEXT, but not in ,CONTEXT_TEXT,, so a name matches only where commas surround
        // it in the stored text.
        WHERE where = new WHERE(WHERE.AND);
        where.add("KEYS LIKE " + SQLUtil.toSQLString("%," + name+",%"));
        return getPropertiesDBImpl(where);
    }



    /* Get all properties */
    protected Collection getPropertiesDBImpl (WHERE where)
        throws DataAccessException {
        // look in the cache first
        Collection c = (Collection)cache.get("PROPERTIES", where.toString());
        // Results are cached under the WHERE text and the same list instance is returned on every
        // hit, so callers must not modify it. A query error leaves nothing cached.
        if (c != null) return c;

        // otherwise create the list and evaluate the database
        List list = new ArrayList();
        SELECT select = new SELECT();
        FROM from = new FROM();
        doPropertySelect(select);
        from.add("PROPERTIES");
        String sql;
        sql = "" +
            select + " " +
            from + " " +
            where;
        try {
            Statement stmt = getConnection().createStatement();
            ResultSet rs = executeQuery(sql, stmt);
            while (rs.next()) {
                PropertyDBImpl p = new PropertyDBImpl();
                populatePropertyDBImpl(p,rs);
                list.add(p);
            }
            stmt.close();
            // cache the result
            cache.put("PROPERTIES", where.toString(), list);

        } catch (SQLException e) {
            throw new DataAccessException(sql + "\n" + e.getMessage());
        }
        return list;
    }

    /* Get a property by name */
    protected PropertyDBImpl getPropertyDBImpl (String name)
        throws DataAccessException {

        /* Some names denote virtual properties that are not read from the
        ** PROPERTIES table; a placeholder is returned for them.
        */
        PropertyDBImpl p = new PropertyDBImpl();
        // Six virtual names get a bare definition carrying only the name and the virtual flag;
        // callers check isVirtual before using other attributes. Any other name is read from
        // PROPERTIES, and an unknown name fails on the empty result and is reported as
        // DataAccessException.
        if (name.equals("CLASS_TREE_EXTENSION")){
            p.setName("CLASS_TREE_EXTENSION");
            p.setVirtual(true);
            return p;
        } else if (name.equals("PHRASE_EXTENSION")) {
            p.setName("PHRASE_EXTENSION");
            p.setVirtual(true);
            return p;
        } else if (name.equals("CONTEXT_TEXT_COUNT_SUM")) {
            p.setName("CONTEXT_TEXT_COUNT_SUM");
            p.setVirtual(true);
            return p;
        } else if (name.equals("CONTEXT_TEXT_PHRASE_SUM")) {
            p.setName("CONTEXT_TEXT_PHRASE_SUM");
            p.setVirtual(true);
            return p;
        } else if (name.equals("PARSE_TREE_EXTENSION")) {
            p.setName("PARSE_TREE_EXTENSION");
            p.setVirtual(true);
            return p;
        } else if (name.equals("CONTEXT_CLASSED_TEXT_COUNT")) {
            p.setName("CONTEXT_CLASSED_TEXT_COUNT");
            p.setVirtual(true);
            return p;
        }

        WHERE where = new WHERE(WHERE.AND);
        where.add("NAME=" + SQLUtil.toSQLString(name));
        try {
            Collection c = getPropertiesDBImpl(where);
            return (PropertyDBImpl)c.iterator().next();
        }
        catch (Exception e) {
            throw new DataAccessException(e.getMessage());
        }
    }

    /* Returns the vocabulary id for the given spelling.  Hit to the DB to look up */
    private int getVocabId(String scope, String spelling, int type, boolean add)
        throws DataAccessException {

        // Looks up a vocabulary ID by spelling and node type. -1 means no entry, which with add
        // set is created and its new ID returned.
        SELECT select = new SELECT();
        FROM from = new FROM();
        WHERE where = new WHERE(WHERE.AND);
        int ret = -1;
        select.add("ID", "ID");
        from.add(scope + "_VOCAB");
        where.add("SPELLING=" + SQLUtil.toSQLString(spelling));
        where.add("TYPE=" + type);
        String sql = select + " " + from + " " + where;
        try {
            ret = executeGetInt(sql);
        }
        catch (SQLException e) {
            throw new DataAccessException(sql + " " + e.getMessage());
        }

        if (ret == -1 && add) {
            ret = addVocabGetId(scope, spelling, type);
        }

        return ret;
    }

    /* Returns the phrase id for the given spelling.  Hit to the DB to look up */
    private int getPhraseId (String scope, String spelling, boolean add) throws DataAccessException {

        // Looks up a phrase ID by spelling alone, creating the phrase when add is set.
        SELECT select = new SELECT();
        FROM from = new FROM();
        WHERE where = new WHERE(WHERE.AND);
        int ret = -1;
        select.add("ID", "ID");
        from.add("PHRASE");
        where.add("SPELLING=" + SQLUtil.toSQLString(spelling));
        String sql = select + " " + from + " " + where;
        try {
            ret = executeGetInt(sql);
        }
        catch (SQLException e) {
            throw new DataAccessException(sql + " " + e.getMessage());
        }

        if (ret == -1 && add) {
            ret = addPhraseGetId(scope, spelling);
        }

        return ret;
    }

    /* Returns the extension id for the given parent and child.  Hit to the DB to look up */
    private int getExtensionId (String scope, int child_id, int
        child_type, int parent_id, int parent_type, String direction, boolean add)
        throws DataAccessException {

        // Finds an extension by child, parent and direction; parse tree extensions must also match
        // both node types. A missing one is created when add is set.
        SELECT select = new SELECT();
        FROM from = new FROM();
        WHERE where = new WHERE(WHERE.AND);
        int ret = -1;
        select.add("EXT_ID", "EXT_ID");
        from.add(scope + "_EXTENSION");
        where.add("CHILD_ID=" + child_id );
        where.add("PARENT_ID=" + parent_id);
        if (scope.equals("PARSE_TREE")) { // parse tree extensions also match on child and parent types
            where.add("CHILD_TYPE=" + child_type);
            where.add("PARENT_TYPE=" + parent_type);
        }
        where.add("DIRECTION=" + SQLUtil.toSQLString(direction));
        String sql = select + " " + from + " " + where;
        try {
            ret = executeGetInt(sql);
        }
        catch (SQLException e) {
            throw new DataAccessException(sql + " " + e.getMessage());
        }

        if (ret == -1 && add) {
            ret = addExtensionGetId(scope, child_id, child_type, parent_id, parent_type, direction);
        }

        return ret;
    }


    /* Returns the phrase extension id for the given parent and child.  Hit to the DB to look up */
    private int getPhraseExtensionId (String scope, int child_id, int parent_id, boolean add)
        throws DataAccessException {

        // Same for phrase extensions, which have no direction.
        SELECT select = new SELECT();
        FROM from = new FROM();
        WHERE where = new WHERE(WHERE.AND);
        int ret = -1;
        select.add("EXT_ID", "EXT_ID");
        from.add("PHRASE_EXTENSION");
        where.add("CHILD_ID=" + child_id );
        where.add("PARENT_ID=" + parent_id);
        String sql = select + " " + from + " " + where;
        try {
            ret = executeGetInt(sql);
        }
        catch (SQLException e) {
            throw new DataAccessException(sql + " " + e.getMessage());
        }

        if (ret == -1 && add) {
            ret = addPhraseExtensionGetId(scope, child_id, parent_id);
        }

        return ret;
    }


    /* Returns the id for the property given a value. Inserts the value if it doesn't exist and add is set. Uses the cache */
    public int getPropertyValueId (String name, Object valueObject, boolean add)
        throws DataAccessException {

        // Maps a value to its row ID in the property's values table. The cache is keyed by the
        // values table, so properties sharing a VALUES_REF share IDs, and a cached -1 counts as
        // not cached, so the table is queried. The string <NONE> always maps to 0 without a query.
        // STRING and TREE values are inlined as quoted literals, trees in string form; others are
        // bound as a parameter. With add set a missing value is inserted, and the result, -1 if
        // still missing, is cached.
        int ret = -1;
        String sql = "";
        PropertyDBImpl p = getPropertyDBImpl(name);
        ResultSet rs = null;
        p.getValuesRef();
        ret = getCacheValue(p.getValuesRef() + "_ID", valueObject, -1);
        if (ret != -1) {
            return ret;
        }

        // <NONE> for strings maps to an ID value of 0
        if (p.getType().equals("STRING") && ((String)valueObject).equals("<NONE>")) {
            return 0;
        }

        String value = "";
        Object boundValue = null;
        if (p.getType().equals("STRING")) {
            value = SQLUtil.toSQLString(valueObject.toString());
        } else if (p.getType().equals("TREE")) {
            value = SQLUtil.toSQLString(TreeUtil.getTBI((Tree)valueObject));
        } else {
            value = "?";
            boundValue = valueObject;
        }
        sql = "SELECT ID as ID FROM " + p.getValuesRef() + "_VALUES " +
                    "WHERE " +
                    "VALUE = " + value;
        try {
            PreparedStatement stmt = getConnection().prepareStatement(sql);
            if (boundValue != null) {
                stmt.setObject(1, boundValue);
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
                ret = rs.getInt("ID");
            }
            stmt.close();
        } catch (SQLException e) {
            throw new DataAccessException(sql + " " + e.getMessage());
        }

        // not found, so add to values table and return new value id
        if (ret == -1 && add) {
            ret = addPropertyValueGetId(name, valueObject);
        }
        setCacheValue(p.getValuesRef() + "_ID", valueObject, ret);
        return ret;
    }



	/**
	 * Each listed property adds its joins, output columns and grouping, and its search value adds
	 * a condition. Properties retrieved as lists are merged into list-valued groups instead of forming
	 * a row each.
	 */
	public SentenceBuffer getSentences(SearchCriteria hcSearchCriteria) throws DataAccessException {
		FROM from = new FROM();
		WHERE where = new WHERE(WHERE.AND);
		SELECT select = new SELECT();
		GROUPBY groupby = new GROUPBY();
		ORDERBY orderby = new ORDERBY();
		
		// Every result row is one group of identical selected values, and COUNT(*) gives how many
		// joined rows fall into it, unless a class tree extension replaces it.
		select.add("COUNT(*)", "COUNT");
		
		hcSearchCriteria.getIncludedProperties();
		List all_props = hcSearchCriteria.getAllProps();
		List multiple = null;		
		List master_props = new ArrayList();

		// The sort column comes first in ORDER BY, then the sub-sort columns; only columns the
		// query selects (or its COUNT) can be sorted on.
		if (sortColumnName != null && (sortColumnName.equals("COUNT") || all_props.contains(sortColumnName))) {
			// The main column takes the direction constant; sub-sort columns keep the database's
			// default direction. Sorting on COUNT orders groups by their size. Columns of by-value
			// properties are appended to ORDER BY later, as they are selected, so they sort after
			// these.
			orderby.add(sortColumnName + (ascendingDirection ? ASCENDINGCONSTANT : DESCENDINGCONSTANT));
			StringTokenizer subSorts = new StringTokenizer(subSortColumnName.toString(), COMMA.trim());
			while (subSorts.hasMoreTokens()) {
				String subSort = subSorts.nextToken().trim();
				if (subSort.equals("COUNT") || all_props.contains(subSort))
					orderby.add(subSort);
			}
		}
				
		for (int i=0; i<all_props.size();i++) {
			String propname = (String) all_props.get(i);
			boolean select_this = all_props.contains(propname);
		
			PropertyDBImpl prop = getPropertyDBImpl(all_props.get(i).toString());

			if (prop.isVirtual()) {		// velmi zvlastni pripad
				if (propname.equals("CONTEXT_TEXT_COUNT_SUM")) {
					getPropertyDBImpl("CLASS_TREE");
					if (select_this) {
						// DEC(1) forces decimal division; each joined row contributes
						// 1/(CONTEXT_TEXT_COUNT*PARENTLESS_WEIGHT), so a row with count 2 and
						// weight 4 adds 0.125. getPropertyValueFromQuery reads the sum back from
						// the alias CT.
						select.add("SUM((DEC(1)/CONTEXT_TEXT_COUNT)*1/PARENTLESS_WEIGHT)", "CT");
					}		
				}
				else if (propname.equals("CONTEXT_TEXT_PHRASE_SUM")){
					getPropertyDBImpl("CLASS_TREE");
					if (select_this) {
						// Same sum under the alias CTP, read back for CONTEXT_TEXT_PHRASE_SUM.
						select.add("SUM((DEC(1)/CONTEXT_TEXT_COUNT)*1/PARENTLESS_WEIGHT)", "CTP");
					}						
				}
				else if (propname.equals("CONTEXT_CLASSED_TEXT_COUNT")) {
					// the context / classed text / parser model groups of the parse tree extension
					if (select_this) {
						// Counts the distinct context, classed text and parser model triples in
						// each group, read back as PT.
						select.add("COUNT(DISTINCT (SENT_NUM.CONTEXT_ID, SENT_NUM.CLASSED_TEXT_ID, ACTION.PARSER_MODEL_ID))", "PT");
					}
				}
				else if (propname.equals("CLASS_TREE_EXTENSION")) {
					if (select_this) {
						select.add("CHILD.SPELLING", "EXT_CHILD");
						select.add("PARENT.SPELLING", "EXT_PARENT");
						select.add("CLASS_TREE_EXTENSION.DIRECTION", "EXT_DIRECTION");
						
						// priprav sumarizaci
						select.remove("COUNT(*)", "COUNT");
						// With class tree extensions selected, COUNT becomes the summed occurrence
						// count of each extension across matching sentences, grouped by child,
						// parent and direction.
						select.add("SUM(CLASS_TREE_EXTENSIONS.EXT_COUNT)", "COUNT");

						groupby.add("CHILD.SPELLING");
						groupby.add("PARENT.SPELLING");
						groupby.add("CLASS_TREE_EXTENSION.DIRECTION");
					}
					// The joins are added even when the extension is only searched on, tying
					// extension links to sentences through SENT_NUM.CLASS_TREE_ID.
					from.add("CLASS_TREE_VOCAB", "CHILD");
					from.add("CLASS_TREE_VOCAB", "PARENT");
					from.add("CLASS_TREE_EXTENSION");
					from.add("CLASS_TREE_EXTENSIONS");
					from.add("SENT_NUM");

					where.add("CHILD.ID=CLASS_TREE_EXTENSION.CHILD_ID");
					where.add("PARENT.ID=CLASS_TREE_EXTENSION.PARENT_ID");
					where.add("CLASS_TREE_EXTENSION.EXT_ID=CLASS_TREE_EXTENSIONS.EXT_ID");
					where.add("SENT_NUM.CLASS_TREE_ID=CLASS_TREE_EXTENSIONS.VALUE_ID");
				}
				else if (propname.equals("PARSE_TREE_EXTENSION")) {
					if (select_this) {
						select.add("PARSE_TREE_EXTENSION.EXT_ID", "EXT_ID");
						select.add("CHILD.SPELLING", "EXT_CHILD");
						select.add("PARENT.SPELLING", "EXT_PARENT");
						select.add("CHILD.TYPE", "EXT_CHILDTYPE");
						select.add("PARENT.TYPE", "EXT_PARENTTYPE");
						select.add("PARSE_TREE_EXTENSION.DIRECTION", "EXT_DIRECTION");

						// priprav sumarizaci
						groupby.add("PARSE_TREE_EXTENSION.EXT_ID");
						groupby.add("CHILD.SPELLING");
						groupby.add("PARENT.SPELLING");
						groupby.add("CHILD.TYPE");
						groupby.add("PARENT.TYPE");
						groupby.add("PARSE_TREE_EXTENSION.DIRECTION");
					}
					// Parse tree extensions reach sentences through ACTION.PARSE_TREE_ID and
					// ACTION.SENT_NUM; here COUNT stays the number of joined rows.
					from.add("PARSE_TREE_VOCAB", "CHILD");
					from.add("PARSE_TREE_VOCAB", "PARENT");
					from.add("PARSE_TREE_EXTENSION");
					from.add("PARSE_TREE_EXTENSIONS");
					from.add("ACTION");
					from.add("SENT_NUM");
					
					where.add("CHILD.ID=PARSE_TREE_EXTENSION.CHILD_ID");
					where.add("PARENT.ID=PARSE_TREE_EXTENSION.PARENT_ID");
					where.add("PARSE_TREE_EXTENSION.EXT_ID=PARSE_TREE_EXTENSIONS.EXT_ID");
					where.add("ACTION.PARSE_TREE_ID=PARSE_TREE_EXTENSIONS.VALUE_ID");
					where.add("ACTION.SENT_NUM=SENT_NUM.SENT_NUM");
				}
				else if (propname.equals("PHRASE_EXTENSION")) {
					if (select_this) {
						select.add("PHRASE_EXTENSION.EXT_ID", "EXT_ID");
						select.add("PHRASE.SPELLING", "EXT_PHRASE");
						select.add("PARENT.SPELLING", "EXT_PARENT");

						// priprav sumarizaci
						groupby.add("PHRASE_EXTENSION.EXT_ID");
						groupby.add("PHRASE.SPELLING");
						groupby.add("PARENT.SPELLING");
					}
					// Phrase extensions link class tree values to a phrase and its parent label.
					from.add("PHRASE", "PHRASE");
					from.add("CLASS_TREE_VOCAB", "PARENT");
					from.add("PHRASE_EXTENSION");
					from.add("PHRASE_EXTENSIONS");
					from.add("SENT_NUM");
					
					where.add("PHRASE.ID=PHRASE_EXTENSION.CHILD_ID");
					where.add("PARENT.ID=PHRASE_EXTENSION.PARENT_ID");
					where.add("PHRASE_EXTENSION.EXT_ID=PHRASE_EXTENSIONS.EXT_ID");
					where.add("SENT_NUM.CLASS_TREE_ID=PHRASE_EXTENSIONS.VALUE_ID");
				}
			} 
			else {
				String propertyName = prop.getName();

				// By-reference properties select the readable VALUE and join their values table on
				// <NAME>_ID. The join is added whether or not the column is selected, so a search
				// on the property still has its table.
				if (prop.valueByReference()) {
					if (select_this) {
						String table = prop.getValuesRef();
						select.add(table+"_VALUES.VALUE", propertyName);
						groupby.add(table+"_VALUES.VALUE");
					}
					where.add(prop.getName()+"_ID="+prop.getValuesRef()+"_VALUES.ID");	
					
					from.add(prop.getValuesRef()+"_VALUES");
				}
				else {
					// By-value columns are selected, grouped and also sorted on, after any sort
					// columns set earlier.
					if (select_this) {
						select.add(prop.attributeOf()+"."+propertyName, propertyName);
						groupby.add(prop.attributeOf()+"."+propertyName);
						orderby.add(prop.attributeOf()+"."+propertyName);
					}
				}

				// A multiple-valued property's own table is joined to its parent table on the
				// multiple value key. When the table a property belongs to is itself
				// multiple-valued, that table and its key table are joined the same way.
				if (prop.multipleValues()) {
					from.add(prop.getName());
					if (!prop.getMultipleValueKey().equals("ROOT"))
						where.add(prop.getName()+"."+prop.getMultipleValueKey()+"="+prop.getMultipleValueKey()+"."+prop.getMultipleValueKey());
				}
				from.add(prop.attributeOf());

				PropertyDBImpl parentProperty = getPropertyDBImpl(prop.attributeOf());
				if (parentProperty.multipleValues()) {
					from.add(parentProperty.getName());
					if (!parentProperty.getMultipleValueKey().equals("ROOT"))
						from.add(parentProperty.getMultipleValueKey());
					if (!parentProperty.getMultipleValueKey().equals("ROOT")) {
						where.add(parentProperty.attributeOf()+"."+parentProperty.getMultipleValueKey()+"="+parentProperty.getMultipleValueKey()+"."+parentProperty.getMultipleValueKey());
						where.add(parentProperty.getName()+"."+parentProperty.getMultipleValueKey()+"="+parentProperty.getMultipleValueKey()+"."+parentProperty.getMultipleValueKey());
					}
				}
					
			}

			// null adds no filter, SearchCriteria.NULL matches missing values, and SearchCriteria.ALL
			// matches everything. Any other value must be a List, or the cast fails.
			Object queryPropertyValue = hcSearchCriteria.getSearchValue(propname);
			
			if (queryPropertyValue==null) {
				// no search value for this property
			}
			else if (queryPropertyValue.equals(SearchCriteria.NULL)) {
				// NULL matches groups where the value is missing, tested on the readable VALUE for
				// by-reference properties and on the column itself otherwise.
				WHERE condition = new WHERE(WHERE.OR); 
				if (prop.valueByReference())
					condition.add(prop.getValuesRef()+"_VALUES.VALUE IS NULL");
				else
					condition.add(prop.attributeOf()+"."+prop.getName()+" IS NULL");
				
				where.add(condition);
			}
			else if (queryPropertyValue.equals(SearchCriteria.ALL)) {
				// tady nic delat nemusime
			}
			else {
				// Each list entry is one alternative, ORed with the others, and an entry that is a
				// collection needs all of its members at once. So [[a, b], c] matches a record
				// with both a and b, or one with c.
				List queryPropertyValues = (List) queryPropertyValue;
				WHERE condition = new WHERE(WHERE.OR); 
				for (int valueIndex=0;valueIndex<queryPropertyValues.size();valueIndex++) {
					String sql_value = "";
			
					Object filter_value = queryPropertyValues.get(valueIndex);
					
					Collection cFilter_values = new ArrayList();
					
					if (!(filter_value instanceof Collection)) {
						cFilter_values.add(filter_value);
					}
					else {
						cFilter_values = (Collection) filter_value;
					}
					
					Iterator ii = cFilter_values.iterator();
					
					WHERE subcondition = new WHERE(WHERE.AND);
					while (ii.hasNext()) {

						filter_value = ii.next();
					
						// Extension filters restrict SENT_NUM to class trees containing the
						// extension, identified through getExtensionId.
						if (propname.equals("CLASS_TREE_EXTENSION")) {
							subcondition.add("SENT_NUM.CLASS_TREE_ID IN (SELECT VALUE_ID FROM CLASS_TREE_EXTENSIONS WHERE EXT_ID="+getExtensionId("CLASS_TREE", (Extension) filter_value)+")");
							continue;
						}
						else if (propname.equals("PHRASE_EXTENSION")) {
							subcondition.add("SENT_NUM.CLASS_TREE_ID IN (SELECT VALUE_ID FROM PHRASE_EXTENSIONS WHERE EXT_ID="+getPhraseId((PhraseExtension) filter_value)+")");
							continue;
						}
						else if (filter_value instanceof ExtensionSearch) {
                            // ExtensionSearch matches tree values having an extension with the
                            // given child and parent spellings; node types are compared only for
                            // parse trees.
                            ExtensionSearch ewp = (ExtensionSearch) filter_value;

                            int child_extension_node_type = ewp.getChild().getType();
                            int parent_extension_node_type = ewp.getParent().getType();
                            String direction_type = ewp.getDirection();
                            
						    // node type -1 and direction "A" mean no restriction
						    subcondition.add("("+prop.getValuesRef()+"_VALUES.ID IN ("+ 
						    				 "SELECT VALUE_ID FROM "+prop.getName()+"_EXTENSIONS WHERE "+
						    				 "EXT_ID IN (SELECT EXT_ID FROM "+prop.getName()+"_EXTENSION WHERE "+
						    				 "CHILD_ID IN (SELECT ID FROM "+prop.getName()+"_VOCAB WHERE SPELLING="+SQLUtil.toSQLString(ewp.getChild().getSpelling())+(prop.getName().equals("PARSE_TREE")&&(child_extension_node_type!=-1)?" AND TYPE="+child_extension_node_type:"")+") AND "+
						    				 "PARENT_ID IN (SELECT ID FROM "+prop.getName()+"_VOCAB WHERE SPELLING="+SQLUtil.toSQLString(ewp.getParent().getSpelling())+(prop.getName().equals("PARSE_TREE")&&(parent_extension_node_type!=-1)?" AND TYPE="+parent_extension_node_type:"")+")"+(direction_type.equals("A")?"":(" AND "+prop.getName()+"_EXTENSION.DIRECTION="+SQLUtil.toSQLString(direction_type)+" "))+
						    				 ") "+
						    				 ") "+
						    				 ") ");						
							
							continue;
						}
						else if (filter_value instanceof PhraseExtensionSearch) {
							// PhraseExtensionSearch matches class tree values in which the phrase
							// hangs under the given parent label.
							PhraseExtensionSearch ewp = (PhraseExtensionSearch) filter_value;
							subcondition.add("("+prop.getValuesRef()+"_VALUES.ID IN ("+ 
				    				 "SELECT VALUE_ID FROM PHRASE_EXTENSIONS WHERE "+
				    				 "EXT_ID IN (SELECT EXT_ID FROM PHRASE_EXTENSION WHERE "+
				    				 "CHILD_ID IN (SELECT ID FROM PHRASE WHERE SPELLING="+SQLUtil.toSQLString(ewp.getPhrase().getPhrase())+") AND "+
				    				 "PARENT_ID IN (SELECT ID FROM CLASS_TREE_VOCAB WHERE SPELLING="+SQLUtil.toSQLString(ewp.getParent().getSpelling())+")"+
				    				 ") "+
				    				 ") "+
				    				 ") ");	
							continue;
						}
						
						else if (filter_value instanceof VocabSearch) {
							
							// tady zatim jen hodnoty
							VocabSearch vocabSearch = (VocabSearch) filter_value;
	
							// VocabSearch looks for a word anywhere in a tree, as child or parent
							// of an extension. Two search types redirect to the class tree with
							// the matching node type; otherwise the search type itself is the node
							// type on the current property. isNot turns the IN list into NOT IN.
							int vocab_type = vocabSearch.getType();
							int type = vocab_type;
							PropertyDBImpl treeProperty = prop;
	
							// vocab types 10 and 11 are searched in the class tree
							if (vocab_type==VocabSearch.SEARCH_TYPE_CLASS_TREE_WORD) {
								treeProperty = getPropertyDBImpl("CLASS_TREE");
								type = Tree.WORD;
							}
							else if (vocab_type==VocabSearch.SEARCH_TYPE_CLASS_TREE_LABEL) {
								treeProperty = getPropertyDBImpl("CLASS_TREE");
								type = Tree.LABEL;
							}

							from.add(treeProperty.getValuesRef()+"_VALUES");
							
							subcondition.add(treeProperty.attributeOf()+"."+treeProperty.getName()+"_ID"+(vocabSearch.isNot()?" NOT IN ":" IN ")+SQLUtil.toSQLList(getTreeSearchVocab(treeProperty.getName(), vocabSearch.getSpelling(), type), SQLUtil.INTEGER));
							continue;
						}	
											
						else if (filter_value instanceof PhraseSearch) {
							PhraseSearch phrase_search = (PhraseSearch) filter_value;
							
							PropertyDBImpl treeProperty = getPropertyDBImpl("CLASS_TREE");
							
							from.add(treeProperty.getValuesRef()+"_VALUES");
							
							// PhraseSearch keeps class trees containing the phrase anywhere.
							subcondition.add(treeProperty.attributeOf()+"."+treeProperty.getName()+"_ID IN "+SQLUtil.toSQLList(getPhraseSearchVocab(phrase_search.getPhrase()), SQLUtil.INTEGER));
							
							continue;
						}
						
						else if (prop.getType().equals("STRING"))
							sql_value = SQLUtil.toSQLString(filter_value.toString());
												
						else if (prop.getType().equals("INTEGER"))
							if (filter_value instanceof Integer) {
								sql_value = filter_value.toString();
							}
							else {
								sql_value = toSQLNumber(filter_value.toString());
							}
						else if (prop.getType().equals("DATE")) {
							if (filter_value instanceof String) {
								DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
								try {
									filter_value = dateFormat.parse((String) filter_value);	
								}
								catch (ParseException pex) {
									throw new DataAccessException("DateFormatException");
								}
							}
							sql_value = SQLUtil.toSQLDate((Date) filter_value);
						}
						else if (prop.getType().equals("DECIMAL")) 
							sql_value = toSQLNumber(filter_value.toString());
						
						else if (prop.getType().equals("TREE")) 
							sql_value=SQLUtil.toSQLString(TreeUtil.getTBI((Tree) filter_value)); 
						
						if (prop.valueByReference()) {
							subcondition.add(prop.getValuesRef()+"_VALUES.VALUE="+sql_value);
						}
						else {
							subcondition.add("SENT_NUM."+propname+"="+sql_value);
						}
					}
					condition.add(subcondition);
				}
				where.add(condition);
			}
			master_props.add(propname);

			// Properties retrieved as lists leave master_props and go into multiple, which switches on
			// the merging of rows after the query.
			if (hcSearchCriteria.getRetrieveAs(propname)==SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST) {
				boolean condition = true;
				if (!condition)
					throw new DataAccessException("Cannot specify property "+propname+" as being RETRIEVE_MULTIPLE_AS_LIST in this SearchCriteria");
				else {
					if (multiple==null)
						multiple = new ArrayList();
					multiple.add(propname);	
					master_props.remove(propname);
				}
			}
		}

		// ORDER BY follows GROUP BY, so sorting applies to the groups.
		String statement = select+" \n"+ from + " \n" + where + " \n" + groupby + " \n" + orderby;

		HashList multipleList = null;
		if (multiple!=null)
			multipleList = new HashList();
		
		SentenceBuffer2DBImpl groupresult = new SentenceBuffer2DBImpl();
		
		try {
			Statement stmt = getConnection().createStatement();
			ResultSet r = executeQuery(statement, stmt);
			
			Logger.beginDelta("LOOPING RESULT SET");
			while (r.next()) {
				// Each row becomes a group holding its count, and the included properties are read
				// from the row by their aliases.
				SentenceGroupDBImpl sentenceGroup = new SentenceGroupDBImpl();
				sentenceGroup.setCount(r.getInt("COUNT"));

				List all_props2 = hcSearchCriteria.getIncludedProperties(false);
				all_props2.addAll(hcSearchCriteria.getIncludedProperties(true));
				for (int i=0; i<all_props2.size();i++) {
					String columnName = all_props2.get(i).toString();

					int retrieve_as = hcSearchCriteria.getRetrieveAs(columnName);
					
					if (retrieve_as==SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST) {
						// For a list property the master key is the string form of the values read
						// so far from this row, so rows agreeing on the properties read before it
						// share one group. Rows (a, x) and (a, y), with x and y the list values,
						// become one group for a holding [x, y]; the group keeps the count of its
						// first row.
						String master_key = sentenceGroup.getValuesMap().toString();
						

						SentenceGroupDBImpl masterGroup = (SentenceGroupDBImpl) multipleList.get(master_key);
						
						if (masterGroup==null) {
							masterGroup = sentenceGroup;
						}
						
						Object retval = getPropertyValueFromQuery(columnName, r);
						masterGroup.addMultiplePropertyValueResult(columnName, retval);
						
						multipleList.put(master_key, masterGroup);
					}
					else {
						Object retval = getPropertyValueFromQuery(columnName, r);
						sentenceGroup.setPropertyValueResult(columnName, retval);
					}
				}
				sentenceGroup.setData(this);
				sentenceGroup.setSearchCriteria(hcSearchCriteria);
				
				// groups with list-valued properties are added after the loop
				if (multiple==null)
					groupresult.addSentenceGroup(sentenceGroup);
			}
			
			// Merged groups are added once, after every row has contributed its list values.
			if (multiple!=null)
				for (int i=0;i<multipleList.size();i++)
					groupresult.addSentenceGroup((SentenceGroup) multipleList.get(i));
			
			Logger.print(Logger.getDelta("LOOPING RESULT SET"));
			
			stmt.close();
		} catch (SQLException sqlex) {
			throw new DataAccessException(statement+" "+sqlex.getMessage());
		}
		groupresult.setSearchCriteria(hcSearchCriteria);

		return groupresult;
	}

	/**
	 * Accepts anything BigDecimal can parse after trimming, such as 12, -3.5 or 1e3, and rejects
	 * the rest with DataAccessException; the original text is then passed to SQLUtil.toSQL.
	 */
	private String toSQLNumber(String value) throws DataAccessException {
		try {
			new BigDecimal(value.trim());
		}
		catch (NumberFormatException nfe) {
			throw new DataAccessException("NumberFormatException");
		}
		return SQLUtil.toSQL(value);
	}

	public SentenceBuffer getExtensions(String valuedb_property_name) throws DataAccessException {
		SELECT select = new SELECT();
		FROM from = new FROM();
		WHERE where = new WHERE(WHERE.AND);

		if (valuedb_property_name.equals("CLASS_TREE")) {
			select.add("SENT_NUM.SENT_NUM", "SENT_NUM");
			select.add("SENT_NUM.CONTEXT_ID", "CONTEXT_ID");
			select.add("SENT_NUM.TEXT_ID", "TEXT_ID");
			select.add("CLASS_TREE_VALUES.VALUE", "CLASS_TREE");
	
			from.add("SENT_NUM");
			from.add("CLASS_TREE_VALUES");
			
			where.add("CLASS_TREE_VALUES.ID=SENT_NUM.CLASS_TREE_ID");
		}
		
		String statement = select+" "+from+" "+where;
		try {
			Statement s = getConnection().createStatement();
			ResultSet r = executeQuery(statement, s);
			while (r.next()) {
				TreeUtil.parseTBI(r.getString("CLASS_TREE"));
			}
			s.close();	
		} catch (SQLException e) {
			throw new DataAccessException(statement+" "+e.getMessage());
		}
		return null;
	}



	/**
	 * Reads a property's value from a row produced by getSentences. Virtual properties come from
	 * the fixed aliases set there (CT, CTP, PT and the EXT_ columns), extensions being built from
	 * spelling, node type and direction. Other properties are read by the alias equal to their
	 * name and converted by type; STRING and TREE are matched as substrings of the type name, so
	 * any type name containing them is read that way.
	 */
	protected Object getPropertyValueFromQuery(String property, ResultSet resultSet)
			throws SQLException, DataAccessException {
		if (property.equals("CONTEXT_TEXT_COUNT_SUM")) {
			return new Double(resultSet.getDouble("CT"));
		} else if (property.equals("CONTEXT_TEXT_PHRASE_SUM")) {
			return new Double(resultSet.getDouble("CTP"));
		} else if (property.equals("CONTEXT_CLASSED_TEXT_COUNT")) {
			return new Integer(resultSet.getInt("PT"));
		} else if (property.equals("CLASS_TREE_EXTENSION")) {
			// Class tree extensions always have a label parent and a word child, matching how
			// addTreeEntities stores them.
			return new Extension(resultSet.getString("EXT_PARENT"), resultSet.getString("EXT_CHILD"),
					Tree.LABEL, Tree.WORD, resultSet.getString("EXT_DIRECTION"));
		} else if (property.equals("PARSE_TREE_EXTENSION")) {
			return new Extension(resultSet.getString("EXT_PARENT"), resultSet.getString("EXT_CHILD"),
					resultSet.getInt("EXT_PARENTTYPE"), resultSet.getInt("EXT_CHILDTYPE"),
					resultSet.getString("EXT_DIRECTION"));
		} else if (property.equals("PHRASE_EXTENSION")) {
			return new PhraseExtension(resultSet.getString("EXT_PARENT"),
					resultSet.getString("EXT_PHRASE"));
		}
		PropertyDBImpl propertyObject = getPropertyDBImpl(property);
		Object value = null;
		if (value != null)
			return value;
		if (propertyObject.getType().equals("INTEGER")
				|| propertyObject.getType().equals("GENERATED INTEGER")) {
			value = new Integer(resultSet.getInt(property));
		} else if (propertyObject.getType().indexOf("STRING") != -1) {
			value = resultSet.getString(property);
		} else if (propertyObject.getType().indexOf("TREE") != -1) {
			value = TreeUtil.parseTBI(resultSet.getString(property));
		} else if (propertyObject.getType().equals("DATE")) {
			value = resultSet.getDate(property);
		} else if (propertyObject.getType().equals("DECIMAL")) {
			value = new Double(resultSet.getDouble(property));
		}
		return value;
	}

	/**
	 * Same conversion, reading ordinary properties by column position instead of by name; virtual
	 * properties still use their aliases.
	 */
	protected Object getPropertyValueFromQuery(String property, int colNum, ResultSet resultSet)
			throws SQLException, DataAccessException {
		if (property.equals("CONTEXT_TEXT_COUNT_SUM")) {
			return new Double(resultSet.getDouble("CT"));
		} else if (property.equals("CONTEXT_TEXT_PHRASE_SUM")) {
			return new Double(resultSet.getDouble("CTP"));
		} else if (property.equals("CONTEXT_CLASSED_TEXT_COUNT")) {
			return new Integer(resultSet.getInt("PT"));
		} else if (property.equals("CLASS_TREE_EXTENSION")) {
			return new Extension(resultSet.getString("EXT_PARENT"), resultSet.getString("EXT_CHILD"),
					Tree.WORD, Tree.LABEL, resultSet.getString("EXT_DIRECTION"));
		} else if (property.equals("PARSE_TREE_EXTENSION")) {
			return new Extension(resultSet.getString("EXT_PARENT"), resultSet.getString("EXT_CHILD"),
					resultSet.getInt("EXT_PARENTTYPE"), resultSet.getInt("EXT_CHILDTYPE"), null);
		} else if (property.equals("PHRASE_EXTENSION")) {
			return new PhraseExtension(resultSet.getString("EXT_PARENT"),
					resultSet.getString("EXT_PHRASE"));
		}
		PropertyDBImpl propertyObject = getPropertyDBImpl(property);
		Object value = null;
		if (value != null)
			return value;
		if (propertyObject.getType().equals("INTEGER")
				|| propertyObject.getType().equals("GENERATED INTEGER")) {
			value = new Integer(resultSet.getInt(colNum));
		} else if (propertyObject.getType().indexOf("STRING") != -1) {
			value = resultSet.getString(colNum);
		} else if (propertyObject.getType().indexOf("TREE") != -1) {
			value = TreeUtil.parseTBI(resultSet.getString(colNum));
		} else if (propertyObject.getType().equals("DATE")) {
			value = resultSet.getDate(colNum);
		} else if (propertyObject.getType().equals("DECIMAL")) {
			value = new Double(resultSet.getDouble(colNum));
		}
		return value;
	}

	/**
	 * Column list for PROPERTIES, each column aliased to its own name. Each extended attribute
	 * lives in a column ATTR_<name> and is selected under the bare name, which is how
	 * populatePropertyDBImpl reads it.
	 */
	private void doPropertySelect(SELECT select) throws DataAccessException {
		select.add("ID", "ID");
		select.add("NAME", "NAME");

		select.add("LABEL", "LABEL");
		select.add("TYPE", "TYPE");
		select.add("EDITABLE", "EDITABLE");
		select.add("ENUMERATE_VALUES", "ENUMERATE_VALUES");

		select.add("VALUE_BY_REFERENCE", "VALUE_BY_REFERENCE");
		select.add("VALUES_REF", "VALUES_REF");
		select.add("MULTIPLE_VALUES", "MULTIPLE_VALUES");
		select.add("MULTIPLE_VALUE_KEY", "MULTIPLE_VALUE_KEY");

		select.add("ATTRIBUTE_OF", "ATTRIBUTE_OF");
		select.add("KEYS", "KEYS");
		select.add("DEFAULT_VALUE", "DEFAULT_VALUE");
		select.add("REFERENCE_BEHAVIOR", "REFERENCE_BEHAVIOR");
		select.add("KEY_DEPENDENCY", "KEY_DEPENDENCY");
		select.add("STORE_REFERENCE", "STORE_REFERENCE");
		select.add("ON_SET", "ON_SET");
		Iterator attr = getPropertyAttributes().iterator();
		while (attr.hasNext()) {
			PropertyAttributeResult pa = (PropertyAttributeResult) attr.next();
			String attrName = pa.getName();
			select.add("ATTR_" + attrName, attrName);
		}
	}

	// Return values for a property
	public Collection getPropertyValues(String propertyName) throws DataAccessException {
		// Lists a property's known values. By-reference properties list every row of their values
		// table together with the property's value attribute columns; by-value properties list the
		// distinct values found in their table's column. INTEGER values are returned as strings.
		PropertyDBImpl pDB = getPropertyDBImpl(propertyName);
		Object valueObj = null;
		String statement;
		List attributeNames = pDB.getValueAttributeNames();

		if (pDB.valueByReference()) {
			String vals = "SELECT VALUE as VALUE ";
			if (attributeNames != null) {
				for (int i = 0; i < attributeNames.size(); i++) {
					vals = vals + ", " + attributeNames.get(i) + " AS " + attributeNames.get(i);
				}
			}
			vals += " FROM " + pDB.getValuesRef() + "_VALUES";
			statement = vals;
		} else {
			statement = "SELECT DISTINCT " + pDB.getName() + " AS VALUE FROM " + pDB.attributeOf();
		}
		List propertyValues = new ArrayList();
		try {
			Statement stmt = getConnection().createStatement();
			ResultSet rs = executeQuery(statement, stmt);
			while (rs.next()) {
				PropertyValueDBImpl pvDB = new PropertyValueDBImpl();
				if (pDB.getType().equals("STRING"))
					pvDB.setValue(rs.getString("VALUE"));
				else if (pDB.getType().equals("INTEGER"))
					pvDB.setValue(rs.getString("VALUE"));
				else if (pDB.getType().equals("TREE")) {
					pvDB.setValue(TreeUtil.parseTBI(rs.getString("VALUE")));
				}
				if (attributeNames != null) {
					for (int j = 0; j < attributeNames.size(); j++) {
						pvDB.setAttribute((String) attributeNames.get(j), rs.getString((String) attributeNames
								.get(j)));
					}
				}
				propertyValues.add(pvDB);
			}
			stmt.close();
			return propertyValues;
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage());
		}
	}

	/**
	 * Gives each value an empty attribute map, so added actions take their properties from
	 * references and defaults.
	 */
	public void setMultiple(String property, AttributeValues keys, Collection values)
			throws DataAccessException {
		List attributeValues = new ArrayList();
		for (int i = 0; i < values.size(); i++)
			attributeValues.add(new AttributeValues());
		setMultiple(property, keys, values, attributeValues);
	}

	// Sets multiple (MANY-TO-MANY) value for property
	public void setMultiple(String property, AttributeValues keys, Collection values,
			Collection attributeValues) throws DataAccessException {
		// Only ACTION is handled: the action set of each classed text matching keys is made equal
		// to values while touching as few rows as possible.
		if (property.equals("ACTION")) {
			// <NONE> only has meaning alone; next to real actions it is dropped, from the caller's
			// collection itself.
			if (values.contains("<NONE>") && values.size() > 1) {
				values.remove("<NONE>");
			}
			Object sentence = get("CLASSED_TEXT", keys);
			// Several classed texts match: each gets the same action set through its own call,
			// without the attribute maps.
			if (sentence instanceof Collection) {
				for (Iterator t = ((Collection) sentence).iterator(); t.hasNext();) {
					AttributeValues newKeys = new AttributeValues();
					newKeys.setValue("CLASSED_TEXT", t.next());
					setMultiple(property, newKeys, values);
				}
				return;
			}
			AttributeValues newKeys = new AttributeValues();
			newKeys.setValue("CLASSED_TEXT", sentence);

			Collection vals = new ArrayList(values);
			Collection curDBValues = getReturnCollection("ACTION", newKeys);
			ArrayList oldValues = new ArrayList(vals);
			// After the two removals vals holds the actions to add and curDBValues the stored ones
			// to drop. Stored {A, B} and wanted {B, C, D} give vals {C, D} and curDBValues {A}.
			vals.removeAll(curDBValues);
			curDBValues.removeAll(oldValues);
			// curDBValues now holds the stored values to drop, vals the values to add
			Object oldValue = null;
			Object newValue = null;
			AttributeValues oldKey = new AttributeValues(newKeys);
			// Replace stored values with new ones pairwise while both remain
			while (true) {
				// Fresh iterators each pass, because both collections shrink inside the loop.
				// Pairing renames a stored action through set, so its row and related data are
				// kept: in the example A becomes C, then D is added and B is left alone.
				Iterator i = curDBValues.iterator();
				Iterator j = vals.iterator();
				if (!j.hasNext() || !i.hasNext())
					break;
				oldValue = i.next();
				newValue = j.next();
				oldKey.setValue("ACTION", oldValue);
				set(property, oldKey, newValue);
				curDBValues.remove(oldValue);
				vals.remove(newValue);
			}
			for (Iterator i = curDBValues.iterator(); i.hasNext();) {
				// remove items not being replaced
				Object someValue = i.next();
				remove(property, newKeys, someValue);
			}
			for (Iterator i = vals.iterator(); i.hasNext();) {
				// Add items that weren't already there
				Object someValue = i.next();
				add(property, someValue, newKeys, new AttributeValues());
			}
			// The stored set and ACTION_COUNT are then written from the full wanted list, which
			// gives 3 in the example.
			setMultipleReference(property, values, newKeys);
			set("ACTION_COUNT", newKeys, new Integer(values.size()));
			return;
		}
	}

	private void removeAll(String property, AttributeValues keys, Collection values)
			throws DataAccessException {
		Collection dbValues = getReturnCollection(property, keys);
		dbValues.removeAll(values);
		for (Iterator item = dbValues.iterator(); item.hasNext();)
			remove(property, keys, item.next());
	}

	// Add a property
	public void addProperty(Property property) throws DataAccessException {

	}

	public void addSimpleProperty(String name, String label, int size, int decimalSize, boolean enumerate) throws DataAccessException {

	}

	// Remove a property
	public void removeProperty(String propertyName) throws DataAccessException {

	}

	// Get the set of property attributes
	public Collection getPropertyAttributes() throws DataAccessException {
		// Reads every extended attribute definition; nothing is cached, so each call queries.
		String statement = "SELECT ID AS ID,NAME AS NAME, LABEL AS LABEL, TYPE AS TYPE, DEFAULT_VALUE AS DEFAULT_VALUE FROM PROPERTY_ATTRIBUTES";
		try {
			List propertyValues = new ArrayList();
			Statement stmt = getConnection().createStatement();
			ResultSet rs = executeQuery(statement, stmt);
			while (rs.next()) {
				PropertyAttributeDBImpl pvDB = new PropertyAttributeDBImpl();
				pvDB.setId(rs.getInt("ID"));
				pvDB.setName(rs.getString("NAME"));
				pvDB.setLabel(rs.getString("LABEL"));
				pvDB.setType(rs.getString("TYPE"));
				pvDB.setDefaultValue(rs.getString("DEFAULT_VALUE"));
				propertyValues.add(pvDB);
			}
			stmt.close();
			return propertyValues;
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage());
		}
	}

	/**
	 * An unknown name yields an object with all fields unset rather than null;
	 * setPropertyAttributeValue detects this through its null name.
	 */
	public PropertyAttributeDBImpl getPropertyAttribute(String name) throws DataAccessException {
		String statement = "SELECT ID AS ID,NAME AS NAME, LABEL AS LABEL, TYPE AS TYPE, DEFAULT_VALUE AS DEFAULT_VALUE FROM PROPERTY_ATTRIBUTES WHERE NAME="
				+ SQLUtil.toSQLString(name);
		try {
			List propertyValues = new ArrayList();
			Statement stmt = getConnection().createStatement();
			ResultSet rs = executeQuery(statement, stmt);
			PropertyAttributeDBImpl pvDB = new PropertyAttributeDBImpl();
			if (rs.next()) {
				pvDB.setId(rs.getInt("ID"));
				pvDB.setName(rs.getString("NAME"));
				pvDB.setLabel(rs.getString("LABEL"));
				pvDB.setType(rs.getString("TYPE"));
				pvDB.setDefaultValue(rs.getString("DEFAULT_VALUE"));
				propertyValues.add(pvDB);
			}
			stmt.close();
			return pvDB;
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage());
		}
	}

	/**
	 * Selects the properties whose ATTR_ columns equal the given attribute values, typed by each
	 * attribute's definition, with BOOLEAN compared as 1 or 0. A name with no definition comes
	 * back with a null name, fails the contains check and adds no condition.
	 */
	public Collection getProperties(AttributeValues propertyAttributes) throws DataAccessException {
		Object valueObj = null;
		WHERE where = new WHERE(WHERE.AND);
		List attributeNames = propertyAttributes.getAttributeNames();
		for (int i = 0; i < attributeNames.size(); i++) {
			PropertyAttributeResult attribute = getPropertyAttribute((String) attributeNames.get(i));
			String attributeName = attribute.getName();
			if (attributeNames.contains(attributeName)) {
				if (attribute.getType().equals("STRING"))
					where.add("ATTR_" + attributeName + "="
							+ SQLUtil.toSQLString((String) propertyAttributes.getValue(attributeName)));
				else if (attribute.getType().equals("INTEGER"))
					where.add("ATTR_" + attributeName + "="
							+ propertyAttributes.getIntValue(attributeName));
				else if (attribute.getType().equals("BOOLEAN"))
					where.add("ATTR_" + attributeName + "="
							+ ((propertyAttributes.getBooleanValue(attributeName)) ? 1 : 0));
			}
		}
		return getPropertiesDBImpl(where);
	}

	// Set a property attribute value
	public void setPropertyAttributeValue(String property, String attribute, Object value)
			throws DataAccessException {
		PropertyAttributeResult attr = getPropertyAttribute(attribute);
		if (attr.getName() == null)
			throw new DataAccessException("No property attribute " + attribute);
		// Each attribute is the column ATTR_<name> of PROPERTIES; a BOOLEAN one takes true or yes.
		String statement = "UPDATE PROPERTIES SET ATTR_" + attr.getName() + "=? WHERE NAME=?";
		try {
			// The update runs in a transaction of its own, started with the statement text as its
			// ID and ended after the row is written.
			Transaction transaction = startDBTransaction(statement);
			PreparedStatement stmt = getConnection().prepareStatement(statement);
			// BOOLEAN counts true or yes in any letter case as 1 and anything else as 0; INTEGER
			// values are parsed from their text.
			if (attr.getType().equals("BOOLEAN"))
				stmt.setInt(1, value.toString().equalsIgnoreCase("true") || value.toString().equalsIgnoreCase("yes") ? 1 : 0);
			else if (attr.getType().equals("INTEGER"))
				stmt.setInt(1, Integer.parseInt(value.toString()));
			else
				stmt.setString(1, value.toString());
			stmt.setString(2, property);
			stmt.executeUpdate();
			stmt.close();
			endDBTransaction(transaction);
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage());
		}
		// the cached property definitions hold the old value
		cache.addCache("PROPERTIES");
	}

	// Return a property attribute value
	public String getPropertyAttributeValue(String property, String attribute)
			throws DataAccessException {
		// Read from the property's definition; null when the property holds no value for the
		// attribute.
		Object value = getPropertyDBImpl(property).getAttribute(attribute);
		return (value == null) ? null : value.toString();
	}

	// Add a property attribute
	public void addPropertyAttribute(String name, String label, String type, String defaultValue)
			throws DataAccessException {

	}

	// Add a property value
	public void addPropertyValue(String property, Object value) throws DataAccessException {
		// No attribute columns are written.
		addPropertyValue(property, value, null);
	}

	// Add a property value, relating it to the input attributes
	public void addPropertyValue(String propertyName, Object value, AttributeValues attributes)
			throws DataAccessException {
		// Inserts value into the property's values table according to its primitive type, plus one
		// string column per entry of attributes. A tree is then broken into vocabulary and
		// extension rows linked to its new ID.
		PropertyDBImpl property = getPropertyDBImpl(propertyName);
		String type = property.getPrimitiveType();
		Insert insert = new Insert(property.getValuesRef() + "_VALUES");
		if (type.indexOf("STRING") != -1)
			insert.setString("VALUE", (String) value);
		else if (type.equals("INTEGER"))
			insert.setInt("VALUE", ((Integer) value).intValue());
		else if (type.equals("BOOLEAN"))
			insert.setBoolean("VALUE", ((Boolean) value).booleanValue());
		else if (property.getType().equals("TREE")) {
			insert.setString("VALUE", TreeUtil.getTBI((Tree) value));
		}
		if (attributes != null) {
			List attributeNames = attributes.getAttributeNames();
			for (int i = 0; i < attributeNames.size(); i++) {
				insert.setString((String) attributeNames.get(i), (String) attributes
						.getValue((String) attributeNames.get(i)));
			}
		}
		try {
			execute(insert.getSQL());
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage());
		}

		int propertyValue = getPropertyValueId(propertyName, value, false);
		if (property.getType().equals("TREE")) {
			addTreeEntities(property.getName(), propertyValue, (Tree) value);
		}
	}

	public void removePropertyValue(String propertyName, Object value) throws DataAccessException {
		PropertyDBImpl property = getPropertyDBImpl(propertyName);

		// Deletes the values-table row whose VALUE equals the string form of value.
		String statement = "DELETE FROM " + property.getValuesRef() + "_VALUES" + " WHERE VALUE=" +
				 SQLUtil.toSQLString(value.toString());

		try {
			execute(statement);
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage());
		}
	}

	// Edit property value
	public void editPropertyValue(String property, Object oldValue, Object newValue)
			throws DataAccessException {
		editPropertyValue(property, oldValue, newValue, null);
	}

	// Update property refs
	public void editPropertyValue(String propertyName, Object oldValue, Object newValue,
			AttributeValues attributes) throws DataAccessException {
		// Replaces a stored value by a new one: the new value gets its own row and ID, columns in
		// SENT_NUM or ACTION referring to the old ID are repointed, and only then is the old row
		// deleted, so no record is left pointing at a removed ID. Equal values return at once.
		PropertyDBImpl property = getPropertyDBImpl(propertyName);
		if (oldValue.equals(newValue))
			return;
		// Get new index value, creating it if needed
		int newId = addPropertyValueGetId(propertyName, newValue);
		int oldId = getPropertyValueId(propertyName, oldValue, false);

		String propertiesRef = property.getValuesRef();
		List statements = new ArrayList();
		Collection properties = getPropertiesDBImpl();
		Iterator i = properties.iterator();
		while (i.hasNext()) {
			PropertyDBImpl nextProperty = (PropertyDBImpl) i.next();
			if ((nextProperty.getValuesRef() != null) && (nextProperty.getValuesRef().equals(
					propertiesRef))) {
				String relationName;
				if (property.multipleValues()) {
					relationName = property.getName();
				} else {
					relationName = property.attributeOf();
				}

				if (relationName.equals("SENT_NUM")) {
					// Update sentence tagging
					Update st = new Update("SENT_NUM");
					st.setInt(property.getName() + "_ID", newId);
					WHERE wh = new WHERE(WHERE.AND);
					wh.add(property.getName() + "_ID=" + oldId);
					statements.add(st + " " + wh);
				} else if (relationName.equals("ACTION")) {
					// Update actions
					Update st = new Update("ACTION");
					st.setInt(property.getName() + "_ID", newId);
					WHERE wh = new WHERE(WHERE.AND);
					wh.add(property.getName() + "_ID=" + oldId);
					statements.add(st + " " + wh);
				}
			}
		}
		// now delete old value from db
		try {
			// Statements are collected first, and all of them run before the delete.
			for (int j = 0; j < statements.size(); j++) {
				execute((String) statements.get(j));
			}
			execute("DELETE FROM " + propertiesRef + "_VALUES WHERE ID=" + oldId);
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage());
		}
	}



  
  /**
   * Counts, for one child spelling and node type, how often each parent occurs with it across
   * stored trees. Class tree links are joined to SENT_NUM directly; parse tree links reach
   * SENT_NUM through ACTION and leave out the ROOT parent. Each result holds the parent's
   * spelling, type, description and count.
   */
  public Collection getExtensionParentVocab(String property_name, String spelling, int type) throws DataAccessException {

    String SQL = null;

    if ( property_name.equals("CLASS_TREE")) {
      SQL = 
	"SELECT COUNT(*) AS COUNT, PARENT.SPELLING AS SPELLING, PARENT.TYPE AS TYPE, PARENT.DESC AS DESC FROM "
	+ property_name + "_EXTENSION, "
	+ "SENT_NUM, "
	+ property_name + "_EXTENSIONS, "
	+ property_name + "_VOCAB CHILD, "
	+ property_name + "_VOCAB PARENT "
	+ "WHERE "
	+ "CHILD.TYPE=" + type + " AND "
	+ property_name + "_EXTENSION.CHILD_ID=CHILD.ID AND "
	+ property_name + "_EXTENSION.PARENT_ID=PARENT.ID AND "
	+ "CHILD.SPELLING=" + SQLUtil.toSQLString(spelling) + " AND "
	+ property_name + "_EXTENSIONS.EXT_ID=" + property_name + "_EXTENSION.EXT_ID AND "
	+ property_name + "_EXTENSIONS.VALUE_ID=SENT_NUM." + property_name + "_ID "
	+ "GROUP BY PARENT.SPELLING,PARENT.TYPE, PARENT.DESC";
    } else if ( property_name.equals("PARSE_TREE")  ) {
      SQL = 
	"SELECT COUNT(*) AS COUNT, PARENT.SPELLING AS SPELLING, PARENT.TYPE AS TYPE, PARENT.DESC AS DESC FROM "
	+ property_name + "_EXTENSION, "
	+ "SENT_NUM, "
	+ "ACTION, "
	+ property_name + "_EXTENSIONS, "
	+ property_name + "_VOCAB CHILD, "
	+ property_name + "_VOCAB PARENT "
	+ "WHERE "
	+ "PARENT.SPELLING != 'ROOT' AND "
	+ "CHILD.TYPE=" + type + " AND "
	+ property_name + "_EXTENSION.CHILD_ID=CHILD.ID AND "
	+ property_name + "_EXTENSION.PARENT_ID=PARENT.ID AND "
	+ "CHILD.SPELLING=" + SQLUtil.toSQLString(spelling) + " AND "
	+ property_name + "_EXTENSIONS.EXT_ID=" + property_name + "_EXTENSION.EXT_ID AND "
	+ property_name + "_EXTENSIONS.VALUE_ID=ACTION." + property_name + "_ID AND "
	+ "SENT_NUM.SENT_NUM=ACTION.SENT_NUM "
	+ "GROUP BY PARENT.SPELLING,PARENT.TYPE, PARENT.DESC";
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

    // Lists the spelling and description of every vocabulary entry of the given type for the
    // property's tree.
    String SQL = 
      "SELECT SPELLING AS SPELLING, DESC AS DESC FROM "
      + property_name + "_VOCAB "
      + "WHERE "
      + "TYPE=" + type;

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

    // The property lookup fails for an unknown property name before anything is inserted.
    getPropertyDBImpl(property_name).getId();

    Insert insert = new Insert(
			       property_name + "_VOCAB");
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

    // The entry is found by its current spelling and type; spelling and description change, and
    // the type stays.
    Update update = new Update(
			       property_name + "_VOCAB");
    
    update.setString("SPELLING",new_spelling);
    update.setString("DESC",description);
    
    
    WHERE where = new WHERE(WHERE.AND);
    where.add("SPELLING=" + SQLUtil.toSQLString(current_spelling));
    getPropertyDBImpl(property_name);
    where.add("TYPE=" + type);
    
    String SQL = 
      update + " " + where;
    
    
    
    try {
      execute(SQL);
    } catch (SQLException ex) {
      throw new DataAccessException
	(SQL + " " + ex.getMessage());
    }
  }


  /**
   * Returns the IDs of tree values containing word as child or parent of any extension, with the
   * node type compared only for parse trees. The subquery is wrapped as a derived table named
   * <property>_IDS, and getSentences turns its VALUE_ID column into an IN list.
   */
  private List getTreeSearchVocab(String property_name, String word, int type) 
       throws DataAccessException {
    getPropertyDBImpl(property_name);
    SELECT select = new SELECT();
    FROM from = new FROM();
    select.add(property_name + "_IDS.VALUE_ID","VALUE_ID");

  

    from.add(
	     "("
	     + "SELECT VALUE_ID FROM "
	     + property_name + "_EXTENSIONS "
	     + "WHERE "
	     + "EXT_ID IN "
	     + "(SELECT EXT_ID FROM " + property_name + "_EXTENSION WHERE "
	     + "CHILD_ID IN (SELECT ID FROM " + property_name + "_VOCAB WHERE "
	     + "SPELLING=" + SQLUtil.toSQLString(word)
	     + (property_name.equals("PARSE_TREE") ? " AND TYPE=" + type : "")
	     + ") OR "
	     + "PARENT_ID IN (SELECT ID FROM " + property_name + "_VOCAB WHERE "		
	     + "SPELLING=" + SQLUtil.toSQLString(word)
	     + (property_name.equals("PARSE_TREE") ? " AND TYPE=" + type : "")
	     + ") "
	     + ")"
	     + ") "
	     + property_name + "_IDS");
    
    
    String SQL = 
      select + " " + from;
    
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


  /**
   * Returns the IDs of class tree values linked to a phrase extension whose child is exactly this
   * phrase; on failure the SQL is logged before the exception is raised.
   */
  private List getPhraseSearchVocab(String phrase) 
       throws DataAccessException {
    getPropertyDBImpl("CLASS_TREE");
    SELECT select = new SELECT();
    FROM from = new FROM();
    select.add("CLASS_TREE" + "_IDS.VALUE_ID","VALUE_ID");
    from.add(
	     "("
	     + "SELECT VALUE_ID FROM "
	     + "PHRASE_EXTENSIONS "
	     + "WHERE "
	     + "EXT_ID IN "
	     + "(SELECT EXT_ID FROM " + "PHRASE_EXTENSION WHERE "
	     + "CHILD_ID IN (SELECT ID FROM " + "PHRASE WHERE "
	     + "SPELLING=" + SQLUtil.toSQLString(phrase)		
	     + ")"
	     + ")"
	     + ") "
	     + "CLASS_TREE" + "_IDS");
    
    
    String SQL = 
      select + " " + from;
    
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

    // The property name is checked first, so an unknown one fails before the delete.
    getPropertyDBImpl(property_name);

    String SQL = 
      "DELETE FROM "
      + property_name + "_VOCAB "
      + "WHERE "
      + "SPELLING=" + SQLUtil.toSQLString(spelling)
      + " AND "
      + "TYPE=" + type;

    try {
      execute(SQL);
    } catch (SQLException ex) {
      throw new DataAccessException
	(SQL + " " + ex.getMessage());
    }
  }
}
