/*
 * Turns resources dropped on the diagram into a call on the part under the cursor. The request
 * used for targeting carries a label factory and the current drop location. On drop, the first
 * resource's workspace path is handed to the target when it is an editable part. Drop feedback
 * appears only over prompt and processing parts, and every drag and drop is reported as a copy.
 */
package com.ibm.nlutools.designer.dnd;

import com.ibm.nlutools.designer.edit.EditableEditPart;
import com.ibm.nlutools.designer.edit.ProcessingEditPart;
import com.ibm.nlutools.designer.edit.PromptEditPart;
import com.ibm.nlutools.designer.model.LabelFactory;

import org.eclipse.core.resources.IResource;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;

public class ResourceTransferDropTargetListener extends AbstractTransferDropTargetListener
{

    /**
     * To override the factory
     * @return a new label factory
     */
    protected CreationFactory getFactory()
    {
        return new LabelFactory();
    }

	public ResourceTransferDropTargetListener(EditPartViewer viewer, Transfer xfer)
	{
		super(viewer, xfer);
	}
	
	/**
	 * Accepting every event keeps this listener enabled whatever kind of data the drag carries.
	 */
	protected boolean canHandleDrop(DropTargetEvent e)
	{
		return true;
	}
	
	protected Request createTargetRequest()
	{
		CreateRequest r = new CreateRequest();
		r.setFactory(getFactory());
		return r;
	}
	
	/**
	 * Casts the request to a <code>CreateRequest</code> and returns it.
	 * 
	 * @return <code>CreateRequest</code>
	 * @see org.eclipse.gef.dnd.AbstractTransferDropTargetListener#createTargetRequest()
	 */
	protected CreateRequest getCreateRequest()
	{
		return (CreateRequest) getTargetRequest();
	}
	
	/**
	 * Updates the request to have a location corresponding to the current drop location and also
	 * to the target EditPart.
	 * 
	 * @see org.eclipse.gef.dnd.AbstractTransferDropTargetListener#updateTargetRequest()
	 */
	protected void updateTargetRequest()
	{
		Point loc = getDropLocation();
		getCreateRequest().setLocation(loc);
		// Resolving the target again on each update lets entering and leaving parts trigger the
		// feedback handlers below.
		updateTargetEditPart();
	}
	
	protected void handleDrop()
	{
		// super.handleDrop is not called, so no creation command from the request is run and the
		// drop reaches only the target part. The event data must be an IResource array with at
		// least one entry, and only the first entry is used.
		if (getTargetEditPart() instanceof EditableEditPart)
		{
			EditableEditPart targetPart = (EditableEditPart) getTargetEditPart();
			IResource resource = ((IResource[])getCurrentEvent().data)[0];
			targetPart.handleDrop(resource
					.getFullPath().toString());
		}
		
		// always report the drop as a copy
		getCurrentEvent().detail = DND.DROP_COPY;
	}

	protected void handleEnteredEditPart()
	{
		// Only these two part types get highlighted while the cursor is over them.
		if (getTargetEditPart() instanceof PromptEditPart
				|| getTargetEditPart() instanceof ProcessingEditPart)
			showTargetFeedback();
	}

	protected void handleExitingEditPart()
	{
		if (getTargetEditPart() instanceof PromptEditPart
				|| getTargetEditPart() instanceof ProcessingEditPart)
			eraseTargetFeedback();
	}
	
	protected void handleDragOver()
	{
		getCurrentEvent().detail = DND.DROP_COPY;
		super.handleDragOver();
	}
}
