/*
 * Pastes clipboard edit parts into the diagram as duplicates. createPasteCommand turns each copied
 * model object into a CreateDupRequest and asks the selected diagram edit part for the matching
 * command, collecting all of them in one compound command that run executes. Subclasses supply the
 * creation factory and base paste location for each object. Two static fields, shared by every
 * instance, shift repeated pastes so copies made without scrolling do not land exactly on each
 * other; clrOffsetLocation resets that shift.
 */
package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.edit.DiagramEditPart;
import com.ibm.nlutools.designer.edit.LinkEditPart;
import com.ibm.nlutools.designer.edit.ViewportGetter;
import com.ibm.nlutools.designer.model.Comment;
import com.ibm.nlutools.designer.model.Editable;
import com.ibm.nlutools.designer.model.Goto;
import com.ibm.nlutools.designer.model.Link;
import com.ibm.nlutools.designer.model.Start;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Pastes the clipboard contents into the selected CallFlowDiagram
 */
public abstract class PasteTemplateAction
	extends SelectionAction {

	/**
	 * Instantiate a new PasteTemplateAction using the given IWorkbenchPart
	 * @param part the WorkbenchPart
	 */
	public PasteTemplateAction(IWorkbenchPart part) {
		super(part);
	}

	/**
	 * 
	 * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
	 */
	protected boolean calculateEnabled() {
		// Enabled only when the clipboard has data and the diagram is selected
		
		Object content = getClipboardContents();
		if (content == null)
		{
			return false;
		}
		
		if (getSelectedObjects() == null || getSelectedObjects().isEmpty())
		{
		    return false;
		}
		
		// Only the first selected object is checked, and it must be the diagram itself, since that
		// edit part receives the create requests.
		if (!(getSelectedObjects().get(0) instanceof DiagramEditPart))
		{
		    return false;
		}

		
        return true;
	}

	protected Command createPasteCommand() {
		
		if( getSelectedObjects() == null || getSelectedObjects().isEmpty() )
		{
		    return null;
		}
		
		// The clipboard contents are cast to a List of edit parts, and each part's model decides
		// what is duplicated.
		List copies = (List)getClipboardContents();

		Dimension parentSize = new Dimension(0,0);		//Size of the first pasted object

		Point parentLocation = (
			new ViewportGetter((CallRoutingEditor) getWorkbenchPart()))
			.getViewPortOffset();

		// When the viewport offset equals the one from the previous paste, the shift grows by 10,
		// and a scroll resets it; three pastes without scrolling use shifts 0, 10 and 20.
		if (oldOffsetLocation != null) {
			if (oldOffsetLocation.equals(parentLocation)) {
				deltaOffsetLocation += 10;
			} 
			else {
				deltaOffsetLocation = 0;
			}
		}
		oldOffsetLocation = parentLocation;

		CompoundCommand result = new CompoundCommand();
		for (int i = 0; i < copies.size(); i++) {
			EditPart sourceEP = (EditPart) copies.get(i);
			Object sourceObj = sourceEP.getModel();

			
			if (sourceObj instanceof Editable
				|| sourceObj instanceof Comment
				|| sourceObj instanceof Start
				|| sourceObj instanceof Link) {
				if( sourceObj instanceof Goto )
				{
					// A Goto whose parent is a link edit part ends the loop, and only the commands
					// built so far are returned.
					boolean linkgoto = (sourceEP.getParent() instanceof LinkEditPart);
					if( linkgoto )
					{
						return result;
					}					
				}
				CreateDupRequest req = new CreateDupRequest();
				req.setFactory(getFactory(sourceObj));
				Point pt = getPasteLocation(sourceObj);
				// Both branches add the size of the first pasted object, so every item moves by
				// the same amount and the group keeps its layout.
				if (i == 0) {
					parentSize = ((Subpart) sourceObj).getSize();
					pt =
						pt.getTranslated(parentSize.width, parentSize.height);
				}
				else {
					pt =
						pt.getTranslated(parentSize.width, parentSize.height);
				}

				// The final point is paste location plus first size minus viewport offset plus
				// shift: location (100,50), size (40,30), offset (20,10) and shift 10 give
				// (130,80).
				if (parentLocation != null) {
					pt =
						pt.getTranslated(
							-parentLocation.x,
							-parentLocation.y);
				}
				if (deltaOffsetLocation > 0) {
					pt =
						pt.getTranslated(
							deltaOffsetLocation,
							deltaOffsetLocation);
				}
				req.setLocation(pt);
				req.setOriginal(sourceObj);

				result.add(
					((EditPart) getSelectedObjects().get(0))
						.getCommand(req));
			}
		}
		return result;
	}
	
	/**
	 * @return the contents of the system clipboard
	 */
	protected Object getClipboardContents() {
		return Clipboard.getDefault().getContents();
	}

	abstract protected CreationFactory getFactory(Object template);

	abstract protected Point getPasteLocation(Object source);
	
	/**
	 * 
	 * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#init()
	 */
	protected void init() {
		setId("paste");
		setText(CallFlowResourceHandler.getString("PasteAction.Text"));
	}

	public void run()
	{
		execute(createPasteCommand());
	}

	private static Point oldOffsetLocation = null;
	private static int deltaOffsetLocation = 0;

	public static void clrOffsetLocation() {
		oldOffsetLocation = null;
		deltaOffsetLocation = 0;
	}

}
