/*
 * Answers dependency questions about properties that are registered by name in one static map.
 * setProperties fills the map; getRootKeys, enumerateMultipleParents and containsKeys call it
 * again on each use. A property names its keys, the keys are properties too, and a root key ends
 * the chain.
 */
package com.ibm.nlutools.util;

import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyResult;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PropertyUtil {

	/**
	 * Looked up by name and by position; nothing here clears it, so entries from earlier
	 * setProperties calls stay.
	 */
	private static HashList propsMap = new HashList();

	public static Collection getPropertyReferences(Collection properties, String plProperty) {
		return null;
	}
	
	/**
	 * The parents list is not reset between names, so each pass re-checks every dependency
	 * gathered so far and adds the unreferenced ones to parentNames.
	 */
	public static Collection getPropertyReferences(List props) {
		List referenceNames = new ArrayList();
		referenceNames.addAll(props);
		List parentNames = new ArrayList();
		List parents = new ArrayList();
		
		for (String propName : (List<String>) props) {
			PropertyResult pr = getProperty(propName);

			if (pr.isAttribute()) {
				parents.addAll(getProperty(pr.attributeOf()).getAttributes());
			}

			parents.addAll(enumerateParentDependencies(pr));

			for (int j = 0; j < parents.size(); j++) {
				if (!referenceNames.contains(parents.get(j))) {
					parentNames.add(parents.get(j));
				}
			}
		}

		List candidates = new ArrayList();

		for (int i = 0; i < propsMap.size(); i++) {
			PropertyResult cPropRes = (PropertyResult) propsMap.get(i);
	
			List keys = cPropRes.getKeys();

			// Skip properties that have multiple values and no instance
			// required, are an attribute or that are calculated.
			if (cPropRes.multipleValues() && !cPropRes.instanceMustExist()) {
				continue;
			} else if (cPropRes.isAttribute() || cPropRes.isCalculated()) {
				continue;
			}
			List missingKeys = new ArrayList();
			// Collect the keys that are not among the referenced names.
			for (int j = 0; j < keys.size(); j++) {
				if (!referenceNames.contains((keys.get(j)))) {
					missingKeys.add(keys.get(j));
				}
			}

			// A property qualifies if every key is referenced, or if at least one key is and each
			// missing key is a parent. Keys [A, B] with A referenced and B a parent qualify; with
			// neither referenced they fail, even when both are parents.
			if (referenceNames.containsAll(keys)) {
				candidates.add(cPropRes.getName());
			} else if(missingKeys.size()<keys.size()){
				boolean missingKeyinParentList = true;
				for (int j = 0; j < missingKeys.size(); j++) {
					if (!parentNames.contains(missingKeys.get(j))) {
						missingKeyinParentList = false;
						break;
					}
				}
				if (missingKeyinParentList) {
					candidates.add(cPropRes.getName());
				}
			}
				
		}

		return candidates;
	}

	/**
	 * Key chains must end in root keys or empty key lists, or the recursion never stops. Recursive
	 * results are added unchecked, so repeats occur: if C has key B, B has key A and A is a root
	 * key, then C gives [B, A, A].
	 */
	public static List enumerateParentDependencies(PropertyResult childPR){
		List ret = new ArrayList();
		
		// no root key -- item has some parents
		// root key -- item is a parent of someone
		if (childPR.rootKey()) {
			if(!ret.contains(childPR.getName())){
				ret.add(childPR.getName());
				return ret;
			}
		}
		
		 
		List keys = childPR.getKeys();
		for (int x = 0; x < keys.size(); x++) {
			if (!ret.contains((String) keys.get(x))) {
				ret.add(keys.get(x));
			}
			
		}

	     for(int i=0; i<keys.size();i++){
	    	 PropertyResult key=getProperty((String)keys.get(i));
		     ret.addAll(enumerateParentDependencies(key));
	     }

			return ret;
	}

	public static void setProperties(Collection props) {
		PropertyResult propRes;
		for (Iterator preItr = props.iterator(); preItr.hasNext();) {
			
			propRes = (PropertyResult) preItr.next();
			propsMap.put(propRes.getName(),propRes);
		}
	}

	private static PropertyResult getProperty(String name) {
		return (PropertyResult) propsMap.get(name);
	}

	/**
	 * Collects, without repeats, every key along the chain that is multi-valued or a root key,
	 * descending through each non-root key and registering the properties again at every level.
	 */
	public static Collection enumerateMultipleParents(Collection properties,
			String name) {
		setProperties(properties);
		List ret = new ArrayList();
		List keys = getProperty(name).getKeys();
		PropertyResult pr;

		for (int i = 0; i < keys.size(); i++) {
			pr = getProperty((String) keys.get(i));

			if (pr.multipleValues() || pr.rootKey()) {
				if (!ret.contains(pr.getName())) {
					ret.add(pr.getName());
				}
			}

			if (!pr.rootKey()) {
				List temp = (List) enumerateMultipleParents(properties, pr
						.getName());
				for (int j = 0; j < temp.size(); j++) {
					if(!ret.contains((String) temp.get(j))) {
						ret.add((String) temp.get(j));
					}
				}
			}
		}

		return ret;
	}
	
	/**
	 * Returns PropertyResult objects, not names, and scans the whole map, including entries from
	 * earlier calls.
	 */
	public static Collection getRootKeys(Collection props) {
		setProperties(props);
		PropertyResult pr;
		List ret = new ArrayList();
		
		for (int i = 0; i < propsMap.size(); i++) {
			pr = (PropertyResult)propsMap.get(i);
			if (pr.rootKey()) {
				ret.add(pr);
			}

		
		}
		
		return ret;
	}

	/**
	 * Expects a JDBC URL, a user and a password, then "true" to turn Logger output on.
	 */
	public static void main(String[] args) throws Exception {
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		DAOFactory.conn = DriverManager.getConnection(args[0], args[1], args[2]);

		Data dataDAO = DAOFactory.getDataDAO();
		Logger.setEnabled(args[3].equals("true"));

		List contexts = new ArrayList();
		contexts.add("CONTEXT");
		setProperties(dataDAO.getProperties());
		System.out.println(getPropertyReferences(contexts));

		System.out.println(enumerateMultipleParents(dataDAO.getProperties(), "PARSE_TREE"));
	}

	/**
	 * Returns true when available holds all the keys. Otherwise each key must be a non-root key
	 * whose own keys are covered in the same way, so a single missing root key gives false.
	 */
	private static boolean containsKeys(Collection props, String name, Collection available) {
		setProperties(props);
		List keys = getProperty(name).getKeys();
		if (available.containsAll(keys)) {
			return true;
		}
		else {
			for (int i = 0; i < keys.size(); i++) {
				if (getProperty(keys.get(i).toString()).rootKey()) {
					return false;
				}
				else {
					if (!containsKeys(props, keys.get(i).toString(), available)) {
						return false;
					}
				}
			}
		}
		return true;
	}
			
}
