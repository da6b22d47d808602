package com.ibm.nlutools.designer.dnd;

import com.ibm.nlutools.designer.model.CalflowElementFactory;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.swt.dnd.DND;

/**
 * Drop target for palette templates. Each drop becomes a create request, and the request's factory
 * is built from the dragged template name.
 */
public class CallRoutingTemplateTransferDropTargetListener extends AbstractTransferDropTargetListener
{
	/**
	 * Constructor
	 * @param viewer
	 */
	public CallRoutingTemplateTransferDropTargetListener(EditPartViewer viewer)
	{
		super(viewer, TemplateTransfer.getInstance());
	}

	/**
	 * Creates a factory for the given template, if it is a template name.
	 */
	protected CreationFactory getFactory(Object template)
	{
		// Only a String template gets a factory. Any other template leaves the request with a null
		// factory.
		if (template instanceof String)
			return new CalflowElementFactory((String) template);
		return null;
	}

	/*
	 * @see org.eclipse.gef.dnd.AbstractTransferDropTargetListener#createTargetRequest()
	 */
	protected Request createTargetRequest()
	{
		CreateRequest request = new CreateRequest();
		request.setFactory(getFactory(TemplateTransfer.getInstance().getTemplate()));
		return request;
	}

	/**
	 * A convenience method to access the Request used by this TransferDropTargetListener's
	 * Transfer data. Calls <code>getTargetRequest()</code> and casts to a
	 * <code>CreateRequest</code>.
	 *
	 * @return the request
	 */
	protected final CreateRequest getCreateRequest()
	{
		return (CreateRequest) getTargetRequest();
	}

	protected void handleDragOperationChanged()
	{
		// Forcing copy here keeps the drop a copy even when the user changes modifier keys
		// mid-drag.
		getCurrentEvent().detail = DND.DROP_COPY;
		super.handleDragOperationChanged();
	}

	protected void handleDragOver()
	{
		getCurrentEvent().detail = DND.DROP_COPY;
		// Lets the viewer expand and scroll under the cursor while dragging.
		getCurrentEvent().feedback = DND.FEEDBACK_EXPAND | DND.FEEDBACK_SCROLL;
		super.handleDragOver();
	}

	/*
	 * @see org.eclipse.gef.dnd.AbstractTransferDropTargetListener#handleDrop()
	 */
	protected void handleDrop()
	{
		super.handleDrop();
		// Selection must follow super.handleDrop(), because the new object only exists once the
		// create command has run.
		selectAddedObject();
	}

	/**
	 * Selects the newly added object in the diagram.
	 */
	private void selectAddedObject()
	{
		Object newObject = getCreateRequest().getNewObject();
		if (newObject == null) return;
		EditPartViewer viewer = getViewer();
		// Nothing is selected unless the viewer already has an edit part registered for the new
		// model object.
		Object editpart = viewer.getEditPartRegistry().get(newObject);
		if (editpart instanceof EditPart)
		{
			// select it
			getViewer().flush();
			viewer.select((EditPart) editpart);
		}
	}

	/*
	 * @see org.eclipse.gef.dnd.AbstractTransferDropTargetListener#updateTargetRequest()
	 */
	protected void updateTargetRequest()
	{
		// Keeps the request location on the cursor, so the element is created where it is dropped.
		getCreateRequest().setLocation(getDropLocation());
	}
}
