package com.ibm.nlutools.db;

import com.ibm.nlutools.util.Cache;
import com.ibm.nlutools.util.Extension;
import com.ibm.nlutools.util.SQLUtil;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Data access over the PROPERTIES, vocab, phrase, extension and values tables. Property lists and
 * value ids are cached per instance.
 */
class DataDBImpl extends AbstractDAO implements Data {

    /**
     * Holds property lists keyed by WHERE text, and value ids keyed by values table prefix plus
     * "_ID".
     */
    Cache cache = new Cache();

    /**
     * Sends one compound statement per extension, so each extension's vocab, extension and link
     * rows are written together. A failure on a later extension does not undo the earlier ones.
     */
    private void addTreeEntities2 (String scope, int value_id, Tree tree) throws DataAccessException {
        if (scope.equals("CLASS_TREE")) {
            HashMap countMap = new HashMap();
            HashMap directionlessWeightMap = new HashMap();
            HashMap parentlessWeightMap = new HashMap();
            List list = TreeUtil.getExtensionGroups(tree, countMap, directionlessWeightMap, parentlessWeightMap);
            for (int i = 0; i < list.size(); i++) {
                Extension e = (Extension) list.get(i);
                // Extensions with child type 3 get no rows at all.
                if (e.getChildType() != 3) { // skip wildcard extensions
                    String child = e.getChild();
                    String parent = e.getParent();
                    String direction = e.getDirection();
                    // Expects all three maps to hold an entry for every listed extension. A
                    // missing entry fails on unboxing with a NullPointerException.
                    int z = ((Integer)countMap.get(e)).intValue();
                    int dw = ((Integer)directionlessWeightMap.get(e)).intValue();
                    int pw = ((Integer)parentlessWeightMap.get(e)).intValue();

                    String sql;
                    // The local variables carry ids from one step to the next inside a single
                    // round trip. The order matters: the child and parent ids must be set before
                    // the extension lookup, and the extension id before the link insert.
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
                    "PARENTLESS_WEIGHT) " + "VALUES (l_EXTENSION_ID, " + value_id + ", " + z + ", " + dw + "," + pw + "); ";

                    // The link insert is unconditional, so running this twice for the same
                    // value_id adds a second set of CLASS_TREE_EXTENSIONS rows.
                    sql = sql + "END";

                    try {
                        execute(sql);
                    }
                    catch (SQLException e1) {
                        // The full SQL text is appended so the failing block can be seen in the
                        // message.
                        throw new DataAccessException(e1.getMessage() + " " + sql);
                    }
                }
            }
        } else if (scope.equals("PARSE_TREE")) {
            // not implemented for parse trees
        }
    }

    /**
     * Builds one compound statement for the whole tree, so either every extension row is written
     * or none is. The local ids are reset for each extension before use. If the list is empty or
     * holds only wildcard extensions, the block still runs with nothing but declarations.
     */
    private void addTreeEntities3 (String scope, int value_id, Tree tree) throws DataAccessException {

        if (scope.equals("CLASS_TREE")) {
            HashMap countMap = new HashMap();
            HashMap directionlessWeightMap = new HashMap();
            HashMap parentlessWeightMap = new HashMap();
            List list = TreeUtil.getExtensionGroups(tree, countMap, directionlessWeightMap, parentlessWeightMap);
            // The declarations are made once and reused by every extension below.
            String sql = "BEGIN ATOMIC";
            sql = sql + " DECLARE l_CHILD_ID INTEGER; DECLARE l_PARENT_ID INTEGER; DECLARE l_EXTENSION_ID INTEGER; ";
            for (int i = 0; i < list.size(); i++) {
                Extension e = (Extension) list.get(i);
                if (e.getChildType() != 3) { // skip wildcard extensions
                    String child = e.getChild();
                    String parent = e.getParent();
                    String direction = e.getDirection();
                    int z = ((Integer)countMap.get(e)).intValue();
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
                    "PARENTLESS_WEIGHT) " + "VALUES (l_EXTENSION_ID, " + value_id + ", " + z + ", " + dw + "," + pw + "); ";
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
     * The row must carry every listed column plus one column per property attribute, named after
     * that attribute. Integer flags count as true only when greater than 0.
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
            // The attribute list is fetched again for every row that is populated.
            for (Iterator i = c.iterator(); i.hasNext(); ) {
                PropertyAttributeResult pa = (PropertyAttributeResult)i.next();

                // Attribute types other than STRING, INTEGER and BOOLEAN are left unset. A SQL
                // NULL reads as 0 through getInt, so it becomes 0 or false.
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
        // No conditions are added, so this returns every property and caches the list under the
        // plain WHERE text.
        return getPropertiesDBImpl(new WHERE(1));
    }

    /* Get all properties by attribute of a property (parent) */
    protected Collection getPropertiesDBImplByAttributeOf (String name)
        throws DataAccessException {
        WHERE where = new WHERE(1);
        where.add("ATTRIBUTE_OF=" + SQLUtil.toSQLString(name));
        return getPropertiesDBImpl(where);
    }

    /* Get all properties by multiple value key */
    protected Collection getPropertiesDBImplByMultipleValueKey (String name)
        throws DataAccessException {
        WHERE where = new WHERE(1);
        where.add("MULTIPLE_VALUE_KEY=" + SQLUtil.toSQLString(name));
        return getPropertiesDBImpl(where);
    }

    /* Get all properties whose keys contain the given key */
    protected Collection getPropertiesDBImplByContainsKey (String name)
        throws DataAccessException {
        // Only matches when KEYS is stored with a comma on both sides of each key. For example,
        // name "B" gives the pattern "%,B,%", which matches ",A,B,C," but not "A,B". A % or _
        // inside name also acts as a wildcard.
        WHERE where = new WHERE(1);
        where.add("KEYS LIKE " + SQLUtil.toSQLString("%," + name+",%"));
        return getPropertiesDBImpl(where);
    }



    /* Get all properties */
    protected Collection getPropertiesDBImpl (WHERE where)
        throws DataAccessException {
        // look in the cache first
        Collection c = (Collection)cache.get("PROPERTIES", where.toString());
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
        // These names never reach the database or the cache. Each call returns a fresh placeholder
        // with only the name and the virtual flag set.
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
        }

        WHERE where = new WHERE(1);
        where.add("NAME=" + SQLUtil.toSQLString(name));
        try {
            Collection c = (Collection)getPropertiesDBImpl(where);
            // With no matching row, next() throws NoSuchElementException, which the catch below
            // rethrows as a DataAccessException. With several rows, the first one wins.
            return (PropertyDBImpl)c.iterator().next();
        }
        catch (Exception e) {
            throw new DataAccessException(e.getMessage());
        }
    }

    /* Returns the vocabulary id for the given spelling.  Hit to the DB to look up */
    private int getVocabId(String scope, String spelling, int type, boolean add)
        throws DataAccessException {

        SELECT select = new SELECT();
        FROM from = new FROM();
        WHERE where = new WHERE(1);
        // -1 means no row was found. The lookup inserts only when add is set; otherwise -1 goes
        // back to the caller.
        int ret = -1;
        select.add("ID", "ID");
        // The scope becomes the table prefix unquoted, for example "CLASS_TREE" gives
        // CLASS_TREE_VOCAB.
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

        SELECT select = new SELECT();
        FROM from = new FROM();
        WHERE where = new WHERE(1);
        int ret = -1;
        select.add("ID", "ID");
        // Phrases always live in PHRASE whatever the scope; the scope is only passed on when
        // adding.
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

        SELECT select = new SELECT();
        FROM from = new FROM();
        WHERE where = new WHERE(1);
        int ret = -1;
        select.add("EXT_ID", "EXT_ID");
        from.add(scope + "_EXTENSION");
        where.add("CHILD_ID=" + child_id );
        where.add("PARENT_ID=" + parent_id);
        // For other scopes the child and parent types play no part in the lookup, but they are
        // still passed on if a row is added.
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

        SELECT select = new SELECT();
        FROM from = new FROM();
        WHERE where = new WHERE(1);
        int ret = -1;
        select.add("EXT_ID", "EXT_ID");
        // Phrase extensions are keyed by child and parent only, with no direction.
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

        int ret = -1;
        String sql = "";
        PropertyDBImpl p = getPropertyDBImpl(name);
        ResultSet rs = null;
        p.getValuesRef();
        // The cache is checked before the <NONE> rule, under the key formed by the values table
        // prefix plus "_ID".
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
        // STRING and TREE values go into the SQL as quoted literals, the tree in its TBI text
        // form. Any other type is bound as the single "?" parameter.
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
            // A null value of a non-string type leaves the parameter unbound, so the query fails
            // and surfaces as a DataAccessException.
            if (boundValue != null) {
                stmt.setObject(1, boundValue);
            }
            rs = stmt.executeQuery();
            // Only the first matching value row is used.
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
        // The cache stores -1 too when nothing was found and add is false. This does no harm
        // because the check above treats -1 as a miss, so a later call with add set still inserts.
        setCacheValue(p.getValuesRef() + "_ID", valueObject, ret);
        return ret;
    }


}
