/*
 * Supplies rows to a virtual table tree from the owning list's shared row buffer, reloading that
 * buffer from the data layer when a requested window falls outside it. A reload fetches every
 * sentence matching the list's search criteria, turns each into a RowData whose first value is its
 * 1-based row number and whose other values are the included properties in order, and resets the
 * tree's range to the row count. Requests are answered as a slice of the buffer offset by
 * bufferPosition.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.ide.RowData;
import com.ibm.nlutools.ide.VirtualTableTree;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

class SentenceListVirtualTableTree extends VirtualTableTree {

	private final SentenceList list;

	SentenceListVirtualTableTree(SentenceList list, Composite parent, int style) {
		super(parent, style);
		this.list = list;
	}

	/**
	 * Reloads the buffer when the requested rows lie outside of it and
	 * returns the requested rows.
	 */
	public List bufferLoad(int firstRow, int length) {

		System.out.println("In BufferLoad," + "index = " + firstRow + "count = " + length);
		boolean reload = false;
		// A reload is needed when the window starts before the buffer or ends past it;
		// bufferPosition 0, a buffer of 50, firstRow 40 and length 20 give 60 > 50.
		if (firstRow < bufferPosition) {
			reload = true;
		}
		if (firstRow + length > bufferPosition + list.buf.size()) {
			reload = true;
		}

		if (reload) {
			int start = firstRow - length;
			if (start < getMinimum()) {
				start = getMinimum();
			}
			// A reload always fills the buffer from the first matching row, so its position is
			// reset to 0.
			bufferPosition = 0;

			int buffSize = length * 2;
			int end = firstRow + buffSize;
			if (end > getMaximum()) {
				end = getMaximum();
			}
			System.out.println("1Buffering from " + start + " to " + end);
			// Get the data from the Persistence Layer
			list.buf.clear();
			// With no data source or no criteria the buffer stays empty after the clear above.
			if (list.nluData != null && list.mySearchCriteria != null) {
				try {

					SentenceBuffer sentBuff = list.nluData.getSentences(list.mySearchCriteria);
					int counter = 1;
					Integer s = null;
					RowData rowData = null;
					SentenceGroup sentGroup = null;

					while (sentBuff.hasMoreElements()) {
						rowData = new RowData();
						s = new Integer(counter);
						sentGroup = sentBuff.next();

						rowData.image = null;
						rowData.data = sentGroup;

						List props = list.mySearchCriteria.getIncludedProperties();
						// One slot more than the included properties, for the row number held in
						// slot 0.
						String[] sentValues = new String[props.size() + 1];
						rowData.values = sentValues;
						sentValues[0] = String.valueOf(counter);

						// process the remaining values
						int j = 1;
						for (Iterator iter = props.iterator(); iter.hasNext();) {
							String propName = iter.next().toString();
							// Any exception here ends the whole load in the catch below, keeping
							// the rows already added but skipping setRange.
							sentValues[j++] = sentGroup.get(propName).toString();
						}

						list.buf.add(rowData);
						counter++;

					}

					if (list.buf.size() > 0) {

						setRange(0, list.buf.size());
					} else {
						setRange(0, 0);
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
			if (list.buf.size() > 0) {
				RowData info = (RowData) list.buf.get(0);
				System.out.println("first el = " + info.values[1]);

				System.out.println("buf size = " + list.buf.size() + "," + "index = " + firstRow
						+ ", " + "bufferPosition = " + bufferPosition + ", " + "count = " + length);

				System.out.println(" Returning subList(" + (firstRow - bufferPosition) + ","
						+ (firstRow - bufferPosition + length) + ")");
			}

		}

		int startPos = firstRow - bufferPosition;
		int endPos = firstRow - bufferPosition + length;

		// A start past the end yields null, a start equal to the size an empty list, and the end
		// is clamped; with 50 rows, firstRow 40 and length 20 give rows 40 to 49.
		if (startPos > list.buf.size()) {
			return null;
		}

		if (endPos > list.buf.size()) {
			endPos = list.buf.size();
		}
		return list.buf.subList(startPos, endPos);
	}

}
