package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.InputVerifier;
import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.db.PropertyValueResult;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.util.AttributeValues;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

/**
 * DataImportDB implements methods for handling the import of sentences and vocabulary into the
 * NLU Database.  It also makes calls to the NLU Database to get the categories, labels, and 
 * tags
 */

public class DataImportDB
{
	/**
	 * Property that getValues, getDefault and getLabel read; it is null until setCurrentProperty
	 * is called, and those methods fail with a NullPointerException before then.
	 */
	private PropertyResult myProp;

	/**
	 * Stays null if initDBConnection fails; getProperty, getVocList, addVocab and modifySentence
	 * test it and give up early.
	 */
	private Connection myConn = null;
	/**
	 * Set by initDBConnection. isValidSentenceText, classNamesAreUnique, getProps, getValues and
	 * importSentence use it without first checking myConn.
	 */
	private Data data = null;

	// Description
	// This method checks if the sentence text that is provided is unique.
	// A call to the database is made to make sure that the sentence text
	// is not already used
	// @param text: a string containing the sentence text
	// @return a boolean value is used to delineate if the sentence text is valid or not
	public boolean isValidSentenceText(String text)
	{
		InputVerifier validator = new InputVerifier();
		boolean isValidInput = InputVerifier.isValidSentenceText(text);
		
		if(isValidInput)
		{
			isValidInput =  validator.isSentenceTextUnique(data, text);
			if(!isValidInput)
			{
				// The text is put between the two message parts, so the user sees which sentence
				// is a duplicate.
				errorMsg = new String(Messages.getString("DataImportDB.ERROR") + text + Messages.getString("DataImportDB.1")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
		}
		else
		{
			errorMsg = new String(Messages.getString("DataImportDB.ERROR") + text + Messages.getString("DataImportDB.3")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return isValidInput;
	}
		
	// Description
	// this method confirms that the classified sentence text that is provided has a unique array
	// of words that are valid in the project word vocabulary
	// Parameter: List clsdSentWords is a list containing the sentence words
	public boolean classNamesAreUnique(List clsdSentWords)
	{
		InputVerifier validator = new InputVerifier();
		boolean isValidInput = !validator.isClassInWordVocab(data, clsdSentWords);
		
		if(!isValidInput)
			errorMsg = new String(Messages.getString("DataImportDB.4")); //$NON-NLS-1$

		return isValidInput;
	}
	
			
	/**
	 * Must be called before any other database method. Exceptions are printed and swallowed, so a
	 * failed connection only shows up later as null fields.
	 */
	public void initDBConnection(IProject p)
	{
	    try 
	    {
			myConn = IdePlugin.getProjectConnection(p);
			data = getDBDataConnection(myConn);
	    } 
	    catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the shared static DAOFactory.conn before asking for the DAO, so the most recent call
	 * decides the connection used by every later getDataDAO call. Returns null if the DAO cannot
	 * be created.
	 */
	private Data getDBDataConnection(Connection conn)
	{
			Data data = null;
	
			// Retrieves a Data object
			DAOFactory.conn = conn;
	
			try 
			{
				data = DAOFactory.getDataDAO();
			} 
			catch (DataAccessException e) 
			{
				e.printStackTrace();
				data = null;
			}

			return data;
	}
	
	/*
		Returns the properties defined for the project, ordered by their
		DISPLAY_IN_IMPORT attribute: properties marked "NO" are left out,
		properties marked "YES" are appended, and all others are put at the
		front of the list. Returns null if there are no properties or the
		database request fails.
	 */
	public List getProps(IProject p) {
		
		// Create the return object
		List proplist= new ArrayList();
		Collection collection;
		// Make a request to the database to return the property information
		try {
			// Nothing in this method reads the project parameter; properties come from the data
			// object bound in initDBConnection.
			collection = data.getProperties();
			if((collection == null) || (collection.size() == 0))
			{
				return null;
			}
			
			Iterator itr = collection.iterator();
			PropertyResult prop = null;
						
			// now add each proplist
			while (itr.hasNext()) {
				prop = (PropertyResult)itr.next();
				// A property without DISPLAY_IN_IMPORT makes equalsIgnoreCase throw a
				// NullPointerException, which the DataAccessException handler does not catch.
				String optoinalDisplay = (String)prop.getAttribute("DISPLAY_IN_IMPORT"); //$NON-NLS-1$
				if(optoinalDisplay.equalsIgnoreCase("NO")) //$NON-NLS-1$
					continue;
				else if(optoinalDisplay.equalsIgnoreCase("YES")) //$NON-NLS-1$
					proplist.add(prop);
				else
					proplist.add(0, prop);
			}
		} 
		catch (DataAccessException e) 
		{
			e.printStackTrace();
			proplist = null;
		}

		return proplist;
	}
	

		

	public Collection getValues()
	{
		Collection vec = null;
		Iterator result = null;
		try
		{
			// On failure vec stays null and the method returns null, so callers cannot tell an
			// error apart from a property that has no values.
			vec = data.getPropertyValues(myProp.getName());
		}
		catch(DataAccessException dae)
		{
			dae.printStackTrace();
		}

		if(vec == null || vec.size() == 0)
			return null;

		result = vec.iterator();

		// A vector object is used to collect all property values in a control
		Vector valueCollectionControl = new Vector();

		while(result.hasNext())
			valueCollectionControl.add(((PropertyValueResult) result.next()).getValue().toString());

		// Values are sorted by putting them into sorted set construct
		SortedSet sortedSet = new TreeSet(valueCollectionControl);

		// Copy the sorted values into a new ArrayList
		ArrayList returnCollection = new ArrayList(vec.size());
		for (Iterator iter = sortedSet.iterator(); iter.hasNext();)
			returnCollection.add((String) iter.next());
		
		return returnCollection;
	}


	public void setCurrentProperty(PropertyResult prop)
	{
		myProp = prop;
	}


	public String getDefault()
	{
		return (String)myProp.getDefaultValue();
	}

	public String getLabel()
	{
		return myProp.getLabel();
	}

	/**
	 * Static, so all instances share the most recent error, and getErrorMsg works without an
	 * instance. Some paths reset it to null on success; others leave a stale message behind.
	 */
	private static String errorMsg = null;
	
	public boolean importSentence(AttributeValues sentvals)
	{
		try
		{
			// Adds a new SENT_NUM record built from the attribute values. A database failure is
			// turned into errorMsg plus a false return.
			data.add("SENT_NUM", null, null, sentvals, true); //$NON-NLS-1$
		}
		catch(DataAccessException dae)
		{
			String dbMessage = dae.getMessage();
			String text = (String) sentvals.getValue("TEXT"); //$NON-NLS-1$
			
			if(text != null) 
			{
				if(dbMessage != null) {
					errorMsg = MessageFormat.format(new String(Messages.getString("DataImportDB.DB_ERROR_on_sentence_text__2")), new Object[] { text, dbMessage }); //$NON-NLS-1$
				} else { 
					errorMsg = MessageFormat.format(new String(Messages.getString("DataImportDB.Unknown_DB_ERROR_on_sentence_text__4")), new Object[] { text }); //$NON-NLS-1$
				}
			}
			else 
			{
				// Couldn't get the text, so use what we have as the message text
				if(dbMessage != null)
					errorMsg = MessageFormat.format(new String(Messages.getString("DataImportDB.DB_ERROR_-_unable_to_retrieve_text,_DB_ERROR_INFO__6")), new Object[] { dbMessage }); //$NON-NLS-1$
				else // couldn't get any of the information to format an error message
					errorMsg = MessageFormat.format(new String(Messages.getString("DataImportDB.DB_ERROR_-_unable_to_retrieve_information__7")), new Object[] { dae }); //$NON-NLS-1$
			}
			
			return false;
		}
		catch(Exception e)
		{
			// This general catch also covers runtime exceptions from data.add. The sentence text
			// is read as Object, so it is never cast.
			Object text = sentvals.getValue("TEXT"); //$NON-NLS-1$
			errorMsg = MessageFormat.format(new String(Messages.getString("DataImportDB.Unknown_error__8")), new Object[] { e.getMessage(), text }); //$NON-NLS-1$
			return false;
		}
		return true;
	}


	public PropertyResult	getProperty(String propertyName) {

		if(myConn == null)
			return null;

		PropertyResult prop = null;

		try {
			// Property names are upper-cased before the lookup, so callers may pass any case.
			prop = data.getProperty(propertyName.toUpperCase());
		} catch (DataAccessException e) {
			prop = null;
		}

		return prop;

	}

	public boolean isPropertyTypeTree(String propertyName) {

		if (myConn == null)
			return false;

		PropertyResult prop = getProperty(propertyName);
		
		if(prop == null)
			return false;
		
		if (prop.getType().equalsIgnoreCase("TREE")) {//$NON-NLS-1$
			return true;
		}

		return false;
	}


	/**
	* Returns the list of vocabulary items for the specified property.
	* If there are no items, then this method returns null.
	* The kind flag identifies whether the vocabulary is for tags (2)
	* or labels (3).
	*
	* @param propertyName the property to get the list of vocabulary items for
	* @param kind  whether the vocabulary is for a label or a tag
	* @return a Collection containing the vocabulary that fit the given "kind",
	* or null if this property has no vocabulary of that kind
	*/
	public Collection getVocList(String propertyName, int kind)
	{
		if(myConn == null)
			return null;

		// 2 = tag vocabulary, 3 = label vocabulary
		if(kind != 2 && kind != 3)
			return null;

		Collection collection;
		
		try {
			collection = data.getVocab(propertyName, kind);
		}
		catch(DataAccessException e)
		{
			return null;
		}

		// An empty collection is returned as null, matching the Javadoc.
		if((collection == null) || (collection.size() == 0))
		{
			return null;
		}

		return collection;
	}

	/**
	 * This method allows us to add words to the database from the 
	 * sentence importer wizard.
	 * 
	 * @param propName	    The name of the property for which this vocabulary
	 * 						is being added.
	 * @param vocabWord 	The word to be added to the vocabulary
	 * @param tagORLabel	Whether the word being added is a tag or a label.
	 * @param category		The category passed on with the vocabulary item.
	 * 
	 * @return	true if the addition was successful
	 * 			false if not.
	 */
	public boolean addVocab(String propName, String vocabWord, String tagORLabel, String category)
	{
		boolean retVal = false;

		if(myConn == null)
			return retVal;
		
		// 2 = tag, 3 = label (also used for any other value)
		int kind;
		// tagORLabel must not be null. Any value that is neither "tag" nor "label" is stored as a
		// label (kind 3).
		if (tagORLabel.equalsIgnoreCase("tag")) //$NON-NLS-1$
		{
			kind = 2;
		}
		else if(tagORLabel.equalsIgnoreCase("label")) //$NON-NLS-1$
		{
			kind = 3;
		}
		else
		{
			kind = 3;
		}
		
		// Should be possible to add vocabulary item
		try {
			data.addVocab(propName, vocabWord, kind, category);
		}
		catch(DataAccessException e) 
		{
			errorMsg = new String(Messages.getString("DataImportDB.Error_adding_vocabulary_item__11") + vocabWord); //$NON-NLS-1$
			return false;
		}
		
		// Cleared only on success, so a later getErrorMsg does not report an earlier failure.
		errorMsg = null;
		return true;
	}

	public String getText(String plain)
	{
		// Parses the XML, turns it into TBI text, and parses that into a tree; the plain sentence
		// is then read from the tree.
		Tree tree = TreeUtil.parseTBI(TreeUtil.getTBI(TreeUtil.parseXML(plain)));

		TreeUtil.getClassedSentence(tree);

		return TreeUtil.getSentence(tree);
	}

	// Modifies an existing sentence's attributes.
	// The sentence is looked up by its original TEXT and the given CONTEXT value,
	// then each editable, non-calculated attribute in sentValues is written to it.
	// Attributes that are not sentence level are written to the action sets whose
	// ACTION value matches the ACTION given in sentValues.
	// @param origText the original sentence text
	// @param text the value matched against the CONTEXT property
	// @param sentValues a container for the import information that was provided by the user
	public boolean modifySentence(String origText, String text, ArrayList sentValues)
	{

		if(myConn == null)
			return false;

		// Reset at the start so that a false return without a message does not report an earlier
		// error.
		errorMsg = null;

		// Creates the search criteria
		SearchCriteria criteria = new SearchCriteria();
		criteria.include("TEXT", origText); //$NON-NLS-1$
		criteria.include("CONTEXT", text); //$NON-NLS-1$

		// Retrieve the information for the sentence based on the search criteria
		SentenceBuffer sentBuffer = null;
		try {
			sentBuffer = data.getSentences(criteria);
		} catch (DataAccessException e) {
			return false;
		}
		
		// Only the first matching sentence is modified.
		if(sentBuffer.size() == 0)
		{
			// No matching sentence counts as success; nothing is changed.
			return true;
		}

		SentenceGroup sentData = sentBuffer.get(0);

		DataImportEvalSentence currentProperty;
		int numValues = sentValues.size();
		PropertyResult prop;
		String actionVal = null;
		
		// iterate through the attributes and add each of them to the database
		for(int i = 0; i < numValues; i++)
		{					
			currentProperty = (DataImportEvalSentence )sentValues.get(i);
			// getProperty returns null for an unknown name or a lookup failure;
			// prop.isCalculated() then throws a NullPointerException.
			prop = getProperty(currentProperty.getPropName());
			// can't modify calculated properties anyway
			if(prop.isCalculated() || prop.editable() == false)
				continue;

			// actionVal is picked up as the loop goes, so ACTION must come before the
			// non-sentence-level properties in sentValues, or their action-set match uses null or
			// an older value.
			if(prop.getName().equalsIgnoreCase("ACTION")) //$NON-NLS-1$
				actionVal = (String)currentProperty.getPropValue();
			
			// The property is set directly on the sentence if it is an attribute
			// of "SENT_NUM" or of the property's own name; in all other cases
			// it is set on the matching action sets.
			
			if(prop.attributeOf().equalsIgnoreCase("SENT_NUM")||
					prop.attributeOf().equalsIgnoreCase(currentProperty.getPropName()))
			{
				// if the property is of multiple, the new value must be added to a list
				if(prop.multipleValues())
				{
					ArrayList valuesList = new ArrayList();
				
					try {
						// For multi-valued properties the value is added to the sentence's
						// existing values rather than replacing them.
						sentData.add(prop.getName(), currentProperty.getPropValue());
					} catch (DataAccessException e) {
						return false;
					}
				} 
				// otherwise, everything is done as before
				else {
					try
					{
						// the value that is retrieved should be a string
						Object value = currentProperty.getPropValue();
											
						// Tree-typed values arrive as XML strings and are stored as parsed trees.
						if(isPropertyTypeTree(prop.getName()))
						{
							Tree t = TreeUtil.parseTBI(TreeUtil.getTBI(TreeUtil.parseXML((String) value)));
							sentData.set(prop.getName(), t);
						}
						
						else
							sentData.set(prop.getName(), (value));
						
					}
					catch(DataAccessException dae)
					{
						errorMsg = new String(Messages.getString("DataImportDB.ERROR_!_12")); //$NON-NLS-1$
						return false;
					}
				}
			}
			// we are going to allow properties that are not sentence level properties
			// to changed in the database so long as there is an action that they can
			// all  be assigned to.
			else
			{
				SentenceBuffer actionSets;
				try {
					actionSets = sentData.expand("ACTION"); //$NON-NLS-1$
				} catch (DataAccessException e) {
					return false;
				}
				
				// A non-sentence-level property on a sentence with no action sets fails the whole
				// modification. Writes made earlier in the loop are not undone.
				if(actionSets.size() == 0)
					return false;
				
				int numActionSets = actionSets.size();
				for(int j = 0; j < numActionSets; j++)
				{
					SentenceGroup action = actionSets.get(j);
					try {
						// Only action sets whose ACTION equals actionVal are written. A null
						// ACTION value in an action set would throw here.
						if(action.get("ACTION").equals(actionVal)) //$NON-NLS-1$
							action.set(prop.getName(), currentProperty.getPropValue());
					} catch (DataAccessException e) {
						errorMsg = new String(Messages.getString("DataImportDB.ERROR_!_12")); //$NON-NLS-1$
						return false;
					}
				}
			}
		}
		return true;
	}

	public static String getErrorMsg()
	{
		return errorMsg;
	}

}
