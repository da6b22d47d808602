package com.ibm.nlutools.ide;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/*
Listener that redraws rows when the user resizes a column of the VirtualTable.
*/
class VirtualTableColumnResizeHandler extends ControlAdapter {
    private final VirtualTable outer;
    VirtualTableColumnResizeHandler(VirtualTable _outer){outer = _outer;}
    public void controlResized(ControlEvent e) {
        outer.redrawRows();
        super.controlResized(e);
    }
}
