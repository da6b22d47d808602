package com.ibm.nlutools.ide;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/*
A listener that is intended to be registered with the table TableColumns.
This listener ensures that when TableColumns are resized that the number of 
visible rows is updated.
*/
class ColumnResizeHandler extends ControlAdapter {
    private final VirtualTableTree tree;
    ColumnResizeHandler(VirtualTableTree tree){this.tree = tree;}
    /**
     * Resizing a column can add or remove the horizontal scrollbar, which changes how many rows
     * fit. That is why the rows are recounted here.
     */
    public void controlResized(ControlEvent e) {
        tree.redrawRows();
        super.controlResized(e);
    }
}
