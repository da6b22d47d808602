/*
 * Shows a window onto a numbered range of rows, min to max, in a TableTree that holds only as many
 * items as fit on screen. A separate bar-only ScrolledComposite stands in for the table's hidden
 * vertical bar, and its selection is the first row number shown. Resizing the container, or any
 * column made by addColumn, runs redrawRows, which sets the item count from
 * calculateVisibleRowCount and then calls fillRows. Scroll bar moves and arrow or page keys set
 * the bar's selection and call fillRows directly. fillRows clamps the window into range, gets its
 * rows from bufferLoad and copies them into the items with setRow; nothing is filled until
 * setReady(true).
 */
package com.ibm.nlutools.ide;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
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

/**
 * This class implements a virtual TableTree.  To the user of this class it behaves very similiar to a normal 
 * TableTree.  The main difference is that only the visible rows are actually created.  This means that a table 
 * with millions of rows can be displayed very quickly with a very minimum memory footprint.
 */

public class VirtualTableTree extends Composite {
	
	/**
	 * Holds one item per visible row; after a fill, item k shows row pos + k of that fill.
	 */
	private TableTree dataTreeTable;

	/**
	 * Same object as this composite, set in the constructor.
	 */
	Composite container; 
	/**
	 * Its vertical bar holds the real scroll position: the first row number shown, within
	 * min..max.
	 */
	ScrolledComposite scroller;
	
	private boolean scrollToolTip = false;

	/**
	 * Item count set by the last redrawRows that changed it; keys and the scroll bar use it as the
	 * window length.
	 */
	private int visibleRowCount = 0;
	
	private Text text;
	
	/**
	 * Cache of generated rows; buffer.get(k) holds row bufferPosition + k.
	 */
	private Vector buffer;
	public int bufferPosition = 0;
	
	/**
	 * Inclusive bounds of the row numbers, set by setRange; both start at 0.
	 */
	private int min;
	private int max;

	/**
	 * Start and length of the last window fillRows was asked for, stored before clamping; -1 until
	 * the first fill. Arrow keys step from current_pos.
	 */
	int current_pos = -1;
	private int current_len = -1;
	

	private boolean ready; // Don't bother with stuff until I'm ready
	/**
	 * Table index last reported by the selection listener; the key handler compares it with the
	 * live index to see whether the highlight moved.
	 */
	int currentlySelectedRow = -1;
	/**
	 * One instance shared by every column from addColumn.
	 */
	private ControlAdapter  columnResizeHandler = new ColumnResizeHandler(this);
	public int getSelection() { 
		// Any exception while reading the bar yields -1.
		try{return scroller.getVerticalBar().getSelection();}catch(Exception e){};
		return -1 ; 
	}
	public TableTree getTableTree(){return dataTreeTable;}
	public Table getTable(){return dataTreeTable.getTable();}
	public int getMinimum(){ return min;}
	public int getMaximum() { return max;}
	

	
	/**
	 * Columns made here get the resize handler, so a width change that adds or removes the
	 * horizontal bar reruns redrawRows.
	 */
	public TableColumn addColumn(){
		TableColumn nc = new TableColumn(dataTreeTable.getTable(),SWT.LEFT);
		if(nc != null){
			nc.addControlListener(columnResizeHandler);
			
		}
		return nc;
	}
	
	
	/**
	 * An inverted range is ignored. The bounds are stored first, so the setSelection calls below
	 * already check against them. A selection outside the new range moves to the nearer bound and
	 * forces a redraw: selection 50 with setRange(0, 30) moves it to 30.
	 */
	public void setRange(int newmin, int newmax){
		if(newmax < newmin)
			return;
		System.out.println("max is "+newmax+" min is "+newmin);
		//set the min and max
		min = newmin;
		max = newmax;
		if(scroller != null) {
			boolean refresh = false;
			if(scroller.getVerticalBar().getSelection() < newmin) {
				scroller.getVerticalBar().setMinimum(newmin);
				setSelection(newmin);
				refresh = true;
			}
			else 
				scroller.getVerticalBar().setMinimum(newmin);

			if(scroller.getVerticalBar().getSelection() > newmax) {
				scroller.getVerticalBar().setMaximum(newmax);
				setSelection(newmax);
				refresh = true;
			}				
			else		
				scroller.getVerticalBar().setMaximum(newmax);

			// redrawRows refills only when its computed row count differs from visibleRowCount.
			if(refresh)
				redrawRows();
		}
	}
			
	/**
	 * Text is set only when turning the flag on; turning it off leaves the last text and just
	 * stops setSelection updating it.
	 */
	public void setScrollToolTip(boolean t) {
		if(t && !scrollToolTip)
			scroller.setToolTipText(generateScrollToolTip());
		scrollToolTip = t;
	}
	public boolean getScrollToolTip() {
		return scrollToolTip;
	}
	public String generateScrollToolTip() {
		return String.valueOf(getSelection());
	}
	/**
	 * A value outside min..max is dropped silently and the bar stays put; callers read
	 * getSelection back, so they see the unchanged position.
	 */
	public void setSelection(int selection){
		if(selection > getMaximum() || selection < getMinimum())
			{} //do nothing
		else
			scroller.getVerticalBar().setSelection(selection);
		if(getScrollToolTip())
		scroller.setToolTipText(generateScrollToolTip());		
	}
	
	
	
	// Returns the rows pos..pos+len-1, refilling the buffer with generated rows when they are not buffered
	public List bufferLoad(int pos, int len){
		// pre is negative when the window starts before the cache; post is positive when it ends
		// after it. Either regenerates the cache; otherwise cached rows are reused.
		int pre = pos - bufferPosition;
		int post = (pos + len) - (bufferPosition + buffer.size());
		boolean change = false;
		if(pre < 0 ) {
			change = true;
		}
		else if(post > 0){
			change = true;
		}
		if(change) {
			// The new cache spans one window length before pos to two after it, clamped to
			// min..max, so short scrolls either way stay inside it. Example: pos 100, len 20, min
			// 0, max 1000 caches rows 80 to 140.
			int newbp = pos - len; // backup 1 len but don't go past the min
			if(newbp < getMinimum())
				newbp = getMinimum();
			bufferPosition = newbp;
			int bl = pos + len * 2; // add len again, but no more than max
			if(bl > getMaximum())
				bl = getMaximum();
			System.out.println("Buffering from "+newbp+" to "+bl);
			buffer.clear();
			
			// bl is inclusive; each row is built from its number alone, with two column texts and
			// no image or data.
			for(int i = newbp; i <= bl; i++) {
				RowData r = new RowData();
				r.image = null;
				r.data = null;
				r.values = new String[2];
				r.values[0] = String.valueOf(i);
				r.values[1] = String.valueOf(700-i);
				System.out.println(" "+i+":Created "+r.values[0]+","+r.values[1]);
				buffer.add(r);
			}
		}
		
		// Returns a view into the buffer; in the example above, subList(20, 40), rows 100 to 119.
		// The window must already lie within min..max, as fillRows ensures, or the indexes fall
		// outside the cache.
		return buffer.subList(pos-bufferPosition,pos - bufferPosition+len);	
	}				
	/**
	 * With force false, a call repeating the last requested pos and len returns without work.
	 */
	public void fillRows(int pos, int len, boolean force) {
		System.out.println("fillRows("+pos+","+len+")");
		if(!getReady())
			return;
		if(!force)
			if(pos == current_pos && len == current_len) {
				System.out.println("not bothering, nothing's changed");
				return; // ignore duplicates
			}
		// Stored before clamping, so repeating the same out-of-range request is also skipped.
		current_pos = pos; 
		current_len = len;
		
		// cap
		if(pos < getMinimum()){
			int min = getMinimum();
			int rem = min - pos;
			len = len - rem;
			pos = min;
			if(len < 1)// nothing to fill
				return;
		}
		// The window now starts at or after min; one running past max slides back to end at max,
		// and if that drops it below min it is shortened again. Example: min 0, max 2, pos 0, len
		// 5: end 4 slides pos to -2, then rem 2 gives pos 0, len 3, rows 0 to 2.
		int end = pos + len - 1;
		if(end > getMaximum())
			pos = getMaximum() - len + 1;
		if(pos < getMinimum()){
			int min = getMinimum();
			int rem = min - pos;
			len = len - rem;
			pos = min;
			if(len < 1)// nothing to fill
				return;
		}
		

		// get data
		List values = bufferLoad(pos,len);
		// Items past len keep what they showed before.
		int i = 0;
		while(i < len) {
			setRow(i,(RowData)values.get(i));
			i++;
		}
	}
	
	public void fillRows(int pos, int len) {
		fillRows(pos,len,false);
					
	}
	
	// this sets data / row ... row "i" to RowData
	public void setRow(int i, RowData rd ) {
		// Null entries in values or image are skipped, so that cell keeps what the item showed
		// before.
		if(i < 0)
				return;
		TableItem ti = dataTreeTable.getTable().getItem(i);
		if(ti == null || rd == null)
			return; 
		
		if(rd.values != null )
            for(int  z = 0 ; z < rd.values.length; z++)
                if(rd.values[z] != null)
                	ti.setText(z,rd.values[z]);
                    
		if(rd.image != null)
			for(int  z = 0; z < rd.image.length; z++)
				if(rd.image[z] != null)
					ti.setImage(z,rd.image[z]);

		ti.setData(rd.data);

		// Colours are set even when null, which in SWT restores the defaults.
		ti.setBackground(rd.bg);
		ti.setForeground(rd.fg);
	}
	
	
	public VirtualTableTree(Composite parent, int style) {
		super(parent, SWT.NONE);
		GridLayout l = new GridLayout();
		l.horizontalSpacing = 0;
		l.marginWidth = 0;
		l.marginHeight = 0;
		l.verticalSpacing = 0;
		l.numColumns = 1;
		setLayout(l);
				
		// container is this composite, so the two-column layout below replaces the one-column
		// layout above; the table takes the left column, the scroller the right.
		this.container = this;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		container.setLayoutData(gd);
		
		
		l = new GridLayout();
		l.horizontalSpacing = 0;
		l.marginWidth = 0;
		l.marginHeight = 0;
		l.verticalSpacing = 0;
		l.numColumns = 2;
		container.setLayout(l);
		
		dataTreeTable = new TableTree(container,SWT.FULL_SELECTION|SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL);

		
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		this.dataTreeTable.setLayoutData(gd);		
		// The table's own bar would only scroll the few items that exist, so scrolling goes
		// through the scroller's bar.
		this.dataTreeTable.getTable().getVerticalBar().setVisible(false);		
		
		
		this.scroller = new ScrolledComposite(container,SWT.V_SCROLL)
		{
			public Point computeSize( int wHint, int hHint, boolean changed)
			{
				// The scroller has no content and is sized to its bar's width and the container's
				// height, so only the bar shows.
				Point r =  new Point(getVerticalBar().getSize().x,container.getSize().y);
				return  r;
			}
		};
		scroller.setAlwaysShowScrollBars(true);
		
		if(getScrollToolTip())
			scroller.setToolTipText(generateScrollToolTip());		
		gd = new GridData(GridData.FILL_VERTICAL);
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = 3; // end
		gd.verticalAlignment = GridData.BEGINNING;
		scroller.setLayoutData(gd);	
		
		scroller.setSize(0, 0);
		buffer = new Vector();
		// Records the selected index for the key handler.
		dataTreeTable.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e){
				
			}
			public void widgetSelected(SelectionEvent e){
				System.out.println("selected: "+ getTable().getSelectionIndex());				
				
				currentlySelectedRow = getTable().getSelectionIndex();
			}
		});
		dataTreeTable.addKeyListener( new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				boolean menuKey = false;
				switch(e.keyCode) {
					case SWT.ARROW_UP:
					case SWT.ARROW_DOWN:
					case SWT.PAGE_UP:
					case SWT.PAGE_DOWN:
					menuKey = true;
						break;
				}
				
				if(menuKey){
					switch(e.keyCode) {
						case SWT.ARROW_UP:
							// If the currentlySelectedRow is the first row
							// in the table then we need to move back one row
							if(currentlySelectedRow == getTable().getSelectionIndex()) {
								// Up on item 0 when the highlight did not move steps the window
								// back one row; at min, setSelection drops the value and the bar
								// stays put.
								if(getTable().getSelectionIndex() == 0){								
									setSelection(current_pos + -1);
									fillRows(getSelection(), getVisibleRowCount());
								} 
							}
						break;
						case SWT.ARROW_DOWN:
							// If the currentlySelectedRow is the last row
							// in the table then we need to move forward one row
							if(currentlySelectedRow == getTable().getSelectionIndex()) {
								// Down on the last item when the highlight did not move steps the
								// window forward one row.
								if(getTable().getSelectionIndex() == getVisibleRowCount() - 1){
									setSelection(current_pos + 1);
									fillRows(getSelection(), getVisibleRowCount());
								}
							}
						break;
						case SWT.PAGE_UP:
							// Pages move by the bar's page increment, which the resize listener
							// sets to the row count. A step past min or max is dropped: min 0,
							// selection 5, increment 10 leaves the bar at 5.
							setSelection(scroller.getVerticalBar().getSelection() 
																- scroller.getVerticalBar().getPageIncrement() );
							fillRows(getSelection(), getVisibleRowCount());
						break;
						case SWT.PAGE_DOWN:
							setSelection(scroller.getVerticalBar().getSelection() + scroller.getVerticalBar().getPageIncrement());
							fillRows(getSelection(), getVisibleRowCount());
						break;
					}
				}
			}
		});
		scroller.getVerticalBar().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
					scroller.setToolTipText(generateScrollToolTip());
					// While the thumb is dragged only the tooltip changes. Otherwise a window
					// running past max is pulled back to end at max: max 99, 10 rows, selection 95
					// becomes 90.
					if (e.detail!=SWT.DRAG)
					{
							if(getSelection() + getVisibleRowCount() > getMaximum()){
								int vis = getMaximum() - getVisibleRowCount();
								setSelection(vis+1);
							}
							fillRows(getSelection(), getVisibleRowCount());
					}
			}
		});	
		container.addListener(SWT.Resize, new Listener(){
			public void handleEvent(Event e)
			{
					System.out.println("resize ");
					// Recalculate the rows so a page scroll moves by one screen, then refill
						int newNumRows = calculateVisibleRowCount();
						// Set before redrawRows so Page Up and Down move by one screen.
						scroller.getVerticalBar().setPageIncrement(newNumRows);
					redrawRows();
			}
		});
	}
	
	public ScrolledComposite getScrolledComposite() {
		return scroller;
	}
	
    /**
	 * Gets the visibleRowCount.
	 * @return Returns a int
	 */
	public int getVisibleRowCount() {
		return visibleRowCount;
	}


	
	/**
	 * Sets the visibleRowCount.
	 * @param visibleRowCount The visibleRowCount to set
	 */
	private void setVisibleRowCount(int visibleRowCount) {
		this.visibleRowCount = visibleRowCount;
	}

    /**
     * When the bar's position plus the row count exceeds max, the window is anchored to end at
     * max, or to start at min when the whole range is smaller: min 0, max 4 with 10 rows fitting
     * gives offset 0 and 5 rows. If the count equals visibleRowCount nothing changes.
     */
    public void redrawRows() {
        if(dataTreeTable.getTable() == null || scroller == null) return;

        int newNumRows = calculateVisibleRowCount();
        
        int offset = -1;

        // If the visible rows would run past the end of the data set,
        // start them so that the last row is the maximum
        if( ( scroller.getVerticalBar().getSelection() +  newNumRows) > getMaximum() ){	            
        	System.out.println("Trying to display past data set");
        	int rowsInTable =  ( getMaximum() - getMinimum() + 1 );
        	System.out.println("rowsInTable = " + rowsInTable + ", numRows = " + newNumRows);
            if(rowsInTable < newNumRows){
            	offset = getMinimum();
                newNumRows = rowsInTable; 
            }
            else
            	offset = getMaximum() - newNumRows + 1;
        }



        
        // If we changed the row count, we have to do some more stuff
        if (newNumRows != getVisibleRowCount() ) {
            // Items are disposed from the end or appended, so the items kept stay at their
            // indexes.
            if (newNumRows < getTable().getItemCount()) {
                // Remove the excess
            	int test = getTable().getItemCount() - newNumRows; 
                while (test-- > 0) {
                    TableTreeItem[] items = dataTreeTable.getItems();
                    items[items.length - 1].dispose();
                }
            }
            else {
                // Add in enough new rows to get the wanted rows
                int i = dataTreeTable.getItemCount();
                while( i < newNumRows)
                {
					new TableTreeItem(dataTreeTable, SWT.NONE);
                    i++;
                }
            }

            
            // Without anchoring the window stays at the bar's position; the fill runs before
            // visibleRowCount is updated, then the bar moves to the offset.
            if(offset < 0)
            		offset = getSelection();
            	fillRows(offset, newNumRows);
            setVisibleRowCount(newNumRows);
            setSelection(offset);
        }
    }
	    
    private int calculateVisibleRowCount() {
        // Usable height is the table height less three border widths, the horizontal bar when
        // columns need more width than the table has, and the header when shown, divided by item
        // height and rounded down, never below 0. Example: height 200, border 1, header 20, item
        // height 18 gives 177 / 18 = 9 rows.
        int visibleRowCount = dataTreeTable.getSize().y 
        	- dataTreeTable.getBorderWidth() * 2
        	- dataTreeTable.getBorderWidth();
        
        // What our preferred width is
        int preferredWidth = dataTreeTable.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        // What the tablettree width is 
        int tableTreeWidth = dataTreeTable.getBounds().width;

        // If the table width is less than the preferred table size, we have a horizontal bar.
        if (tableTreeWidth < preferredWidth) {
            visibleRowCount = visibleRowCount - dataTreeTable.getTable().getHorizontalBar().getSize().y;
        }
        
        if(dataTreeTable.getTable().getHeaderVisible()) {
            visibleRowCount = visibleRowCount - dataTreeTable.getTable().getHeaderHeight();            
        }
        
        double aboutHowManyRows = Math.floor( visibleRowCount / dataTreeTable.getItemHeight() );
        visibleRowCount = new Double(aboutHowManyRows).intValue() ;
        int headerHeight = dataTreeTable.getTable().getHeaderHeight();
        int gridLineWidth = dataTreeTable.getTable().getGridLineWidth();
            
        if (visibleRowCount < 0) visibleRowCount = 0;
        
        return visibleRowCount;
    }

    

	/**
	 * Forces a fill at the bar's position with a freshly computed row count, bypassing the repeat
	 * check; with false, fillRows returns at once.
	 */
	public void setReady(boolean b) { 
		ready = b; 
		fillRows(getSelection(),calculateVisibleRowCount(),true);
	}
	public boolean getReady() { return ready;}

}
