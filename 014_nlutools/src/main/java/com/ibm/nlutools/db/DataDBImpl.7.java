package com.ibm.nlutools.db;
import com.ibm.nlutools.util.Extension;
import com.ibm.nlutools.util.HashList;
import com.ibm.nlutools.util.Logger;
import com.ibm.nlutools.util.PhraseExtension;
import com.ibm.nlutools.util.SQLUtil;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

 /**
  * Builds one grouped query per search: each row is a group of sentences sharing the selected
  * property values, with a count in the COUNT column.
  */
 class DataDBImpl extends AbstractDAO implements Data {

	/**
	 * Each listed property adds its joins, output columns and grouping, and its search value adds
	 * a condition. Properties retrieved as 1 are merged into list-valued groups instead of forming
	 * a row each.
	 */
	public SentenceBuffer getSentences(SearchCriteria hcSearchCriteria) throws DataAccessException {
		FROM from = new FROM();
		WHERE where = new WHERE(1);
		SELECT select = new SELECT();
		GROUPBY groupby = new GROUPBY();
		ORDERBY orderby = new ORDERBY();
		
		select.add("COUNT(*)", "COUNT");
		
		hcSearchCriteria.getIncludedProperties();
		List all_props = hcSearchCriteria.getAllProps();
		List multiple = null;		
		List master_props = new ArrayList();
				
		for (int i=0; i<all_props.size();i++) {
			String propname = (String) all_props.get(i);
			// propname comes from all_props itself, so this is always true and every listed
			// property is selected and grouped.
			boolean select_this = all_props.contains(propname);
		
			PropertyDBImpl prop = getPropertyDBImpl(all_props.get(i).toString());

			if (prop.isVirtual()) {		// velmi zvlastni pripad
				if (propname.equals("CONTEXT_TEXT_COUNT_SUM")) {
					getPropertyDBImpl("CLASS_TREE");
					if (select_this) {
						select.add("SUM((DEC(1)/CONTEXT_TEXT_COUNT)*1/PARENTLESS_WEIGHT)", "CT");
					}		
				}
				else if (propname.equals("CONTEXT_TEXT_PHRASE_SUM")){
					getPropertyDBImpl("CLASS_TREE");
					if (select_this) {
						select.add("SUM((DEC(1)/CONTEXT_TEXT_COUNT)*1/PARENTLESS_WEIGHT)", "CTP");
					}						
				}
				else if (propname.equals("CLASS_TREE_EXTENSION")) {
					if (select_this) {
						select.add("CHILD.SPELLING", "EXT_CHILD");
						select.add("PARENT.SPELLING", "EXT_PARENT");
						select.add("CLASS_TREE_EXTENSION.DIRECTION", "EXT_DIRECTION");
						
						// priprav sumarizaci
						select.remove("COUNT(*)", "COUNT");
						// The alias stays COUNT so the result loop reads the summed extension
						// counts instead of a row count.
						select.add("SUM(CLASS_TREE_EXTENSIONS.EXT_COUNT)", "COUNT");

						groupby.add("CHILD.SPELLING");
						groupby.add("PARENT.SPELLING");
						groupby.add("CLASS_TREE_EXTENSION.DIRECTION");
					}
					// CHILD and PARENT are two aliases of one vocab table, so each end of an
					// extension joins separately.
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

				// A by-reference property stores an id into its _VALUES table, so the value text
				// is selected and grouped from that table.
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
					if (select_this) {
						select.add(prop.attributeOf()+"."+propertyName, propertyName);
						groupby.add(prop.attributeOf()+"."+propertyName);
						orderby.add(prop.attributeOf()+"."+propertyName);
					}
				}

				// A multi-valued property has its own table named after the property, joined
				// through its key unless the key is ROOT.
				if (prop.multipleValues()) {
					from.add(prop.getName());
					if (!prop.getMultipleValueKey().equals("ROOT"))
						where.add(prop.getName()+"."+prop.getMultipleValueKey()+"="+prop.getMultipleValueKey()+"."+prop.getMultipleValueKey());
				}
				from.add(prop.attributeOf());

				// The table that owns this property may itself be multi-valued, and then it needs
				// the same joins.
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

			// null adds no filter, "__CRITERIA_NULL" matches missing values, and "__CRITERIA_ALL"
			// matches everything. Any other value must be a List, or the cast fails.
			Object queryPropertyValue = hcSearchCriteria.getSearchValue(propname);
			
			if (queryPropertyValue==null) {
				// no search value for this property
			}
			else if (queryPropertyValue.equals("__CRITERIA_NULL")) {
				WHERE condition = new WHERE(0); 
				if (prop.valueByReference())
					condition.add(prop.getValuesRef()+"_VALUES.VALUE IS NULL");
				else
					condition.add(prop.attributeOf()+"."+prop.getName()+" IS NULL");
				
				where.add(condition);
			}
			else if (queryPropertyValue.equals("__CRITERIA_ALL")) {
				// tady nic delat nemusime
			}
			else {
				List queryPropertyValues = (List) queryPropertyValue;
				WHERE condition = new WHERE(0); 
				for (int i1=0;i1<queryPropertyValues.size();i1++) {
					String sql_value = "";
			
					Object filter_value = queryPropertyValues.get(i1);
					
					Collection cFilter_values = new ArrayList();
					
					// A list element is either one value or a collection; the members of a
					// collection go into one subcondition together.
					if (!(filter_value instanceof Collection)) {
						cFilter_values.add(filter_value);
					}
					else {
						cFilter_values = (Collection) filter_value;
					}
					
					Iterator ii = cFilter_values.iterator();
					
					WHERE subcondition = new WHERE(1);
					while (ii.hasNext()) {

						filter_value = ii.next();
					
						// Each special search type adds its own subquery and continues, skipping
						// the plain value comparison at the end of the loop.
						if (propname.equals("CLASS_TREE_EXTENSION")) {
							subcondition.add("SENT_NUM.CLASS_TREE_ID IN (SELECT VALUE_ID FROM CLASS_TREE_EXTENSIONS WHERE EXT_ID="+getExtensionId("CLASS_TREE", (Extension) filter_value)+")");
							continue;
						}
						else if (propname.equals("PHRASE_EXTENSION")) {
							subcondition.add("SENT_NUM.CLASS_TREE_ID IN (SELECT VALUE_ID FROM PHRASE_EXTENSIONS WHERE EXT_ID="+getPhraseId((PhraseExtension) filter_value)+")");
							continue;
						}
						else if (filter_value instanceof ExtensionSearch) {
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
	
							int vocab_type = vocabSearch.getType();
							int type = vocab_type;
							PropertyDBImpl treeProperty = prop;
	
							// vocab types 10 and 11 are searched in the class tree
							if (vocab_type==10) {
								// Vocab types 10 and 11 are searched in the class tree as types 1
								// and 3.
								treeProperty = getPropertyDBImpl("CLASS_TREE");
								type = 1;
							}
							else if (vocab_type==11) {
								treeProperty = getPropertyDBImpl("CLASS_TREE");
								type = 3;
							}

							// Keeps the values table of the searched tree in FROM even when that
							// property was not selected.
							from.add(treeProperty.getValuesRef()+"_VALUES");
							
							subcondition.add(treeProperty.attributeOf()+"."+treeProperty.getName()+"_ID IN "+SQLUtil.toSQLList(getTreeSearchVocab(treeProperty.getName(), vocabSearch.getSpelling(), type), 0));
							continue;
						}	
											
						else if (filter_value instanceof PhraseSearch) {
							PhraseSearch phrase_search = (PhraseSearch) filter_value;
							
							PropertyDBImpl treeProperty = getPropertyDBImpl("CLASS_TREE");
							
							from.add(treeProperty.getValuesRef()+"_VALUES");
							
							subcondition.add(treeProperty.attributeOf()+"."+treeProperty.getName()+"_ID IN "+SQLUtil.toSQLList(getPhraseSearchVocab(phrase_search.getPhrase()), 0));
							
							continue;
						}
						
						else if (prop.getType().equals("STRING"))
							sql_value = SQLUtil.toSQLString(filter_value.toString());
												
						else if (prop.getType().equals("INTEGER"))
							if (filter_value instanceof Integer) {
								sql_value = filter_value.toString();
							}
							else {
								// Non-Integer input is only accepted once it parses as a number,
								// because the text goes straight into the SQL.
								sql_value = toSQLNumber(filter_value.toString());
							}
						else if (prop.getType().equals("DATE")) {
							if (filter_value instanceof String) {
								// Strings must be year-month-day joined by hyphens, or the search
								// fails with DataAccessException. A new formatter is made per
								// value because SimpleDateFormat is not thread-safe.
								DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
								try {
									filter_value = dateFormat.parse((String) filter_value);	
								}
								catch (ParseException pex) {
									throw new DataAccessException("DateFormatException");
								}
							}
							// Non-String values must already be Dates, or the cast fails.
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
							// Plain properties are compared on the SENT_NUM column of the same
							// name.
							subcondition.add("SENT_NUM."+propname+"="+sql_value);
						}
					}
					condition.add(subcondition);
				}
				where.add(condition);
			}
			master_props.add(propname);

			// Properties retrieved as 1 leave master_props and go into multiple, which switches on
			// the merging of rows after the query.
			if (hcSearchCriteria.getRetrieveAs(propname)==1) {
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

		// Clauses render through toString and must stay in SQL order: select, from, where, group
		// by, order by.
		String statement = select+" \n"+ from + " \n" + where + " \n" + groupby + " \n" + orderby;

		HashList multipleList = null;
		if (multiple!=null)
			multipleList = new HashList();
		
		SentenceBuffer2DBImpl groupresult = new SentenceBuffer2DBImpl();
		
		try {
			Statement s1 = getConnection().createStatement();
			ResultSet r = executeQuery(statement, s1);
			
			Logger.beginDelta("LOOPING RESULT SET");
			while (r.next()) {
				SentenceGroupDBImpl sentenceGroup = new SentenceGroupDBImpl();
				sentenceGroup.setCount(r.getInt("COUNT"));

				// The false list is read first so that its values are already in the group before
				// any list-valued property builds the merge key from them.
				List all_props2 = hcSearchCriteria.getIncludedProperties(false);
				all_props2.addAll(hcSearchCriteria.getIncludedProperties(true));
				for (int i=0; i<all_props2.size();i++) {
					String columnName = all_props2.get(i).toString();

					int retrieve_as = hcSearchCriteria.getRetrieveAs(columnName);
					
					if (retrieve_as==1) {
						// The key is the values set so far in this row. Rows with equal values
						// share one master group, and each row adds its list-valued value to it.
						String master_key = sentenceGroup.getValuesMap().toString();
						

						// multipleList is looked up by key here and read by position after the
						// loop, so each merged group is added once.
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
			
			if (multiple!=null)
				for (int i=0;i<multipleList.size();i++)
					groupresult.addSentenceGroup((SentenceGroup) multipleList.get(i));
			
			Logger.print(Logger.getDelta("LOOPING RESULT SET"));
			
			s1.close();
		} catch (SQLException sqlex) {
			// The message carries the full SQL text, to show which generated query failed.
			throw new DataAccessException(statement+" "+sqlex.getMessage());
		}
		groupresult.setSearchCriteria(hcSearchCriteria);

		return groupresult;
	}

	/**
	 * The trimmed text is only checked, and the untrimmed value is the one passed on. BigDecimal
	 * also accepts forms like "-1.5" or "1E3", so these pass the check.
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

	/**
	 * Only CLASS_TREE adds columns. Each stored tree is parsed and the result is dropped, and the
	 * method always returns null.
	 */
	public SentenceBuffer getExtensions(String valuedb_property_name) throws DataAccessException {
		SELECT select = new SELECT();
		FROM from = new FROM();
		WHERE where = new WHERE(1);

		if (valuedb_property_name.equals("CLASS_TREE")) {
			select.add("SENT_NUM.SENT_NUM", "SENT_NUM");
			select.add("SENT_NUM.CONTEXT_ID", "CONTEXT_ID");
			select.add("SENT_NUM.TEXT_ID", "TEXT_ID");
			select.add("CLASS_TREE_VALUES.VALUE", "CLASS_TREE");
	
			from.add("SENT_NUM");
			from.add("CLASS_TREE_VALUES");
			
			where.add("CLASS_TREE_VALUES.ID=SENT_NUM.CLASS_TREE_ID");
		}
		
		// The clauses are joined with single spaces; with any name other than CLASS_TREE they are
		// left empty.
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
	

}
