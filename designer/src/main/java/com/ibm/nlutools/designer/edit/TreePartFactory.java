package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.Diagram;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class TreePartFactory implements EditPartFactory {

	
	/** 
	 * Creates a container tree part for a diagram and a plain
	 * tree part for any other model element.
	 */
	public EditPart createEditPart(EditPart context, Object modelElement) {
		// Only a Diagram gets the container tree part. Every other model object, of any type, gets
		// the plain tree part.
		EditPart part;	
		if(modelElement instanceof Diagram)
			part = new CallflowContainerTreeEditPart(modelElement);
		else
			part = new CallflowTreeEditPart(modelElement);
		return part;
	}

}
