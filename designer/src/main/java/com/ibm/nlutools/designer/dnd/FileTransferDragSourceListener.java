/*
 * Offers a drag from the diagram viewer through a text transfer, or through a transfer the caller
 * chooses. The drag may begin only when the first selected edit part is a label edit part, and the
 * data handed over is always the same fixed text string.
 */
package com.ibm.nlutools.designer.dnd;

import com.ibm.nlutools.designer.edit.LabelEditPart;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.dnd.AbstractTransferDragSourceListener;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

/**
 * Drag source that lets a selected label edit part be dragged as text.
 */
public class FileTransferDragSourceListener extends AbstractTransferDragSourceListener
{
	public FileTransferDragSourceListener(EditPartViewer viewer)
	{
		super(viewer, TextTransfer.getInstance());
	}
	
	public FileTransferDragSourceListener(EditPartViewer viewer, Transfer xfer)
	{
		super(viewer, xfer);
	}
	
	/*
	 * @see org.eclipse.swt.dnd.DragSourceListener#dragSetData(org.eclipse.swt.dnd.DragSourceEvent)
	 */
	public void dragSetData(DragSourceEvent event)
	{
		event.data = "Some text";
	}
	
	/*
	 * @see org.eclipse.gef.dnd.AbstractTransferDragSourceListener#dragStart(org.eclipse.swt.dnd.DragSourceEvent)
	 */
	public void dragStart(DragSourceEvent event)
	{
		// Returning leaves doit as SWT set it, so the drag goes ahead. An empty selection, or a
		// first selected part of any other kind, falls through to the veto below.
		if (!getViewer().getSelectedEditParts().isEmpty()
				&& getViewer().getSelectedEditParts().get(0) instanceof LabelEditPart)
			return;		
		event.doit = false;
	}
}
