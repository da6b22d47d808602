package com.ibm.nlutools.ide;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/*
Listener that redraws rows when the user resizes a column of the VirtualTable.
*/
class VirtualTableColumnResizeHandler extends ControlAdapter {
    private final VirtualTable table;
    VirtualTableColumnResizeHandler(VirtualTable table){this.table = table;}
    /**
     * Rows are recounted first, then the event goes to the base adapter, which does nothing.
     */
    public void controlResized(ControlEvent e) {
        table.redrawRows();
        super.controlResized(e);
    }
}
