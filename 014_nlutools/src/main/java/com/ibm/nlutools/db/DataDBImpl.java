package com.ibm.nlutools.db;

import com.ibm.nlutools.util.AttributeValues;
import com.ibm.nlutools.util.Cache;
import com.ibm.nlutools.util.SQLUtil;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class DataDBImpl extends AbstractDAO implements Data {

    // Properties
    Cache cache = new Cache();

    public String getVersion() throws DataAccessException {
        ResultSet rs = null;
        Statement stmt = null;
        String sqlStr = "SELECT VERSION FROM SETTINGS";

        List list = new ArrayList();
        String version = null;
        try {
            stmt = getConnection().createStatement();
            rs = executeQuery(sqlStr, stmt);
            // Should SETTINGS hold several rows, the last one read wins; with no rows the result
            // is null.
            while (rs.next()) {
                version = rs.getString("VERSION");
            }
            stmt.close();
        } catch (SQLException sqle) {
            throw new DataAccessException(sqle.getMessage());
        }
        return version;
    }

    public void init(ConnectionManager cm) throws DataAccessException {
        super.init(cm);
        // Registers the PROPERTIES cache after the connection manager is set up by super.init.
        cache.addCache("PROPERTIES");
    }

    public Transaction startTransaction() throws DataAccessException {
        // Starts a transaction with an empty start ID.
        return startTransaction("");
    }

    public Transaction startTransaction(String startID) throws DataAccessException {
        try {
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
     * Normalizes get(): a Collection is returned as is, a single value is wrapped in a one-element
     * list, and null gives an empty list, never null.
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

    public Object get(List propertyList, AttributeValues inputProps) throws DataAccessException {
        AbstractDAO.SELECT select = new AbstractDAO.SELECT();
        AbstractDAO.FROM from = new AbstractDAO.FROM();
        AbstractDAO.WHERE where = new AbstractDAO.WHERE(1);
        AbstractDAO.GROUPBY group = new AbstractDAO.GROUPBY();

        // if it can be found all in AttributeValues object, don't go to the database
        if (inputProps.containsAll(propertyList)) {
            // Every requested property is already in the input, so the result comes from
            // inputProps with no query. It is a single AttributeValues, the same shape as a
            // one-row result.
            AttributeValues retProps = new AttributeValues();
            for (int i = 0; i < propertyList.size(); i++) {
                retProps.setValue((String) propertyList.get(i), inputProps.getValue((String) propertyList.get(i)));
            }
            return retProps;
        }

        // build 'SELECT' part
        for (int i=0; i<propertyList.size(); i++) {
            String propertyName = (String)propertyList.get(i);
            PropertyDBImpl p = this.getPropertyDBImpl(propertyName);
            // a multiple value property has its own table; a single value one lives in the table of the attribute it belongs to
            String propertyTable = null;
            if (p.multipleValues()) {
                propertyTable = p.getName();
            } else {
                propertyTable = p.attributeOf();
            }
            if (p.valueByReference()) {
                // A by-reference property stores only an ID; the text is in the shared
                // <ref>_VALUES table, joined on ID. Grouping on the value collapses rows that
                // repeat after the join.
                select.add(p.getValuesRef() + "_VALUES.VALUE", propertyName);
                group.add(p.getValuesRef() + "_VALUES.VALUE");
                where.add(p.getValuesRef() + "_VALUES.ID=" + propertyTable + "." + propertyName + "_ID");
                from.add(p.getValuesRef() + "_VALUES");
            } else {
                select.add(p.attributeOf()+"."+propertyName, propertyName);
                group.add(p.attributeOf()+"."+propertyName);
            }
            from.add(propertyTable);
            // build 'WHERE' part based on the input data
            doWhere(p.getName(), inputProps, where);
        }

        // Clauses are joined in SQL order, each on its own line; GROUP BY must follow WHERE.
        String sqlStr = new StringBuffer().append(select).append(" \n")
                                          .append(from).append(" \n")
                                          .append(where).append(" \n")
                                          .append(group).toString();

        try {
            Statement stmt = this.getConnection().createStatement();
            ResultSet rs = this.executeQuery(sqlStr, stmt);
            List list = new ArrayList();
            while (rs.next()) {
                AttributeValues props = new AttributeValues();
                for (int i = 0; i < propertyList.size(); i++) {
                    String propertyName = (String)propertyList.get(i);
                    PropertyDBImpl p = this.getPropertyDBImpl((String)propertyList.get(i));
                    // Only STRING, TREE, INTEGER and DATE are read; a property of any other type
                    // is left unset in the row.
                    if (p.getType().equals("STRING")) {
                        props.setValue(propertyName , rs.getString(propertyName));
                    } else if (p.getType().equals("TREE")) {
                        props.setValue(propertyName, TreeUtil.parseTBI(rs.getString(propertyName)));
                    } else if (p.getType().equals("INTEGER")) {
                        // getInt gives 0 for SQL NULL, so a missing INTEGER reads as 0.
                        props.setValue(propertyName, new Integer(rs.getInt(propertyName)));
                    } else if (p.getType().equals("DATE")) {
                        props.setValue(propertyName, rs.getDate(propertyName));
                    }
                }
                list.add(props);
            }
            stmt.close();
            // Return shape depends on row count: several rows give a List of AttributeValues, one
            // row gives that AttributeValues alone, and none gives null unless the PARSER_MODEL
            // fallback below applies.
            if (list.size() > 1) {
                return list;
            } else if (list.size() == 1) {
                return list.get(0);
            } else {
                // no rows: when only PARSER_MODEL is asked for and an ACTION is given, fall back to the parser model reference
                if (propertyList.size() == 1 && propertyList.contains("PARSER_MODEL") && inputProps.contains("ACTION")) { // parser reference
                    AttributeValues props = new AttributeValues();
                    props.setValue("PARSER_MODEL", this.getReference("PARSER_MODEL", inputProps));
                    return props;
                } else {
                    return null;
                }
            }
        } catch (SQLException sqle) {
            // The failing SQL text is appended to the message to show which generated query
            // failed.
            throw new DataAccessException(sqle.getMessage() + "sql: " + sqlStr);
        }
    }
    
    /**
     * Delegates with the last flag set to false.
     */
    public void add(String name, Object value, AttributeValues inputProps, AttributeValues currentData) throws DataAccessException {
        add(name, value, inputProps, currentData, false);
    }

    public int getCount(AttributeValues inputProps) throws DataAccessException {
        AbstractDAO.SELECT select = new AbstractDAO.SELECT();
        AbstractDAO.FROM from = new AbstractDAO.FROM();
        AbstractDAO.WHERE where = new AbstractDAO.WHERE(1);

        select.add("COUNT(*)", "COUNT");
        // build 'WHERE' part based on the input data
        List params = new ArrayList();
        List names = inputProps.getAttributeNames();
        // Each input attribute adds its table and values join. Only STRING and TREE values add an
        // equality test with a bind parameter; other types only constrain the join.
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
                // A Tree is compared as its TBI string, the form the values table holds.
                params.add(TreeUtil.getTBI((Tree)inputProps.getValue(which)));
            }
        }

        String sqlStr = new StringBuffer().append(select).append(" \n")
                                          .append(from).append(" \n")
                                          .append(where).toString();

        try {
            PreparedStatement stmt = this.getConnection().prepareStatement(sqlStr);
            // JDBC parameters are 1-based. params was filled in the same order as the "?" marks
            // were appended, so index i+1 matches.
            for (int i = 0; i < params.size(); i++) {
                stmt.setString(i + 1, (String) params.get(i));
            }
            ResultSet rs = stmt.executeQuery();
            // Stays -1 only if the query returns no row at all.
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

    public Object get(String property, AttributeValues inputProps) throws DataAccessException {
        List propertyList = new ArrayList();
        propertyList.add(property);
        Object retColl = get(propertyList, inputProps);
        if (retColl instanceof Collection) {
            List retList = new ArrayList();
            for (Iterator it = ((Collection)retColl).iterator(); it.hasNext(); ) {
                // Each element is one row's AttributeValues; only the single requested property is
                // kept, so a multi-row result becomes a flat list of values.
                retList.add(((AttributeValues) it.next()).getValue(property));
            }
            return retList;
        } else if (retColl != null) {
            return ((AttributeValues)retColl).getValue(property);
        } else {
            return null;
        }
    }

}
