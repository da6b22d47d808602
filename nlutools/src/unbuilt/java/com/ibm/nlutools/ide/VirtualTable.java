package com.ibm.nlutools.ide;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class VirtualTable extends Composite {

	// Scrolled Composite Object that the Vertical Bar lives in
	ScrolledComposite sb;
	
	// FIXME: Ideally, the VirtualTable will work with both Tables and 
	// Tree Tables. For now, they will work together for 
	// backwards compatiblity
	private TableTree dataTreeTable;
	private Table dataTable;
	Composite c;

    // If true, Scroll Bar will show a tool-tip with the selection amount
	private boolean scrollToolTip = false;
	// Number of rows currently visible in the table
	private int visibleRowCount = 0;
		
	private Text text;
	
	// Rows loaded around the visible range, starting at bufferPosition
	private Vector buffer;
	public int bufferPosition = 0;
	
	// Minimum and Maximum Values that the Scroll Bar can have
	private int min, max;

	// Line number of the first visible row
	int current_pos = -1; 
	
	// Important for comparing two selections and doing temporal
	// decision making (like optimizing for up/down arrows)
	int currentlySelectedRow = -1;

	// How many rows are currently being displayed?
	private int current_len = -1;
	
	// Should this table redraw?
	private boolean ready;
	
	public int getVirtualOffset() {
		return current_pos;
	}
	
	/**
	 * Listener that redraws rows when the user resizes a column
	 */
	private ControlAdapter columnResizeHandler = new ControlAdapter() {	
		public void controlResized(ControlEvent e) {
			redrawRows();
			super.controlResized(e);
		}
	};

	/**
	 * Get the serial number of the item selected 
	 * from the scroll bar
	 * @return  serial number for selected item
	 */
	public int getSelection() {
		// Returns -1 if the scroll bar cannot be read.
		try {
			return ((ScrolledComposite)sb).getVerticalBar().getSelection();
		} catch (Exception e) {
			return -1;
		}
	}

	
	/**
	 * Get internal TableTree object
	 */
	public TableTree getTableTree() {
		return dataTreeTable;
	}
	
	public Table getTable() {
		return dataTable;
	}

	
	/**
	 * Get minimum value for scroll bar
	 */
	public int getMinimum() {
		return min;
	}
	
	/**
	 * Get maximum value for scroll bar
	 */
	public int getMaximum() {
		return max;
	}
	
	/**
	 * Add a new column to the VirtualTable
	 */
	public TableColumn addColumn() {
		
		TableColumn tc = new TableColumn(dataTable, SWT.LEFT);
		if (tc != null)
		   tc.addControlListener(columnResizeHandler);
		
		return tc;
	}
	
	/**
	 * Set the range of values the scroll bar can take
	 * 
	 * @param s	minimum value
	 * @param e	maximum value
	 */
	public void setRange(int s, int e) {
		// The range is inclusive at both ends, so s equal to e gives a single row.
		if (e < s) // Don't accept invalid ranges
			return;
		
		System.out.println("max is " + e + " min is " + s);
		min = s;
		max = e;
		if (sb != null) {
			boolean changed = false;
			// If the bar sits below the new minimum, it is moved to the minimum and the rows are
			// refilled.
			if (((ScrolledComposite)sb).getVerticalBar().getSelection() < s) {
				((ScrolledComposite)sb).getVerticalBar().setMinimum(s);
				setSelection(s);
				changed = true;
			}  else
				((ScrolledComposite)sb).getVerticalBar().setMinimum(s);;

			// Likewise, a bar above the new maximum is moved to the maximum and the rows are
			// refilled.
			if (((ScrolledComposite)sb).getVerticalBar().getSelection() > e) {
				((ScrolledComposite)sb).getVerticalBar().setMaximum(e + ((ScrolledComposite)sb).getVerticalBar().getThumb());
				setSelection(e);
				changed = true;
			}  else
				((ScrolledComposite)sb).getVerticalBar().setMaximum(e + ((ScrolledComposite)sb).getVerticalBar().getThumb());
		
			if (changed) {
				redrawRows();
				fillRows(getSelection(), getVisibleRowCount());
			}
		}
	}

	public void setScrollToolTip(boolean showToolTip) {
	  if (showToolTip && !scrollToolTip) {
		  ((ScrolledComposite)sb).setToolTipText(generateScrollToolTip());
	  }
	  
	  scrollToolTip = showToolTip;
	}
	
	public boolean getScrollToolTip() {
		return scrollToolTip;
	}
	
	public String generateScrollToolTip() {
		return String.valueOf(getSelection());
	}
	
	/**
	 * Move the scroll bar to the given serial number if it lies within the range
	 * 
	 * @param serialNumber
	 */
	public void setSelection(int serialNumber) {
		// Out-of-range serial numbers are ignored, but the tooltip is still refreshed.
		if (serialNumber <= getMaximum() && serialNumber >= getMinimum()) {
			((ScrolledComposite)sb).getVerticalBar().setSelection(serialNumber);
		}
		
	    if (getScrollToolTip()) {
		  ((ScrolledComposite)sb).setToolTipText(generateScrollToolTip());
	    }
	}
	
	/**
	 * Return the rows from position to position + length, reloading the
	 * buffer when the requested rows are not in it
	 */
	public List bufferLoad(int position, int length) {

		boolean bufferFailed = false;;
		// The buffer is reused only when the whole requested span lies inside it; otherwise it is
		// rebuilt.
		if (position < bufferPosition)
		   bufferFailed = true;;
		if (position + length > bufferPosition + buffer.size())
		   bufferFailed = true;
		
		if (bufferFailed) {

			// On a miss the buffer is rebuilt to cover one length before and two lengths after
			// position, clamped to the scroll range. For example, position 100 and length 10
			// buffer rows 90 to 120 inclusive.
			int bufferStart = position - length;
			if (bufferStart < getMinimum()) 
				bufferStart = getMinimum();
			bufferPosition = bufferStart;
			
			int bufferEnd = position + (length * 2);
			if (bufferEnd > getMaximum())
				bufferEnd = getMaximum();
			
			System.out.println("Buffering from " + bufferStart + " to " + bufferEnd);
			buffer.clear();
			for (int i = bufferStart; i <= bufferEnd; i++) {
				
				RowData rd = new RowData();
				
				rd.image = null;
				rd.data = null;
				rd.values = new String[2];
				rd.values[0] = String.valueOf(i);
				rd.values[1] = String.valueOf(700 - i);
	
				System.out.println(" " + i + ":Created "+
						rd.values[0] + "," + rd.values[1]);
				
				buffer.add(rd);
			}
		}
		
		// Turns the absolute position into an offset inside the buffer. With bufferPosition 90,
		// position 100 and length 10, this returns buffer entries 10 to 19.
		return buffer.subList(position - bufferPosition, position - bufferPosition + length);
	}
	
	/**
	 * Fill the visible table rows with the data starting at position,
	 * clamped to the scroll bar range
	 */
	public void fillRows(int position, int length, boolean force) {
		
		System.out.println("fillRows(" + position + "," + length + ")");

		/*
		 * FIXME: if tool gets changed, setReady is called, and everything gets 
		 * redrawn
		 *  
		 **/
		if (!getReady())
			return;
		
		// Skips work when the same span is already shown, unless force is set. setReady always
		// forces a refill.
		if (!force && position == current_pos && length == current_len) {
			System.out.println("not bothering, nothing's changed");
			return;
		}
		
		List rows;
		
		// Records the requested span before clamping, so the unchanged-span check compares against
		// what callers asked for.
		current_pos = position;
		current_len = length;
		
		
		// Rows above the minimum are trimmed off the front, and nothing is drawn if none remain.
		if (position < getMinimum()) {
			int linesToDecrease = getMinimum() - position;

			position = getMinimum();
			length -= linesToDecrease;
			
			if (length < 1)
				return;
		}

		// A span running past the maximum is shifted back rather than shortened. With max 50,
		// position 45 and length 10, the last row would be 54, so position moves back 4 to 41.
		if (position + length - 1 > getMaximum()) {
			int linesToMove = (position + length-1 - getMaximum()); 

			position -= linesToMove;
		}
		
		// The backward shift can cross the minimum when the range holds fewer rows than length, so
		// the front is trimmed again.
		if (position < getMinimum()) {
			int linesToIncrease = getMinimum() - position;
			position = getMinimum();
			length -= linesToIncrease;
			if (length < 1)
				return;
		}
		
		rows = bufferLoad(position, length);
		
		RowData rd;
		// Table rows past the loaded data keep their old contents.
		for (int i=0; i < length; i++) {
			if (i < rows.size()) {
				rd = (RowData)rows.get(i);
				setRow(i, rd);
			}
			
		}
	}
	
	public void fillRows(int position, int length) {
		fillRows (position, length, false);
	}
	
	/**
	 * Set a row in the VirtualTable
	 * 
	 * @param index	Index where row is to be inserted
	 * @param data 	RowData object containing data for new row
	 */
	public void setRow(int index, RowData data) {
		
		if (index < 0)
			return;
		
		// Index is a table row slot, counted from the first visible row, not a serial number.
		TableItem tabItem = getTable().getItem(index);
	
		if (tabItem == null || data == null) {
			return;
		}
		
		if (data.values != null) {
			for (int col = 0; col < data.values.length; col++) {
				if (data.values[col] != null) { 
					tabItem.setText(col, data.values[col]);
				}
			}
		}
		// Images are only ever set here, never cleared, so an image stays until another one
		// replaces it.
		if (data.image != null) {
			for (int col=0; col< data.image.length; col++) {
				if (data.image[col] != null) {
					
					tabItem.setImage(col, data.image[col]);
				}
			}
		}
		
		// Data, background and foreground are always applied, so a null value here resets them.
		tabItem.setData(data.data);
		
		tabItem.setBackground(data.bg);
		
		tabItem.setForeground(data.fg);
	}

	public VirtualTable(Composite parent, int style) {
		super(parent, SWT.NONE);

		// Clear Outside Margins
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.numColumns = 1;
		setLayout(layout);

		// Create a Composite Group that holds the table and scroll bar 
		c = this;
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessVerticalSpace = true;
		data.grabExcessHorizontalSpace = true;
		c.setLayoutData(data);
		
		GridLayout tableLayout = new GridLayout();
		tableLayout.horizontalSpacing = 0;
		tableLayout.marginWidth = 0;
		tableLayout.marginHeight = 0;
		tableLayout.verticalSpacing = 0;
		tableLayout.numColumns = 2;
		c.setLayout(tableLayout);
		
		// Create the table that will hold the information
		dataTable = new Table(c, SWT.MULTI | SWT.FULL_SELECTION);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		dataTable.setLayoutData(gd);
		
		// The table's own bar is hidden. Scrolling goes through the separate ScrolledComposite
		// bar, because the table only ever holds one screenful of items.
		dataTable.getVerticalBar().setVisible(false);
		
		// Create a scroll pane for the scroll bar
		//  hiding the scroll bars of the table itself
		sb = new ScrolledComposite(c, SWT.V_SCROLL)
		{
			public Point computeSize(int wHint, int hHint, boolean changed)
			{
				// The pane is as wide as its vertical bar and as tall as the whole composite, so
				// it shows only a full-height scroll bar beside the table.
				return new Point(((ScrolledComposite)this).getVerticalBar().getSize().x,c.getSize().y);
			}
		};
		sb.setAlwaysShowScrollBars(true);
		if (getScrollToolTip()) {
     	    ((ScrolledComposite)sb).setToolTipText(generateScrollToolTip());
		}
		
		GridData sd = new GridData(GridData.VERTICAL_ALIGN_FILL
                		| GridData.GRAB_VERTICAL);
		sd.grabExcessVerticalSpace = true;
		sd.horizontalAlignment = GridData.END;
		sd.verticalAlignment = GridData.BEGINNING;

		sb.setLayoutData(sd);
		// The pane has no content of its own; its bar is only used as a scroll position.
		sb.setSize(0,0);
		
		buffer= new Vector();
		
		// Remember which row is selected, for the arrow key handling below
		dataTable.addSelectionListener(new SelectionListener()
		{

            public void widgetDefaultSelected(SelectionEvent arg0) {
			}

			public void widgetSelected(SelectionEvent arg0) {
		    	System.out.println("selected: " + getTable().getSelectionIndex());
		    	// Saved so the key handler can tell whether an arrow key failed to move the
		    	// selection.
		    	currentlySelectedRow = getTable().getSelectionIndex();
			}
			
		});
        ((Control) getTable()).addKeyListener(new KeyAdapter() {
       	 
		    public void keyPressed(KeyEvent e) {

		      // FIXME: A better way of associating actions with key events
		      // would be to keep a vector of valid SWT keycodes, and check
		      // if one of those it was pressed

		      // So first check if the key entered was valid
		      boolean validKeyCode = false;
		      switch (e.keyCode) {
		      case SWT.ARROW_DOWN:
		      case SWT.ARROW_UP:
		      case SWT.PAGE_UP:
		      case SWT.PAGE_DOWN:
		      	validKeyCode = true;
		      	break;
		      }
		      
		      // If it was, we can do these actions
		      if (validKeyCode)
		      switch (e.keyCode) {
		      case SWT.ARROW_UP:
			      // The data only scrolls when the selection was already on the top row and stayed
			      // there, meaning the table could not move up any further.
			      if (currentlySelectedRow == getTable().getSelectionIndex() 
			      	&& getTable().getSelectionIndex() == 0) {

			      	// Save previous location
			      	setSelection(current_pos -1);
			      	
			      	// Sync up visible elements with scroll bar
			      	fillRows(getSelection(),getVisibleRowCount());
			      }
			      break;

		      case SWT.ARROW_DOWN:
			      // The same rule applies for the bottom visible row when moving down.
			      if (currentlySelectedRow == getTable().getSelectionIndex() 
			      	&& getTable().getSelectionIndex() == getVisibleRowCount()-1) {

			      	// Save previous location
			      	setSelection(current_pos+1);
			      	
			      	// Sync up visible elements with scroll bar
			      	fillRows(getSelection(),getVisibleRowCount());
			      }
			      break;
		      case SWT.PAGE_UP:
			      	// Paging moves by the page increment, which the resize handler sets to the
			      	// visible row count. A target outside the range is ignored by setSelection.
			      	setSelection(((ScrolledComposite)sb).getVerticalBar().getSelection() - ((ScrolledComposite)sb).getVerticalBar().getPageIncrement());  	
			      	fillRows(getSelection(),getVisibleRowCount());
			      	break;
		      case SWT.PAGE_DOWN:
			      	setSelection(((ScrolledComposite)sb).getVerticalBar().getSelection() + ((ScrolledComposite)sb).getVerticalBar().getPageIncrement());  	
			      	fillRows(getSelection(),getVisibleRowCount());
			      	break;
		      }
		    }
        }); 
 
		
		// This is the listener for the scrollbar. We populate our table when scrolling
		((ScrolledComposite)sb).getVerticalBar().addSelectionListener(
				new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				((ScrolledComposite)sb).setToolTipText(generateScrollToolTip());				
				// While the thumb is dragged only the tooltip follows; rows are refilled when the
				// drag ends.
				if (event.detail != SWT.DRAG) { // rows are not refilled while the thumb is being dragged
					  if (getSelection() + getVisibleRowCount() > getMaximum()) {
					  	   // Keeps the last page full. With max 100 and 10 visible rows, the bar
					  	   // is pulled back to 91.
					  	   setSelection(getMaximum() - getVisibleRowCount() + 1);
					  }
					  
					  fillRows(getSelection(),getVisibleRowCount());
				}
			}
		});

		
		// Very important resize comparator invoked when
		//    we resize
		c.addListener(SWT.Resize, new Listener()
			{
				public void handleEvent(Event event)
				{
					System.out.println("resize ");
					((ScrolledComposite)sb).getVerticalBar().setPageIncrement(calculateVisibleRowCount());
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

	private void setVisibleRowCount(int argVisibleRowCount) {
		visibleRowCount = argVisibleRowCount;
	}
	
	public void redrawRows() {
		if (dataTable != null) {
			if (sb == null)
				return;
			
			int startPoint = -1;
			
			int numRows = calculateVisibleRowCount();
			
			// Near the end of the range, the start moves back so the view ends on the maximum. If
			// the whole range is shorter than the view, it starts at the minimum and shows only
			// that many rows.
			if (((ScrolledComposite)sb).getVerticalBar().getSelection() + numRows > getMaximum()) {
				System.out.println("Trying to display past data set");
				
				int rowsInTable = getMaximum() - getMinimum() + 1;
				System.out.println("rowsInTable = " + rowsInTable + ", numRows = " + numRows);
				
				if (rowsInTable < numRows) {
					startPoint = getMinimum();
					numRows = rowsInTable;
				} else {
					startPoint = getMaximum() - numRows + 1;
				}
			}
			
			// Items are added or removed and refilled only when the row count changes; a plain
			// scroll position is not reapplied here.
			if (numRows != getVisibleRowCount()) {
				if (numRows < getTable().getItemCount()) {
					int rowsToRemove = getTable().getItemCount() - numRows;
					while (rowsToRemove-->0)
						getTable().remove(getTable().getItemCount()-1);
				} else {
					for (int i= dataTable.getItemCount(); i< numRows; i++) {
						new TableItem(dataTable,SWT.NULL);
					}
				}
				
				// -1 means no adjustment was needed, so the current bar position is used.
				if (startPoint < 0) 
					startPoint = getSelection();
				
				fillRows(startPoint,numRows);
				setVisibleRowCount(numRows);
				setSelection(startPoint);
			}
		}
	}
	
	private int calculateVisibleRowCount() {

		// Usable height is the table height minus its borders, minus a horizontal bar if the
		// columns are wider than the table, minus the header.
		int height = getTable().getSize().y - getTable().getBorderWidth()*2;
		height = height - getTable().getBorderWidth();

		int width = getTable().computeSize(SWT.DEFAULT, SWT.DEFAULT).x;

		if (getTable().getBounds().width < width) {
			height -= ((Scrollable)getTable()).getHorizontalBar().getSize().y;
		}

		if (getTable().getHeaderVisible()) {
			height -= getTable().getHeaderHeight(); // account for the header too!
		} 
		
		// This is integer division, so partial rows are dropped. For example, a height of 95 with
		// an item height of 18 gives 5 rows.
		double rows = Math.floor(height / getTable().getItemHeight());
		
		int rowCount = new Double(rows).intValue();
		int headerHeight = getTable().getHeaderHeight();
		int gridLine = getTable().getGridLineWidth();
		
		// A table shorter than its header would otherwise give a negative count.
		if (rowCount < 0) 
			rowCount = 0;
		
		return rowCount;
	}
	
	public void setReady(boolean r) {
		
		ready = r;
		
		// Forces a full refill, since the data behind unchanged positions may differ.
		fillRows(getSelection(), calculateVisibleRowCount(), true);
	}
	
	public boolean getReady() {
		return ready;
	}
}
