package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.edit.DiagramEditPart;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Puts the selected elements (their edit parts) on the clipboard, where the paste action reads
 * them.
 */
public class CopyAction extends SelectionAction {

	public static final String COPY = "cfdCopy"; //$NON-NLS-1$

	public CopyAction(IWorkbenchPart part) {
		super(part);
	}

	protected void init() {
		setId(COPY);
		setText(CallFlowResourceHandler.getString("CopyAction.Text")); //$NON-NLS-1$
	}

	/** Enabled when every selected part is an element of the diagram. */
	protected boolean calculateEnabled() {
		// With nothing selected there is nothing to copy.
		List selected = getSelectedObjects();
		if (selected == null || selected.isEmpty())
			return false;
		for (int i = 0; i < selected.size(); i++) {
			Object o = selected.get(i);
			// Rejects the diagram itself and any edit part whose model is not a Subpart.
			if (!(o instanceof EditPart) || o instanceof DiagramEditPart || !(((EditPart) o).getModel() instanceof Subpart))
				return false;
		}
		return true;
	}

	public void run() {
		// Holds edit parts, not models. The list is copied so later changes to the selection do
		// not change the clipboard.
		Clipboard.getDefault().setContents(new ArrayList(getSelectedObjects()));
	}
}
