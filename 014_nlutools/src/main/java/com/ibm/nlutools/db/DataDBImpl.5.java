package com.ibm.nlutools.db;

import com.ibm.nlutools.util.AttributeValues;
import com.ibm.nlutools.util.Extension;
import com.ibm.nlutools.util.PhraseExtension;
import com.ibm.nlutools.util.SQLUtil;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class DataDBImpl extends AbstractDAO implements Data {
	
	/** Removes a property value from the data matching the given attribute values.
	 * @param	name	the name of the property.
	 * @param	values	a collection of values to match the data to be removed.
	 * @param	value	the value of the property to be removed.
	 * @exception	DataAccessException	thrown when there is a problem accessing the data in storage.
	 */
	public void remove(String name, AttributeValues values, Object value) throws DataAccessException {
		
		PropertyDBImpl pdi = getPropertyDBImpl(name);
		
		AttributeValues values2 = new AttributeValues();
		
		// A multiple-value key other than ROOT scopes the removal. When the key resolves to a
		// collection, the removal is repeated once per element with only that key set, and this
		// call does nothing more.
		if (!pdi.getMultipleValueKey().equals("ROOT")) {
			
			Object mvValue = get(pdi.getMultipleValueKey(), values);
		
			if (mvValue instanceof Collection) {
			
				for (Iterator it = ((Collection) mvValue).iterator(); it.hasNext();) {
					AttributeValues values3 = new AttributeValues();
					values3.setValue(pdi.getMultipleValueKey(), it.next());
					remove(name, values3, value);
				}
				return;
			}
			
			values2.setValue(pdi.getMultipleValueKey(), mvValue);
		}
		
		// Removing a value that is not stored is a no-op, so the reference and ACTION_COUNT steps
		// below never run for it.
		if (!exists(name, value, values2)) return;
		
		
		delete(name, value, values2);
		
		if (pdi.storeReference()) {
			
			AttributeValues referenceAttributes = new AttributeValues();
			// The referent is the CLASSED_TEXT value found under the same key scope as the deleted
			// row.
			Object referent = get("CLASSED_TEXT", values2);
			referenceAttributes.setValue("CLASSED_TEXT", referent);
			removeMultipleReference(name, value, referenceAttributes);
		}
		
		
		// ACTION_COUNT is recounted after the delete so it reflects only the actions that remain.
		if (name.equals("ACTION")) {
			
			Collection c = (Collection) getReturnCollection("ACTION", values2);
		
			set("ACTION_COUNT", values2, new Integer(c.size()));
		}
	}
	
	/**
	 * pk is not used; the result is always one past the largest SENT_NUM in the table.
	 */
	protected int getNextId(String pk) throws DataAccessException {
		
		try {
			return executeGetInt("SELECT MAX(SENT_NUM)+1 FROM SENT_NUM");
		} catch (SQLException sqle) {
			throw new DataAccessException(sqle.getMessage());
		}
	}
	
	protected void update(String name, Object value, AttributeValues attributeValues) throws DataAccessException {
		
		PropertyDBImpl pdi = getPropertyDBImpl(name);

		int id=0;
		Object id2=null;
		String attributeOf = null;

		// Multi-valued properties live in a table named after the property; single-valued ones are
		// columns of the table they are an attribute of.
		if (pdi.multipleValues()) {
			attributeOf = pdi.getName();
		} else {
			attributeOf = pdi.attributeOf();
		}

		Update u = new Update(attributeOf);

		// Reference-valued properties store the value's id in the column name + "_ID". Types other
		// than those listed set no column.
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

		WHERE where = new WHERE(1);

		doWhere(name, attributeValues, where);

		try {
			execute(u + " " + where);
		} catch (SQLException se) {
			throw new DataAccessException(se.getMessage());
		}
		
		// The caller's map is refreshed only if it already held name, and only after the update
		// succeeded.
		if (attributeValues.contains(name)) {
			attributeValues.setValue(name, value);
		}
	}

	private int getExtensionId(String prefix, Extension ext) throws DataAccessException {
		
		SELECT select = new SELECT();
		FROM from = new FROM();
		WHERE where = new WHERE(1);
		
		// The vocab table is joined twice, as CHILD and PARENT, so both spellings are matched
		// against the same table.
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
	
	private int getPhraseId(PhraseExtension pe) throws DataAccessException {
		
		SELECT select = new SELECT();
		FROM from = new FROM();
		WHERE where = new WHERE(1);
		
		select.add("PHRASE_EXTENSION.EXT_ID", "EXT_ID");
		// Unlike getExtensionId, the child spelling comes from PHRASE while the parent spelling
		// comes from CLASS_TREE_VOCAB.
		from.add("PHRASE", "CHILD");
	    from.add("CLASS_TREE_VOCAB", "PARENT");
		from.add("PHRASE_EXTENSION");
		where.add("CHILD.SPELLING=" + SQLUtil.toSQLString(((PhraseExtension) pe).getChild()));
		where.add("PARENT.SPELLING=" + SQLUtil.toSQLString(((PhraseExtension) pe).getParent()));
		where.add("PHRASE_EXTENSION.CHILD_ID=CHILD.ID");
		where.add("PHRASE_EXTENSION.PARENT_ID=PARENT.ID");
		
		try {
			return executeGetInt(select + " " + from + " " + where);
		} catch (SQLException sqle) {
			throw new DataAccessException(sqle.getMessage());
		}
	}
	
	/**
	 * Builds the filter in two passes. The first gathers one condition per table in
	 * attributeValues2, keyed by table name. The second keeps only the tables related to the table
	 * that holds name.
	 */
	private void doWhere(String name, AttributeValues attributeValues, WHERE where) throws DataAccessException {

		PropertyDBImpl pdi = getPropertyDBImpl(name);

		AttributeValues attributeValues2 = new AttributeValues();
		for (int i=0; i < attributeValues.size(); i++) {
			String name3 = (String) attributeValues.getAttributeNames().get(i);

			PropertyDBImpl pdi3 = getPropertyDBImpl(name3);
			
			// Only CLASS_TREE_EXTENSION and PHRASE_EXTENSION are handled among virtual attributes.
			// They filter SENT_NUM.CLASS_TREE_ID at once and skip the per-table grouping.
			if (pdi3.isVirtual()) {
				if (name3.equals("CLASS_TREE_EXTENSION")) {
					Extension e = (Extension) attributeValues.getValue(name3);
					int idx5 = getExtensionId("CLASS_TREE", e);

					where.add("SENT_NUM.CLASS_TREE_ID IN "
						+ "(SELECT VALUE_ID FROM CLASS_TREE_EXTENSIONS WHERE EXT_ID="
								+ idx5 + ")");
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
					where2 = new WHERE(1);

				// Reference-valued attributes are matched on their _ID column and INTEGER ones on
				// table.column. Any other type adds no condition but still registers its table.
				if (pdi3.valueByReference()) { 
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

		// Conditions on the target table are added directly. Those on its multiple-value key table
		// or its parent table become IN subqueries, and conditions on any other table are dropped.
		for (int i=0; i<attributeValues2.size(); i++) {

			String name5 = (String) attributeValues2.getAttributeNames().get(i);
			where4 = (WHERE) attributeValues2.getValue(name5);
			PropertyDBImpl pdi5 = getPropertyDBImpl(name5);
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

	public void insert(String name, Object value, AttributeValues attributeValues) throws DataAccessException {

		PropertyDBImpl pdi = getPropertyDBImpl(name);

		Object SENT_NUM = null;

		Insert i = new Insert(name);
		int id;

		Collection supported = new ArrayList();
		
		// The multiple-value key column ties the new row to its owner. For a key that is not by
		// reference, the value must be an Integer.
		if (!pdi.getMultipleValueKey().equals("ROOT")) {
			PropertyDBImpl pdi2 = getPropertyDBImpl(pdi.getMultipleValueKey());
			if (pdi2.valueByReference()) {
				id = getPropertyValueId(pdi2.getName(), attributeValues.getValue(pdi2.getName()), true);
		        i.setInt(pdi2.getName() + "_ID", id);
			} else {
				i.setInt(pdi2.getName(), ((Integer) attributeValues.getValue(pdi2.getName())).intValue());
			}
		}
		
		// A TREE value must already be a String here, unlike update, which converts a Tree with
		// TreeUtil.getTBI.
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

		// Every single-valued attribute of name becomes a column of the same row; multi-valued
		// ones are skipped because they live in their own tables. INTEGER, STRING and DECIMAL
		// values must be non-null, or a NullPointerException is thrown.
		for (Iterator it = (Iterator) getPropertiesDBImplByAttributeOf(name).iterator(); it.hasNext();) {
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

	protected void delete(String name, Object value, AttributeValues attributeValues) throws DataAccessException {
		
		String query = "";
		
		// Only SENT_NUM and ACTION rows are deleted here. An ACTION row is matched by its sentence
		// number and the id of the action value.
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
	 * Numbers are truncated by intValue, so 3.9 gives 3. Anything else is parsed from its trimmed
	 * text: " 42 " gives 42, and null fails as "null" with a DataAccessException. Only an int is
	 * ever concatenated into the SQL.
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
		// The new id is read back with a lookup after the insert. Tree entities are added only
		// afterwards because they refer to that id.
		propertyValueId = getPropertyValueId(name, identifier, false);
		if (pdi.getType().equals("TREE")) {
			addTreeEntities(pdi.getName(), propertyValueId, (Tree) identifier);
		}
		
		return propertyValueId;
	}
	
	protected int addVocabGetId(String prefix, String spelling, int type) throws DataAccessException {
		
		Insert i = new Insert(prefix + "_VOCAB");
		i.setString("SPELLING", spelling);
		i.setInt("TYPE", type);
		try {
			execute(i.getSQL());
		} catch (SQLException se) {
			throw new DataAccessException(se.getMessage() + " " + i.getSQL());
		}
		// The insert does not yield the id; it is looked up again by spelling and type.
		return getVocabId(prefix, spelling, type, false);
	}
	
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
	
	protected int addExtensionGetId(String prefix, int childId, int childType, int parentId, int parentType, String direction) throws DataAccessException {
		
		Insert i = new Insert(prefix + "_EXTENSION");
		i.setInt("CHILD_ID", childId);
		i.setInt("PARENT_ID", parentId);
		// Only PARSE_TREE extension rows carry CHILD_TYPE and PARENT_TYPE columns.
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


	
	private void addTreeEntities(String prefix, int valueId, Tree t) throws DataAccessException {
		
		// Prefixes other than CLASS_TREE and PARSE_TREE add no tree entities.
		if (prefix.equals("CLASS_TREE")) {
			
			
			HashMap ht = new HashMap();
			HashMap ht3 = new HashMap();
			HashMap ht4 = new HashMap();
			
			List groups = TreeUtil.getExtensionGroups(t, ht, ht3, ht4);
			
			for (int i=0; i<groups.size(); i++) {
				
				Extension e = (Extension) groups.get(i);
				
				// For CLASS_TREE, groups with child type 3 are skipped. Children are looked up
				// with type 1 and parents with type 3, whereas PARSE_TREE uses the types carried
				// by each extension.
				if (e.getChildType() != 3) {
					String c = e.getChild();
					String p = e.getParent();
					String dir = e.getDirection();
					// Each group must have an entry in ht, ht3 and ht4, or unboxing the missing
					// Integer throws a NullPointerException.
					int count = ((Integer) ht.get(e)).intValue();
					int dlWeight = ((Integer) ht3.get(e)).intValue();
					int plWeight = ((Integer) ht4.get(e)).intValue();
					
					// Get Children
					int childId = getVocabId(prefix, c, 1, true);

					// Get Parent
					int parentId = getVocabId(prefix, p, 3, true);

					int extId = getExtensionId(prefix, childId, 1,
							parentId, 3, dir, true);

					addExtensions(prefix, valueId, extId, count, dlWeight,
							plWeight);
				}
			}

			// Fresh maps are passed so the lookups below see only what getPhraseGroups puts in
			// them; phrases need no third map.
			ht = new HashMap();
			ht3 = new HashMap();
			
			groups = TreeUtil.getPhraseGroups(t, ht, ht3);
			
			for (int i=0; i<groups.size(); i++) {
				
				PhraseExtension e = (PhraseExtension) groups.get(i);
				String c = e.getChild();
				String p = e.getParent();
				int count = ((Integer) ht.get(e)).intValue();
				int plWeight = ((Integer) ht3.get(e)).intValue();
				
				addPhraseExtensions(prefix, valueId, getPhraseExtensionId(prefix, 
						getPhraseId(prefix, c, true), getVocabId(prefix, 
								p, 3, true), true), 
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
}
