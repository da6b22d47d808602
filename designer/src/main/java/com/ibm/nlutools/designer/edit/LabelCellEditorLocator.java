package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.figures.CommentFigure;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * CellEditorLocator implementation for managing a CellEditor placed over a
 * figure implementing Label.
 */
public final class LabelCellEditorLocator
	implements CellEditorLocator
{

/** The Label. */
private Label label;
private CommentFigure figure = null;

/**
 * Creates a new LabelCellEditorLocator for locating a CellEditor's position
 * based on the given Label.
 */
public LabelCellEditorLocator(Label label) {
	setLabel(label);
}

void setCommentFigure(CommentFigure figure) {
	this.figure = figure;
}        

/**
 * @see org.eclipse.gef.tools.CellEditorLocator#relocate(CellEditor)
 */
public void relocate(CellEditor celleditor) {
	System.out.println("LabelCellEditorLocator.relocate()");
	// The editor is placed 4 pixels left and 1 up from the label's text in absolute coordinates
	// and sized one pixel beyond its preferred size.
	if(celleditor.getControl() instanceof Composite){
		Composite composite = (Composite) celleditor.getControl();
		Point size = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Rectangle rect = getLabel().getTextBounds().getCopy();   
		 
		getLabel().translateToAbsolute(rect);	   

		composite.setBounds(rect.x - 4, rect.y - 1, size.x+1, size.y + 1);
		
		System.out.println(" " + (rect.x - 4) + "," + (rect.y - 1) + " " + (size.x+1) + "x" + (size.y + 1));
	}

	if(celleditor.getControl() instanceof Text){

		Text text = (Text) celleditor.getControl();
						 
		// The text selection is saved before setBounds and restored after resetting it to 0, so
		// moving the control keeps the caret where it was.
		Point pref = text.getSelection(); 
	
		Point size = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);		
		Rectangle rect = getLabel().getTextBounds().getCopy();
		getLabel().translateToAbsolute(rect);		
		 

		text.setBounds(rect.x - 4, rect.y - 1, size.x+1, size.y + 1);
		
		 text.setSelection(0);
		 text.setSelection(pref);	
		 // The background follows the comment figure only when one was set through
		 // setCommentFigure.
		 if(figure!=null)	 
		 text.setBackground(figure.getInnerColor()); 
	}		

}
/**
 * Returns the Label.
 * @return Label
 */
protected Label getLabel() {
	return label;
}

/**
 * Sets the Label.
 * @param label The Label to set
 */
protected void setLabel(Label label) {
	this.label = label;
}

}
