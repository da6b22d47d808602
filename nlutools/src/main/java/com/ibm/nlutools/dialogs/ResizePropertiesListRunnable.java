/*
 * Runnable that resizes the owning dialog's properties list to its preferred width, keeping its
 * current height, then lays out its parent and grandparent again so the new size takes effect.
 */
package com.ibm.nlutools.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

class ResizePropertiesListRunnable implements Runnable {
    private final LoadPropertiesThread owner;

    ResizePropertiesListRunnable(LoadPropertiesThread owner) {
        this.owner=owner;
    }

    public void run(){
        Point p = owner.dialog.propertiesList.computeSize(SWT.DEFAULT, owner.dialog.propertiesList.getSize().y);
        owner.dialog.propertiesList.setSize(p.x, owner.dialog.propertiesList.getSize().y);
        
        owner.dialog.propertiesList.getParent().layout(true);
        owner.dialog.propertiesList.getParent().getParent().layout(true);
    }
}
