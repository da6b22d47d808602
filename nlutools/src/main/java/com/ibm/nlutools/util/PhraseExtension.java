/*
 * Pairs a parent name with a child name and offers no setters. equals and hashCode both use the
 * two names, so equal pairs hash alike, and toString gives "child->parent".
 */
package com.ibm.nlutools.util;

public class PhraseExtension {
	private String parent;
	private String child;
	
	public PhraseExtension(String parent, String child) {
		this.parent = parent;
		this.child = child;	
	}
	
	public String getChild() {
		return child;
	}
	
	public String getParent() {
		return parent;
	}
	
	public String toString() {
		return child + "->" + parent;
	}

	public boolean equals(Object o) {
		return(o instanceof PhraseExtension && ((PhraseExtension)o).getChild().equals(getChild()) && ((PhraseExtension)o).getParent().equals(getParent()));
	}
	
	public int hashCode() {
		return (getChild() + "," + getParent()).hashCode();		
	}
}
