package com.ibm.nlutools.db;

import com.ibm.nlutools.util.AttributeValues;
import com.ibm.nlutools.util.Property;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * This interface is used to facilitate getters and setters
 * on objects represented in the database. Before a getter or
 * setter can be used an object id must be established, this can be
 * done with one of the getSentences methods. The object representation
 * in the database is very flexible allowing for a variety of data types
 * to be represented.
 **/
public interface Data {

  /**
   * DAOFactory.getDataStoredProcDAO compares this string with getVersion(), so changing it makes
   * any database that reports another value unusable through that DAO.
   */
  public static final String version = "00.00.03";
  
  /**
   * Reports the version stored in the database; the stored procedure factory path rejects the DAO
   * when this differs from version.
   */
  public String getVersion() throws DataAccessException;

 /**
	 * Returns an object when 1 object is expected
	 * Will throw an error if more than 1 is retrieved
	 * @param propertyName - the name of the object to be returned
	 * @param values - the values associated with the object to be retrieved
	 * @return - the object that was retrieved
	 */
 public Object get(String propertyName, AttributeValues values) throws DataAccessException;
 
 /**
 * Returns an object when multiple objects is expected. Sub attributes can be added if the
 * included objects should have attributes
 * @param properties - the names of the objects to be returned
 * @param csv - the values associated with the object to be retrieved
 * @return - the object that was retrieved
 */
 public Object get(List properties, AttributeValues csv) throws DataAccessException;
 
 /**
  * Sets the value of the attribute and any attribute value pairs associated with this attribute
  * @param propertyName - property name the attribute is associated with
  * @param values - the attribute values identifying what to modify
  * @param value - the value of the attribute
  */
 public void set(String propertyName, AttributeValues values, Object value) throws DataAccessException;
 
  /*
	Sets 'multiple' attributes for an extension
	The values vector holds collection objects.  Each collection object represents
	a set of AttributeValuePair values that apply to one (out of many - in the values 
	vector) values of the attribute.
	
	As an example:
	  Assume an extension like this: A [Translate.Lang.English; TargetString = $B]
	  Where B can have MANY different translations, each with their own modifier, ie:
	  B [Common]
	  B [Verbose.Action1 = ";Common"]
	  B [Verbose.Action2 = ";Common.Action1"] ... etc
	  
	  This is the "multiple" attribute/value case that we're trying to deal with.
	  
	  A [Translate.Lang.English; TargetString = $B] ;Common ; Action1 ; Action2 ... etc
	  
	  THIS IS NOT A LIST (although conceptually it's pretty close)...
	  It is more like:
	  
	  A [Translate.Lang.English; TargetString = $B] [Common] ;Action1 ;Action2 ... etc
	  
	  So to Add/Set attributes of this you need to be able to submit an ORDERED LIST of
	  properties e-g (if you want to add ";Action5") AND an ORDERED LIST of AttributeValuePairs
	  for each property.
	  
	  THIS IS WHAT SET MULTIPLE DOES...
	  
	  This method : 
	    - Sets the ENTIRE list of values of the "multiple" property
	    - BUT you can add AttributeValuePairs to ALL but the FIRST value in the set
		- if the AttributeValue collection is null, then EVERY attribute note except the first
		  in the set is deleted.
		- It will BLOW AWAY anything that is there already, creating an Exception if this happens.
		  You should check to see if the property name exists before using this method.
 *
	USE THIS METHOD TO ADD AN IMMEDIATE TRANSLATE (notice that the se of values is ONLY OF THE
	SECOND VALUE AND BEYOND!!!:
		A [Translate.Lang.English; TargetString = A] [Common]
		
	AND TO ADD "MULTIPLE" TRANSLATES ...
		A [Translate.Lang.English; TargetString = A] [Common]
									   	 ;Action1 [Verbose.Action1 = &113]
									   	 ;Action2 [Verbose.Action2 = &114]
...etc.../YOU SHOULD PROBABLY ONLY DO THIS AT THE TIME OF PARSE.
	*/
 public void setMultiple(String property, AttributeValues commaDelimitedValues, Collection values) throws DataAccessException;
	
/**
 * Adds a new object to the Nluconfig database. 
 * This new object will be at the same level as the parentObject passed in.
 * @param propertyName - name of the property being added
 * @param value - the value of the property being aded
 * @param commaDelimitedValues1 - the comma seperated values that will be added
 * 				to the object once it is created
 */
 public void add(String propertyName, Object value, AttributeValues commaDelimitedValues1, AttributeValues commaDelimitedValues2) throws DataAccessException; 
	
  /**
   * Same as the four-argument add plus a flag; the transactional implementation passes it to its
   * parent as removeDuplicatesByObject inside its own transaction.
   */
  public void add(String propertyName, Object value1, AttributeValues commaDelimitedValues1, AttributeValues commaDelimitedValues2, boolean insert) throws DataAccessException; 

 /**
	* Remove a specific property from the database. If this property is not
	* a parent(cant have children) it will be removed else it will be changed
	* in to a name space.
	* @param propertyName - the name of the property to be removed
	* @param values - the attribute values of the property to be removed
	* @param value - the identifying name of the property you want to remove
	*/
	public void remove(String propertyName, AttributeValues values, Object value) throws DataAccessException;	

	/**
	* Retrieves all sentences from a given source.
	* @return will return a sentence buffer object and throw an exception
	*			if more than one SentenceBuffer is found
	*/
 public SentenceBuffer getSentences(SearchCriteria scriteria) throws DataAccessException;

 /*
	setReference() - This will set an "object reference".  This can be an entry with a single value
	*or* an entry that is available as a list (class) reference.
	*If the property name is a single property name:
		-NO ERROR is generated if the object reference already exists, it gets written over.
	*If the property name is a list "term":
		-If the object already exists, it get's written over.
		-If it doesn't exist, it get's added to the object "set".
	*Examples:
		-"is_the_sky_blue" -> "[TestList]"  NOTE:  TestList is a class in this version of the test program
		             	    "[PropertyName]"
		-"allow_marketing_contact" -> "[NoBubble] [TestList]"  NOTE:  NoBubble is a class in this version of the test program
		                          "[PropertyName]"
	*/
 public void setReference(String targetPropertyName, Object referencePropertyName, AttributeValues csv) throws DataAccessException;
	/**
	 * Replaces the whole reference set of the target with the given collection; the transactional
	 * implementation runs it inside one transaction.
	 */
	public void setMultipleReference(String targetProperty, Collection referencePropertyCollection, AttributeValues csv) throws DataAccessException;
	/**
	 * Adds one reference to the target's reference set, in contrast to setMultipleReference, which
	 * writes the entire set.
	 */
	public void addMultipleReference(String targetPropertyName, Object referencePropertyName, AttributeValues csv) throws DataAccessException;
	/*
		removeMultipleReference() - removes discrete references (vs. "deleteMultipleReference" - which 
									removes a "multiple reference).
		*/
	public void removeMultipleReference(String targetPropertyName, Object referencePropertyName, AttributeValues csv) throws DataAccessException;
	/*  deleteMultipleReference() - deletes a discrete reference CSV attribute/value pair,
		or an entire reference "set" if only the target property is supplied (vs. "removeMultipleReference" - which
		removes discrete reference "list" entries)
		*/
	public void deleteMultipleReference(String targetPropertyName, AttributeValues csv) throws DataAccessException;
	
	/**
	 * Single-reference read counterpart of setReference.
	 */
	public Object getReference(String targetPropertyName, AttributeValues csv) throws DataAccessException;
	/**
	 * Multi-reference read counterpart of setMultipleReference and addMultipleReference.
	 */
	public Collection getMultipleReference(String targetPropertyName, AttributeValues csv) throws DataAccessException;
	
	
	/*ADD PROPERTY MODEL ********************************************************************************************
			* Example 1 (simple property model):
		HowOld --> Function [OUTPUT = age] = 
		NoValue [ANY_MATCH] --> MATCH_ANY $any [POS = NOUN; NounType=Common]
		                                          [NegationCue]
		Value [MATCH] --> MATCH &age
		Value [MATCH] --> MATCH $email_address [Essay: & = "80"]
		Value [MATCH] --> MATCH &phone_num [Essay: & = "75"]
		
		* Example 2 (simple property model):
		HowOldAgent --> HowOld [MAX = 1]
		Function [OUTPUT = age] = 
		NoValue [ANY_MATCH] --> $any [POS = NP ; Function [DefaultParse_Type = Agent] [MAX = 1]]
		Value [MATCH] --> MATCH &agent [POS = NP]
		
		* Example 3 (composite property model):
		PortletForSystem --> $the "Hardware component value" &if $system [POS=NP] &do $portlet [POS=NP] [DefaultParse_MatchWithAny]
		                   [AppModel="ConfigPortlet"] [AppModel="ConfigPortlet"; GlobalModifier] [AppModel="ConfigPortlet"; InforelModifier]
		                   [AppModel="ConfigPortlet"; DefaultInforelModifier] [AppModel="ConfigPortlet"; DefaultInforelModifier = "&relationship/is_portletable_to"]
		                   [AppModel="ConfigPortlet"; InforelModifier] [AppModel="ConfigPortlet"; LeftInforelModifier;
		                   DefaultLeftInforelModifier = "&relationship/is_portletable_to/leftSide"] [AppModel="ConfigPortlet"; RightInforelModifier;
		                   DefaultRightInforelModifier = "&relationship/is_portletable_to/rightSide"] [AppModel="AbridgedConfiguration"]
		                   [AppModel="AbridgedConfiguration"; GlobalModifier; DefaultConfigAbridged] [AppModel="**THIS_OR_AGGREGATE**"; DefaultConfigAbridged]
		                   [AppModel="AbridgedConfiguration"; SimpleConfigOpsModifier="&configuration_operations/validate"; DefaultConfigValidation = "TRUE"]
		                   [AppModel="AbridgedConfiguration"; InforelModifier] [AppModel="AbridgedConfiguration"; InforelModifier; DefaultInforelModifier;
		                   DefaultDirection="down"] [AppModel="AbridgedConfiguration"; DefaultRestComponentAggregate] [AppModel="RPM"] [AppModel="RPM"; GlobalModifier] [AppModel="RPM"; SimpleConfigOpsModifier="&configuration_operations/undo"; DefaultMenuEntry2] [AppModel="RPM";InforelModifier] [AppModel="RPM";InforelModifier;DefaultInforelModifier="&relationship/is_parent_of";DefaultLeftInforelModifier="";DefaultRightInforelModifier="";DefaultDirection="up"] [AppModel="RPM";InforelModifier;InforelFilterProp]
		Function [DefaultParse_Type = CompositeProperty] [MAX = 1] [DefaultParse_ANDorModelType = DefaultParse_ANDModel]
		RestComponent [&if] [DefaultPrecommitGroup = 2]
		                 [DefaultParse_Order = 1] = 
		Manufacturer -? 
		Value &system [DefaultParse_Order = 0] =
		SystemName -? 
		Value &portlet [DefaultParse_Order = 2] =
		PortletType -? 
		Level = SubsystemLevel
		Modifier -? 
		MeansModifier = "Using"
		Inforel [relationship = "&property_containment"] [relationship = "&relationship_valtype_type/property"] [relationship = "&relationship_valtype_type/property/valtype_and"] [relationship = "&relationship_valtype_type/property/rel_inverse = &is_child_of"] [cardinality1 = many] [intermediatecardinality1 = many] [relationship_asymmetry = direction] [subobjects = composite] [cardinality2 = many] [intermediatecardinality2 = many] [leftInforelValtypeModifierAudit = some ;leftInforelValtypeModifierModelAudit = noModel ;leftInforelValtypeModifierLengthAudit = none ;rightInforelValtypeModifierAudit = some ;rightInforelValtypeModifierModelAudit = noModel ;rightInforelValtypeModifierLengthAudit = none ;rightInforelValtypeModifierRequired= True] [type = "&node_inforel"] [x_positionRight = 440] [y_positionRight = 10] [ConfigValTypePrecommit = ""] [ConfigModModel = none] [ConfigModLength = noMod] [x_positionLeft = 295] [y_positionLeft = 20]
		Value &portlet [DefaultParse_Order = 1] =
		Inforel [relationship = "&node_inforel"] [x_positionRight = 440] [y_positionRight = 10] [x_positionLeft = 295] [y_positionLeft = 20] [DefaultParse_Order = 0]
		Inforel [DefaultParse_Order = 2] =
		Manufacturer -? 
		Value &portlet [DefaultParse_Order = 1] =
		PortletType -? 
		Modifier -? 
		MeansModifier = "Using"
		Level = SubsystemLevel
		Inforel [relationship = "&relationship" = "&property containment"] [relationship = "relationship_valtype_type/property"] [relationship = "relationship_valtype_type/property/valtype_and"] [relationship = "relationship_valtype_type/property/rel_inverse = &is_child_of"] [type = "&node_inforel"] [cardinality1 = many] [intermediatecardinality1 = many] [relationship_asymmetry = direction] [subobjects = composite] [cardinality2 = many] [intermediatecardinality2 = many] [leftInforelValtypeModifierAudit = some ;leftInforelValtypeModifierModelAudit = noModel ;leftInforelValtypeModifierLengthAudit = none ;rightInforelValtypeModifierAudit = some ;rightInforelValtypeModifierModelAudit = noModel ;rightInforelValtypeModifierLengthAudit = none ;rightInforelValtypeModifierRequired= True] [x_positionRight = 380] [y_positionRight = 10] [ConfigValTypePrecommit = ""] [ConfigModModel = none] [ConfigModLength = noMod] [x_positionLeft = 240] [y_positionLeft = 20] [DefaultParse_Order = 2]
		Value &if [DefaultParse_Order = 0] =
		RestComponent [&if] [DefaultPrecommitGroup = 2] [DefaultParse_Order = 0]
		Value &portlet [DefaultParse_Order = 5] =
		RestComponent [&do] [DefaultPrecommitGroup = 5]
		Value &system [DefaultParse_Order = 3] =
		RestComponent [&system] [DefaultPrecommitGroup = 3] [DefaultParse_Order = 3]
		Level = SubsystemLevel
		RestComponent [&system] [DefaultPrecommitGroup = 3] [DefaultParse_Order = 3]
		Value &portlet [DefaultParse_Order = 4] =
		RestComponent [AppModel = "ConfigPortlet"] [DefaultPrecommitGroup = 4]
		Value &system [DefaultParse_Order = 2] =
		RestComponent [&system] [DefaultPrecommitGroup = 3] [DefaultParse_Order = 3]

		* Example 4 (composite property model):
		MobilizePortlet --> $the $portlet &if $system [POS=NP] &do $portlet [POS=NP] [DefaultParse_MatchWithAny] [AppModel="ConfigPortlet"]
		                  [AppModel="ConfigPortlet"; GlobalModifier] [AppModel="ConfigPortlet"; InforelModifier]
		                  [AppModel="ConfigPortlet"; DefaultInforelModifier] [AppModel="ConfigPortlet"; DefaultInforelModifier =
		                  "&relationship/is_starred_portletable_to"] [AppModel="ConfigPortlet"; InforelModifier]
		                  [AppModel="ConfigPortlet"; LeftInforelModifier; DefaultLeftInforelModifier = "&relationship/is_starred_portletable_to/leftSide"]
		                  [AppModel="ConfigPortlet"; RightInforelModifier; DefaultRightInforelModifier =
		                  "&relationship/is_starred_portletable_to/rightSide"] [AppModel="AbridgedConfiguration"]
		                  [AppModel="AbridgedConfiguration"; GlobalModifier; DefaultConfigAbridged] [AppModel="**THIS_OR_AGGREGATE**"; DefaultConfigAbridged]
		                  [AppModel="AbridgedConfiguration"; SimpleConfigOpsModifier="&configuration_operations/validate"; DefaultConfigValidation = "TRUE"]
		                  [AppModel="AbridgedConfiguration"; InforelModifier] [AppModel="AbridgedConfiguration"; InforelModifier;
		                  DefaultInforelModifier; DefaultDirection="down"] [AppModel="AbridgedConfiguration"; DefaultRestComponentAggregate]
		                  [AppModel="RPM"] [AppModel="RPM"; GlobalModifier] [AppModel="RPM"; SimpleConfigOpsModifier="&configuration_operations/undo"; DefaultMenuEntry2]
		                  [AppModel="RPM"; InforelModifier] [AppModel="RPM"; InforelModifier; DefaultInforelModifier = "&relationship/is_parent_of";
		                  DefaultLeftInforelModifier = ""; DefaultRightInforelModifier = ""; DefaultDirection="up"] [AppModel="RPM"; InforelModifier;
		                  InforelFilterProp] [AppModel="ConfigPortlet"; ReverseConfiguration; DefaultConfigReverse; DefaultReverseTypOfConfigModifier =
		                  "AllowDifferentTypes"; DefaultReverseTypOfConfigModifierError = "ConfigurationObjectTypesMustMatchError"]
		Function [DefaultParse_Type = CompositeProperty] [MAX = 1] [DefaultParse_ANDorModelType = DefaultParse_ANDModel]
		RestComponent [&if] [DefaultPrecommitGroup = 2] [DefaultParse_Order = 1] =
		Manufacturer -?
		Value &system [DefaultParse_Order = 0] =
		SystemName -?
		Value &portlet [DefaultParse_Order = 2] =
		PortletType -?
		Level = SubsystemLevel
		Modifier -?
		MeansModifier = "Using"
		Modifier -?
		TypeOfLayoutManagementModifier = "StarLayout"
		Inforel [relationship = "&property_containment"] [relationship = "&relationship_valtype_type/property"] [relationship =
		                  "&relationship_valtype_type/property/valtype_and"] [relationship = "&relationship_valtype_type/property/rel_inverse = &is_child_of"]
		                  [cardinality1 = many] [intermediatecardinality1 = many] [relationship_asymmetry = direction] [subobjects = composite] [cardinality2
		                  = many] [intermediatecardinality2 = many] [leftInforelValtypeModifierAudit = some ;leftInforelValtypeModifierModelAudit = noModel
		                  ;leftInforelValtypeModifierLengthAudit = none ;rightInforelValtypeModifierAudit = some ;rightInforelValtypeModifierModelAudit =
		                  noModel ;rightInforelValtypeModifierLengthAudit = none ;rightInforelValtypeModifierRequired= True] [type = "&node_inforel"]
		                  [x_positionRight = 440] [y_positionRight = 10] [ConfigValTypePrecommit = ""] [ConfigModModel = none] [ConfigModLength = noMod]
		                  [x_positionLeft = 295] [y_positionLeft = 20]
		Value &portlet [DefaultParse_Order = 1] =
		Inforel [relationship = "&node_inforel"] [x_positionRight = 440] [y_positionRight = 10] [x_positionLeft = 295] [y_positionLeft = 20]
		                  [DefaultParse_Order = 0]
		Inforel [DefaultParse_Order = 2] =
		Manufacturer -?
		Value &portlet [DefaultParse_Order = 1] =
		PortletType -?
		Modifier -?
		MeansModifier = "Using"
		Level = SubsystemLevel
		Inforel [relationship = "&relationship" = "&property containment"] [relationship = "relationship_valtype_type/property"] [relationship =
		                  "relationship_valtype_type/property/valtype_and"] [relationship = "relationship_valtype_type/property/rel_inverse = &is_child_of"]
		                  [type = "&node_inforel"] [cardinality1 = many] [intermediatecardinality1 = many] [relationship_asymmetry = direction] [subobjects =
		                  composite] [cardinality2 = many] [intermediatecardinality2 = many] [leftInforelValtypeModifierAudit = some
		                  ;leftInforelValtypeModifierModelAudit = noModel ;leftInforelValtypeModifierLengthAudit = none ;rightInforelValtypeModifierAudit =
		                  some ;rightInforelValtypeModifierModelAudit = noModel ;rightInforelValtypeModifierLengthAudit = none
		                  ;rightInforelValtypeModifierRequired= True] [x_positionRight = 380] [y_positionRight = 10] [ConfigValTypePrecommit = ""]
		                  [ConfigModModel = none] [ConfigModLength = noMod] [x_positionLeft = 240] [y_positionLeft = 20] [DefaultParse_Order = 2]
		Value &if [DefaultParse_Order = 0] =
		RestComponent [&if] [DefaultPrecommitGroup = 2] [DefaultParse_Order = 0]
		Value &portlet [DefaultParse_Order = 5] =
		RestComponent [&do] [DefaultPrecommitGroup = 5]
		Value &system [DefaultParse_Order = 3] =
		RestComponent [&system] [DefaultPrecommitGroup = 3] [DefaultParse_Order = 3]
		Level = SubsystemLevel
		RestComponent [&system] [DefaultPrecommitGroup = 3] [DefaultParse_Order = 3]
		Value &portlet [DefaultParse_Order = 4] =
		RestComponent [AppModel = "ConfigPortlet"] [DefaultPrecommitGroup = 4]
		Value &system [DefaultParse_Order = 2] =
		RestComponent [&system] [DefaultPrecommitGroup = 3] [DefaultParse_Order = 3]
	*
	************************************************************************************
	 */
 
	public void addProperty(Property aProperty) throws DataAccessException;
	/**
	 * min and max are passed as plain ints, so any range check on them is left to the
	 * implementation.
	 */
	public void addSimpleProperty(String property, String type, int min, int max, boolean required) throws DataAccessException;
	/**
	 * Removes a property by name only; no attribute values narrow the match.
	 */
	public void removeProperty(String propertyName) throws DataAccessException;
	/**
	 * Looks up one property definition by name.
	 */
	public PropertyResult getProperty(String property) throws DataAccessException;
	/**
	 * Returns all property definitions without filtering.
	 */
	public Collection getProperties() throws DataAccessException;
	/**
	 * Same as getProperties() but narrowed by the given attribute values.
	 */
	public Collection getProperties(AttributeValues csv) throws DataAccessException;
	/**
	 * Writes one attribute of a property definition, as opposed to set, which writes values of
	 * stored objects.
	 */
	public void setPropertyAttributeValue(String property, String attribute, Object value) throws DataAccessException;
 	/**
 	 * The second argument is a combined key; its format is defined by the implementation.
 	 */
 	public String getPropertyAttributeValue(String property, String valTypeAndLeftRight) throws DataAccessException;
 	/**
 	 * Creates a new attribute with a type and an initial value; use setPropertyAttributeValue to
 	 * change an existing one.
 	 */
 	public void addPropertyAttribute(String property, String attr, String type, String value) throws DataAccessException;

 // base Property Values
 public Collection getPropertyValues(String propertyName) throws DataAccessException;
 /**
  * The transactional implementation wraps this base version and a three-argument overload, each in
  * its own transaction.
  */
 public void addPropertyValue(String propertyName, Object value) throws DataAccessException;
 /**
  * Removes one value from the property's base value list.
  */
 public void removePropertyValue(String propertyName, Object value) throws DataAccessException;
 /**
  * Replaces oldPropertyValue with newPropertyValue in the base value list; the old value
  * identifies the entry.
  */
 public void editPropertyValue(String propertyName, Object oldPropertyValue, Object newPropertyValue) throws DataAccessException;
 
 /**
  * isSurface is passed as an int flag, not a boolean, so callers must use the values the
  * implementation expects.
  */
 public Collection getExtensionParentVocab (String extensionChild, String child, int isSurface) throws DataAccessException;
	 
	//Vocab calls
	public Collection getVocab(String name, int valueType) throws DataAccessException;
	/**
	 * valueType and writingStyle together with the word identify a vocabulary entry; editVocab and
	 * removeVocab take the same key parts.
	 */
	public void addVocab(String propertyName, String word, int valueType, String writingStyle) throws DataAccessException;
	/**
	 * Only the writing style changes; propertyName, word and valueType locate the entry.
	 */
	public void editVocab(String propertyName, String word, int valueType, String oldWritingStyle, String newWritingStyle) throws DataAccessException;
	/**
	 * The entry is located without a writing style, so this is not limited to one style.
	 */
	public void removeVocab(String propertyName, String word, int valueType) throws DataAccessException;
 
	/**
	 * Raw SQL entry points; these throw SQLException rather than DataAccessException and run
	 * outside the transaction wrappers of DataDBTransactionImpl.
	 */
	public void execute(String sql) throws SQLException;
	/**
	 * Same as execute but intended for stored procedure calls.
	 */
	public void executeProc(String sql) throws SQLException;
	/**
	 * Runs every statement in the array as one batch.
	 */
	public void executeBatch(String[] sql) throws SQLException;
	/**
	 * Reports whether the query returns any row.
	 */
	public boolean executeExists(String sql) throws SQLException;
	/**
	 * Reads a single int result from the query.
	 */
	public int executeGetInt(String sql) throws SQLException;
  
  /**
   * Every start must be matched by endTransaction or rollbackTransaction; DataDBTransactionImpl
   * ends its transactions in finally blocks.
   */
  public Transaction startTransaction() throws DataAccessException;

  /**
   * The id labels the transaction; DataDBTransactionImpl passes the operation name, such as "add1"
   * or "removeVocab".
   */
  public Transaction startTransaction(String id) throws DataAccessException;

  /**
   * The DataDBTransactionImpl wrappers call this instead of endTransaction when the wrapped write
   * of an outermost transaction throws.
   */
  public void rollbackTransaction(Transaction transaction) throws DataAccessException;

  /**
   * Closes a transaction opened by startTransaction.
   */
  public void endTransaction(Transaction transaction) throws DataAccessException;
}
