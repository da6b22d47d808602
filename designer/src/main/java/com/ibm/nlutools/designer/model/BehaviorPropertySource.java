/*
 * Presents one user response as seven editable text properties in the Eclipse properties view:
 * five synonyms, a DTMF key and a score. Each descriptor's id is the same localized label found in
 * synonyms. Each instance keeps its values in mSynonyms at the same index, so an id is turned into
 * a slot by searching synonyms. The static helpers read the same slot layout straight from a raw
 * Vector, without building an instance.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class BehaviorPropertySource implements IPropertySource {
	
	// User response properties
	public static String ID_SYNONYM = "synonym";
	/**
	 * Labels double as property ids; if two resource strings came out equal, getPropertyValue
	 * would return the first matching slot while setPropertyValue would write every matching slot.
	 */
	public static String[] synonyms = {
		CallFlowResourceHandler.getString("Properties.Synonym1"),
		CallFlowResourceHandler.getString("Properties.Synonym2"),
		CallFlowResourceHandler.getString("Properties.Synonym3"),
		CallFlowResourceHandler.getString("Properties.Synonym4"),
		CallFlowResourceHandler.getString("Properties.Synonym5"),
		CallFlowResourceHandler.getString("Properties.DTMFKey"),
		CallFlowResourceHandler.getString("Properties.Score")
	};	
	/**
	 * Slot indexes into synonyms and mSynonyms; itemSz is the total slot count, which leaves
	 * indexes 0 to 4 for the synonyms.
	 */
	private static final int DTMF_LOCATION=5;
	public static final int SCORE_LOCATION=6;
	public static final int itemSz = 7;
	protected static IPropertyDescriptor[] descriptors = null;
	

	/**
	 * Create the property descriptors and settings for the user responses.
	 */
	static {
		// Only the score descriptor gets a validator, so only text typed for the score is checked
		// by NumberValidator.
		TextPropertyDescriptor scoreDescriptor = new TextPropertyDescriptor(synonyms[SCORE_LOCATION], CallFlowResourceHandler.getString("Properties.Score"));
		NumberValidator validator = new NumberValidator(); 
		scoreDescriptor.setValidator( validator );		
		descriptors = new IPropertyDescriptor[] {
			new TextPropertyDescriptor(synonyms[0], synonyms[0]),
			new TextPropertyDescriptor(synonyms[1], synonyms[1]),
			new TextPropertyDescriptor(synonyms[2], synonyms[2]),
			new TextPropertyDescriptor(synonyms[3], synonyms[3]),
			new TextPropertyDescriptor(synonyms[4], synonyms[4]),
			new TextPropertyDescriptor(synonyms[5], synonyms[5]),
			scoreDescriptor			
		};
	}
	
	protected Vector mSynonyms = new Vector(itemSz);
	
	/**
	 * Requires at least itemSz String entries in propSources; they are copied into a separate
	 * Vector, so setPropertyValue replaces entries here and not in propSources.
	 */
	public BehaviorPropertySource(Vector propSources){
		for (int i=0; i<itemSz; i++) {
			mSynonyms.add(new String((String)propSources.get(i)));
		}
		
		if ( ((String)mSynonyms.get(SCORE_LOCATION)).length() == 0 )
		    setSynonym("", SCORE_LOCATION);
		
	}
	
	// Implementation of IPropertySource
	public Object getEditableValue() {
		return this;
	}
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}
	/**
	 * Returns a fresh copy of the slot whose label equals id, or null for an unknown id.
	 */
	public Object getPropertyValue(Object id) {
		for(int k = 0; k < itemSz; k++) {
			if( synonyms[k].equals(id) ) {
				return new String((String)mSynonyms.get(k));
			}
		}
		return null;
	}
	public Vector getSynonyms(){
		return mSynonyms;
	}
	public void setSynonym( String s, int index ){
		mSynonyms.set(index, new String(s));
	}
	public boolean isPropertySet(Object id) {
		for(int k = 0; k < itemSz; k++) {
			if( synonyms[k].equals(id) ) {
				return true;
			}
		}
		return false;
	}
	public void resetPropertyValue(Object id) {
	}
	public void setPropertyValue(Object id, Object value) {
		for(int k = 0; k < itemSz; k++) {
			if( synonyms[k].equals(id) ) {
				mSynonyms.set(k, new String((String)value));
			}
		}		
	}
	
	public String toString(){
		return CallFlowResourceHandler.getString("Properties.UserResponse");
	}
	public static String getDTMFValue( Vector propSources ){
		if(propSources==null)
		    return "";
		// Vector.get throws ArrayIndexOutOfBoundsException for an index past the end, so a Vector
		// shorter than six entries yields an empty string here.
		try {
			return (String)propSources.get(BehaviorPropertySource.DTMF_LOCATION);
		}
		catch( java.lang.ArrayIndexOutOfBoundsException e){
			return "";
		}
	}
	public static String getConfidenceScoreValue( Vector propSources ){
		if(propSources==null)
		    return "";
		try {
			return (String)propSources.get(BehaviorPropertySource.SCORE_LOCATION);
		}
		catch( java.lang.ArrayIndexOutOfBoundsException e){
			return "";
		}		
	}
	/**
	 * Returns the entry count minus one, and 0 for an empty Vector; for example, a seven-entry
	 * Vector gives 6.
	 */
	public static int getSynonymCount( Vector propSources ){
		int count = propSources.toArray().length;
		if( count > 0 )
		    return count-1;
		return 0;
	}
	public static String getSynonymValue( Vector propSources, int index ){
	    if(propSources == null)
	        return "";
	    try {
	        return (String)propSources.get(index);
	    }
	    catch  (ArrayIndexOutOfBoundsException e) {
		    System.out.println("BehaviorSource ");
			e.printStackTrace();
	        return "";
	    }	    
	}	
}
