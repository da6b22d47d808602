package com.ibm.nlutools.db;

import com.ibm.nlutools.util.AttributeValues;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Data implementation on top of AbstractDAO. add stores one property value together with every
 * property of its group, then the elements of multiple-valued group properties, then their
 * references.
 */
class DataDBImpl extends AbstractDAO implements Data
{
	
	/**
	 * attributeValues locates the entry and groupValues supplies the group's other properties. The
	 * method returns without storing anything when the value equals the property default, when the
	 * entry already exists, or when an ACTION replaces a referenced default action. With overwrite
	 * set, a non-default value already in the DB wins over the passed one. Without it, the passed
	 * value is written whenever it differs from the DB.
	 */
	public void add(String propertyName, Object propertyValue, AttributeValues attributeValues, AttributeValues groupValues, boolean overwrite) throws DataAccessException
	{
		AttributeValues keyValues = new AttributeValues();
		PropertyDBImpl cwP = getPropertyDBImpl(propertyName);
		
		// An explicit value equal to the default is dropped here, while a null value goes on and
		// is stored as the default below. Passing the literal "NEXT_VALUE()" therefore stores
		// nothing.
		if (propertyValue!= null)
			if (propertyValue.equals(cwP.getDefaultValue())) return;
			
		//if this property has multiple values and the elements of that multiple were not specified, add with all multiples
		if (!cwP.getMultipleValueKey().equals("ROOT"))
		{
			// A Collection under the multiple-value key fans out into one recursive add per
			// element. Each call gets a fresh AttributeValues whose key holds that single element,
			// so it reaches the else branch instead of recursing again.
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
				// keyValues holds only the multiple-value key. Both exists checks and the final
				// ACTION_COUNT lookup use it, not the full attributeValues.
				keyValues.setValue(cwP.getMultipleValueKey(), value);
			}
		}
		
		// iValues starts from the key and gathers every group property in loop order. It becomes
		// the row passed to insert.
		AttributeValues iValues = new AttributeValues(keyValues);
		
		//if propertyValue not specified, set value to default
		if (propertyValue == null)
		{
			//some properties have defaults
			if (cwP.getDefaultValue().equals("NEXT_VALUE()"))
			{
				//compute NEXT_VALUE()
				int generate = getNextId(propertyName);
				// A zero from getNextId is mapped to 1, so generated ids start at 1. With none
				// issued yet the first value is 1.
				if (generate == 0) generate = 1;
				propertyValue = (Object) new Integer(generate);
			} else
				propertyValue = cwP.getDefaultValue();
		}
		
		//the value must fit the property's length
		if (!validValue(propertyName, propertyValue))
		{
			throw new DataAccessException("The property value "+propertyValue+" specified for property "+cwP.getName()+ " is too long, maximum length: "+cwP.getLength());
		}
		
		//when adding an ACTION and the default action is referenced for this CLASSED_TEXT,
		//replace the actions through setMultiple instead
		if (propertyName.equals("ACTION"))
		{
			// This writes CLASSED_TEXT into the caller's attributeValues, so the caller sees it
			// after the call.
			attributeValues.setValue("CLASSED_TEXT", get("CLASSED_TEXT", attributeValues));
			// When the default action is among the referenced actions, the new action replaces the
			// set through setMultiple. Nothing below runs, so no group row is inserted.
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
    	Iterator iterator = cPs.iterator();
		while(iterator.hasNext()) 
		{
			PropertyDBImpl cP = (PropertyDBImpl)iterator.next();
			// The property itself was already placed into iValues above.
			if (cP.getName().equals(propertyName)) continue;
			Object pValue = groupValues.getValue(cP.getName());
					
			// TEXT must be in groupValues. CLASS_TREE below also parses its default tree from
			// groupValues' TEXT.
			if (cP.getName().equals("TEXT")) 
			{
				if (pValue == null) throw new DataAccessException("Group must have property TEXT");
			}
			
			//CONTEXT_TEXT_COUNT must be computed
			else if (cP.getName().equals("CONTEXT_TEXT_COUNT")) 
			{
				//getCount computes the number of entries for this context / text combination
				//we want to set the CONTEXT_TEXT_COUNT to 1 (0+1) 
				//if this is just the context / text entry,  2 (1+1) if there is one more,  3 (2+1) if there are two more
				AttributeValues cVs = new AttributeValues();
				// This branch, CLASSED_TEXT, LENGTH and WORD_COUNT read values that earlier
				// iterations stored into iValues. They depend on the order
				// getPropertiesDBImplByAttributeOf returns, with CLASS_TREE before CLASSED_TEXT,
				// and CLASSED_TEXT before the length and word-count defaults.
				cVs.setValue("CONTEXT", iValues.getValue("CONTEXT"));
				cVs.setValue("TEXT", iValues.getValue("TEXT"));
				// With 0 matching entries the count is 1, and with 2 it is 3. The set call also
				// rewrites the stored count for the CONTEXT/TEXT pair.
				pValue = new Integer(getCount(cVs)+1);
				set("CONTEXT_TEXT_COUNT", cVs, pValue);
			}
			
			//CLASS_TREE must be computed - update if not specified at all
			else if (cP.getName().equals("CLASS_TREE")) 
			{	
				// The tree parsed from TEXT counts as the default. A DB tree equal to it may be
				// replaced, and any other DB tree is kept when overwrite is set.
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
							// The empty statement means an equal value causes no DB write.
							if (pValue.equals(dbTree)) ;
							else set(cP.getName(), iValues, pValue);
						}
						else pValue = dbTree;
				}
				else 
				{
					//not overwriting: store the passed value if it differs from the DB
					Object dbTree = getReference("CLASS_TREE", iValues);
					// With no DB value nothing is set here. The passed tree still reaches the DB
					// through iValues and insert.
					if (dbTree!= null)
						if (!pValue.equals(dbTree))
							set(cP.getName(), iValues, pValue);
				}
			}
						
			//CLASSED_TEXT is computed from the CLASS_TREE
			else if (cP.getName().equals("CLASSED_TEXT"))
			{
				// This cast relies on CLASS_TREE already having been resolved into iValues by an
				// earlier iteration.
				Tree tree = (Tree) iValues.getValue("CLASS_TREE");
				pValue = TreeUtil.getClassedSentence(tree);
			}
			
			//PARSER_MODEL must be computed - update if not specified at all
			else if (cP.getName().equals("PARSER_MODEL"))
			{
				// Same resolution as CLASS_TREE, with the property default in place of the parsed
				// tree. The blocks through ACTION_STATUS repeat it for their own property names.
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
				// The copy is widened with CLASSED_TEXT and CONTEXT looked up for iValues. The
				// PARSE_TREE reference is then read and written under those keys too.
				AttributeValues aVM = new AttributeValues(iValues);
				List aVs = new ArrayList(); aVs.add("CLASSED_TEXT"); aVs.add("CONTEXT");
				AttributeValues attributeVal = (AttributeValues)get(aVs, iValues);
				aVM.addAll(attributeVal);
				// The default parse tree comes from CLASSED_TEXT, not TEXT.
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
					Object dbTree = getReference("PARSE_TREE", groupValues);
					if (dbTree!= null)
						if (!pValue.equals(dbTree))
							set(cP.getName(), aVM, pValue);
				}
			}
			
			//ACTION must be computed - it comes in either as an AttributeValues
			//of ACTION / action properties pairs or as a single action name
			else if (cP.getName().equals("ACTION"))
			{
				Object defaultValue = cP.getDefaultValue();
				
				//the default action, with no properties
				AttributeValues defaultActions = new AttributeValues();
				// This is a one-entry map of the default action name to an empty property map. It
				// is used when neither the caller nor the DB names any action.
				defaultActions.setValue((String)defaultValue, new AttributeValues());
				
				//If the ACTION is not a map, turn it into one keyed by the action name
				if (!(pValue instanceof AttributeValues))
				{
					// A plain action name becomes a one-entry map carrying groupValues as its
					// properties, and null becomes an empty map. Any other type fails the String
					// cast.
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
					// getMultipleReference must return a Collection of String action names here.
					Collection actions = (Collection)getMultipleReference("ACTION", iValues);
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
					// With overwrite, the passed actions replace the DB set only when it has as
					// many entries as the defaults. Otherwise the DB actions are kept and the
					// passed ones are discarded.
					if (overwrite)
					{
						//create a set of actions from the database and compare it with ACTION passed
						AttributeValues currentActions = new AttributeValues();
						Collection actions = (Collection)getMultipleReference("ACTION", iValues);
						Iterator iterator2 = actions.iterator();
						while (iterator2.hasNext())
						{
							currentActions.setValue((String)iterator2.next(), new AttributeValues());
						}
						//if there are any actions in the database...
						if (currentActions.size() != 0)
						{
							//if the database holds as many actions as the defaults
							if ((defaultActions.getAttributeNames()).containsAll(defaultActions.getAttributeNames()) && ((defaultActions.size() == currentActions.size())))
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
				// Each action's map is rebuilt from iValues plus its ACTION name and resolved
				// action properties. The maps inserted for actions therefore carry the whole group
				// context.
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
						// Every action entry must map to an AttributeValues. The default, DB and
						// name-converted paths above all guarantee this.
						Object actionValue = ((AttributeValues)actions.getValue((String)(theActions.get(actionCount)))).getValue(acP.getName());
						if (acP.getName().equals("PARSER_MODEL"))
						{
							Object newModel = acP.getDefaultValue();
							//use the DB value, or the default, if not specified
							if (actionValue == null)
							{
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
								Object dbTree = getReference("PARSE_TREE", groupValues);
								if (dbTree!= null)
									if (!actionValue.equals(dbTree))
										set(acP.getName(), aVM, actionValue);
							}
						}
						else if (acP.getName().equals("PARSE_TREE_AUTHOR"))
						{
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
						// The resolved value is stored even when it came from the DB or the
						// default.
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
				// A COUNT(ACTION) default starts at 0. For ACTION adds the stored count is
				// rewritten after insert.
				pValue = new Integer(0);
			} 	//CURRENT_TIMESTAMP() is current time
			else if ((cP.getDefaultValue() instanceof String) && (cP.getDefaultValue().equals("CURRENT_TIMESTAMP()")))
			{
				// The timestamp is taken when add runs, not when the row is written.
				pValue = new Date();
			}  //LENGTH(CLASSED_TEXT) is length
			else if ((cP.getDefaultValue() instanceof String) && (cP.getDefaultValue().equals("LENGTH(CLASSED_TEXT)")))
			{
				// For example, "book a flight" gives 13.
				int length = ((String)iValues.getValue("CLASSED_TEXT")).length();
				pValue = new Integer(length);
			} 	//WORD_COUNT(CLASSED_TEXT) is # of words
			else if ((cP.getDefaultValue() instanceof String) && (cP.getDefaultValue().equals("WORD_COUNT(CLASSED_TEXT)")))
			{
				String text = (String)iValues.getValue("CLASSED_TEXT");
				// Only single spaces separate words and runs of spaces give no empty tokens, so
				// "book  a flight" counts 3.
				StringTokenizer st = new StringTokenizer(text, " ");
				int count = st.countTokens();
				pValue = new Integer(count);
			}
			//fall back to the default
			else if (pValue == null)
			{
				pValue = cP.getDefaultValue();
			}
			
			//the value must fit the property's length
			if (cP.multipleValues())
			{
				// For a multiple-valued property each element name is length-checked, not the map,
				// so pValue must be an AttributeValues here.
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
				
			// Storing here makes the value visible to properties later in the loop.
			iValues.setValue(cP.getName(), pValue);
		}
		
		//check again to see if the entry already exists
		if (exists(cwP.getName(), propertyValue, keyValues)) return;
		
		// The group row is inserted before its multiple-valued elements and before any reference
		// is set.
		insert(propertyName, propertyValue, iValues);
		
		//insert each element of the multiple-valued properties of the group
		cPs = getPropertiesDBImplByAttributeOf(propertyName);
		iterator = cPs.iterator();
		while (iterator.hasNext())
		{
			PropertyDBImpl cW = (PropertyDBImpl) iterator.next();
			if (cW.getName().equals(propertyName)) continue;
			if (cW.multipleValues())
			{
				// Every multiple-valued group property must be an AttributeValues in iValues,
				// keyed by element name.
				AttributeValues kAVs = (AttributeValues)iValues.getValue(cW.getName());
				List kVs = kAVs.getAttributeNames();
				for (int j = 0; j<kVs.size(); j++)
				{
					AttributeValues aV = (AttributeValues) kAVs.getValue((String)kVs.get(j));
					// Each element goes in with its own property map, which for actions includes
					// the group context.
					insert(cW.getName(), kVs.get(j), aV);
				}
			}
		}
		
		//set the references of the group's properties
		cPs = getPropertiesDBImplByAttributeOf(propertyName);
		iterator = cPs.iterator();
		while (iterator.hasNext())
		{
			PropertyDBImpl cW = (PropertyDBImpl) iterator.next();
			// Multiple-valued properties get a reference per element property and then one
			// multiple reference listing all element names. Single-valued ones get a reference
			// only when storeReference is true.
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
			// This count is read after the insert, so it includes the new action. Two existing
			// actions plus this one store 3.
			Collection theActions = getReturnCollection("ACTION", keyValues);
			int count = theActions.size();
			set("ACTION_COUNT", iValues, new Integer(count));
		}
	}
}
