/*
 * Handles left-button mouse input on the named-entity page in two modes. In marquee mode, a press
 * fixes the box origin and clears the selection, or with Ctrl takes a snapshot of it. Each drag
 * then resizes the box and selects the NLUFigures whose centres fall inside it. Release hides the
 * box and, without Ctrl, groups a selection of words that contains no entities through
 * groupAddingAction. In figure-drag mode, switched on from outside by setFigureDrag and
 * setFigBeingDragged, drags instead move a copy of the given figure and highlight every item under
 * the pointer. Both modes share the last pointer position exposed by getX and getY.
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

public class NamedEntityMouseMoveListener implements MouseMotionListener, MouseListener
{
    private boolean mousedown = false;
    private RectangleFigure marqueeBox = null;
    private NamedEntityPage parent = null;
    /**
     * Figures already selected at a Ctrl press; with Ctrl, the marquee toggles selection against
     * this snapshot.
     */
    private Vector selectedFigs = null;
    private boolean ctrlDown = false;
    
    /**
     * When set, drag events move a copy of figBeingDragged and highlight items instead of sizing
     * the marquee.
     */
    private boolean figureDrag = false;
    private NLUFigure figBeingDragged = null;
    private NLUFigure figCopy = null;
    
    // Mouse-down location.  (Save for when you need to calculate the marquee box's extent within mouseDragged).
    private int x0;
    private int y0;
    
    // Current location of mouse.
    private int cur_x;
    private int cur_y;
    
    NamedEntityMouseMoveListener(RectangleFigure marqueeBox, NamedEntityPage parent)
    {
        this.marqueeBox = marqueeBox;
        this.parent = parent;
        selectedFigs = new Vector();
    }
    
    /**
     * Last pointer position recorded by a press or a drag; moves and hovers do not update it.
     */
    public int getX() {
    	return cur_x;
    }
    public int getY() {
    	return cur_y;
    }
    
    /**
     * True from a left-button press until the matching left-button release.
     */
    public boolean dragInProgress()
    {
        return mousedown;
    }

    public void mouseDragged(MouseEvent ev)
    {
    	cur_x = ev.x;
    	cur_y = ev.y;
        if (figureDrag) {
            if (figBeingDragged != null) {
                
                // The copy's type follows the dragged figure. It gets the page's figure listeners
                // and is added beside the original once per drag.
                if (figCopy == null) {
                    if (figBeingDragged instanceof TagLabelFigure)
                        figCopy = new TagLabelFigure(); 
                    else if (figBeingDragged instanceof WordFigure)
                        figCopy = new WordFigure();
                    else if (figBeingDragged instanceof EntityFigure)
                        figCopy = new EntityFigure();
                    
                    figCopy.setBackgroundColor(figBeingDragged.getBackgroundColor());
                    figCopy.setForegroundColor(figBeingDragged.getForegroundColor());
                    figCopy.setSelectedColor(figBeingDragged.getSelectedColor());
                    figCopy.setUnknownColor(figBeingDragged.getUnknownColor());
                    figCopy.setSelected(figBeingDragged.isSelected());
                    figCopy.setUnknown(figBeingDragged.isUnknown());
                    figCopy.setText(figBeingDragged.getText());
                    // Sized from the original's preferred size rather than its current bounds.
                    figCopy.setSize(figBeingDragged.getPreferredSize());
                    figCopy.addMouseListener(this.parent.figureMouseListener);
                    figCopy.addMouseMotionListener(this.parent.figureMouseMotionListener);
                    figBeingDragged.getParent().add(figCopy);
                }
                
                // Move the copy to the mouse location.
                figCopy.setLocation(new Point(cur_x,cur_y));
                
                // Check for bounding-box collision with any target item here ...
                for (int i=0; i<parent.getItems().size(); i++) {
                	SentenceItem si = (SentenceItem)parent.getItems().get(i);
                	NLUFigure targ_fig = si.getFigure();
                	// Highlights every item under the mouse and clears the highlight of items the
                	// mouse has left.
                	targ_fig.setDragTarget(targ_fig.getBounds().contains(ev.x, ev.y));
                	targ_fig.repaint();
                }
                
                
            }
            // In figure-drag mode the marquee is never touched.
            return;
        }
        // Can't handle marquee stuff if there's no marquee:
        if ( !mousedown )
            return;
        
        // Size the marquee.
        
        /**
         * Cases (in the comments below, the mouse down point is (0,0)).
         * 
         *  2 | 1
         *  --+---
         *  3 | 4
         * 
         *  Right side:  Cases 1 and 4.
         *  Left side:   Case 2 and 3.
         *  Upper side:  Case 1 and 2.
         *  Bottom side: Case 3 and 4.
         */
        boolean marqueeReverseBB = false;
        int x = x0;
        int y = y0;
        int width;
        int height;
        // Example: press at (100,50) and drag to (60,80). x becomes 60 with width 40, y stays 50
        // with height 30, and the leftward move marks the box reversed, so it is placed at (60,50)
        // with size 40x30.
        if ( ev.x >= x0 )
        {
            // case 1 or 4
            x = x0;
            width = ev.x - x0;
        }
        else
        {
            // case 2 or 3
            x = ev.x;
            width = x0 - ev.x;
            marqueeReverseBB = true;
        }
        if ( ev.y >= y0 )
        {
            // case 4 or 3
            y = y0;
            height = ev.y - y0;
        }
        else
        {
            // case 1 or 2
            y = ev.y;
            height = y0 - ev.y;
            marqueeReverseBB = true;
        }
        // The location moves when the drag goes left or up; otherwise it returns to the press
        // location set in mousePressed.
        if ( marqueeReverseBB )
        {
            marqueeBox.setLocation(new Point(x,y));
        }
        else
        {
            marqueeBox.setLocation(new Point(x0,y0));
        }
        marqueeBox.setSize(width, height);
        // Made visible only here, so a press with no drag never shows the box.
        marqueeBox.setVisible(true);
        Rectangle marqueeBounds = marqueeBox.getBounds();

        // Set the selected property for selectable items that lie within the marquee's (current) box.
        List gFigs = marqueeBox.getParent().getChildren();
        for (int i=0; i<gFigs.size(); i++)
        {
            IFigure f = (IFigure)gFigs.get(i);
            if ( f instanceof NLUFigure )
            {
                NLUFigure nf = (NLUFigure)f;
                // Each event first restores the state from the press: the saved set with Ctrl, or
                // nothing without it. Figures that a shrinking box has left therefore lose the
                // selection it gave them.
                if ( ctrlDown )
                    nf.setSelected(selectedFigs.contains(nf));
                else
                    nf.setSelected(false);
                Rectangle fBounds = f.getBounds();
                // A figure counts as inside when its centre is in the box; for example, bounds at
                // (10,20) that are 30 wide and 10 high test the point (25,25).
                if ( marqueeBounds.contains( fBounds.x + (fBounds.width/2), fBounds.y + (fBounds.height/2)) )
                {
                    // With Ctrl, figures inside the box are inverted against the snapshot, so a
                    // figure selected at press time becomes unselected.
                    if ( ctrlDown )
                        nf.setSelected(!selectedFigs.contains(nf));
                    else
                        nf.setSelected(true);
                }
                nf.repaint();
            }
        }
    }

    public void mouseDoubleClicked(MouseEvent ev)
    { }

    public void mousePressed(MouseEvent ev)
    {
        if ( ev.button == 1 ) // left button
        {
            mousedown = true;
            x0 = cur_x = ev.x;
            y0 = cur_y = ev.y;
            
            // The box starts as 1x1 at the press point and stays hidden until the first drag.
            marqueeBox.setLocation(new Point(x0,y0));
            marqueeBox.setSize(1, 1);
            
            // Detect Ctrl-key to add to last selection set:
            if ( ( ev.getState() & InputEvent.CONTROL ) != 0 )
            {
                ctrlDown = true;
                // Save selected figures:
                selectedFigs.clear();
                List gFigs = marqueeBox.getParent().getChildren();
                for (int i=0; i<gFigs.size(); i++)
                {
                    IFigure f = (IFigure)gFigs.get(i);
                    if ( f instanceof NLUFigure )
                    {
                        NLUFigure nf = (NLUFigure)f;
                        if ( nf.isSelected() )
                            selectedFigs.add(nf);
                    }
                }
            }
            else
            {
                ctrlDown = false;
                // Unset selected property for all selectable items:
                List gFigs = marqueeBox.getParent().getChildren();
                for (int i=0; i<gFigs.size(); i++)
                {
                    IFigure f = (IFigure)gFigs.get(i);
                    if ( f instanceof NLUFigure )
                    {
                        NLUFigure nf = (NLUFigure)f;
                        nf.setSelected(false);
                        nf.repaint();
                    }
                }
            }
        }
    }

    public void mouseReleased(MouseEvent ev)
    {
        if ( mousedown && ev.button == 1 )
        {
            // Hide marquee box.
            marqueeBox.setVisible(false);

            // Combine the selected word figures into a single NE item:
            mousedown = false;
            
            Vector items = parent.getItems();
            
            // Ctrl is read from the release event here, shadowing the field set at press, so
            // releasing without Ctrl groups even a selection that was started with Ctrl.
            boolean ctrlDown = (ev.getState() & InputEvent.CONTROL) != 0;
            
            // If not adding to existing selection, automatically group the selection.
            if ( !ctrlDown )
            {
                Vector group = new Vector();
                boolean entitiesSelected = false;
                boolean wordsSelected = false;
                if ( items != null )
                {
                    for (int i=0; i<items.size(); i++)
                    {
                        SentenceItem si = (SentenceItem)items.get(i);
                        NLUFigure f = si.getFigure();
                        if ( f != null && f.isSelected() ) {
                            group.add(si);
                            if (f instanceof WordFigure)
                                wordsSelected = true;
                            else if (f instanceof EntityFigure)
                                entitiesSelected = true;
                        }
                            
                    }
                }
                // Grouping runs only when at least one word and no entity is selected; an empty
                // selection, or one that includes an entity, does nothing.
                if (wordsSelected && !entitiesSelected)
                    parent.groupAddingAction(group);
            }
            
        }
    }

    public void mouseMoved(MouseEvent ev)
    { }

	public void mouseEntered(MouseEvent ev) { }

	public void mouseExited(MouseEvent ev) { }
	public void mouseHover(MouseEvent ev) { }

    public void setFigureDrag(boolean figureDrag) {
        this.figureDrag = figureDrag;
    }
    public boolean isFigureDrag() {
        return figureDrag;
    }
    /**
     * Clearing figCopy makes the next drag build a fresh copy of the new figure.
     */
    public void setFigBeingDragged(NLUFigure figBeingDragged) {
        this.figBeingDragged = figBeingDragged;
        this.figCopy = null;
    }
    public NLUFigure getFigBeingDragged() {
        return figBeingDragged;
    }
}
