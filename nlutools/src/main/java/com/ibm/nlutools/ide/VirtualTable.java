/*
 * Shows a window onto a numbered row range [min, max] using a small, fixed set of table items and
 * a separate vertical scrollbar, whose selection is the first virtual row shown. Scrollbar, key
 * and resize events call fillRows. fillRows clamps the window, gets the row contents from
 * bufferLoad and copies them into the items with setRow. redrawRows adds or removes items so that
 * their count matches what fits in the table height. No rows are filled until setReady(true) is
 * called, because fillRows returns early while ready is false.
 */
package com.ibm.nlutools.ide;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class VirtualTable extends Composite {
	// scrollbar
	ScrolledComposite sb;
	private TableTree dataTreeTable;
	private Table dataTable;
	/**
	 * Always the same object as this; it is assigned in the constructor.
	 */
	Composite c;
	private boolean scrollToolTip = false;
	/**
	 * Number of table items currently created; only redrawRows changes it, after it has added or
	 * removed items.
	 */
	private int visibleRowCount = 0;
	private Text text;
	/**
	 * RowData cache in which index i holds virtual row bufferPosition + i; bufferLoad refills it
	 * whenever a request falls outside it.
	 */
	private Vector buffer;
	public int bufferPosition = 0;
	/**
	 * min and max are inclusive virtual row bounds, set by setRange.
	 */
	private int min;
	private int max;
	/**
	 * Last position requested from fillRows, recorded before clamping; the arrow-key handler steps
	 * from it.
	 */
	int current_pos = -1;
	private int current_len = -1;
	private boolean ready;
	// best known row selected in list from user click/keyboard, used to
	// implement keyboard scrolling
	int currentlySelectedRow = -1;

	public int getVirtualOffset() {
		return current_pos;
	}

	private ControlAdapter columnResizeHandler = new VirtualTableColumnResizeHandler(this);

	/**
	 * Any exception while reading the bar is reported as -1 instead of being thrown.
	 */
	public int getSelection() {
		try {
			return sb.getVerticalBar().getSelection();
		} catch (Exception e) {
			return -1;
		}
	}

	public TableTree getTableTree() {
		return dataTreeTable;
	}

	public Table getTable() {
		return dataTable;
	}

	public int getMinimum() {
		return min;
	}

	public int getMaximum() {
		return max;
	}

	/**
	 * The resize handler is attached to every column created here, so width changes on these
	 * columns reach VirtualTableColumnResizeHandler.
	 */
	public TableColumn addColumn() {
		TableColumn column = new TableColumn(dataTable, SWT.LEFT);
		if (column != null) {
			column.addControlListener(columnResizeHandler);
		}
		return column;
	}

	/**
	 * Inverted ranges are ignored. The bar maximum is max plus the thumb size, because an SWT
	 * scrollbar's selection stops at maximum minus thumb; this lets the selection reach max. If
	 * the current selection lies outside the new range, it is moved inside, and the rows are
	 * resized and refilled with ignoreChanges so that the refill runs even if the position looks
	 * unchanged.
	 */
	public void setRange(int min, int max) {
		if (max < min) {
			return;
		}
		System.out.println("max is " + max + " min is " + min);
		this.min = min;
		this.max = max;
		if (sb != null) {
			boolean needToRefresh = false;
			if (sb.getVerticalBar().getSelection() < min) {
				sb.getVerticalBar().setMinimum(min);
				setSelection(min);
				needToRefresh = true;
			} else {
				sb.getVerticalBar().setMinimum(min);
			}
			if (sb.getVerticalBar().getSelection() > max) {
				sb.getVerticalBar().setMaximum(max + sb.getVerticalBar().getThumb());
				setSelection(max);
				needToRefresh = true;
			} else {
				sb.getVerticalBar().setMaximum(max + sb.getVerticalBar().getThumb());
			}
			if (needToRefresh) {
				redrawRows();
				fillRows(getSelection(), getVisibleRowCount(), true);
			}
		}
	}

	/**
	 * The tooltip is set only on a false-to-true change; after that, setSelection and the
	 * scrollbar listener keep it current.
	 */
	public void setScrollToolTip(boolean set) {
		if (set) {
			if (!scrollToolTip) {
				sb.setToolTipText(generateScrollToolTip());
			}
		}
		scrollToolTip = set;
	}

	public boolean getScrollToolTip() {
		return scrollToolTip;
	}

	public String generateScrollToolTip() {
		return String.valueOf(getSelection());
	}

	/**
	 * A value outside [min, max] leaves the bar where it is, but the tooltip is still refreshed.
	 */
	public void setSelection(int i) {
		if ((i <= getMaximum()) && (i >= getMinimum())) {
			sb.getVerticalBar().setSelection(i);
		}
		if (getScrollToolTip()) {
			sb.setToolTipText(generateScrollToolTip());
		}
	}

	/**
	 * Callers must keep start >= min and start + len - 1 <= max, which fillRows ensures. The
	 * buffer is rebuilt only when the window [start, start + len) is not already covered. Example
	 * with min 0, max 700, start 100, len 20: the buffer holds rows 80..140 (61 entries), and the
	 * returned view covers indices 20..39, that is, rows 100..119.
	 */
	public List bufferLoad(int start, int len) {
		boolean load = false;
		if (start < bufferPosition) {
			load = true;
		}
		if ((start + len) > (bufferPosition + buffer.size())) {
			load = true;
		}
		if (load) {
			// start buffering one page before the requested start,
			// but won't go below the minimum
			int newBufferPosition = start - len;
			if (newBufferPosition < getMinimum()) {
				newBufferPosition = getMinimum();
			}
			bufferPosition = newBufferPosition;
			// buffer ends two pages past the requested start,
			// but won't go above the maximum
			int bufferSize = start + len * 2;
			if (bufferSize > getMaximum()) {
				bufferSize = getMaximum();
			}
			System.out.println("Buffering from " + bufferPosition + " to " + bufferSize);
			buffer.clear();
			// The bound is inclusive, so a window ending exactly at max is included. Each row gets
			// two values: row 5 gives "5" and "695".
			for (int row = bufferPosition; row <= bufferSize; row++) {
				RowData temp;
				temp = new RowData();
				temp.image = null;
				temp.data = null;
				temp.values = new String[2];
				temp.values[0] = String.valueOf(row);
				temp.values[1] = String.valueOf(700 - row);
				System.out.println(" " + (row) + ":Created " + temp.values[0] + "," + temp.values[1]);
				buffer.add(temp);
			}
		}
		return buffer.subList(start - bufferPosition, (start - bufferPosition + len));
	}

	/**
	 * Fills table items 0..len-1 with virtual rows starting at pos. The unchanged-request check
	 * compares unclamped values, since current_pos and current_len are stored before clamping.
	 * Items past a shortened len keep their old contents.
	 */
	public void fillRows(int pos, int len, boolean ignoreChanges) {
		System.out.println("fillRows(" + pos + "," + len + ")");
		if (!getReady()) {
			return;
		}
		if (!ignoreChanges) {
			// don't bother if we're on the same range/position that we already
			// have
			if ((pos == current_pos) && (len == current_len)) {
				System.out.println("not bothering, nothing's changed");
				return;
			}
		}
		current_pos = pos;
		current_len = len;
		if (pos < getMinimum()) {
			len -= (getMinimum() - pos);
			pos = getMinimum();
			if (len < 1) {
				return;
			}
		}
		// Pulls the window back so it ends at max. Example with max 700, pos 690, len 20: 709 >
		// 700, so pos becomes 681 and rows 681..700 are shown.
		if (pos + len - 1 > getMaximum()) {
			pos = getMaximum() - len + 1;
		}
		// Runs again because pulling back can pass min when the range is shorter than len. Example
		// with min 0, max 10, len 20: pos becomes -9, so len becomes 11 and pos 0.
		if (pos < getMinimum()) {
			len -= (getMinimum() - pos);
			pos = getMinimum();
			if (len < 1) {
				return;
			}
		}
		List result = bufferLoad(pos, len);
		for (int r = 0; (r < len) && (r < result.size()); r++) {
			setRow(r, (RowData) result.get(r));
		}
	}

	public void fillRows(int pos, int len) {
		fillRows(pos, len, false);
	}

	/**
	 * row is a visible item index, not a virtual row number. A null entry in values or image
	 * leaves that column as it was, while data, bg and fg are always overwritten.
	 */
	public void setRow(int row, RowData data) {
		if (row < 0) {
			return;
		}
		TableItem ti = dataTable.getItem(row);
		if ((ti == null) || (data == null)) {
			return;
		}
		if (data.values != null) {
			for (int i = 0; i < data.values.length; i++) {
				if (data.values[i] != null) {
					ti.setText(i, data.values[i]);
				}
			}
		}
		if (data.image != null) {
			for (int i = 0; i < data.image.length; i++) {
				if (data.image[i] != null) {
					ti.setImage(i, data.image[i]);
				}
			}
		}
		ti.setData(data.data);
		ti.setBackground(data.bg);
		ti.setForeground(data.fg);
	}

	/**
	 * The two-column layout set on c replaces the one-column layout set just before it, placing
	 * the table and the scrollbar side by side. The style argument is not passed to super.
	 */
	public VirtualTable(Composite parent, int style) {
		super(parent, 0);
		// create a grid layout with no spacing
		GridLayout gl = new GridLayout();
		gl.horizontalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 0;
		gl.numColumns = 1;
		this.setLayout(gl);
		c = this;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		c.setLayoutData(gd);
		gl = new GridLayout();
		gl.horizontalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 0;
		gl.numColumns = 2;
		c.setLayout(gl);
		// create the main table, sharing the row with the scrollbar widget.
		dataTable = new Table(c, SWT.MULTI | SWT.FULL_SELECTION);
		gd = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		dataTable.setLayoutData(gd);
		// we don't want the table to have its own vertical scroll. Using a
		// scrolled composite - see below
		dataTable.getVerticalBar().setVisible(false);
		// need to create a scrollcomposite widget and put a scroll bar inside
		// it
		sb = new ScrolledComposite(c, SWT.V_SCROLL) {
			// Takes only the width of the scrollbar and the full height of the composite, so the
			// grid gives this column just a bar's width.
			public Point computeSize(int arg0, int arg1, boolean arg2) {
				return new Point(getVerticalBar().getSize().x, c.getSize().y);
			};
		};
		sb.setAlwaysShowScrollBars(true);
		if (getScrollToolTip()) {
			sb.setToolTipText(generateScrollToolTip());
		}
		gd = new GridData(GridData.FILL_VERTICAL);
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.END;
		gd.verticalAlignment = GridData.BEGINNING;
		sb.setLayoutData(gd);
		sb.setSize(0, 0);
		// create the array we're using as the actual data
		buffer = new Vector();
		// remember the row the user selected in the main list.
		dataTable.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				System.out.println("selected: " + getTable().getSelectionIndex());
				currentlySelectedRow = getTable().getSelectionIndex();
			}
		});
		// scroll the virtual table when keyboard navigation reaches the edge
		// of the visible rows or pages up/down.
		getTable().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				boolean handleKey = false;
				switch (e.keyCode) {
				case SWT.ARROW_DOWN:
				case SWT.ARROW_UP:
				case SWT.PAGE_DOWN:
				case SWT.PAGE_UP:
					handleKey = true;
				}
				if (!handleKey) {
					return;
				}
				switch (e.keyCode) {
				case SWT.ARROW_DOWN:
					// scroll down by one
					if ((currentlySelectedRow == getTable().getSelectionIndex())
							&& (getTable().getSelectionIndex() == (getVisibleRowCount() - 1))) {
						// At max, setSelection ignores the step and the selection stays the same,
						// so fillRows sees an unchanged request and does nothing.
						setSelection(current_pos + 1);
						fillRows(getSelection(), getVisibleRowCount());
					}
					break;
				case SWT.ARROW_UP:
					if ((currentlySelectedRow == getTable().getSelectionIndex())
							&& (getTable().getSelectionIndex() == 0)) {
						setSelection(current_pos - 1);
						fillRows(getSelection(), getVisibleRowCount());
					}
					break;
				case SWT.PAGE_UP:
					// The page increment is the visible row count (set on resize); a target
					// outside the range is ignored by setSelection.
					setSelection((sb.getVerticalBar().getSelection() - sb
							.getVerticalBar().getPageIncrement()));
					fillRows(getSelection(), getVisibleRowCount());
					break;
				case SWT.PAGE_DOWN:
					setSelection((sb.getVerticalBar().getSelection() + sb
							.getVerticalBar().getPageIncrement()));
					fillRows(getSelection(), getVisibleRowCount());
					break;
				}
			}
		});
		// refill the rows when the scroll bar moves, except while dragging
		sb.getVerticalBar().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sb.setToolTipText(generateScrollToolTip());
				// While dragging, only the tooltip changes; the rows are refilled on the next
				// event that is not a drag.
				if (e.detail != SWT.DRAG) {
					// Keeps the last page full. Example with max 700 and 20 visible rows: a
					// selection of 690 becomes 681.
					if (getSelection() + getVisibleRowCount() > getMaximum()) {
						setSelection(getMaximum() - getVisibleRowCount() + 1);
					}
					fillRows(getSelection(), getVisibleRowCount());
				}
			}
		});
		// add resize listener to change page increment of scrollbar
		c.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event e) {
				System.out.println("resize ");
				sb.getVerticalBar().setPageIncrement(calculateVisibleRowCount());
				redrawRows();
			}
		});
	}

	public ScrolledComposite getScrolledComposite() {
		return sb;
	}

	public int getVisibleRowCount() {
		return visibleRowCount;
	}

	private void setVisibleRowCount(int visibleRowCount) {
		this.visibleRowCount = visibleRowCount;
	}

	/**
	 * Works out how many items fit and, if the view would run past max, either shrinks to the
	 * whole range or moves the position back. Items, contents, count and selection are updated
	 * only when the fitting count differs from visibleRowCount. Example with min 0, max 9 and 25
	 * fitting rows: pos becomes 0 and numRows becomes 10.
	 */
	public void redrawRows() {
		if ((dataTable == null) || (sb == null)) {
			return;
		}
		int numRows = calculateVisibleRowCount();
		int pos = -1;
		if (sb.getVerticalBar().getSelection() + numRows > getMaximum()) {
			// position extends past end of virtual table
			System.out.println("Trying to display past data set");
			int rowsInTable = getMaximum() - getMinimum() + 1;
			System.out.println("rowsInTable = " + rowsInTable + ", numRows = " + numRows);
			if (rowsInTable < numRows) {
				// not enough rows in the table to fill numRows, have to set the
				// right amount and do a table fill.
				pos = getMinimum();
				numRows = rowsInTable;
			} else {
				// plenty of rows in the table, can fill numRows by backing off
				// the position
				pos = getMaximum() - numRows + 1;
			}
		}
		if (numRows != getVisibleRowCount()) {
			if (numRows < getTable().getItemCount()) {
				int remove = getTable().getItemCount() - numRows;
				while (remove-- > 0) {
					getTable().remove(getTable().getItemCount() - 1);
				}
			} else {
				int add = dataTable.getItemCount();
				while (add < numRows) {
					new TableItem(dataTable, SWT.NONE);
					add++;
				}
			}
			if (pos < 0) {
				pos = getSelection();
			}
			// fillRows runs before visibleRowCount is updated, so it is handed numRows directly.
			fillRows(pos, numRows);
			setVisibleRowCount(numRows);
			setSelection(pos);
		}
	}

	/**
	 * Subtracts the border three times, the horizontal bar height when the table is narrower than
	 * its preferred width, and the header height. Example with height 400, border 2, header 20 and
	 * item height 18: (400 - 6 - 20) / 18 = 20 rows.
	 */
	private int calculateVisibleRowCount() {
		int spaceAvailable = getTable().getSize().y;
		spaceAvailable = spaceAvailable - getTable().getBorderWidth() * 2;
		spaceAvailable = spaceAvailable - getTable().getBorderWidth();
		int computedWidth = getTable().computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		if (getTable().getBounds().width < computedWidth) {
			spaceAvailable = spaceAvailable - getTable().getHorizontalBar().getSize().y;
		}
		if (getTable().getHeaderVisible()) {
			spaceAvailable = spaceAvailable - getTable().getHeaderHeight();
		}
		// The division is between ints, so the remainder is already dropped before floor is
		// applied.
		double numRows = java.lang.Math.floor(spaceAvailable / getTable().getItemHeight());
		int intNumRows = new Double(numRows).intValue();
		int headerHeight = getTable().getHeaderHeight();
		int gridHeight = getTable().getGridLineWidth();
		// A negative result, possible before the table has a real size, is reported as 0.
		if (intNumRows < 0) {
			intNumRows = 0;
		}
		return intNumRows;
	}

	/**
	 * ignoreChanges forces the fill even when the same window was requested before.
	 * setReady(false) also calls fillRows, which then returns at its ready check.
	 */
	public void setReady(boolean t) {
		ready = t;
		fillRows(getSelection(), calculateVisibleRowCount(), true);
	}

	public boolean getReady() {
		return ready;
	}
}
