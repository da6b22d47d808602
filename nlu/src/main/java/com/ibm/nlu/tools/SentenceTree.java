/*
 * Holds one sentence: a weight, the root of its parse tree, context and action lists, classed text
 * and a free-form property map. getParseText lists the tree's words left to right and toTBI
 * renders the tree as bracketed text, both giving an empty result when no root is set.
 */
package com.ibm.nlu.tools;

import com.ibm.nlu.util.StringList;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This is for the whole sentence and foo therein. It is meant to be used with
 * SentenceList.
 */
public class SentenceTree
{
    double weight;
    SentenceNode rootnode;
    StringList context;
    StringList actions;
    Map props; // All the other random properties, make them easy to access.
    String classedtext;

    public SentenceTree()
    {
        // The weight stays -1 until setWeight or SentenceList assigns it from the count attribute.
        this.weight = -1;
        this.rootnode = null;
        this.context = new StringList();
        this.actions = new StringList();
        this.props = new HashMap();
        this.classedtext = "";
    }

    public SentenceNode getParseTree()
    {
        return this.rootnode;
    }

    public void setParseTree(SentenceNode node)
    {
        this.rootnode = node;
    }

    public final double getWeight()
    {
        return this.weight;
    }

    public void setWeight(double value)
    {
        this.weight = value;
    }

    public StringList getContext()
    {
        return this.context;
    }

    public void setContext(String text)
    {
        // Appends to the current context rather than replacing it, one entry per
        // whitespace-separated token: "a  b" adds a and b.
        StringTokenizer tok = new StringTokenizer(text);
        while (tok.hasMoreTokens())
            context.add(tok.nextToken());
    }

    public String getClassedText()
    {
        return this.classedtext;
    }

    public void setClassedText(String text)
    {
        this.classedtext = text;
    }

    public StringList getActions()
    {
        return this.actions;
    }

    public String getActions(int i)
    {
        return this.actions.getString(i);
    }

    public void addAction(String action)
    {
        this.actions.add(action);
    }

    public String getProperty(String name)
    {
        String val = (String) this.props.get(name);
        // A missing name reads as "", the same as a property stored as "".
        return val == null ? "" : val;
    }

    public void addProperty(String name, String value)
    {
        // Replaces any earlier value under the same name.
        this.props.put(name, value);
    }

    // This returns a StringList with all the words in the
    // text of the sentence.
    public StringList getParseText()
    {
        StringList result = new StringList();
        if (this.rootnode == null)
            return result;
        this.rootnode.text(result);
        return result;
    }

    // Renders the subtree in bracketed form: word_tag for tags, {label ... label} otherwise.
    private String nodeToTBI(SentenceNode node)
    {
        String result = "";
        if (node.isWord())
        {// leaf node
            result = node.label();
        }
        else if (node.isTag())
        {
            // Example: a tag labelled city over the word boston renders as boston_city.
            result = nodeToTBI(node.child(0));
            result += '_';
            result += node.label();
        }
        else
        {
            // Example: a label loc with a tag city over boston and the word to gives {loc
            // boston_city to loc}.
            result = "{" + node.label() + " ";
            for (int i = 0; i < node.numChildren(); i++)
            {
                result += nodeToTBI(node.child(i)) + " ";
            }
            result += node.label() + "}";
        }

        return result;
    }

    public String toTBI()
    {
        if (this.rootnode == null)
            return "";

        // Rendering starts at the stored node itself; SentenceList stores the first child of its
        // blank parsetree root, so that blank level does not appear.
        return nodeToTBI(this.rootnode);
    }
}
