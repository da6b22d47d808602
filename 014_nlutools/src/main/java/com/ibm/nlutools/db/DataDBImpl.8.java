package com.ibm.nlutools.db;

import com.ibm.nlutools.util.AttributeValues;
import com.ibm.nlutools.util.Extension;
import com.ibm.nlutools.util.PhraseExtension;
import com.ibm.nlutools.util.Property;
import com.ibm.nlutools.util.SQLUtil;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class DataDBImpl extends AbstractDAO implements Data {

	protected Object getPropertyValueFromQuery(String property, ResultSet resultSet)
			throws SQLException, DataAccessException {
		// Derived properties are read from fixed column aliases (CT, CTP, PT, EXT_*), which the
		// query must select. They skip the property table lookup.
		if (property.equals("CONTEXT_TEXT_COUNT_SUM")) {
			return new Double(resultSet.getDouble("CT"));
		} else if (property.equals("CONTEXT_TEXT_PHRASE_SUM")) {
			return new Double(resultSet.getDouble("CTP"));
		} else if (property.equals("CONTEXT_CLASSED_TEXT_COUNT")) {
			return new Integer(resultSet.getInt("PT"));
		} else if (property.equals("CLASS_TREE_EXTENSION")) {
			// The parent and child type codes are fixed here, not read from the row.
			return new Extension(resultSet.getString("EXT_PARENT"), resultSet.getString("EXT_CHILD"),
					3, 1, resultSet.getString("EXT_DIRECTION"));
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
		// Types are tested in this order: exact integer types, then any type containing STRING,
		// then any containing TREE. A type naming both is read as a string. Unlisted types give
		// null.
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

	protected Object getPropertyValueFromQuery(String property, int colNum, ResultSet resultSet)
			throws SQLException, DataAccessException {
		// Derived properties read their fixed aliases here and ignore colNum.
		if (property.equals("CONTEXT_TEXT_COUNT_SUM")) {
			return new Double(resultSet.getDouble("CT"));
		} else if (property.equals("CONTEXT_TEXT_PHRASE_SUM")) {
			return new Double(resultSet.getDouble("CTP"));
		} else if (property.equals("CONTEXT_CLASSED_TEXT_COUNT")) {
			return new Integer(resultSet.getInt("PT"));
		} else if (property.equals("CLASS_TREE_EXTENSION")) {
			return new Extension(resultSet.getString("EXT_PARENT"), resultSet.getString("EXT_CHILD"),
					1, 3, resultSet.getString("EXT_DIRECTION"));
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
	 * Each property attribute has its own column prefixed with ATTR_, so this list grows with the
	 * PROPERTY_ATTRIBUTES table.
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
		PropertyDBImpl pDB = getPropertyDBImpl(propertyName);
		Object valueObj = null;
		String statement;
		List attributeNames = pDB.getValueAttributeNames();

		// By-reference values come from the <VALUES_REF>_VALUES table together with their
		// attribute columns. Other properties take the distinct values found in the table they
		// belong to.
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
				// Types are compared exactly here. INTEGER values are kept as strings, and any
				// other type leaves the value unset.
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

	public void setMultiple(String property, AttributeValues keys, Collection values)
			throws DataAccessException {
		List attributeValues = new ArrayList();
		// One empty AttributeValues per value keeps both collections the same size for the
		// overload below.
		for (int i = 0; i < values.size(); i++)
			attributeValues.add(new AttributeValues());
		setMultiple(property, keys, values, attributeValues);
	}

	// Sets multiple (MANY-TO-MANY) value for property
	public void setMultiple(String property, AttributeValues keys, Collection values,
			Collection attributeValues) throws DataAccessException {
		// Only ACTION is handled; for any other property name this method returns without writing
		// anything.
		if (property.equals("ACTION")) {
			// "<NONE>" is dropped only when other values come with it; on its own it is stored
			// like any value. The caller's collection is changed, so the ACTION_COUNT set below
			// counts the values without it.
			if (values.contains("<NONE>") && values.size() > 1) {
				values.remove("<NONE>");
			}
			// When the keys resolve to several classed texts, each one is handled by a separate
			// call with a single CLASSED_TEXT key, and the work ends there.
			Object sentence = get("CLASSED_TEXT", keys);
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
			// The requested values are copied before vals shrinks, so the stored set is reduced by
			// the full request. Example: requested {A, B} and stored {B, C} leave vals = {A} and
			// curDBValues = {C}, and C is then replaced by A.
			ArrayList oldValues = new ArrayList(vals);
			vals.removeAll(curDBValues);
			curDBValues.removeAll(oldValues);
			// curDBValues now holds the stored values to drop, vals the values to add
			Object oldValue = null;
			Object newValue = null;
			AttributeValues oldKey = new AttributeValues(newKeys);
			// Replace stored values with new ones pairwise while both remain
			while (true) {
				// Fresh iterators are taken on every pass because both collections are changed
				// inside the loop, and reusing an iterator after remove would throw
				// ConcurrentModificationException.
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
			// Runs after the rows are updated so the reference data and ACTION_COUNT match the
			// final set of values.
			setMultipleReference(property, values, newKeys);
			set("ACTION_COUNT", newKeys, new Integer(values.size()));
			return;
		}
	}

	/**
	 * This keeps the given values and removes every other stored value for the keys.
	 */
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

	public PropertyAttributeDBImpl getPropertyAttribute(String name) throws DataAccessException {
		String statement = "SELECT ID AS ID,NAME AS NAME, LABEL AS LABEL, TYPE AS TYPE, DEFAULT_VALUE AS DEFAULT_VALUE FROM PROPERTY_ATTRIBUTES WHERE NAME="
				+ SQLUtil.toSQLString(name);
		try {
			List propertyValues = new ArrayList();
			Statement stmt = getConnection().createStatement();
			ResultSet rs = executeQuery(statement, stmt);
			PropertyAttributeDBImpl pvDB = new PropertyAttributeDBImpl();
			// When no attribute has this name, an empty PropertyAttributeDBImpl is returned, not
			// null.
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

	public Collection getProperties(AttributeValues propertyAttributes) throws DataAccessException {
		Object valueObj = null;
		WHERE where = new WHERE(1);
		List attributeNames = propertyAttributes.getAttributeNames();
		for (int i = 0; i < attributeNames.size(); i++) {
			PropertyAttributeResult attribute = getPropertyAttribute((String) attributeNames.get(i));
			String attributeName = attribute.getName();
			if (attributeNames.contains(attributeName)) {
				// The value's format follows the attribute type. BOOLEAN is written as 1 or 0, and
				// any other type adds no condition.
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
		Collection returnCollection = getPropertiesDBImpl(where);
		return returnCollection;
	}

	// Set a property attribute value
	public void setPropertyAttributeValue(String property, String attribute, Object value)
			throws DataAccessException {

	}

	// Return a property attribute value
	public String getPropertyAttributeValue(String property, String attribute)
			throws DataAccessException {
		return null;
	}

	// Add a property attribute
	public void addPropertyAttribute(String name, String label, String type, String defaultValue)
			throws DataAccessException {

	}

	// Add a property value
	public void addPropertyValue(String property, Object value) throws DataAccessException {
		addPropertyValue(property, value, null);
	}

	// Add a property value, relating it to the input attributes
	public void addPropertyValue(String propertyName, Object value, AttributeValues attributes)
			throws DataAccessException {
		PropertyDBImpl property = getPropertyDBImpl(propertyName);
		String type = property.getPrimitiveType();
		Insert insert = new Insert(property.getValuesRef() + "_VALUES");
		// STRING is matched as a substring of the primitive type, and INTEGER and BOOLEAN exactly.
		// TREE is checked on the declared type and stored as TBI text. Any other type inserts no
		// VALUE.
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
				// Attribute values are cast to String and stored as strings.
				insert.setString((String) attributeNames.get(i), (String) attributes
						.getValue((String) attributeNames.get(i)));
			}
		}
		try {
			execute(insert.getSQL());
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage());
		}

		// The id is looked up only after the insert, so the tree entities point at the row just
		// written.
		int propertyValue = getPropertyValueId(propertyName, value, false);
		if (property.getType().equals("TREE")) {
			addTreeEntities(property.getName(), propertyValue, (Tree) value);
		}
	}

	public void removePropertyValue(String propertyName, Object value) throws DataAccessException {
		PropertyDBImpl property = getPropertyDBImpl(propertyName);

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
		PropertyDBImpl property = getPropertyDBImpl(propertyName);
		// Equal values return before any new row is created, so the old row is not deleted.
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
				// Multiple-valued properties keep their references in a table named after the
				// property, others in the table they are an attribute of. Only SENT_NUM and ACTION
				// tables are rewritten, in their <name>_ID column.
				if (property.multipleValues()) {
					relationName = property.getName();
				} else {
					relationName = property.attributeOf();
				}

				if (relationName.equals("SENT_NUM")) {
					// Update sentence tagging
					Update st = new Update("SENT_NUM");
					st.setInt(property.getName() + "_ID", newId);
					WHERE wh = new WHERE(1);
					wh.add(property.getName() + "_ID=" + oldId);
					statements.add(st + " " + wh);
				} else if (relationName.equals("ACTION")) {
					// Update actions
					Update st = new Update("ACTION");
					st.setInt(property.getName() + "_ID", newId);
					WHERE wh = new WHERE(1);
					wh.add(property.getName() + "_ID=" + oldId);
					statements.add(st + " " + wh);
				}
			}
		}
		// now delete old value from db
		try {
			for (int j = 0; j < statements.size(); j++) {
				execute((String) statements.get(j));
			}
			// The old row is deleted only after every reference has been moved to newId. If an
			// update fails, the later statements and this delete do not run.
			execute("DELETE FROM " + propertiesRef + "_VALUES WHERE ID=" + oldId);
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage());
		}
	}

}
