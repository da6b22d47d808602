package com.ibm.nlutools.db;

import com.ibm.nlutools.util.AttributeValues;
import com.ibm.nlutools.util.Extension;
import com.ibm.nlutools.util.PhraseExtension;
import com.ibm.nlutools.util.StringUtil;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Data access for property values. set cascades each change to the properties that depend on it.
 */
class DataDBImpl extends AbstractDAO
    implements Data
{

    /**
	 * Fetches multiple values for a non-immediate property.
	 */
    public Collection getMultipleReference(String propertyName, AttributeValues attrValues)
        throws DataAccessException
    {
        PropertyDBImpl propertyDBImpl = getPropertyDBImpl(propertyName);
        List keyNames = propertyDBImpl.getKeys();
        String multipleValuesTable = "MULTIPLE_";
        // Builds the table name from the property's keys joined by "_". For example, keys
        // [CLASSED_TEXT] give "MULTIPLE_CLASSED_TEXT" and then "MULTIPLE_CLASSED_TEXT_REF", and
        // keys [A, B] give "MULTIPLE_A_B". An empty key list gives "MULTIPLE__REF", which matches
        // nothing.
        for(int index = 0; index < keyNames.size(); index++)
        {
            multipleValuesTable = multipleValuesTable + keyNames.get(index);
            if(index < keyNames.size() - 1)
                multipleValuesTable = multipleValuesTable + "_";
        }

        String refTable = multipleValuesTable + "_REF";
        // Only the property whose keys build this table name has multi-value storage. Any other
        // property gets null here rather than an empty list, so callers must check for null, as
        // the CLASSED_TEXT cascade does.
        if(refTable.equals("MULTIPLE_CLASSED_TEXT_REF"))
        {
            PropertyDBImpl refPropertyDBImpl = getPropertyDBImpl(propertyName);
            int key = getPropertyValueId("CLASSED_TEXT", (String)attrValues.getValue("CLASSED_TEXT"), false);
            // A key of -1 means no id was found for the classed text, and an empty list is
            // returned.
            if(key == -1)
                return new ArrayList();
            SELECT select = new SELECT();
            FROM from = new FROM();
            WHERE where = new WHERE(1);
            select.add((refPropertyDBImpl.getValuesRef() + "_VALUES.VALUE").toString(), propertyName);
            from.add(refPropertyDBImpl.getValuesRef() + "_VALUES");
            from.add(refTable);
            where.add(refPropertyDBImpl.getValuesRef() + "_VALUES.ID=" + refTable + "." + refPropertyDBImpl.getName() + "_ID");
            where.add(new StringBuffer("CLASSED_TEXT_ID=").append(key).toString());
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
                    // The column is read as "ACTION" while the select names it by propertyName.
                    // Rows only resolve when propertyName is "ACTION".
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
                // Replacement deletes every row for the classed text and then inserts one row per
                // value. An empty collection only clears, and duplicate values insert duplicate
                // rows.
                execute((new StringBuffer("DELETE FROM MULTIPLE_CLASSED_TEXT_REF WHERE CLASSED_TEXT_ID=")).append(key0).toString());
                for(Iterator itr = propertyValues.iterator(); itr.hasNext();)
                {
                    Object propertyValue = itr.next();
                    int key = getPropertyValueId(propertyName, propertyValue, false);
                    execute((new StringBuffer("INSERT INTO MULTIPLE_CLASSED_TEXT_REF (CLASSED_TEXT_ID, ACTION_ID) VALUES (")).append(key0).append(", ").append(key).append(")").toString());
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
                // No existing row is checked, so adding the same pair twice stores two rows.
                execute((new StringBuffer("INSERT INTO MULTIPLE_CLASSED_TEXT_REF (CLASSED_TEXT_ID, ACTION_ID) VALUES (")).append(key0).append(", ").append(key).append(")").toString());
            }
        } catch(SQLException e) { }
    }

    /**
     * Remove a value for a non-immediate property.
     */
    public void removeMultipleReference(String propertyName, Object propertyValue, AttributeValues attrValues)
        throws DataAccessException
    {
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
                // Removes only rows matching both ids, including any duplicates of that pair.
                execute((new StringBuffer("DELETE FROM MULTIPLE_CLASSED_TEXT_REF WHERE CLASSED_TEXT_ID=")).append(key0).append(" AND ACTION_ID=").append(key).toString());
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
                // Removes every row for the classed text, whatever the property value.
                execute((new StringBuffer("DELETE FROM MULTIPLE_CLASSED_TEXT_REF WHERE CLASSED_TEXT_ID=")).append(key).toString());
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
        PropertyDBImpl propertyDBImpl = getPropertyDBImpl(propertyName);
        if(propertyDBImpl.isVirtual())
        {
            // Virtual extension properties are not stored themselves. They edit the class tree and
            // text of every matching record. Any other virtual property is ignored.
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
                    String action = (String)record.getValue("TEXT");
                    Tree classTree = (Tree)record.getValue("CLASS_TREE");
                    Extension oldExtension = (Extension)keyValues.getValue("CLASS_TREE_EXTENSION");
                    Extension newExtension = (Extension)propertyValue;
                    Tree resultingTree = TreeUtil.editExtension(classTree, oldExtension, newExtension);
                    AttributeValues newKeyValues = new AttributeValues();
                    newKeyValues.setValue("CONTEXT", context);
                    newKeyValues.setValue("TEXT", action);
                    String newAction;
                    if(!TreeUtil.getSentence(resultingTree).equals(action))
                    {
                        // The trailing space on the text and on both children lets a child at the
                        // very end of the text match. For example, "fly to boston" becomes "fly to
                        // boston ", "boston " is replaced by "denver ", and the result is trimmed
                        // to "fly to denver". Without the padding the last word could never match.
                        newAction = (new StringBuilder(String.valueOf(action))).append(" ").toString();
                        String tmpString = oldExtension.getChild();
                        tmpString = (new StringBuilder(String.valueOf(tmpString))).append(" ").toString();
                        String tmpString2 = newExtension.getChild();
                        tmpString2 = (new StringBuilder(String.valueOf(tmpString2))).append(" ").toString();
                        newAction = StringUtil.replace(newAction, tmpString, tmpString2);
                        newAction = newAction.trim();
                        set("TEXT", newKeyValues, newAction);
                        newKeyValues.setValue("TEXT", newAction);
                    }
                    // The tree is stored only when its TBI form changed.
                    if(!TreeUtil.getTBI(classTree).equals(TreeUtil.getTBI(resultingTree)))
                        set("CLASS_TREE", newKeyValues, resultingTree);
                }

                return;
            }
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
                    String action = (String)record.getValue("TEXT");
                    Tree classTree = (Tree)record.getValue("CLASS_TREE");
                    PhraseExtension oldExtension = (PhraseExtension)keyValues.getValue("PHRASE_EXTENSION");
                    PhraseExtension newExtension = (PhraseExtension)propertyValue;
                    Tree resultingTree = TreeUtil.editPhraseExtension(classTree, oldExtension, newExtension);
                    AttributeValues newKeyValues = new AttributeValues();
                    newKeyValues.setValue("CONTEXT", context);
                    newKeyValues.setValue("TEXT", action);
                    String newAction;
                    if(!TreeUtil.getSentence(resultingTree).equals(action))
                    {
                        newAction = (new StringBuilder(String.valueOf(action))).append(" ").toString();
                        String tmpString = oldExtension.getChild();
                        tmpString = (new StringBuilder(String.valueOf(tmpString))).append(" ").toString();
                        String tmpString2 = newExtension.getChild();
                        tmpString2 = (new StringBuilder(String.valueOf(tmpString2))).append(" ").toString();
                        newAction = StringUtil.replace(newAction, tmpString, tmpString2);
                        newAction = newAction.trim();
                        set("TEXT", newKeyValues, newAction);
                        newKeyValues.setValue("TEXT", newAction);
                    }
                    if(!TreeUtil.getTBI(classTree).equals(TreeUtil.getTBI(resultingTree)))
                        set("CLASS_TREE", newKeyValues, resultingTree);
                }

            }
            return;
        }
        
        List keyNames = new ArrayList();
        keyNames.addAll(propertyDBImpl.getKeys());
        
        // get yields null when no record matches, and then nothing is stored. It yields a
        // Collection when several records match, and each is then set separately. Otherwise it
        // yields one record's key values.
        Object keyValue = get(keyNames, keyValues);
        
        if(keyValue == null) 
            return;
        
        Collection keysToUpdate;
        if(keyValue instanceof Collection)
        {
            keysToUpdate = (Collection)keyValue;
            for(Iterator iter = keysToUpdate.iterator(); iter.hasNext();)
            {
                AttributeValues keysToUpdate_item = (AttributeValues)iter.next();
                // The caller's key values are merged into each record before recursing, so the
                // recursive call resolves to that single record.
                keysToUpdate_item.addAll(keyValues);
                set(propertyName, keysToUpdate_item, propertyValue);
            }

            return;
        }
        // A null value falls back first to the stored reference, then to the property default. For
        // PARSE_TREE and CLASS_TREE the default is null, so a null value may still be stored.
        if(propertyValue == null)
            propertyValue = getReference(propertyName, keyValues);
        if(propertyValue == null)
            propertyValue = defaultValue(propertyName, keyValues);
        
        AttributeValues newKeyValues = new AttributeValues((AttributeValues)keyValue);
       
        AttributeValues keysToUpdate_item2 = new AttributeValues(keyValues);
        keysToUpdate_item2.addAll(newKeyValues);
        
       
        if(!validValue(propertyName, propertyValue))
            throw new DataAccessException((new StringBuilder("The property value ")).append(propertyValue).append(" specified for property ").append(propertyDBImpl.getName()).append(" is too long, maximum length: ").append(propertyDBImpl.getLength()).toString());
        Object oldPropertyValue = get(propertyDBImpl.getName(), (AttributeValues)keyValue);
        // Trees are compared by their TBI string rather than by equals. When the value is
        // unchanged no update runs, but a stored reference is still refreshed. A null old value
        // always goes on to update.
        if(oldPropertyValue != null && (propertyValue instanceof Tree && oldPropertyValue instanceof Tree && TreeUtil.getTBI((Tree)propertyValue).equals(TreeUtil.getTBI((Tree)oldPropertyValue)) || oldPropertyValue.equals(propertyValue)))
        {
            if(propertyDBImpl.storeReference())
                setReference(propertyDBImpl.getName(), propertyValue, (AttributeValues)keyValue);
            return;
        }
       
        // For a multi-valued property the row is located by the old value taken from keyValues.
        // The new value goes only into keysToUpdate_item2 for later lookups.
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
        // After a change, dependent properties are restored from their stored references, and
        // derived values are recomputed. Each nested set may cascade further.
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
            // The count is recomputed after the trees are restored, using the same class tree
            // keys.
            int count = getCount(uniqueKeyValues);
            set("CONTEXT_TEXT_COUNT", uniqueKeyValues, new Integer(count));
        } else
        if(propertyName.equals("TEXT"))
        {
            PropertyDBImpl classTreeDBImpl = getPropertyDBImpl("CLASS_TREE");
            List keyNames1 = new ArrayList();
            keyNames1.addAll(classTreeDBImpl.getKeys());
            keyNames1.add("CLASS_TREE");
            uniqueKeyValues = (AttributeValues)get(keyNames1, (AttributeValues)keyValue);
            oldPropertyValue = getReference("CLASS_TREE", uniqueKeyValues);
            // When no stored class tree exists, a new tree is parsed from the new text. This only
            // happens if the current tree's sentence no longer equals the text.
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
            // The count is keyed on TEXT and CONTEXT only, not on the full class tree keys.
            AttributeValues countKeyValues = new AttributeValues();
            countKeyValues.setValue("TEXT", uniqueKeyValues.getValue("TEXT"));
            countKeyValues.setValue("CONTEXT", uniqueKeyValues.getValue("CONTEXT"));
            int count = getCount(countKeyValues);
            set("CONTEXT_TEXT_COUNT", countKeyValues, new Integer(count));
        } else
        if(propertyName.equals("CLASS_TREE"))
        {
            // Storing a class tree also stores its classed sentence, which in turn runs the
            // CLASSED_TEXT cascade.
            uniqueKeyValues = new AttributeValues();
            uniqueKeyValues.setValue("CLASS_TREE", propertyValue);
            set("CLASSED_TEXT", uniqueKeyValues, TreeUtil.getClassedSentence((Tree)propertyValue));
        } else
        if(propertyName.equals("CLASSED_TEXT"))
        {
            uniqueKeyValues = new AttributeValues();
            uniqueKeyValues.setValue("CLASSED_TEXT", propertyValue);
            Collection oldMultiple = getMultipleReference("ACTION", uniqueKeyValues);
            // The null check covers properties without multi-value storage, and the size check
            // avoids rewriting with an empty set.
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
            Collection affectedPropertiesDBImpl = getPropertiesDBImplByContainsKey(propertyName);
            for(Iterator iter_affectedProperties = affectedPropertiesDBImpl.iterator(); iter_affectedProperties.hasNext();)
            {
                PropertyDBImpl property = (PropertyDBImpl)iter_affectedProperties.next();
                Object affectedPropertyValue = null;
                Object affectedPropertyUniqueKeyValueObj = null;
                
                affectedPropertyUniqueKeyValueObj = get(property.getKeys(), keyValues);
                
                Collection affectedPropertyUniqueKeyValues = null;
                // get returns either one record or a Collection of them, so both cases are
                // iterated the same way.
                if(affectedPropertyUniqueKeyValueObj instanceof Collection)
                    affectedPropertyUniqueKeyValues = (Collection)affectedPropertyUniqueKeyValueObj;
                else
                {
                    affectedPropertyUniqueKeyValues = new ArrayList();
                    affectedPropertyUniqueKeyValues.add(affectedPropertyUniqueKeyValueObj);
                }
                Iterator iterator7 = affectedPropertyUniqueKeyValues.iterator();
                // Both maps are created once per property and gather the values of every record in
                // turn. Each record is therefore looked up with keys merged from all records
                // before it.
                AttributeValues uniqueKeyValues1 = new AttributeValues(keyValues);
                AttributeValues uniqueKeyValues2 = new AttributeValues();
                while(iterator7.hasNext())
                {
                    AttributeValues affectedUniqueKeyValues1 = (AttributeValues)iterator7.next();
                    uniqueKeyValues1.addAll(affectedUniqueKeyValues1);
                    uniqueKeyValues2.addAll(affectedUniqueKeyValues1);
                    uniqueKeyValues2.addAll(keyValues);
                    // USE_REFERENCE restores a stored value. DEFAULT_VALUE recomputes and skips
                    // the key dependency check. Other behaviors fall through to that check.
                    if(property.referenceBehavior().equals("USE_REFERENCE"))
                    {
                        affectedPropertyValue = getReference(property.getName(), uniqueKeyValues1);
                        if(affectedPropertyValue != null)
                            set(property.getName(), uniqueKeyValues1, affectedPropertyValue);
                    }
                    if(property.referenceBehavior().equals("DEFAULT_VALUE"))
                    {
                        Object defaultPropertyValue = null;
                        if(StringUtil.isFunction((String)property.getDefaultValue()))
                        {
                            StringUtil.getFunctionName((String)property.getDefaultValue());
                            StringUtil.getFunctionArgs((String)property.getDefaultValue());
                            // Derived defaults use the new classed text. For example, "book a
                            // flight" gives LENGTH 13 and WORD_COUNT 3. StringTokenizer skips
                            // empty tokens, so repeated spaces add no words. COUNT(ACTION) starts
                            // at 0, and an unrecognized function stores null.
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
                    // The reference lookup result is held per property, not per record. Once any
                    // earlier record of this property had a stored reference applied, the key
                    // dependency check is skipped for later records too, unless the behavior is
                    // KEEP_EXISTING.
                    if(!property.referenceBehavior().equals("KEEP_EXISTING") && affectedPropertyValue != null)
                        continue;
                    Object tmp = get(property.getName(), uniqueKeyValues1);
                    // Only properties whose key dependency names the changed property are checked.
                    // For example, with "TREE(TEXT)" the stored tree is kept while its sentence
                    // still equals the record's TEXT.
                    if(property.keyDependency() != null && StringUtil.getFunctionArgs(property.keyDependency()).contains(propertyName))
                    {
                        String functionName = StringUtil.getFunctionName(property.keyDependency());
                        List args = StringUtil.getFunctionArgs(property.keyDependency());
                        boolean unchanged = false;
                        if(functionName.equals("TREE"))
                        {
                            unchanged = TreeUtil.getSentence((Tree)tmp).equals(uniqueKeyValues1.getValue((String)args.get(0)));
                        } else
                        if(functionName.equals("CLASSEDTEXT"))
                            unchanged = TreeUtil.getClassedSentence((Tree)keyValues.getValue("CLASS_TREE")).equals(tmp);
                        if(!unchanged)
                        {
                            Object newPropertyValue = null;
                            // The new value is rebuilt from the default expression. An
                            // unrecognized expression stores null.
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
            // Changing ACTION re-sets PARSER_MODEL to its stored reference, or to "<NONE>" when
            // there is none. That set runs the PARSER_MODEL cascade, which restores parse trees
            // for that model. The lookup uses keysToUpdate_item2, which holds the new value for
            // multi-valued properties.
            oldPropertyValue = getReference("PARSER_MODEL", keysToUpdate_item2);
            if(oldPropertyValue == null)
                oldPropertyValue = "<NONE>";
            set("PARSER_MODEL", keysToUpdate_item2, oldPropertyValue);
        }
    }

		/**
		 * Tree properties have no default and always yield null. Any other property yields its
		 * configured default.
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

}
