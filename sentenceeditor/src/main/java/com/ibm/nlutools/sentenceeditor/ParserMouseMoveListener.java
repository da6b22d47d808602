/*
 * Handles marquee selection and figure dragging on the parser page. A left press records the
 * anchor point and, if Ctrl is held, snapshots the current selection; otherwise it clears every
 * selection. Drags then stretch the marquee from the anchor to the pointer and select each
 * NLUFigure sibling whose centre lies inside it. With Ctrl held, each such figure is toggled
 * against the snapshot instead. When setFigureDrag and setFigBeingDragged have been called, drags
 * instead move a copy of that figure and flag figures under the pointer as drop targets, and
 * release removes the copy and clears the flags.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.figures.EntityFigure;
import com.ibm.nlutools.sentenceeditor.figures.NLUFigure;
import com.ibm.nlutools.sentenceeditor.figures.TagLabelFigure;
import com.ibm.nlutools.sentenceeditor.figures.WordFigure;

import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.InputEvent;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

//----------------------------------------------------------
public class ParserMouseMoveListener 
	implements MouseMotionListener, MouseListener {

/**
 * True from a left press until the release that ends a marquee; reported by dragInProgress.
 */
private boolean mousedown = false;
private	RectangleFigure marqueeBox = null;
private	ParserPage parent = null;
/**
 * Selection at the moment of a Ctrl-press, so that figures leaving the marquee return to their
 * earlier state.
 */
private	Vector selectedFigs = null;
private	boolean ctrlDown = false;
/**
 * Switches mouseDragged from marquee mode to figure-drag mode; if no figure is set as well, drag
 * events do nothing.
 */
private	boolean figureDrag = false;
private	NLUFigure figBeingDragged = null;
private	NLUFigure figCopy = null;

/**
 * x0,y0 hold the press point that anchors the marquee; cur_x,cur_y hold the latest pointer
 * position, returned by getX and getY.
 */
private	int x0, y0, cur_x, cur_y;
//----------------------------------------------------------
ParserMouseMoveListener(RectangleFigure rect, ParserPage p) {
	this.marqueeBox = rect;
	this.parent = p;
	this.selectedFigs = new Vector();
}
//----------------------------------------------------------
public int getX(){
	return cur_x;
}
//----------------------------------------------------------
public int getY(){
	return cur_y;
}
//----------------------------------------------------------
public boolean dragInProgress(){
	return mousedown;
}
//----------------------------------------------------------
public void mouseDragged(MouseEvent me) {
	cur_x = me.x;
	cur_y = me.y;
	
	if (isFigureDrag()) {
		if(getFigBeingDragged() != null) {
			NLUFigure fig = getFigBeingDragged();
			// The copy is built once per drag, with the same figure type as the original for the
			// three handled types.
			if (figCopy == null) {
				if(fig instanceof TagLabelFigure) {
					figCopy = new TagLabelFigure();
				}
				else if(fig instanceof WordFigure) {
					figCopy = new WordFigure();
				}
				else if(fig instanceof EntityFigure) {
					figCopy = new EntityFigure();
				}
				figCopy.setBackgroundColor(fig.getBackgroundColor());
				figCopy.setForegroundColor(fig.getForegroundColor());
				figCopy.setSelectedColor(fig.getSelectedColor());
				figCopy.setUnknownColor(fig.getUnknownColor());
				figCopy.setSelected(fig.isSelected());
				figCopy.setUnknown(fig.isUnknown());
				figCopy.setText(fig.getText());
				// Sized to the original's preferred size rather than its current bounds.
				figCopy.setSize(fig.getPreferredSize());
				// The copy gets the page's figure listeners so it answers the mouse like the other
				// figures.
				figCopy.addMouseListener(parent.figureMouseListener);
				figCopy.addMouseMotionListener(parent.figureMouseMotionListener);
				fig.getParent().add(figCopy);
			}
			figCopy.setLocation(new Point(cur_x, cur_y));
			
				// check for drop targets for this fig
			for(int i=0; i< parent.getItems().size(); i++) {
					NLUFigure f = ((SentenceItem)parent.getItems().get(i)).getFigure();

					// Any figure under the pointer is flagged; the flag is cleared when the
					// pointer moves off.
					f.setDragTarget(f.getBounds().contains(me.x, me.y));
					f.repaint();
			}
		}
	}
	else if (mousedown) {
		int marqueeX, marqueeY, marqueeWidth, marqueeHeight;
	
		// Keeps width and height non-negative whatever the drag direction; a press at (100,50)
		// dragged to (60,80) gives a box at (60,50) sized 40x30.
		if (me.x >= x0) {
			marqueeX = x0;
			marqueeWidth = me.x - x0;
		}
		else {
			marqueeX = me.x;
			marqueeWidth = x0 - me.x;
		}
		if (me.y >= y0) {
			marqueeY = y0;
			marqueeHeight = me.y - y0;
		}
		else {
			marqueeY = me.y;
			marqueeHeight = y0 - me.y;
		}
		
		marqueeBox.setLocation(new Point(marqueeX, marqueeY));
		marqueeBox.setSize(marqueeWidth, marqueeHeight);
		marqueeBox.setVisible(true);
		Rectangle marqueeBounds = marqueeBox.getBounds();
		List childlist = marqueeBox.getParent().getChildren();
		for (int i = 0; i < childlist.size(); i++) {
			IFigure fig = (IFigure) childlist.get(i);
			if (fig instanceof NLUFigure) {
				NLUFigure tf = (NLUFigure) fig;
				// Each figure is first reset to its baseline, the snapshot with Ctrl or unselected
				// without it, so shrinking the box undoes its earlier selections.
				if (ctrlDown)
					tf.setSelected(selectedFigs.contains(tf));
				else
					tf.setSelected(false);
				Rectangle b = fig.getBounds();
				// A figure counts only if its centre is inside the box; partly covered figures are
				// left at their baseline.
				if (marqueeBounds.contains(b.x + b.width / 2, b.y + b.height / 2)) {
					// With Ctrl, a figure that was selected at the press becomes unselected inside
					// the box, and the reverse.
					if (ctrlDown)
						tf.setSelected(!selectedFigs.contains(tf));
					else
						tf.setSelected(true);
				}
				tf.repaint();

			}
		}
	}
}

//----------------------------------------------------------
public void mouseDoubleClicked(MouseEvent me) {
}
//----------------------------------------------------------
public void mousePressed(MouseEvent me) {
	if (me.button == 1) { // left mouse only
		mousedown = true;
		x0 = cur_x = me.x;
		y0 = cur_y = me.y;

		marqueeBox.setLocation(new Point(x0, y0));
		// The marquee starts as a 1x1 box at the press point and stays hidden until the first
		// drag.
		marqueeBox.setSize(1, 1);

		if ((me.getState() & InputEvent.CONTROL) != 0) { // Get Ctrl-Clicks!
			ctrlDown = true;
			// The snapshot is rebuilt on every Ctrl-press from the figures selected at that
			// moment.
			selectedFigs.clear();

			List children = marqueeBox.getParent().getChildren();
			for (int i = 0; i < children.size(); i++) {
				IFigure fig = (IFigure) children.get(i);
				if (fig instanceof NLUFigure) {
					NLUFigure f = (NLUFigure) fig;
					if(f.isSelected())
						selectedFigs.add(f);
				}
			}
		}
		else {
			// A plain press clears every selection at once, even if no drag follows.
			ctrlDown = false;

			List children = marqueeBox.getParent().getChildren();
			for (int i = 0; i < children.size(); i++) {
				IFigure fig = (IFigure) children.get(i);
				if (fig instanceof NLUFigure) {
					NLUFigure f = (NLUFigure) fig;
					f.setSelected(false);
					f.repaint();
				}
			}
		}
	}
}
// drag and drop on mouse release
//----------------------------------------------------------
public void mouseReleased(MouseEvent me) {
	// A figure drag takes precedence: the dragged figure is forgotten, every drop flag is cleared
	// and the copy is removed.
	if (isFigureDrag()) {
		setFigureDrag(false);
		setFigBeingDragged(null);
		for(int i=0; i< parent.getItems().size(); i++) {
			NLUFigure f = ((SentenceItem)parent.getItems().get(i)).getFigure();
			f.setDragTarget(false);
			f.repaint();
		}
		if (figCopy != null) {
			figCopy.getParent().remove(figCopy);
			figCopy = null;
		}
	}
	else if ((mousedown && me.button == 1) ) {
		// Hides the marquee; the selections made while dragging remain.
		marqueeBox.setVisible(false);
		mousedown = false;
	}
}
//----------------------------------------------------------



public void mouseMoved(MouseEvent me) {
}

public void mouseEntered(MouseEvent me) {
}

public void mouseExited(MouseEvent me) {
}

public void mouseHover(MouseEvent me) {
}

/**
 * Must be paired with setFigBeingDragged before dragging, because mouseDragged needs both a true
 * flag and a figure to move a copy.
 */
public void setFigureDrag(boolean figureDrag) {
	this.figureDrag = figureDrag;
}
/**
 * Returns the figureDrag.
 * @return boolean
 */
public boolean isFigureDrag() {
	return figureDrag;
}
/**
 * @param figBeingDragged The figBeingDragged to set.
 */
public void setFigBeingDragged(NLUFigure figBeingDragged) {
	this.figBeingDragged = figBeingDragged;
}

/**
 * @return Returns the figBeingDragged.
 */
public NLUFigure getFigBeingDragged() {
	return figBeingDragged;
}
} // end of class ParserMouseMoveListener
