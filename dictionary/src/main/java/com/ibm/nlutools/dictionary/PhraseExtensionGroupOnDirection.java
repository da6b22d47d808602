/*
 * Groups phrase extensions under the child and parent of the first one added, keeping four
 * parallel lists so that index i holds one extension, its sentence group, its transaction count
 * and its fractional sentence count. The constructor records the first entry, and mergeExtension
 * appends more. Lookups by extension scan for the first equal entry, and the totals sum the counts
 * over all entries.
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.util.PhraseExtension;

import java.util.ArrayList;
import java.util.List;

public class PhraseExtensionGroupOnDirection {
	/**
	 * Parallel lists: every add touches all four in the same order, so the indexes stay aligned.
	 */
	private List extensions = new ArrayList();
	private List sentenceGroups = new ArrayList();
	private List extensionCounts = new ArrayList();		
	private List extensionSentCounts = new ArrayList();
	private String child;
	private String parent;

	public PhraseExtensionGroupOnDirection(int transactionCount, double sentenceCount, PhraseExtension extension, SentenceGroup sentenceGroup) {
		child = extension.getChild();
		parent = extension.getParent();
		extensions.add(extension);
		sentenceGroups.add(sentenceGroup);
		extensionCounts.add(new Integer(transactionCount));
		extensionSentCounts.add(new Double(sentenceCount));
	}

	public void mergeExtension(int transactionCount, double sentenceCount, PhraseExtension extension, SentenceGroup sentenceGroup) {
		extensions.add(extension);
		sentenceGroups.add(sentenceGroup);
		extensionCounts.add(new Integer(transactionCount));
		extensionSentCounts.add(new Double(sentenceCount));
	}

	public String getChild() {
		try {
			// Reads the child from the first sentence group's stored PHRASE_EXTENSION value, not
			// from the child field. On a data access failure it prints the trace and returns null.
			PhraseExtension extension = (PhraseExtension)((SentenceGroup)sentenceGroups.get(0)).get("PHRASE_EXTENSION");
			return extension.getChild();
		} catch (DataAccessException e) {
			e.printStackTrace();
			
		}
		return null;
	}
	
	public List getSentenceGroups() {
		return sentenceGroups;
	}
	
	public int getExtensionCount(PhraseExtension extension) {
		for(int index = 0; index < extensions.size(); index++) {
			if(((PhraseExtension)extensions.get(index)).equals(extension)) {
				return ((Integer)extensionCounts.get(index)).intValue();
			}
		}
		// -1 means the extension was never added to this group.
		return -1;
	}
	
	public int getExtensionSentCount(PhraseExtension extension) {
		for(int index = 0; index < extensions.size(); index++) {
			if(((PhraseExtension)extensions.get(index)).equals(extension)) {
				// Converts by truncation, so a stored 2.7 gives 2.
				return ((Double)extensionSentCounts.get(index)).intValue();
			}
		}
		return -1;
	}
	
	public  int getSentCount() {
		double sentCount = 0.0;
		for(int index = 0; index < extensionSentCounts.size(); index++) {
			sentCount += ((Double)extensionSentCounts.get(index)).doubleValue();
		}
		// Rounds the total up: 2.3 becomes 3, while an exact 2.0 stays 2.
		return (int)sentCount < sentCount ? (int)sentCount + 1 : (int)sentCount;
	}
	
	public double getWeightedSentCount() {
		double sentCount = 0.0;
		for(int index = 0; index < extensionSentCounts.size(); index++) {
			sentCount += ((Double)extensionSentCounts.get(index)).doubleValue();
		}
		return sentCount;
	}

	public int getCount() {
		int count = 0;
		for(int index = 0; index < extensionCounts.size(); index++) {
			count += ((Integer)extensionCounts.get(index)).intValue();
		}
		return count;
	}
	
	public String getParent() {
		return parent;
	}
	
	public List getExtensions() {
		List extensions = new ArrayList();
		for(int index = 0; index < sentenceGroups.size(); index++) {
			try {
				// Builds a new list from the sentence groups. Failed reads are skipped, so the
				// result can be shorter than the number of entries.
				extensions.add(((SentenceGroup)sentenceGroups.get(index)).get("PHRASE_EXTENSION"));
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
		}
		return extensions;
	}
	
	public int hashCode() {
		// Hashes on the child set by the constructor, so groups with the same child share a hash
		// value.
		return child.hashCode();
	}	
}
