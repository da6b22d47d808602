/*
 * Picks the spot for a pasted template and builds its model through CalflowElementFactory. The
 * last spot is kept in static fields shared by every instance. Repeated pastes to one spot
 * therefore cascade until clrPasteLocation or a paste elsewhere resets the offset.
 */
package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.model.CalflowElementFactory;
import com.ibm.nlutools.designer.model.Subpart;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.ui.IEditorPart;

public class CallRoutingPasteTemplateAction extends PasteTemplateAction {

	private static Point oldPasteLocation = null;
	private static int deltaPasteLocation = 10;
	
	public CallRoutingPasteTemplateAction(IEditorPart editor) {
		super(editor);
	}

	//------------------------------------------------------------------------------
	
	protected CreationFactory getFactory(Object template) {
		return new CalflowElementFactory(template);
	}

	//------------------------------------------------------------------------------
	
	protected Point getPasteLocation(Object template) {
		
		Point pt = null;
		
		if (template instanceof Subpart) {
			Subpart part = (Subpart) template;	
			part.getSize();
			pt = ((Subpart)template).getLocation().getTranslated(20, 20);
		} else {
			pt = new Point(10, 10);
		}
		
		// Example: a Subpart at (100,100) first lands at (120,120). Pasting it again gives
		// (130,130), then (140,140), because the stored spot stays at (120,120) while the offset
		// grows.
		if (oldPasteLocation != null) {
			if (oldPasteLocation.equals(pt)) {
				// repeated paste at the same spot: cascade by a growing offset
				Point shifted = pt.getTranslated(deltaPasteLocation, deltaPasteLocation);
				deltaPasteLocation += 10;
				return shifted;
			} else {
				// Any different spot restarts the cascade at 10.
				deltaPasteLocation = 10;
			}	
		}
		
		oldPasteLocation = pt;
		
		return pt;
	}
	
	//------------------------------------------------------------------------------
	
	public static void clrPasteLocation() {
		// reset the paste location and offset
		oldPasteLocation = null;
		deltaPasteLocation = 10;
		
		// also clear the offset location kept by the superclass
		PasteTemplateAction.clrOffsetLocation();
	}
		
}
