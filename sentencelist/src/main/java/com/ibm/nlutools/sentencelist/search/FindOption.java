/*
 * Holds the settings of one find request. Flags cover wrap, regex, case, whole word and order, and
 * string options are kept in a Hashtable under keys read from SearchMessages. The getters and
 * setters for pattern, exclude, start, end, property label and property name all go through that
 * table. The use methods report whether an option holds something other than the empty string.
 * clone gives a copy with its own tables.
 */
package com.ibm.nlutools.sentencelist.search;

import java.util.Hashtable;

public class FindOption implements java.lang.Cloneable
{
    Hashtable propNameTable = new Hashtable();
    Hashtable options = new Hashtable();
    public boolean isWrap = false;
    public boolean isRegex = false;
    public boolean isCaseSensitive = false;
    public boolean isWholeWord = false;
    public boolean isInOrder = false;
    
    /**
     * This also returns true when the pattern was never set, because a missing key gives null,
     * which does not equal the empty string. The other use methods behave the same way.
     */
    public boolean usePattern()
    {
        return !"".equals(this.options.get(SearchMessages.getString("FindDialog.Key.Pattern")));
    }
    
    public boolean useExclude()
    {
        return !"".equals(this.options.get(SearchMessages.getString("FindDialog.Key.Exclude")));
    }
    
    public boolean useStart()
    {
        return !"".equals(this.options.get(SearchMessages.getString("FindDialog.Key.Start")));
    }
    
    public boolean useEnd()
    {
        return !"".equals(this.options.get(SearchMessages.getString("FindDialog.Key.End")));
    }
    
    /**
     * Copies each flag and clones both tables, so putting options into the copy does not change
     * this object. The stored strings themselves are shared.
     */
    public synchronized Object clone()
    {
        FindOption f = new FindOption();
        f.options = (Hashtable) this.options.clone();
        f.propNameTable = (Hashtable) this.propNameTable.clone();
        f.isCaseSensitive = this.isCaseSensitive;
        f.isInOrder = this.isInOrder;
        f.isRegex = this.isRegex;
        f.isWholeWord = this.isWholeWord;
        f.isWrap = this.isWrap;
        return f;
    }
    public String getEnd() {
        return (String) this.options.get(SearchMessages.getString("FindDialog.Key.End"));
    }
    /**
     * Hashtable rejects null values, so passing null to any setter here throws
     * NullPointerException.
     */
    public void setEnd(String end) {
        this.options.put(SearchMessages.getString("FindDialog.Key.End"),end);
    }
    public String getExclude() {
        return (String) this.options.get(SearchMessages.getString("FindDialog.Key.Exclude"));
    }
    public void setExclude(String exclude) {
        this.options.put(SearchMessages.getString("FindDialog.Key.Exclude"),exclude);
    }
    public String getPattern() {
        return (String) this.options.get(SearchMessages.getString("FindDialog.Key.Pattern"));
    }
    public void setPattern(String pattern) {
        this.options.put(SearchMessages.getString("FindDialog.Key.Pattern"),pattern);
    }
    public String getStart() {
        return (String)this.options.get(SearchMessages.getString("FindDialog.Key.Start"));
    }
    public void setStart(String start) {
        this.options.put(SearchMessages.getString("FindDialog.Key.Start"),start);
    }
    
    public void setPropertyLabel(String text)
    {
        this.options.put(SearchMessages.getString("FindDialog.Key.PropLabel"), text);
    }
    public String getPropertyLabel()
    {
        return (String)this.options.get(SearchMessages.getString("FindDialog.Key.PropLabel"));
    }
    public void setPropertyName(String text)
    {
        this.options.put(SearchMessages.getString("FindDialog.Key.PropName"), text);
    }
    public String getPropertyName()
    {
        return (String)this.options.get(SearchMessages.getString("FindDialog.Key.PropName"));
    }
}
