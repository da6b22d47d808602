package com.ibm.nlutools.designer.dnd;

import com.ibm.nlutools.designer.edit.NativeDropRequest;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.swt.dnd.Transfer;

/**
 * Drop target for text dragged in from outside the editor: the text goes to the part under the
 * cursor as a native drop request.
 */
public class TextTransferDropTargetListener extends AbstractTransferDropTargetListener {

	public TextTransferDropTargetListener(EditPartViewer viewer, Transfer xfer) {
		super(viewer, xfer);
	}

	protected Request createTargetRequest() {
		return new NativeDropRequest();
	}

	/**
	 * The cast holds because createTargetRequest only ever makes a NativeDropRequest.
	 */
	protected NativeDropRequest getNativeDropRequest() {
		return (NativeDropRequest) getTargetRequest();
	}

	/**
	 * Copies the dragged data into the request each time the request is updated, so the target
	 * part sees the data of the current event.
	 */
	protected void updateTargetRequest() {
		getNativeDropRequest().setData(getCurrentEvent().data);
	}
}
