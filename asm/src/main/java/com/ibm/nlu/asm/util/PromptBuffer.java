package com.ibm.nlu.asm.util;

import java.io.IOException;
import java.io.Reader;

/**
 * The prompt text of a dialog as it is generated. The prompt generator appends text and marks the
 * end of each complete prompt; a reader can follow the text while it grows, and reaches the end
 * once the buffer is closed.
 */
public class PromptBuffer {
	/**
	 * Text accumulates in order and is only dropped by clear(), so indices into buf stay valid
	 * between clears.
	 */
	private StringBuffer buf = new StringBuffer();
	/**
	 * Marks strictly increase: each is the current end of buf, which only grows between clears,
	 * and a repeat of the last mark is skipped.
	 */
	private int[] marks = new int[0];
	private boolean isClosed = false;
	/**
	 * Counts clear() calls. Readers compare it with their own copy to notice that the text was
	 * replaced.
	 */
	private int clears = 0;

	public synchronized void append(String text) {
		buf.append(text);
		notifyAll();
	}

	/**
	 * Marks the last character appended so far as the end of a complete prompt; nothing is marked
	 * while the buffer is empty or already marked there.
	 */
	public synchronized void mark() {
		int end = buf.length() - 1;
		if (end < 0 || (marks.length > 0 && marks[marks.length - 1] == end))
			return;
		int[] newMarks = new int[marks.length + 1];
		System.arraycopy(marks, 0, newMarks, 0, marks.length);
		newMarks[marks.length] = end;
		marks = newMarks;
	}

	/**
	 * The index of the last character of each complete prompt, in order.
	 */
	public synchronized int[] getMarks() {
		// A copy, so callers cannot change the stored marks.
		return marks.clone();
	}

	/**
	 * Ends the prompt text; readers reach the end of stream once they have read it all.
	 */
	public synchronized void close() {
		isClosed = true;
		notifyAll();
	}

	public synchronized boolean isClosed() {
		return isClosed;
	}

	/**
	 * Drops the text and the marks and opens the buffer again.
	 */
	public synchronized void clear() {
		buf.setLength(0);
		marks = new int[0];
		isClosed = false;
		clears++;
		notifyAll();
	}

	/**
	 * A reader of the text from its start; read() waits for more text until the buffer is closed.
	 */
	public Reader getPromptReader() {
		return new Reader() {
			private int pos = 0;
			// Starts at the current count, so a reader made after a clear() does not restart at
			// once.
			private int gen = clears;

			public int read(char[] cbuf, int off, int len) throws IOException {
				synchronized (PromptBuffer.this) {
					// After a clear() the reader starts over on the new text.
					if (gen != clears) {
						gen = clears;
						pos = 0;
					}
					while (pos == buf.length() && !isClosed) {
						try {
							// wait() releases the monitor, so append, close and clear can run.
							// Their notifyAll wakes this reader to check again.
							PromptBuffer.this.wait();
						} catch (InterruptedException e) {
							throw new IOException("interrupted while waiting for prompt text");
						}
					}
					// Reached only when the buffer is closed and every character has been read.
					if (pos == buf.length())
						return -1;
					int n = Math.min(len, buf.length() - pos);
					buf.getChars(pos, pos + n, cbuf, off);
					pos += n;
					return n;
				}
			}

			// Also true when closed, because read() then returns -1 at once instead of blocking.
			public boolean ready() {
				synchronized (PromptBuffer.this) {
					return pos < buf.length() || isClosed;
				}
			}

			public void close() {
			}
		};
	}

	public synchronized String toString() {
		return buf.toString();
	}
}
