/*
 * Handles drops onto the filter tree from text drags whose string starts with the sentence-list
 * prefix. dragOver records the text after the first colon as the source project name and refuses
 * any other text. validateDrop then allows only leaf values three levels below a project with that
 * name. performDrop passes three strings to the navigator: the property node's database name, the
 * value's name and the property node's name.
 */
package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

public class MyViewerDropAdapter extends ViewerDropAdapter {
    private FilterNavigator parent;
    private TreeObject target;
    /**
     * Set by dragOver and drop. While it is null, equalsIgnoreCase never matches, so validateDrop
     * refuses every target.
     */
    private String srcProjectName = null;

    public MyViewerDropAdapter(Viewer vwr, FilterNavigator parent) {
        super(vwr);
        this.parent = parent;
    }

    public boolean performDrop(Object data) {
        TreeObject target = (TreeObject) getCurrentTarget();
        String []vals = new String[3];
        // The target's parent must be a PropertyTreeParent. Otherwise this cast throws.
        vals[0]=((PropertyTreeParent)target.getParent()).getDBName();
        vals[1] = target.getName();
        vals[2] =target.getParent().getName();
        parent.setDropValue(vals);
        return true;
    }

    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        if (target instanceof TreeObject) {
            // Test the cases where dropping is allowed
            if (target instanceof TreeParent) {
                // Can't drop onto parent
                return false;
            }
            // Only values belonging to the dragged-from project accept the drop
            if ( ((TreeObject)target).getParent().getParent().getParent().getName().equalsIgnoreCase(srcProjectName)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
    
    public void drop(DropTargetEvent event) {
        System.out.println("DropAdapter::drop");

        final String viewid   = (String) event.data;
        // Here the whole dragged string is stored, prefix included, unlike dragOver, which keeps
        // only the part after the colon.
        srcProjectName = viewid;
        final String prefix   = "com.ibm.nlutools.SentenceList";
        final int    prefixLen = prefix.length();

        // Only allow drop if this is a sentence list view
        if (! viewid.regionMatches(true, 0, prefix, 0, prefixLen)) {
            // Setting detail to DROP_NONE before delegating is how this drop is refused.
            event.detail = DND.DROP_NONE;
        }
        System.out.println("SentenceList viewid: "+viewid);
                
        super.drop(event);
    }

    public void dragOver(DropTargetEvent event) {
        final Transfer transfer = TextTransfer.getInstance();
        final String str = (String)transfer.nativeToJava(event.currentDataType);
        if (str != null) {
            // Only allow drop if this is a sentence list view
            final String prefix   = "com.ibm.nlutools.SentenceList";
            final int    prefixLen = prefix.length();
            if (! str.regionMatches(true, 0, prefix, 0, prefixLen)) {
                event.detail = DND.DROP_NONE;
            } else {
            	// If there is no colon, indexOf returns -1 and substring(0) makes the whole string
            	// the project name.
            	int index = str.indexOf(":");
            	srcProjectName = str.substring(index+1);
            }
        }
        super.dragOver(event);
    }
      
}
