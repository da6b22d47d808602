/*
 * Nodes of an ordered, labelled tree, each with a parent link and a child list that callers grow
 * through pushChild or queueChild and shrink through popChild. A childless node is a word, a node
 * whose only child is a word is a tag, and any other is a label. text() collects the words
 * depth-first, left to right.
 */
package com.ibm.nlu.tools;

import com.ibm.nlu.util.StringList;

import java.util.ArrayList;

/**
 * This is one node of the parse tree.  It is meant to be used with SentenceTree.
 */
public class SentenceNode {
    SentenceNode parentnode;
    int labelnum;
    String labelname;
    int level;
    
    ArrayList children;

    public SentenceNode() {
        parentnode = null;
        labelnum = 0;
        labelname = "";
        level = 0;
        this.children = new ArrayList();
    }
    
    /**
     * Sets the parent link only, so the caller must also add the node to the parent's child list;
     * labelnum and level stay at Java's default 0.
     */
    public SentenceNode(SentenceNode parent, String label) {
        this.parentnode = parent;
        this.labelname = label;
        this.children = new ArrayList();
    }
    
    public int numChildren() {
        return this.children.size();
    }
    
    public SentenceNode child(int idx) {
        return (SentenceNode)this.children.get(idx);
    }
    
    public int childIndex() {
        if(this.parentnode==null)
            return -1;
        // Returns -1 for a root, and also when the parent's list does not hold this node.
        return this.parentnode.children.indexOf(this);
    }
    
    public void pushChild(SentenceNode child) {
        this.children.add(child);
    }
    
    public void popChild() {
        // Removes the last child; an empty list makes this throw IndexOutOfBoundsException.
        this.children.remove(this.children.size()-1);
    }
    
    public void queueChild(SentenceNode child) {
        this.children.add(0,child);
    }
    
    public SentenceNode parent() {
        return this.parentnode;
    }
    
    public void parent(SentenceNode parent) {
        this.parentnode = parent;
    }
    
    public String label() {
        return this.labelname;
    }

    public int labelValue() {
        return this.labelnum;
    }
    
    public boolean isWord() {
        return this.children.size()==0;
    }
    
    public boolean isTag() {
        // Example: a node labelled city whose one child is the word boston is a tag, while two
        // word children would make it a label.
        return numChildren()==1 && child(0).isWord();
    }
    
    public boolean isLabel() {
        return !isWord() && !isTag();
    }
    
    // Depth-first traversal of the tree, retrieving the leaf nodes.
    void text(StringList result)
    {
        // Only leaves contribute, so for {loc boston_city to} the result gets boston, then to.
        if(isWord())
            result.add(labelname);
        else
        {
            for(int i=0; i<this.children.size(); i++)
                ((SentenceNode)children.get(i)).text(result);
        }
    }
}
