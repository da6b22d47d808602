/*
 * Walks a buffer of sentences fetched from Data for a search filter and exposes fields of the
 * current sentence by column name. position starts at 0 and only next moves it. Every getter reads
 * the entry at position, so callers test hasNext first.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.util.WordUtil;

import java.util.ArrayList;
import java.util.List;

public class DB2SentenceIterator implements SentenceIterator {
    private Data data;
    private SentenceBuffer buf;
    private int position;
    
    public DB2SentenceIterator(SearchCriteria filter, Data data) throws DataAccessException {
        // With a null filter nothing is fetched and buf stays null, so hasNext reports false at
        // once.
        if(filter != null) {
            this.data = data;
            buf = data.getSentences(filter);
        }
    }
    /* (non-Javadoc)
     * @see SentenceIterator#getContext()
     */
    public String getContext() throws DataAccessException {
        String rc = null;
        rc = buf.get(position).get("CONTEXT").toString();
        // The stored marker <NONE> is reported as a null context.
        if(rc.equals("<NONE>"))
            rc = null;
        return rc;
    }
    /* (non-Javadoc)
     * @see SentenceIterator#getAction()
     */
    public String[] getAction() throws DataAccessException {
        String action;
        String [] actions;
        
        action = buf.get(position).get("ACTION").toString(); 
        // Strips one pair of enclosing brackets, then splits on commas; for example, "[a,b]"
        // becomes "a,b" and then {"a", "b"}.
        if(action.startsWith("[") && action.endsWith("]"))
            action = action.substring(1,action.length() - 1);
        if(action != null) {
            List aTokens = (List) WordUtil.split(new ArrayList(),action,",");
            actions = (String []) aTokens.toArray(new String[aTokens.size()]);
        }
        else
            actions = new String[0];
        return actions;
    }
     
    /* (non-Javadoc)
     * @see SentenceIterator#getClassedSentence()
     */
    public String getClassedSentence() throws DataAccessException {
        return buf.get(position).get("CLASSED_TEXT").toString();
    }
    /* (non-Javadoc)
     * @see SentenceIterator#getWeight()
     */
    public double getWeight() {
        // The sentence's count is returned as its weight, widened to double.
        return buf.get(position).getCount();
    }
    /* (non-Javadoc)
     * @see SentenceIterator#hasNext()
     */
    public boolean hasNext() {
        // position starts at 0, so the first sentence is current before any next().
        return buf != null && position < buf.size();
    }
    /**
     * Only advances the index; hasNext decides whether the new position is valid.
     */
    public void next() {
        position++;
    }
}
