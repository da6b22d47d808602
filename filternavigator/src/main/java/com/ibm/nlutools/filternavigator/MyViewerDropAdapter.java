/*
 * Accepts drops onto the filter tree only from two registered drag sources and turns each drop
 * into a three-string value for FilterNavigator.setDropValue. dragOver reads the dragged text,
 * checks its prefix and keeps the part after the colon as the source project name. validateDrop
 * then allows only leaf nodes three levels below an ancestor with that name.
 */
package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;

public class MyViewerDropAdapter extends ViewerDropAdapter {
	
	private FilterNavigator parent;
	private TreeObject target;
	/**
	 * Shared by dragOver, drop and validateDrop; validateDrop compares the target's ancestor name
	 * against it.
	 */
	private String srcProjectName = null;
	// Registered drag source ids expected as prefix of the dragged text
	private String[] validDragSourceID = new String[] {
			"com.ibm.nlutools.SentenceList",
			"com.ibm.nlutools.ModelAccuracyTest"
	};
	
	public MyViewerDropAdapter(Viewer viewer, FilterNavigator par)
	{
		super(viewer);
		parent = par;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerDropAdapter#performDrop(java.lang.Object)
	 */
	public boolean performDrop(Object data) {
		
		TreeObject target = (TreeObject) this.getCurrentTarget();
				
		// Layout: [0] the parent property's database name, [1] the target's name, [2] the parent's
		// name.
		String [] result = new String[3];
		result[0] = ((PropertyTreeParent) target.getParent()).getDBName();
		result[1] = target.getName();
		result[2] = target.getParent().getName();

		parent.setDropValue(result);
				
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerDropAdapter#validateDrop(java.lang.Object, int, org.eclipse.swt.dnd.TransferData)
	 */
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		if (target instanceof TreeObject){
			if (target instanceof TreeParent){
				return false;
			}else{
				// Example: the text "com.ibm.nlutools.SentenceList:MyProj" sets srcProjectName to
				// "MyProj", and a leaf whose great-grandparent is named "myproj" is then accepted,
				// since case is ignored.
				if ((((TreeObject)target).getParent().getParent().getParent().getName().equalsIgnoreCase(srcProjectName)))
					return true;
				else
					return false;
			}		
		}else{
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerDropAdapter#drop(org.eclipse.swt.dnd.DropTargetEvent)
	 */
	public void drop(DropTargetEvent event) {
		String currentText = (String) event.data;
		srcProjectName = currentText;
		if(!isValidDragSource(currentText)) {
			event.detail = DND.DROP_NONE;
		}
		
		super.drop(event);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerDropAdapter#dragOver(org.eclipse.swt.dnd.DropTargetEvent)
	 */
	public void dragOver(DropTargetEvent event) {
		String currentText = (String) TextTransfer.getInstance().nativeToJava(event.currentDataType);
		if(currentText != null) {
			if(isValidDragSource(currentText)) {
				// Without a colon, indexOf gives -1 and substring(0) keeps the whole text.
				srcProjectName = currentText.substring(currentText.indexOf(":")+1);
			}else{
				event.detail = DND.DROP_NONE;
			}
		}
		
		super.dragOver(event);
	}

	// Validate the currently dragged item as to whether or not it can be dropped into the drop target
	private boolean isValidDragSource(String source)
	{
		for (int i = 0; i < validDragSourceID.length; i++)	// Step through the array of registered Drag Source ID's
		{
			String id = validDragSourceID[i];
			// Case-insensitive prefix test, e.g. "COM.IBM.NLUTOOLS.SENTENCELIST:x" matches the
			// first id.
			if (source.regionMatches(true, 0, id, 0, id.length()))
			{
				return true;
			}
		}
		return false;
	}
}
