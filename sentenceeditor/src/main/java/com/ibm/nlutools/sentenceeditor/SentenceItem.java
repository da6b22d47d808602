package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.figures.NLUFigure;
import com.ibm.nlutools.util.Tree;

import java.util.Vector;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A node of the sentence tree, either a word or a tag with child items. It keeps its own figure
 * and places its subtree horizontally.
 */
public class SentenceItem implements Tree{
    /**
     * The sentence item types
     */
    public static final int TYPE_WORD = 1;
    public static final int TYPE_TAG = 2;
    public static final int TYPE_LABEL = 3;
    
    /**
     * TYPE_CLASS has the same value as TYPE_LABEL, so getType() cannot tell the two apart.
     */
    public static final int TYPE_CLASS = 3;

    /**
     * The value of the text
     */
    private String text;

    /**
     * The children of the SentenceItem
     */
    private Vector children;

    /**
     * The previous tags that it was attached to.
     */
    private Vector previousParents;

    /**
     * The tag that contains this one
     */
    private SentenceItem parent;
    /**
     * The right neighboring SentenceItem object
     */
    private SentenceItem rightNode;
    /**
     * The left neighboring SentenceItem object
     */
    private SentenceItem leftNode;
    /**
     * The current GEF presentation.
     */
    private NLUFigure figure;

    /**
     * Whether this SentenceItem is visible.
     */
    private boolean visible = false;

    private int type;

    /**
     * The level in the parse tree.
     */
    private int level = 0;

    public SentenceItem () {
        this("");
    }

    public SentenceItem(String text) {
        setText(text);
        setChildren(new Vector());
        setPreviousParents(new Vector());
    }
    
    public boolean fatherOf(SentenceItem element) {
        return getChildren() != null && getChildren().contains(element);
    }
    
    public boolean childOf(SentenceItem tag) {
        return parent != null && parent.equals(tag);
    }
    
    /**
     * Checks the children recursively, depth first. The item itself is not counted as its own
     * ancestor.
     */
    public boolean ancestorOf(SentenceItem tag) {
        if (getChildren() == null)
            return false;
        
        if (getChildren().contains(tag))
            return true;
        
        for (int i=0; i < getChildren().size(); i++) {
            if (((SentenceItem)getChildren().get(i)).ancestorOf(tag))
                return true;
        }
            
        return false;
    }
    
	
	/**
	 * Unlike ancestorOf, an item counts as a descendant of itself.
	 */
	public boolean descendentOf(SentenceItem tag) {
        if (equals(tag))
            return true;
		
        if (getParent() == null)
			return false;
		
        if (getParent().equals(tag))
			return true;

		return getParent().descendentOf(tag);
	}

    /**
     * Returns this item's figure bounds with x and width widened to cover every descendant, while
     * y and height stay those of the own figure. With no figure, the result starts from an empty
     * rectangle.
     */
    public org.eclipse.draw2d.geometry.Rectangle getBounds(){
        Rectangle bounds = null;
        // The starting values mean any child's left edge replaces l, in case the figure is
        // missing.
        int l = 99999999;
        int r = 0;

        try {
            bounds = new Rectangle(getFigure().getBounds());

            // Start from this item's own figure bounds.
            l = bounds.x;
            r = bounds.x + bounds.width;
        }
        catch (Exception e) {
            bounds = new Rectangle();
        }

        Vector children = getChildren();
        if (children.size() == 0)
            return bounds;

        for (int i=0; i < children.size(); i++) {

            Rectangle r0 = ((SentenceItem)children.get(i)).getBounds();

            if (r0.x < l) l = r0.x;
            if (r0.x + r0.width > r) r = r0.x + r0.width;
        }

        bounds.x = l;
        bounds.width = r - l;

        return bounds;
    }

    public void shiftRight(int deltaX) {
        if (getFigure() != null) {
            IFigure figure = getFigure();

            Rectangle rect = figure.getBounds();

            figure.setLocation(new Point(rect.x + deltaX, rect.y));

        }

        Vector children = getChildren();
        for (int i=0; i < children.size(); i++) {
            ((SentenceItem)children.get(i)).shiftRight(deltaX);
        }
    }

    /**
     * Lays the children out left to right with margin pixels between them, starting at x, then
     * centres this item's figure over them. Needs a non-null figure.
     */
    public void layout(int x, int margin) {
        Vector children = getChildren();

        // Set the initial location on the first child.
        int l = x - margin;
        for (int i=0; i < children.size(); i++) {
            l += margin;
            SentenceItem q = (SentenceItem)children.get(i);
            q.layout(l, margin);

            Rectangle r = q.getBounds();

            l += r.width;
        }

        Rectangle f = getFigure().getBounds();
        int w = 0;
        if (children.size() == 0)
            w = f.width;
        else
            w = l - x;


        // Centres the figure over the children's span. For example, x=10, w=100 and a figure width
        // of 40 gives s=40.
        int s = x + (w - f.width) / 2;
        // A negative s means the figure is wider than its children. The subtree is shifted right
        // so that nothing has a negative x.
        if (s < 0) {
            shiftRight(s * -1);
            s = 0;
        }

        getFigure().setLocation(new Point(s, getFigure().getBounds().y));
        // Moves the whole subtree so its leftmost edge sits exactly at x.
        shiftRight(x - getBounds().x);
    }

    /**
     * Sets the text
     * @param text The text to set
     */
    public void setText(String text) {
        // A null text is stored as an empty string, so getText() and toString() never return null.
        if (text == null)
            text = new String("");

        this.text = text;
        if (getFigure() != null)
            getFigure().setText(text);
    }

    /**
     * Returns the text
     * @return String The text
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the figure
     * @param figure The figure to set
     */
    public void setFigure(NLUFigure figure) {
        this.figure = figure;
    }

    /**
     * Returns the figure
     * @return NLUFigure The figure
     */
    public NLUFigure getFigure() {
        return figure;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets the parent
     * @param parent The parent to set
     */
    public void setParent(SentenceItem parent) {
        this.parent = parent;
    }

    /**
     * Returns the parent
     * @return SentenceItem The parent
     */
    public SentenceItem getParent() {
        return parent;
    }

    /**
     * Sets the children
     * @param children The children to set
     */
    public void setChildren(Vector children) {
        this.children = children;
    }

    /**
     * Returns the children
     * @return Vector The children
     */
    public Vector getChildren() {
        return children;
    }

    /**
     * Sets the word type
     * @param type The word type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the word type
     * @return int The word type
     */
    public int getType() {
        return type;
    }

    public void setRightNode(SentenceItem node) {
        this.rightNode = node;
    }

    public SentenceItem getRightNode() {
        return rightNode;
    }

    public void setLeftNode(SentenceItem node) {
        this.leftNode = node;
    }

    public SentenceItem getLeftNode() {
        return leftNode;
    }

    /**
     * Sets the level in the parse tree.
     *
     * @param level The level in the tree
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setPreviousParents(Vector previousParents) {
        this.previousParents = previousParents;
    }

    public Vector getPreviousParents() {
        return previousParents;
    }

    public String toString() {
        return getText();
    }

}
