package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Property source over seven strings: five synonyms, the DTMF key at 5 and the confidence score at
 * 6.
 */
public class LabelPropertySource implements IPropertySource {
	public static String ID_SYNONYM = "synonym";

	/**
	 * These localised strings serve as both property IDs and display names, so two equal
	 * translations would make the lookups below match the first one only.
	 */
	public static String[] synonyms =
		{
			CallFlowResourceHandler.getString("Properties.Synonym1"),
			CallFlowResourceHandler.getString("Properties.Synonym2"),
			CallFlowResourceHandler.getString("Properties.Synonym3"),
			CallFlowResourceHandler.getString("Properties.Synonym4"),
			CallFlowResourceHandler.getString("Properties.Synonym5"),
			CallFlowResourceHandler.getString("Properties.DTMFKey"),
			CallFlowResourceHandler.getString("Properties.Score")};
	
	private static final int DTMF_LOCATION = 5;
	public static final int SCORE_LOCATION = 6;
	
	/**
	 * Convenience constant.  The number of synonyms plus the additional params (DTMF and score strings).
	 *
	 */
	public static final int itemSz = 7;
	

	protected Vector mSynonyms = new Vector(itemSz);
	protected static IPropertyDescriptor[] descriptors;
	
	/**
		Constructor copies the entries of the given synonym vector
	*/
	public LabelPropertySource(Vector syn) {

		// syn must hold at least itemSz strings; each entry is copied.
		for (int i = 0; i < itemSz; i++) {
			mSynonyms.add(new String((String)syn.get(i)));
		}
			
		
		String sc = (String)mSynonyms.get(SCORE_LOCATION);
		
		// An empty score is reset to a fresh empty string; the value does not change.
		if (sc.length() == 0) {			
			setSynonym("", SCORE_LOCATION);
		}
	}

	

	public Object getEditableValue() {
		return this;
	}
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}
	static {
		// Only the score field gets a validator, which allows blank or 0 to 100.
		TextPropertyDescriptor desc = new TextPropertyDescriptor(synonyms[SCORE_LOCATION], CallFlowResourceHandler.getString("Properties.Score"));
		desc.setValidator(new NumberValidator());
		descriptors = new IPropertyDescriptor[] {			
			new TextPropertyDescriptor(synonyms[0], synonyms[0]),
			new TextPropertyDescriptor(synonyms[1], synonyms[1]),
			new TextPropertyDescriptor(synonyms[2], synonyms[2]),
			new TextPropertyDescriptor(synonyms[3], synonyms[3]),
			new TextPropertyDescriptor(synonyms[4], synonyms[4]),
			new TextPropertyDescriptor(synonyms[DTMF_LOCATION], synonyms[DTMF_LOCATION]),
			desc
		};
	}

	public Object getPropertyValue(Object id) {
		for (int i = 0; i < itemSz; i++) {
			if (synonyms[i].equals(id))
				return new String((String) mSynonyms.get(i));
		}
		return null;
	}
	public Vector getSynonyms() {
		return mSynonyms;
	}
	
	/**
	 * Set a synonym at a specific location
	 * @param s The Synonym to set
	 * @param at The location of the synonym to set
	 */
	public void setSynonym(String s, int at) {
		mSynonyms.set(at, new String(s));
	}
	public boolean isPropertySet(Object id) {
		for (int i = 0; i < itemSz; i++) {
			if (synonyms[i].equals(id)) return true;
		}
		return false;
	}
	public void resetPropertyValue(Object id) {
		// do nothing
	}
	public void setPropertyValue(Object id, Object val) {
		for (int i = 0; i < itemSz; i++) {
			if (synonyms[i].equals(id)) {
				mSynonyms.set(i, new String((String) val));
			}
		}
	}
	public String toString() {
		return CallFlowResourceHandler.getString("Properties.UserResponse");
	}
	
	/**
	 * Returns "" for a null vector or one too short to hold the DTMF entry.
	 */
	public static String getDTMFValue(Vector v) {
		if (v == null) return "";
		try {
			return (String) v.get(DTMF_LOCATION);
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			return "";
		} 
	}

	public static String getConfidenceScoreValue(Vector v) {
		if (v == null) return "";
		try {
			return (String)v.get(SCORE_LOCATION);			
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			return "";
		} 
	}
	/**
	 * Find the number of synonyms contained in a vector
	 * @param v The vector to parse
	 * @return The number of entries in the vector, less one
	 */
	public static int getSynonymCount(Vector v) {
		int payLoad = 0;
		Object[] os = v.toArray();		
		payLoad = os.length;
		if (payLoad > 0) payLoad--;
		return payLoad;
	}
	/**
	 * An accessor method returning select synonyms in the vector
	 * @param v The vector containing some synonyms
	 * @param i The location of the synonym to access
	 * @return The synonym found at i in v
	 */
	public static String getSynonymValue(Vector v, int i) {
		if (v == null) return "";
		try {
			return (String) v.get(i);			
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			System.out.println("LabelPropertySource ");
			aioobe.printStackTrace();
			return "";
		} 
	}
}
