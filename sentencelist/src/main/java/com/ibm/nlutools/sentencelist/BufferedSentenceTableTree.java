/*
 * Supplies rows on demand to a virtual table tree from the sentence buffer shared with a
 * SentenceList. When a requested window of rows is not fully held in that buffer, the buffer is
 * cleared and refilled from a sentence query built from the list's search criteria, and the tree's
 * range is reset to the loaded row count. The requested window is then cut from the buffer and
 * returned.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.ide.RowData;
import com.ibm.nlutools.ide.VirtualTableTree;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

class BufferedSentenceTableTree extends VirtualTableTree {
    private final SentenceList sentenceList;

    BufferedSentenceTableTree(SentenceList sentencelist, Composite parent, int style)
    {
        super(parent, style);
        sentenceList = sentencelist;
    }

    /**
     * Returns the rows from index to index+count-1, counted from bufferPosition, reloading first
     * if that window is not fully buffered. Example: with 50 rows buffered from position 0, index
     * 40 and count 20 gives 60 > 50, so a reload runs; if 50 rows come back the result is
     * subList(40, 50).
     */
    public List bufferLoad(int index, int count)
    {
        System.out.println("In BufferLoad,index = " + index + "count = " + count);
        // A reload is needed when the window starts before the buffer or ends past its last row.
        boolean executeQuery = false;
        if(index < bufferPosition)
            executeQuery = true;
        if(index + count > bufferPosition + sentenceList.buf.size())
            executeQuery = true;
        if(executeQuery)
        {
            int start = index - count;
            if(start < getMinimum())
                start = getMinimum();
            bufferPosition = 0;
            int end = index + count * 2;
            if(end > getMaximum())
                end = getMaximum();
            System.out.println("1Buffering from " + start + " to " + end);
            sentenceList.buf.clear();
            // Without data or criteria the buffer stays empty, so this call returns an empty list
            // for index 0 and null for any larger index.
            if(sentenceList.nluData != null && sentenceList.mySearchCriteria != null)
            {
                try {
                    // The whole result set is loaded, not just start to end, so bufferPosition is set
                    // to 0.
                    SentenceBuffer sentences = sentenceList.nluData.getSentences(sentenceList.mySearchCriteria);
                    int rowNumber = 1;
                    int lastSentenceId = 0;
                    SentenceGroup lastSentence = null;
                    byte[] sentenceId = null;
                    while (sentences.hasMoreElements()) {
                        RowData rowData = new RowData();
                        Integer rowImageIndex = new Integer(rowNumber);
                        rowData.image = null;
                        SentenceGroup sentence = sentences.next();
                        rowData.data = sentence;

                        List includedPropertyList = sentenceList.mySearchCriteria.getIncludedProperties();
                        // Column 0 holds the 1-based row number and each included property fills
                        // the next column in order; with properties text and intent the first row
                        // becomes ["1", text, intent].
                        rowData.values = new String[includedPropertyList.size() + 1];
                        rowData.values[0] = String.valueOf(rowNumber);
                        Iterator includedProperties = includedPropertyList.iterator();
                        int column = 1;
                        while (includedProperties.hasNext())
                            rowData.values[column++] = sentence.get(includedProperties.next().toString()).toString();
                        sentenceList.buf.add(rowData);
                        rowNumber++;
                    }
                    // The range is set to the loaded row count, which also bounds the getMaximum
                    // clamp on later reloads.
                    if (sentenceList.buf.size() > 0)
                        setRange(0, sentenceList.buf.size());
                    else
                        setRange(0, 0);
                } catch (Exception e) {
                    // A failed query only prints its message; rows added before the failure stay
                    // in the buffer and are still served.
                    System.out.println(e.getMessage());
                }
            }
            if(sentenceList.buf.size() > 0)
            {
                RowData rd = (RowData)sentenceList.buf.get(0);
                System.out.println("first el = " + rd.values[1]);
                System.out.println("buf size = " + sentenceList.buf.size() + ",index = " + index + ", bufferPosition = " + bufferPosition + ", count = " + count);
                System.out.println(" Returning subList(" + (index - bufferPosition) + "," + ((index - bufferPosition) + count) + ")");
            }
        }
        int subListStart = index - bufferPosition;
        int subListEnd = (index - bufferPosition) + count;
        // A start past the buffer's end yields null, while a start exactly at the end yields an
        // empty list; the end is clamped so that a short final window is still returned.
        if(subListStart > sentenceList.buf.size())
            return null;
        if(subListEnd > sentenceList.buf.size())
            subListEnd = sentenceList.buf.size();
        // subList returns a view backed by the shared buffer, so a later reload that clears the
        // buffer invalidates lists handed out earlier.
        return sentenceList.buf.subList(subListStart, subListEnd);
    }
}
