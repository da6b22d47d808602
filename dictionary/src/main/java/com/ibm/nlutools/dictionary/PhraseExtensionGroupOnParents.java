/*
 * Collects several PhraseExtensionGroupOnDirection entries under one child, in the order added,
 * and answers count questions across them. Per-entry lookups find an entry by equality or by its
 * parent string. The totals add each entry's transaction count or weighted sentence count, and the
 * sentence totals are rounded up only once, after summing.
 */
package com.ibm.nlutools.dictionary;

import java.util.ArrayList;
import java.util.List;

public class PhraseExtensionGroupOnParents {
	private String child;
	/**
	 * Holds PhraseExtensionGroupOnDirection objects. The constructor always adds one, which
	 * getChild relies on.
	 */
	private List extensions = new ArrayList();		
	public PhraseExtensionGroupOnParents(int transactionCount, double sentenceCount, PhraseExtensionGroupOnDirection phraseExtension) {
		child = phraseExtension.getChild();
		extensions.add(phraseExtension);
	}

	public List getSentenceGroups() {
		List sentenceGroups = new ArrayList();
		for(int index = 0; index < extensions.size(); index++) {
			// Concatenates each entry's own list in entry order into a new list; the sentence
			// groups in it are the same objects.
			sentenceGroups.addAll(((PhraseExtensionGroupOnDirection)extensions.get(index)).getSentenceGroups());
		}
		return sentenceGroups;
	}

	public void mergeExtension(int transactionCount, double sentenceCount, PhraseExtensionGroupOnDirection phraseExtension) {
		extensions.add(phraseExtension);
	}

	public String getChild() {
		// Asks the first entry, which reads the child from its stored sentence group rather than
		// from the child field set here.
		return ((PhraseExtensionGroupOnDirection)extensions.get(0)).getChild();
	}

	public int getCount(PhraseExtensionGroupOnDirection phraseExtension) {
		for(int index = 0; index < extensions.size(); index++) {
			PhraseExtensionGroupOnDirection phrase = (PhraseExtensionGroupOnDirection)extensions.get(index);
			// PhraseExtensionGroupOnDirection does not override equals, so only the same instance
			// matches; otherwise the method returns -1.
			if(phrase.equals(phraseExtension)) {
				return phrase.getCount();
			}
		}
		return -1;
	}
	public  int getSentCount(PhraseExtensionGroupOnDirection extension) {
		for(int index = 0; index < extensions.size(); index++) {
			PhraseExtensionGroupOnDirection phrase = (PhraseExtensionGroupOnDirection)extensions.get(index);
			if(phrase.equals(extension)) {
				double sentCount = phrase.getWeightedSentCount();
				// Rounds up: 4.1 weighted sentences are reported as 5.
				return (int)sentCount < sentCount ? (int)sentCount + 1 : (int)sentCount;
			}
		}
		return -1;
	}
	
	public int getCount() {
		int count = 0;
		for(int index = 0; index < extensions.size(); index++) {
			count += ((PhraseExtensionGroupOnDirection)extensions.get(index)).getCount();
		}
		return count;
	}

	public  int getSentCount() {
		double sentCount = 0.0;
		for(int index = 0; index < extensions.size(); index++) {
			sentCount += ((PhraseExtensionGroupOnDirection)extensions.get(index)).getWeightedSentCount();
		}
		// Sums the fractional counts first and rounds once: entries of 1.4 and 1.4 give 2.8,
		// reported as 3, not 2 + 2 = 4.
		return (int)sentCount < sentCount ? (int)sentCount + 1 : (int)sentCount;
	}
	public double getWeightedSentCount() {
		double sentCount = 0.0;
		for(int index = 0; index < extensions.size(); index++) {
			sentCount += ((PhraseExtensionGroupOnDirection)extensions.get(index)).getWeightedSentCount();
		}
		return sentCount;
	}
	
	public List getParents() {
		List parents = new ArrayList();
		for(int index = 0; index < extensions.size(); index++) {
			parents.add(((PhraseExtensionGroupOnDirection)extensions.get(index)).getParent());
		}
		return parents;
	}
	public int getParentCount(String parent) {
		int count = 0;
		for(int index = 0; index < extensions.size(); index++) {
			PhraseExtensionGroupOnDirection ext = (PhraseExtensionGroupOnDirection)extensions.get(index);
			// If several entries share this parent, the last one's count wins; a parent not
			// present gives 0.
			if(ext.getParent().equals(parent)) {
				count = ext.getCount();
			}
		}
		return count;
	}
	public PhraseExtensionGroupOnDirection getPhraseExtensionGroupOnDirection(String parent) {
		for(int index = 0; index < extensions.size(); index++) {
			if(((PhraseExtensionGroupOnDirection)extensions.get(index)).getParent().equals(parent)) {
				return (PhraseExtensionGroupOnDirection)extensions.get(index);
			}
		}
		// Returns the first entry with this parent, or null when none matches.
		return null;
	}
	public int hashCode() {
		return child.hashCode();
	}

}
