package com.ibm.nlutools.db;

import com.ibm.nlutools.util.AttributeValues;
import com.ibm.nlutools.util.SQLUtil;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes property values kept in *_VALUES tables and the *_REF tables that link key ids
 * to value ids.
 */
class DataDBImpl extends AbstractDAO implements Data {
	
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
		try {
			// Only SENT_NUM and ACTION are checked. Any other name returns false.
			if (name.equals("SENT_NUM")) { 
				// SELECT SENT_NUM FROM SENT_NUM WHERE SENT_NUM=9
				return executeExists("SELECT SENT_NUM FROM SENT_NUM WHERE SENT_NUM=" + toSQLInteger(val));
			}
			if (name.equals("ACTION")) { 
				// SELECT ACTION_ID FROM ACTION WHERE SENT_NUM=9 AND ACTION_ID=
				return executeExists("SELECT ACTION_ID FROM ACTION WHERE SENT_NUM=" + toSQLInteger(keys.getValue("SENT_NUM")) + " AND ACTION_ID=" + getPropertyValueId("ACTION", val, false));
			}
		} catch (SQLException e) {
			// Only the message of the SQLException is kept in the DataAccessException.
			throw new DataAccessException(e.getMessage());
		}
		return false;
	}

	private String toSQLInteger(Object value) throws DataAccessException {
		if (value == null) {
			// This yields a literal NULL. In SQL a comparison like "SENT_NUM=NULL" matches no row,
			// so exists() returns false.
			return "NULL";
		}
		try {
			// The value is parsed as a long and printed again, so only plain integer text reaches
			// the SQL. For example, " 9 " becomes "9", while "9.5" or "x" raises
			// DataAccessException.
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
		PropertyDBImpl property = getPropertyDBImpl(name);
		// STRING values must be Strings and TREE values Trees, or the cast fails. A value exactly
		// as long as the limit is valid, and other types always pass.
		if (property.getType().equals("STRING") && property.getLength() < ((String)val).length()) {
			return false;
		}
		// A tree is measured by the length of its TBI text.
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
		PropertyDBImpl property = getPropertyDBImpl(name);
		List pk = property.getKeys();
		String refName = "";
		// The reference table name joins the property's key names with "_" and adds "_REF". Keys
		// [CONTEXT, TEXT] give "CONTEXT_TEXT_REF", and [ACTION] gives "ACTION_REF". Only names
		// matching one of the branches below are written.
		for (int i = 0; i < pk.size(); i++) {
			refName += pk.get(i);
			if (i < pk.size() - 1) { 
				refName += "_"; 
			}
		}
		refName += "_REF";
		
		try {
			// Each branch works as an upsert. If a row for the key ids exists, only the property's
			// id column is updated; otherwise a new row is inserted. So there is at most one value
			// per key combination.
			if (refName.equals("CONTEXT_TEXT_REF")) {
				int aux_context = getPropertyValueId("CONTEXT", (String) keys.getValue("CONTEXT"), false);
				int aux_text = getPropertyValueId("TEXT", (String) keys.getValue("TEXT"), false);
				// All ids are resolved before the existence check so that both the UPDATE and the
				// INSERT use the same numbers.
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
				// In this branch the three key values are read from what get() returns for the
				// property's keys, not from keys itself.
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
		PropertyDBImpl property = getPropertyDBImpl(name);
		List pk = property.getKeys();
		
		SELECT select = new SELECT();
	    WHERE where = new WHERE(1);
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
	    
	    // The query joins the property's _VALUES table, each key's _VALUES table and the reference
	    // table on their ID columns. Each VALUE column is selected under the property's or key's
	    // own name.
	    select.add(name + "_VALUES.VALUE", name);
        where.add(name + "_VALUES.ID=" + refName + "." + name + "_ID"); 
      	from.add(name + "_VALUES");
	    
		for (int i = 0; i < pk.size(); i++) {
			String pk_name = (String) pk.get(i);
			
	        select.add(pk_name + "_VALUES.VALUE", pk_name);
	        where.add(pk_name + "_VALUES.ID=" + refName + "." + pk_name + "_ID"); 
          	from.add(pk_name + "_VALUES");
          	
			// Only keys present in keys restrict the query. An absent key leaves its column
			// unfiltered, so an empty keys returns every row of the reference table.
			if (keys.contains(pk_name)) {
				PropertyDBImpl propertyPK = getPropertyDBImpl(pk_name);
			    Object value	= keys.getValue(pk_name);
			    String value_name = null; 	
		        if (propertyPK.getType().equals("STRING")) {
		            value_name = SQLUtil.toSQLString(value.toString());
		        } else if (propertyPK.getType().equals("INTEGER")) {
		        	// An Integer is written as is; any other object goes through SQLUtil.toSQL on
		        	// its string form.
		        	if (value instanceof Integer) { 
		        		value_name = value.toString();
		        	} else { 
		        		value_name = SQLUtil.toSQL(value.toString());
		        	}
		        } else if (propertyPK.getType().equals("DATE")) {
		            // A date given as text must follow yyyy-MM-dd. Text that does not parse raises
		            // DataAccessException("DateFormatException"). Any other value must already be
		            // a Date for the cast below.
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
		// The reference table is added to FROM after all the _VALUES tables.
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
					// Key values are read back by the property's name, matching the aliases given
					// in the SELECT.
					Object propertyKeyValue = getPropertyValueFromQuery(propertyPK.getName(), rs);
					vals.setValue(propertyPK.getName(), propertyKeyValue);
				}					
				Object propertyValue = getPropertyValueFromQuery(property.getName(), rs);
				// Rows are keyed by the string form of their key values. Two rows with equal key
				// values land under the same entry, and the later row overwrites the earlier one.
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
		
		if (refName.equals("CONTEXT_TEXT_REF")) {
			PropertyDBImpl propertyGetter = getPropertyDBImpl(name);
			int aux_context = getPropertyValueId("CONTEXT", (String) keys.getValue("CONTEXT"), false);
			int aux_text = getPropertyValueId("TEXT", (String) keys.getValue("TEXT"), false);
			// An id of -1 is treated as an unknown key value, and null is returned without running
			// a query.
			if (aux_context == -1 || aux_text == -1) { 
				return null; 
			}
			SELECT select = new SELECT();
 		    FROM from = new FROM();
 		    WHERE where = new WHERE(1);
			// The value table comes from getValuesRef(), while the id column in the reference
			// table is named after getName(), so the two can differ.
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
				// Only the first row is read. Types other than TREE and STRING leave the result
				// null.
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
			PropertyDBImpl propertyGetter = getPropertyDBImpl(name);
			int aux_action = getPropertyValueId("ACTION", (String) keys.getValue("ACTION"), false);
			if (aux_action == -1) { 
				return null; 
			}
			
			SELECT select = new SELECT();
			FROM from = new FROM();
			WHERE where = new WHERE(1);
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
			// A null from get() means the key combination was not found, so there is nothing to
			// look up.
			if (aux_result == null) { 
				return null; 
			}
			
			SELECT select = new SELECT();
	 		FROM from = new FROM();
	 		WHERE where = new WHERE(1);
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
			PropertyDBImpl property_getter = getPropertyDBImpl(name);
			int aux_classed_text = getPropertyValueId("CLASSED_TEXT", (String) keys.getValue("CLASSED_TEXT"), false);
			if (aux_classed_text == -1) { 
				return null; 
			}
			
			SELECT select = new SELECT();
	 		FROM from = new FROM();
	 		WHERE where = new WHERE(1);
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
}
