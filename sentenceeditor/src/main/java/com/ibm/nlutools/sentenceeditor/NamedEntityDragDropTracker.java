/*
 * Lets the user drag a word figure onto an entity figure so that the word's sentence item becomes
 * a child of the entity's item. A left-button press on a WordFigure records it as the source and
 * starts the drag. Each drag event moves a floating copy and highlights the entity figure under
 * the pointer, if the page's canDragInto accepts it. Release removes the copy and, when a target
 * is highlighted, moves the item in the model, commits the change and redraws the page. The
 * source, copy and target fields carry state from press to release, and release resets them.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.figures.EntityFigure;
import com.ibm.nlutools.sentenceeditor.figures.NLUFigure;
import com.ibm.nlutools.sentenceeditor.figures.WordFigure;

import java.util.Vector;

import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Point;

public class NamedEntityDragDropTracker implements MouseMotionListener, MouseListener
{
    /**
     * Figure under the left-button press; only a WordFigure can become the source, and release
     * clears it.
     */
    private NLUFigure source = null;
    /**
     * Floating copy added to the source's parent on the first drag event and removed on release;
     * null between drags.
     */
    private NLUFigure sourceCopy = null;
    /**
     * Entity figure currently highlighted as the drop target; null while the mouse is over no
     * accepted entity.
     */
    private NLUFigure target = null;
    private boolean dragInProgress = false;
    private NamedEntityPage parent = null;

    public NamedEntityDragDropTracker(NamedEntityPage parent)
    {
        this.parent = parent;
    }
    
    public void mouseDragged(MouseEvent ev)
    {
        if ( isDragInProgress() )
        {
            // Built once per drag, on the first drag event after the press; later events only move
            // it.
            if ( sourceCopy == null && source != null  )
            { 
                // Create a copy of the source figure to drag around.
                sourceCopy = new WordFigure();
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
            // Move the copy with the mouse, without actually changing the internal model yet.
            sourceCopy.setLocation(new Point(ev.x, ev.y));
            // Set to 1 only while the mouse is over the accepted target, so an entity that refuses
            // the drop clears the current highlight.
            int targetFound = 0;
            for (int i=0; i<parent.getItems().size(); i++)
            {
                SentenceItem si = (SentenceItem)parent.getItems().get(i);
                NLUFigure nf = si.getFigure();
                if (nf != null && nf instanceof EntityFigure) {
                    // The source is skipped, so a figure is never offered as a drop target for
                    // itself.
                    if (!nf.equals(source)) {
                        if (nf.containsPoint(ev.x, ev.y)) {
                            // Only a newly entered figure is checked against canDragInto, so the
                            // old highlight is turned off and the new one on once per entry rather
                            // than on every event.
                            if (target == null || !nf.equals(target)) {
                                if (parent.canDragInto(source.getItem(), nf.getItem())) { // Decide whether to draw a drop target on this one.
                                    if (target != null) {
                                        target.setDragTarget(false);
                                        target.repaint();
                                    }
                                    targetFound = 1;
                                    target = nf;
                                    target.setDragTarget(true);
                                    target.repaint();
                                }
                            }
                            // Staying over the current target keeps targetFound at 1, so the
                            // clearing step below leaves the highlight in place.
                            if (nf.equals(target))
                                targetFound = 1;
                        }
                    }
                }
            }
            // The mouse is over no accepted entity, so the old highlight is cleared and no drop will
            // happen on release.
            if ( targetFound == 0 && target != null ) {
                target.setDragTarget(false);
                target.repaint();
                target = null;
            }
        }
    }
    public void mouseEntered(MouseEvent ev)
    { }

    public void mouseExited(MouseEvent ev)
    { }
    public void mouseHover(MouseEvent ev)
    { }

    public void mouseMoved(MouseEvent ev)
    { }

    public void mousePressed(MouseEvent ev)
    { 
        // Only a left-button press on a WordFigure starts a drag; presses on other figures leave
        // the tracker idle.
        if (ev.button == 1) {  // left button
            Object o = ev.getSource();
            if (o instanceof WordFigure) {
                source = (NLUFigure)o;
                setDragInProgress(true);
            }
        }
    }

    public void mouseReleased(MouseEvent ev)
    {
        if ( isDragInProgress() )
        {
            setDragInProgress(false);
            // Any exception while removing the copy is ignored, so the drop below still runs.
            if ( source != null && sourceCopy != null )
            {
                try {
                    source.getParent().remove(sourceCopy);
                } catch (Exception e) { }
            }
            
            if (target != null) {
                SentenceItem si1 = source.getItem();
                SentenceItem si2 = target.getItem();
            
                // The source item leaves its old parent's child list and joins the target's. It
                // goes first when its right node is the target, otherwise last.
                if (si2 != null && si1 != null) {
                    SentenceItem oldParent = si1.getParent();
                    if (oldParent != null) {
                        oldParent.getChildren().remove(si1);
                    }
                    Vector newParentOfVChildren = si2.getChildren();
                    si1.setParent(si2);
                    if (si1.getRightNode() != null && si1.getRightNode().equals(si2))
                        newParentOfVChildren.add(0, si1);
                    else
                        newParentOfVChildren.add(si1);
                    // The model change is committed before the graph is redrawn from it.
                    parent.commitChange();
                    parent.drawGraph();
                }
                target.setDragTarget(false);
                target.repaint();
                target = null;
            }
            // Both are reset so the next press starts a fresh drag with a new copy.
            sourceCopy = null;
            source = null;
        }
    }

    public void mouseDoubleClicked(MouseEvent ev)
    { }

    /**
     * @param dragInProgress The dragInProgress to set.
     */
    public void setDragInProgress(boolean dragInProgress) {
        this.dragInProgress = dragInProgress;
    }

    /**
     * @return Returns the dragInProgress.
     */
    public boolean isDragInProgress() {
        return dragInProgress;
    }
}
