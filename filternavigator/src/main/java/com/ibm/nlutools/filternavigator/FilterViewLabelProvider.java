/*
 * Labels each tree node with its toString text and a shared workbench icon chosen by node type:
 * the project icon, the folder icon for filters, or the element icon.
 */
package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * The label provider class to be used in the desktop.
 */
public class FilterViewLabelProvider extends LabelProvider {

    public FilterViewLabelProvider() {
    }

    public String getText(Object element) {
        return element.toString();
    }

    public Image getImage(Object element) {
        // This default never reaches the return, since the three branches below always replace it.
        String imageKey = ISharedImages.IMG_DEF_VIEW;
        if (element instanceof ProjectTreeParent) {
            imageKey = ISharedImages.IMG_OBJ_PROJECT;
        } else if ( element instanceof FilterTreeParent) {
        	imageKey = ISharedImages.IMG_OBJ_FOLDER;
        } else {
        	imageKey = ISharedImages.IMG_OBJ_ELEMENT;
        }
        return PlatformUI.getWorkbench().
        getSharedImages().getImage(imageKey);
    }

}
