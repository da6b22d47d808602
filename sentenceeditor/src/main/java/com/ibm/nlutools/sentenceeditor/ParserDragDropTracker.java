/*
 * Drags one tag-label figure onto another and re-parents the matching sentence item. A left press
 * on a TagLabelFigure records it as the source and starts the drag. Each drag event moves a
 * look-alike copy of the source to the pointer and highlights the figure under it, if the
 * ParserPage accepts it through canDragInto. On release the copy is removed, and if a target is
 * highlighted, the source item moves under the target item and its children are sorted by x. The
 * page is then committed and redrawn. The source, copy, target and drag flag carry state from
 * press through drag to release.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.figures.NLUFigure;
import com.ibm.nlutools.sentenceeditor.figures.TagLabelFigure;

import java.util.Vector;

import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Point;

//----------------------------------------------------------
// ParserDragDropTracker is a MouseListener and MouseMotionListener
// which manages drag and drop between Figures in a ParserPage.
public class ParserDragDropTracker implements MouseMotionListener, MouseListener {
	/**
	 * Figure pressed to begin the drag; set in mousePressed and cleared at the end of
	 * mouseReleased.
	 */
	private NLUFigure source = null;
	/**
	 * Look-alike copy of the source that follows the pointer; built on the first drag event and
	 * removed from the source's parent on release.
	 */
	private NLUFigure sourceCopy = null;
	// the target may be mutated so it is not final.
	private NLUFigure target = null;
	/**
	 * True from a left press on a TagLabelFigure until the next release; mouseDragged does nothing
	 * while it is false.
	 */
	private boolean dragInProgress = false;
	private ParserPage parent = null;
	//----------------------------------------------------------
	public ParserDragDropTracker(ParserPage parent) {
		super();
		this.parent = parent;
	}
	public void mouseDragged(MouseEvent me) {
		if (isDragInProgress()) {
			// The copy is built once per drag; later drag events only move it.
			if (sourceCopy == null) {
				if(source != null) {
					sourceCopy = new TagLabelFigure();
					sourceCopy.setBackgroundColor(source.getBackgroundColor());
					sourceCopy.setForegroundColor(source.getForegroundColor());
					sourceCopy.setDragTargetBackgroundColor(source.getDragTargetBackgroundColor());
					sourceCopy.setDragTargetForegroundColor(source.getDragTargetForegroundColor());
					sourceCopy.setSelected(source.isSelected());
					sourceCopy.setSelectedColor(source.getSelectedColor());
					sourceCopy.setUnknown(source.isUnknown());
					sourceCopy.setUnknownColor(source.getUnknownColor());
					sourceCopy.setText(source.getText());
					sourceCopy.setSize(source.getSize());
					source.getParent().add(sourceCopy);
				}
			}
			// The copy's top-left corner is placed at the pointer.
			sourceCopy.setLocation(new Point(me.x, me.y));
			boolean targFound = false;
			Vector allItems = parent.getItems();
			for (int i = 0; i < allItems.size(); i++) {
				NLUFigure fig = ((SentenceItem) allItems.get(i)).getFigure();
				// The source itself is skipped, so a figure can never be dropped onto itself.
				if (fig != null && fig instanceof TagLabelFigure && !fig.equals(source)
						&& fig.containsPoint(me.x, me.y)) {
					// A new target is taken only when it differs from the current one and the page
					// allows it; the old highlight is cleared first, so at most one figure is
					// highlighted.
					if ((target == null || !fig.equals(target))
							&& parent.canDragInto(source.getItem(), fig.getItem())) {
						if (target != null) {
							target.setDragTarget(false);
							target.repaint();
						}
						target = fig;
						target.setDragTarget(true);
						target.repaint();
					}
					// Set only when this figure is the accepted target, so a refused figure under
					// the pointer clears the previous highlight.
					targFound |= fig.equals(target);
				}
			}
			// The pointer is off every accepted figure, so the previous highlight is dropped.
			if (!targFound && target != null) {
				target.setDragTarget(false);
				target.repaint();
				target = null;
			}
		}
	}
	public void mouseEntered(MouseEvent me) {
	}
	public void mouseExited(MouseEvent me) {
	}
	public void mouseHover(MouseEvent me) {
	}
	public void mouseMoved(MouseEvent me) {
	}
	public void mousePressed(MouseEvent me) {
		if (me.button == 1) {
			Object eventSource = me.getSource();

			// Only tag labels start a drag; presses on other figures leave the state unchanged.
			if (eventSource instanceof TagLabelFigure) {
				source = (NLUFigure) eventSource;
				setDragInProgress(true);
			}
		}
	}
	// drag and drop on mouse release
	public void mouseReleased(MouseEvent me) {
		if (isDragInProgress()) {
			setDragInProgress(false);

			if (source != null && sourceCopy != null) {
				// A failed removal is printed and ignored, so the drop still goes ahead.
				try {
					source.getParent().remove(sourceCopy);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// With no target the item tree is left unchanged and only the state is reset.
			if (target != null) {
				SentenceItem sourceItem = source.getItem();
				SentenceItem targetItem = target.getItem();
				if(targetItem != null && sourceItem != null) {
					SentenceItem sourceParentItem = sourceItem.getParent();
					// The item is detached from its old parent first, so it is never listed under
					// two parents.
					if (sourceParentItem != null) sourceParentItem.getChildren().remove(sourceItem);
					Vector<SentenceItem> targetItemChildren = targetItem.getChildren();
					
					// if the source's old parent is one of the target's children, move its figure
					// to the position of its first remaining child
					for(int i=0; i<targetItemChildren.size(); i++) {
						SentenceItem child = targetItemChildren.get(i);
						if(sourceParentItem != null && sourceParentItem.equals(child)) {
							if(child.getChildren().size() > 0) {
								SentenceItem nextChild = (SentenceItem) child.getChildren().get(0);
								// Takes x from the first remaining child and y from the old
								// parent's own bounds.
								Point p = new Point(nextChild.getBounds().x, child.getBounds().y);
								child.getFigure().setLocation(p);
							}
						}
					}
					
					// The parent link and the child list are both updated so the tree agrees in
					// both directions.
					sourceItem.setParent(targetItem); 
					targetItemChildren.add(sourceItem);
					
					// reorder siblings by the x position of their figures
					for(int i=0; i<targetItemChildren.size(); i++) {
						// Each pass of i brings the smallest remaining x into position i; x values
						// 30,10,20 become 10,30,20 at i=0 and 10,20,30 at i=1.
						for(int j=i; j<targetItemChildren.size(); j++) {
							SentenceItem thisChild = targetItemChildren.get(i);
							SentenceItem nextChild = targetItemChildren.get(j);
							if(thisChild.getFigure().getBounds().x > nextChild.getFigure().getBounds().x) {
								targetItemChildren.set(i, nextChild);
								targetItemChildren.set(j, thisChild);
							}
						}
					}

					parent.commitChange();
					parent.drawGraph();
				}

				// The highlight is cleared even when either item is null and nothing moved.
				target.setDragTarget(false);
				target.repaint();
				target = null;
			}
			// Reset so the next press builds a fresh copy.
			sourceCopy = null;
			source = null;
		}
	}
	//---------------------------------------------------------- 
	public void mouseDoubleClicked(MouseEvent me) {
	}
	//----------------------------------------------------------
	/**
	 * Sets the dragInProgress.
	 * @param dragInProgress The dragInProgress to set
	 */
	public void setDragInProgress(boolean dragInProgress) {
		this.dragInProgress = dragInProgress;
	}

	/**
	 * Returns the dragInProgress.
	 * @return boolean
	 */
	public boolean isDragInProgress() {
		return dragInProgress;
	}

}
