/*
 * Shows a large indexed range of rows in a table that only ever holds as many items as fit on
 * screen. The composite lays out a TableTree, with its own vertical bar hidden, beside a
 * ScrolledComposite whose vertical bar serves as the scroll bar; that bar's selection is the data
 * index of the first shown row within [min, max]. redrawRows sizes the item pool to the fitting
 * row count, and fillRows clamps the requested window, pulls it through bufferLoad's cache and
 * copies each RowData into an item with setRow. Key, scroll and resize listeners move the bar and
 * call these again. No row is filled until setReady(true).
 */
package com.ibm.nlutools.ide;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class VirtualTableTree extends Composite {

    /**
     * Package-visible so the key and scroll handlers can read and move its vertical bar.
     */
    ScrolledComposite sb;
    private TableTree dataTreeTable;
    /**
     * Set to this composite in the constructor; VirtualScrolledComposite reads its height.
     */
    Composite c; 

    private boolean scrollToolTip = false;
    private int visibleRowCount = 0;

    private Text text;
    /**
     * Cache of RowData for consecutive data indices starting at bufferPosition; only bufferLoad
     * refills it.
     */
    private Vector buffer;
    
    public int bufferPosition = 0;
 
    /**
     * Inclusive bounds of the data indices, set by setRange; both are 0 until it is called.
     */
    private int min;
    private int max;

    /**
     * Window last requested from fillRows, stored before clamping; the -1 start means the first
     * call is never skipped as unchanged.
     */
    int current_pos = -1;
    private int current_len = -1;

    private boolean ready;
    
    /**
     * Table selection index as last reported by the selection listener; the key handler compares
     * it with the live selection.
     */
    int currentlySelectedRow = -1; 
        
    private ControlAdapter columnResizeHandler = new ColumnResizeHandler(this);

    public int getSelection() {
        try {
            // Any exception while reading the bar yields -1, which redrawRows and setReady pass on
            // as a start row.
            return sb.getVerticalBar().getSelection();
        } catch (Exception e) {
            return -1;
        }
    }

    public TableTree getTableTree() {
        return dataTreeTable;
    }

    public Table getTable() {
        return dataTreeTable.getTable();
    }

    public int getMinimum() {
        return min;
    }

    public int getMaximum() {
        return max;
    }

    public TableColumn addColumn() {
        TableColumn tc = new TableColumn(dataTreeTable.getTable(),
                SWT.LEFT);

        if (tc != null) {
            // Every column shares the one resize listener instance.
            tc.addControlListener(columnResizeHandler);            
        }

        return tc;
    }

    public void setRange(int min, int max) {

        // A reversed range is ignored and the old bounds stay.
        if (max < min) {
        } else {

            System.out.println("max is " + max + " min is " + min);

            this.min = min;
            this.max = max;

            if (sb != null) {

                // Set when the bar's selection had to be pulled into the new range, since the rows
                // on screen then no longer match the bar.
                boolean recalculate = false;

                // --- min ---
                if (sb.getVerticalBar().getSelection() < min) {
                    sb.getVerticalBar().setMinimum(min);
                    // setSelection checks against the fields just stored, so min is accepted here.
                    this.setSelection(min);
                    recalculate = true;
                } else {
                    sb.getVerticalBar().setMinimum(min);
                }

                // --- max ---
                if (sb.getVerticalBar().getSelection() > max) {
                    sb.getVerticalBar().setMaximum(max);
                    this.setSelection(max);
                    recalculate = true;
                } else {
                    sb.getVerticalBar().setMaximum(max);
                }

                if (recalculate) {
                    this.redrawRows();
                }
            }
        }
    }

    public void setScrollToolTip(boolean enable) {
        // The text is set only when switching from off to on; afterwards setSelection keeps it
        // current.
        if (enable == true && this.scrollToolTip == false) {
            sb.setToolTipText(generateScrollToolTip());
        }

        scrollToolTip = enable;
    }

    public boolean getScrollToolTip() {
        return scrollToolTip;
    }

    public String generateScrollToolTip() {
        return String.valueOf(this.getSelection());
    }

    /**
     * Besides ignoring out-of-range positions, the tool tip is refreshed on every call, moved or
     * not.
     */
    public void setSelection(int sel) {
        // positions outside the range are ignored
        if (sel > this.getMaximum())
            ;
        else if (sel < this.getMinimum())
            ;
        else {
            sb.getVerticalBar().setSelection(sel);
        }

        if (this.getScrollToolTip()) {
            sb.setToolTipText(generateScrollToolTip());
        }
    }

    // load within the current buffer a region of data that includes the given position
    public List bufferLoad(int position, int len) {
        // The cache is refilled only when the requested window [position, position+len) is not
        // wholly inside [bufferPosition, bufferPosition+size).
        boolean fillBuffer = false;
        if (position < this.bufferPosition)
            fillBuffer = true;
        if ((position+len) > (this.bufferPosition+this.buffer.size()))
            fillBuffer = true;
        
        if (fillBuffer) {
            // The refill spans len rows before to 2*len rows after position, clamped to min and
            // max, both inclusive; e.g. position 100, len 10, range 0..700 loads 90..120 (31 rows)
            // and returns entries 10 to 19.
            int start = position-len;
            if (start < this.getMinimum())
                start = this.getMinimum();
            this.bufferPosition = start;
            int end = position+len*2;
            if (end > this.getMaximum()) { end = this.getMaximum(); }
            System.out.println("Buffering from "+start+" to "+end);
            buffer.clear();
            for (int i=start; i<=end; i++) {
                // get data for i here
                RowData rd = new RowData();
                rd.image = null;
                rd.data = null;
                // Each row gets two column texts derived from its index i.
                rd.values = new String[] { String.valueOf(i), String.valueOf(700-i) };
                System.out.println(" "+i+":Created "+rd.values[0]+","+rd.values[1]);
                buffer.add(rd);
            }
            
        }
        // The result is a view backed by the Vector, so it must be used before the next refill
        // clears the buffer; fillRows clamps the window into [min, max] first so the slice lies
        // inside the buffer.
        return buffer.subList(position-bufferPosition, (position-bufferPosition)+len);
    }
    
    public void fillRows(int pos, int len, boolean force) {

        System.out.println("fillRows("+pos+","+len+")");
        if (!this.getReady()) {
            return;
        }
        
        // force lets setReady draw the same window again.
        if (!force && (pos == current_pos && len == current_len)) {
            System.out.println("not bothering, nothing's changed");
            return;
        }
        // The unclamped request is recorded, so the key handler's current_pos plus or minus one
        // steps from what was asked for.
        current_pos = pos;
        current_len = len;
        // A window starting below min is trimmed from the front: pos -3, len 10, min 0 becomes pos
        // 0, len 7.
        if (pos < this.getMinimum()) {
            int old_pos = pos;
            pos = this.getMinimum();
            len = len-(pos-old_pos);
            if (len < 1) return;
        }
        
        // A window running past max slides back to end at max; if the range is shorter than the
        // window this pushes pos below min, which the next check trims, e.g. range 0..5, pos 3,
        // len 10 gives pos -4, then pos 0, len 6.
        if ((pos+len-1) > this.getMaximum()) {
            pos = (this.getMaximum()-len+1);
        }
        
        if (pos < this.getMinimum()) {
            int old_pos = pos;
            pos = this.getMinimum();
            len = len-(pos-old_pos);
            if (len < 1) return;            
        } 
        List rowData = bufferLoad(pos,len);
        // Table row i shows data index pos+i; len must not exceed the items redrawRows created.
        for (int i=0; i<len; i++) {
            setRow(i, (RowData) rowData.get(i));
        }
    }
        
    public void fillRows(int pos, int len) {
        fillRows(pos,len,false);
    }


    public void setRow(int rowIndex, RowData rowData) {

    
        if (rowIndex < 0)
            return;
        // rowIndex addresses one of the visible items, not a data index.
        TableItem i = this.dataTreeTable.getTable().getItem(rowIndex);
        if (i == null || rowData == null)
            return;

        // New values for each column.
        if (rowData.values != null) {
            // A null entry skips that column, leaving the text the item already had; images below
            // work the same way.
            for (int col = 0; col < rowData.values.length; col++) {
                if (rowData.values[col] != null) {
                    i.setText(col, rowData.values[col]);
                }
            }
        }

        // New images for each column
        if (rowData.image != null) {
            for (int col = 0; col < rowData.image.length; col++) {
                if (rowData.image[col] != null) {
                    i.setImage(col, rowData.image[col]);
                }
            }
        }

        // Data and colours are assigned unconditionally, so nulls here overwrite what the item
        // held for an earlier row.
        i.setData(rowData.data);

        // Stash away row colours
        i.setBackground(rowData.bg);
        i.setForeground(rowData.fg);
    }

    public VirtualTableTree(Composite parent, int flags) {

        super(parent,0);
       
        GridLayout layout = new GridLayout();
        layout.horizontalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        layout.numColumns = 1;
        this.setLayout(layout);
        
       
        // c is this composite itself, so the two-column layout set below replaces the one just
        // set.
        c = this;
        GridData gdcomp = new GridData(GridData.FILL_HORIZONTAL);
        gdcomp.grabExcessVerticalSpace = true;
        gdcomp.grabExcessHorizontalSpace = true;            
        c.setLayoutData(gdcomp);
        
        GridLayout gl = new GridLayout();
        gl.horizontalSpacing = 0;
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.verticalSpacing = 0;
        gl.numColumns = 2;
        c.setLayout(gl);

        
        dataTreeTable = new TableTree(c, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI); 
               

        GridData gdtab = new GridData(GridData.FILL_BOTH);
        gdtab.grabExcessVerticalSpace = true;
        gdtab.grabExcessHorizontalSpace = true;            
        dataTreeTable.setLayoutData(gdtab);

        // The table holds only the visible rows, so its own bar is hidden and scrolling goes
        // through sb.
        dataTreeTable.getTable().getVerticalBar().setVisible(false);
   
        
        // Second grid column; its preferred size comes from VirtualScrolledComposite.computeSize.
        sb = new VirtualScrolledComposite(this, c, SWT.V_SCROLL);
        sb.setAlwaysShowScrollBars(true);
        
        if (this.getScrollToolTip()) {
            sb.setToolTipText(generateScrollToolTip());   
        }
        
        GridData gdsb = new GridData(GridData.FILL_VERTICAL);
        gdsb.grabExcessVerticalSpace =true;
        gdsb.horizontalAlignment = GridData.END;
        gdsb.verticalAlignment = GridData.BEGINNING;
        sb.setLayoutData(gdsb);

        sb.setSize(0, 0);

        buffer = new Vector();
 
        // Records each selection so the key handler can tell whether a row was already selected
        // before a key press.
        dataTreeTable.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent arg0) {

            }

            public void widgetSelected(SelectionEvent arg0) {
                System.out.println("selected: "+VirtualTableTree.this.getTable().getSelectionIndex());
                currentlySelectedRow = VirtualTableTree.this.getTable().getSelectionIndex();
            }
        });




        dataTreeTable.addKeyListener(new VirtualTableTreeKeyHandler(this));


        sb.getVerticalBar().addSelectionListener(
                new VirtualTableTreeScrollHandler(this));
        
        
        // On each resize the page increment becomes the fitting row count, so the page keys move
        // one screenful, and redrawRows adjusts the item pool.
        c.addListener(SWT.Resize, new Listener() {
            public void handleEvent(Event event) {

            	System.out.println("resize ");
                VirtualTableTree.this.sb.getVerticalBar().setPageIncrement(VirtualTableTree.this.calculateVisibleRowCount());
                VirtualTableTree.this.redrawRows(); 
            }
        });

    }
    

    public ScrolledComposite getScrolledComposite() {
        return sb;
    }

    public int getVisibleRowCount() {
        return this.visibleRowCount;
    }

    private void setVisibleRowCount(int rowCount) {
        this.visibleRowCount = rowCount;
    }

  

    public void redrawRows() {

        if (dataTreeTable.getTable() == null || sb == null)
            return;

        int numRows = calculateVisibleRowCount(); // how many rows fit in the view

        // * * * code below is to accommodate for end of string displays * * *
        int startRow = -1; // row to start displaying at
        // When the window from the bar's selection would run past max, the start is pulled back so
        // the last rows fill the view; e.g. range 0..99, 10 rows, selection 95 gives start 90, and
        // a range of only 4 rows shows all 4 from min.
        if (sb.getVerticalBar().getSelection() + numRows > getMaximum()) // trying to display past data set
        {
            System.out.println("Trying to display past data set");
            int rowsInTable = getMaximum() - getMinimum() + 1;
            System.out.println("rowsInTable = " + rowsInTable
                    + ", numRows = " + numRows);
            if (rowsInTable < numRows) { // number of rows doesn't fill up
                // entire table
                startRow = getMinimum();
                numRows = rowsInTable;
            } else {
                startRow = (getMaximum() - numRows + 1);
            }
        }
 
        // * * * end code to accommodate for end of string displays * * *

        if (numRows != this.getVisibleRowCount()) { // is there really a change in the # of rows?

            // Reached only when the fitting row count differs from visibleRowCount, otherwise
            // nothing is redrawn; surplus items are disposed from the end and missing ones
            // appended, so the pool holds numRows items.
            if (numRows < this.getTable().getItemCount()) { // decreasing
                // number of rows

                int toRemove = this.getTable().getItemCount() - numRows;
                for (; toRemove > 0; --toRemove) {
                    TableTreeItem[] items = this.dataTreeTable.getItems();
                    items[items.length - 1].dispose();
                }

            } else { // increasing number of rows

                for (int i = this.dataTreeTable.getItemCount(); i < numRows; i++) {

                                    
                    new TableTreeItem(this.dataTreeTable, SWT.NONE);
                }

            }

            // minimum based row insert without wraparound handling
            if (startRow < 0)
                startRow = this.getSelection();

            // fillRows applies its own clamping; startRow is then written to the bar, which
            // setSelection ignores if it lies outside the range.
            this.fillRows(startRow, numRows);
            
            setVisibleRowCount(numRows);
            this.setSelection(startRow);

        }
        
    }

    private int calculateVisibleRowCount() {
        
            // Usable height is the table height less three border widths, the horizontal bar when
            // the preferred width exceeds the actual width, and the header if shown; e.g. 200 px,
            // border 1, 18 px rows gives 197 / 18 = 10 rows.
            int viewHeight = dataTreeTable.getSize().y;
            
            viewHeight -= dataTreeTable.getBorderWidth() * 2;
            viewHeight -= dataTreeTable.getBorderWidth();
            
            // horizontal scrollbar takes out a row
            int savePreferredWidth =                                
            dataTreeTable.computeSize(SWT.DEFAULT,SWT.DEFAULT).x;
            if (dataTreeTable.getBounds().width < savePreferredWidth) {
                viewHeight -= dataTreeTable.getTable().getHorizontalBar()
                        .getSize().y;
            }


            
            if (dataTreeTable.getTable().getHeaderVisible()) {

                viewHeight -= dataTreeTable
                        .getTable().getHeaderHeight();
            }
            
            int itemHeight = dataTreeTable.getItemHeight();

            // viewHeight / itemHeight is integer division, so the count is already whole rows.
            double d = Math.floor(viewHeight / itemHeight);

            int numRows = new Double(d).intValue();

            itemHeight = dataTreeTable.getTable()
                    .getHeaderHeight();
            int itemWidth = dataTreeTable.getTable()
                    .getGridLineWidth();

            if (numRows < 0)
                numRows = 0;

            return numRows;
    }
    
    public void setReady(boolean ready) {
        this.ready = ready;
        // Fills at the current bar position with a fresh row count even if the window is
        // unchanged; with ready false fillRows returns at once.
        fillRows(getSelection(),this.calculateVisibleRowCount(),true);
    }

    public boolean getReady()
    {
        return ready;
    }
}
