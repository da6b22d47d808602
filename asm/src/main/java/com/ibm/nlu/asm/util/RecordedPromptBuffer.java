/*
 * Collects prompt text from the prompt reader of the owning ASM's buffer into a local buffer and
 * hands it out in segments, keeping a read position in index. hasPromptSegment polls the reader
 * for a bounded time, appends what arrived, closes the buffer at end of stream, and then finds the
 * next segment from the current position. A found segment is kept in the cache until
 * getNextPromptSegment returns it and moves the position past it. Every change to the text or the
 * position clears the cache.
 */
package com.ibm.nlu.asm.util;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.plugin.PromptTranslatorPlugin;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.Util;

import java.io.Reader;
import java.util.Map;

/**
 * This class serves to allow the prompt buffer to be stored
 * for future computations.
 */
public class RecordedPromptBuffer {

    private static final Log log =
        LogFactory.create(RecordedPromptBuffer.class);

    /**
     * Holds the segment found for the current index; an empty string means nothing is cached.
     */
    private Cache cache = new Cache();

    private SimplePromptTranslator translator =
        new SimplePromptTranslator();

    private ASM asm;

    private StringBuffer buf = new StringBuffer();

    private boolean isClosed = false;

    /**
     * Position in buf up to which segments have already been handed out.
     */
    private int index;

    /**
     * Used only as a monitor for the 10 ms wait while the reader has nothing ready.
     */
    private final Object lock = new Object();

    private int interval = 50; // in ms

    /**
     * Scratch array reused by each polling pass, so one pass appends at most 1024 characters.
     */
    private char[] cbuf = new char[1024];

    private Reader reader;

    /**
     * Constructor for RecordedPromptBuffer.
     */
    public RecordedPromptBuffer(ASM asm) {
        // Polls for 10 ms per call unless another interval is given.
        this(asm, 10);
    }

    /**
     * Constructor for RecordedPromptBuffer.
     */
    public RecordedPromptBuffer(ASM asm, int interval) {
        this.asm = asm;
        this.interval = interval;
    }

    /**
     * Returns true if the prompt buffer has a complete
     * utterance or an accumulated audio segment.
     */
    public boolean hasPromptSegment() {  
        cache.invalidate();
        try {
            Reader r = getPromptReader();
            boolean isEmpty = false;
            boolean timeElapsed = false;
            long currentTime = System.currentTimeMillis();
            long startTime = currentTime;
            // Repeats until more than interval ms have passed or the reader reports end of stream,
            // so the call returns after roughly interval ms even when data keeps arriving.
            do {
                isEmpty = false;
                int read = 0;
                while (r.ready()
                        && read < cbuf.length
                        && !isEmpty) {
                    int ch = r.read();
                    isEmpty = ch == -1;
                    if (!isEmpty) {
                        cbuf[read++] = (char) ch;
                    }
                }

                if (read > 0) {
                    String chunk = new String(cbuf, 0, read);
                    append(chunk);
                    read = 0;
                } else {
                    synchronized (lock) {
                        // Waits only when a pass read nothing, which keeps an idle reader from
                        // spinning.
                        lock.wait(10L);
                    }
                }
                currentTime = System.currentTimeMillis();
                timeElapsed = (currentTime - startTime) > interval;
            } while (!timeElapsed && !isEmpty);

            if (isEmpty) {
                // End of stream closes the buffer, so getCompletePrompt then treats the remaining
                // text as one complete prompt.
                close();
            }
        } catch (Throwable t) {
            if (log.trace())
				log.trace(asm.log,
				    this,
				    "hasPromptSegment",
				    "Unable to read from the prompt buffer, details: " + t.getLocalizedMessage());
            log.exception(asm.log, this, "hasPromptSegment", t);
            // Any failure while reading returns false and leaves the cache empty.
            return false;
        }
        return hasCompletePromptOrAudioSegment();
    }

    /**
     * 
     *  Returns true if the prompt buffer has a complete
     * utterance or an accumulated audio segment.
     */
    protected boolean hasCompletePromptOrAudioSegment() {
        String completedPrompt = null;
        String bufferContent = null;
        
        // Both values are taken under the buffer lock so they refer to the same snapshot of buf.
        synchronized (buf) {
            completedPrompt = getCompletePrompt();
            if (completedPrompt.length() == 0) {
                bufferContent = buf.substring(getIndex());
            }
        }
        
        if (completedPrompt.length() > 0) {
            cache.promptSeg = completedPrompt;
            return true;
        } else if (bufferContent.length() == 0) {
            cache.invalidate();
            return false;
        }
        
        Map textToAudioMap =
            translator.getTextToAudioMap(translator
                .getPromptMapPath(asm.node));

        String promptSeg =
            translator.getNextPromptSegment(bufferContent);
        
        // The marker search starts at the last character of the segment; for the segment "Hello "
        // (length 6) it starts at offset 5.
        int offset = promptSeg.length() > 0 ? 
            promptSeg.length() - 1 : 0;
        
        if (bufferContent.indexOf("EXT_", offset) > -1
            || bufferContent.indexOf("-E", offset) > -1) {
            cache.promptSeg = promptSeg;
            return true;
            
        } else if (translator.isEmbeddedData(promptSeg)) {
            cache.promptSeg = promptSeg;
            return true;
            
        } else {
            promptSeg = Util.removeExtraSpaces(promptSeg);
            boolean hasAudio = false;
            
            // shorten the segment word by word until a prefix has audio
            String seg = promptSeg;
            // Checks the whole segment and then drops the last word each time, e.g. "Good morning
            // John", then "Good morning"; the loop stops once no space remains, so a single word
            // is never looked up. The full segment is cached, not the prefix that matched.
            while (seg.lastIndexOf(' ') > -1
                    && !hasAudio) {
                String promptKey =
                    translator.cleanStart(translator
                        .cleanEnd(seg, false));
                hasAudio =
                    textToAudioMap.containsKey(promptKey);
                seg = seg.substring(0, seg.lastIndexOf(' '));
            }
            
            if (hasAudio) {
                cache.promptSeg = promptSeg;
                return true;
            }
        }

        cache.invalidate();
        return false;
    }

    /**
     * Returns the rest of the buffer once it is closed, otherwise
     * an empty string.
     */
    public synchronized String getClosingPromptSegment() {
        if (isClosed) {
            // Hands out everything after index once and moves index to the end, so a second call
            // returns an empty string.
            String chunk = buf.substring(getIndex());
            setIndex(buf.length());
            return chunk;
        } else return "";
    }

    /**
     * Returns the next prompt segment and moves the position past it.
     */
    public String getNextPromptSegment() {
        if (cache.promptSeg.length() > 0
            || hasPromptSegment()) {
            // Read before setIndex, because setIndex clears the cache.
            String nextChunk = cache.promptSeg;
            // Advances by the cached length, which consumes the segment so the next call finds the
            // one after it.
            setIndex(index + cache.promptSeg.length());
            return nextChunk;
        } else return "";
    }

    /**
     * Returns the text up to the next mark, or the rest of the
     * buffer when closed.
     */
    protected String getCompletePrompt() {
        // look at the marks
        int[] marks = asm.buf.getMarks();
        int lengthSnapshot = buf.length();
        // Returns up to and including the first mark, in array order, that is after index and
        // before the current length. With index 0, marks {4} and length 10, it returns characters
        // 0 to 4.
        for (int i = 0; i < marks.length; i++) {
            if (marks[i] > getIndex()
                    && marks[i] < lengthSnapshot) {
                return buf.substring(getIndex(), marks[i] + 1);
            }
        }
        if (isClosed) {
            return buf.substring(getIndex());
        }
        return "";
    }

    public synchronized void close() {
        isClosed = true;
    }

    public synchronized boolean isClosed() {
        return isClosed;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return buf.toString();
    }

    public synchronized StringBuffer append(String str) {
        cache.invalidate();
        if (isClosed) {
            // Text appended after close is dropped and null is returned.
            return null;
        } else {
            return buf.append(str);
        }
    }

    /**
     * Drops the recorded prompts and resets the position
     * and the closed state.
     */
    public synchronized void clear() {
        // Also clears the ASM buffer, and dropping the reader makes the next getPromptReader fetch
        // a new one.
        asm.buf.clear();
        cache.invalidate();
        buf.delete(0, buf.length());
        setIndex(0);
        isClosed = false;
        reader = null;
    }

    public int length() {
        return buf.length();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int i) {
        // A cached segment is only valid for the old position.
        cache.invalidate();
        index = i;
    }

    public String translateAsAudioSegments(String seg) {
        return translator.translatePrompt(seg);
    }

    public Reader getPromptReader() {
        // Fetched lazily and reused, so successive polls continue on the same stream.
        if (reader == null) {
            reader = asm.buf.getPromptReader();
        }
        return reader;
    }

    private class Cache {
        public String promptSeg = "";

        public void invalidate() {
            promptSeg = "";
        }

        public String toString() {
            return promptSeg.toString();
        }
    }

    private class SimplePromptTranslator
            extends
                PromptTranslatorPlugin {
        public String translatePrompt(String prompt) {
            // Fixes the node argument to the ASM's node so callers pass only the prompt.
            return super.translatePrompt(asm.node, prompt);
        }
    }
}
