/*
 * Holds a child name and type, a parent name and type, and a direction string, all set once in the
 * constructor and exposed only through getters. equals and hashCode both use all five fields, so
 * two instances built from equal arguments can stand in for each other as hash keys.
 */
package com.ibm.nlutools.util;

/**
 * An immutable object to hold the extension between a child level and a parent
 * level.
 * 
 */
public class Extension {

    private String parent;

    private String child;

    private int parentType;

    private int childType;

    private String direction;

    public Extension(String parent, String child, int parentType,
            int childType, String direction) {
        this.parent = parent;
        this.child = child;
        this.parentType = parentType;
        this.childType = childType;
        this.direction = direction;
    }

    public String getChild() {
        return child;
    }

    public String getParent() {
        return parent;
    }

    public int getChildType() {
        return childType;
    }

    public int getParentType() {
        return parentType;
    }

    public String getDirection() {
        return direction;
    }

    /**
     * Shows only the child and parent, so child a with parent b prints as a->b, and extensions
     * that differ only in type or direction print alike.
     */
    public String toString() {
        return getChild() + "->" + getParent();
    }

    /**
     * The string fields are compared by calling equals on the other instance's values, so that
     * instance needs a non-null child, parent and direction.
     */
    public boolean equals(Object otherObject) {
        return otherObject instanceof Extension
                && ((Extension) otherObject).getChild().equals(getChild())
                && ((Extension) otherObject).getParent().equals(getParent())
                && ((Extension) otherObject).getChildType() == getChildType()
                && ((Extension) otherObject).getParentType() == getParentType()
                && ((Extension) otherObject).getDirection().equals(
                        getDirection());

    }

    /**
     * Hashes the comma-joined fields, for example "a,b,1,2,d", so objects that are equal under
     * equals always hash alike.
     */
    public int hashCode() {
        return (getChild() + "," + getParent() + "," + getChildType() + ","
                + getParentType() + "," + getDirection()).hashCode();
    }
}
