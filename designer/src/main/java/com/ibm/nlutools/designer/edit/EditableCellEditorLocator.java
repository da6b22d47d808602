/*
 * Positions a cell editor over the text area of an editable figure, in absolute coordinates. It
 * never makes the editor smaller than the editor's own preferred size.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.figures.EditableFigure;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Control;

/**
 * Places the cell editor over the text area of an element's figure.
 */
public class EditableCellEditorLocator implements CellEditorLocator {

	private EditableFigure figure;

	public EditableCellEditorLocator(EditableFigure figure) {
		this.figure = figure;
	}

	public void relocate(CellEditor celleditor) {
		Control control = celleditor.getControl();
		// -1 is the SWT default hint, so this is the control's preferred size.
		org.eclipse.swt.graphics.Point prefSize = control.computeSize(-1, -1);
		// A copy is used because translateToAbsolute changes the rectangle it is given.
		Rectangle rect = figure.getTextBounds().getCopy();
		figure.translateToAbsolute(rect);
		// Each side is the larger of the text area and the preferred size. A 40x12 text area with
		// a 60x20 preferred size gives a 60x20 editor.
		control.setBounds(rect.x, rect.y, Math.max(rect.width, prefSize.x), Math.max(rect.height, prefSize.y));
	}
}
