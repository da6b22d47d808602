/*
 * Node of a labelled parse tree, holding its parent and an ordered list of children. A node with
 * no children counts as a word, one whose only child is a word counts as a tag, and any other node
 * counts as a label. text collects leaf labels left to right into a StringList, and children can
 * be added at either end or removed from the end.
 */
package com.ibm.nlu.tools;

import com.ibm.nlu.util.StringList;

import java.util.ArrayList;

public class SentenceNode
{
    SentenceNode parentnode;
    int          labelnum;
    String       labelname;
    int          level;
    ArrayList    children;

    public SentenceNode ()
    {
        parentnode = null;
        labelnum = 0;
        labelname = "";
        level = 0;
        children = new ArrayList ();
    }
    /**
     * Leaves labelnum and level at 0 and does not add itself to p, so callers must call
     * p.pushChild too, as SentenceList does.
     */
    public SentenceNode (SentenceNode p, String l)
    {
        parentnode = p;
        labelname = l;
        children = new ArrayList ();
    }
    public int numChildren ()
    {
        return children.size ();
    }
    public SentenceNode child (int idx)
    {
        return (SentenceNode) children.get (idx);
    }
    public int childIndex ()
    {
        if (parentnode == null)
            return -1;
        // indexOf compares with equals, which SentenceNode inherits from Object, so the node is
        // found by identity.
        return parentnode.children.indexOf (this);
    }
    public void pushChild (SentenceNode n)
    {
        children.add (n);
    }
    public void popChild ()
    {
        // On a node with no children the index is -1, and ArrayList.remove throws
        // IndexOutOfBoundsException.
        children.remove (children.size () - 1);
    }
    public void queueChild (SentenceNode n)
    {
        children.add (0, n);
    }
    public SentenceNode parent ()
    {
        return parentnode;
    }
    public void parent (SentenceNode n)
    {
        parentnode = n;
    }
    public String label ()
    {
        return labelname;
    }
    public int labelValue ()
    {
        return labelnum;
    }
    public boolean isWord ()
    {
        return children.size () == 0;
    }
    public boolean isTag ()
    {
        return numChildren () == 1 &&
            ((SentenceNode) children.get (0)).isWord ();
    }
    public boolean isLabel ()
    {
        return !isWord () && !isTag ();
    }
    /**
     * Depth-first: appends a word's own label, otherwise recurses into each child in order, so a
     * tag adds exactly its one word.
     */
    void text (StringList result)
    {
        if (isWord ())
            result.add (labelname);
        else
        {
            for (int i = 0; i < children.size (); i++)
                ((SentenceNode) children.get(i)).text (result);
        }
    }
}
