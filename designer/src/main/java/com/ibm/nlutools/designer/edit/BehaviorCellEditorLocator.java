/*
 * Places a direct-edit control over a label's text. The control takes its preferred size and sits
 * slightly left of and above the label's text bounds, in absolute coordinates. A text control also
 * keeps its selection across the move, and it can take the comment figure's inner color as its
 * background.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.figures.CommentFigure;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public final class BehaviorCellEditorLocator implements CellEditorLocator {

    private Label label;
    private CommentFigure figure = null;

    public BehaviorCellEditorLocator(Label label) {
        setLabel(label);
    }

    void setCommentFigure(CommentFigure figure) {
        this.figure = figure;
    }

    public void relocate(CellEditor celleditor) {
        System.out.println("BehaviorCellEditorLocator.relocate()");
        // Combo controls are composites and take this branch. Example: text bounds at absolute
        // (50,20) with a preferred size of 80x22 give control bounds of (46,19,81,23).
        if (celleditor.getControl() instanceof Composite) {
            org.eclipse.swt.widgets.Composite text = (org.eclipse.swt.widgets.Composite) celleditor
				.getControl();
            org.eclipse.swt.graphics.Point prefSize = text.computeSize(-1, -1);
            // Working on a copy keeps translateToAbsolute from changing the label's own bounds.
            Rectangle rect = getLabel().getTextBounds().getCopy();
            getLabel().translateToAbsolute(rect);
            text.setBounds(rect.x - 4, rect.y - 1, prefSize.x + 1, prefSize.y
				+ 1);
            System.out.println(" " + (rect.x - 4) + "," + (rect.y - 1) + " " + (prefSize.x + 1) + "x" + (prefSize.y + 1));
        }
        if (celleditor.getControl() instanceof org.eclipse.swt.widgets.Text) {
            org.eclipse.swt.widgets.Text text = (org.eclipse.swt.widgets.Text) celleditor
				.getControl();
            org.eclipse.swt.graphics.Point pt = text.getSelection();
            org.eclipse.swt.graphics.Point prefSize = text.computeSize(-1, -1);
            Rectangle rect = getLabel().getTextBounds().getCopy();
            getLabel().translateToAbsolute(rect);
            text.setBounds(rect.x - 4, rect.y - 1, prefSize.x + 1, prefSize.y
				+ 1);
            // The selection is first collapsed to the start and then the saved range is restored,
            // so the user's selection survives the resize.
            text.setSelection(0);
            text.setSelection(pt);
            // Until setCommentFigure is called, the control keeps its default background.
            if (figure != null) {
                text.setBackground(figure.getInnerColor());
            }
        }
    }

    protected Label getLabel() {
        return label;
    }

    protected void setLabel(Label label) {
        this.label = label;
    }
}
