package com.ibm.nlutools.designer.figures;

import com.ibm.nlutools.designer.model.Goto;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
* <p><code><b>GotoFigure</b></code> is a visual figure for drawing a Goto
* statement. Its {@link GotoBorder} draws the text and colors of the figure.
*
* <p>The figure has two input connection anchors and no output anchors.
*
* @see Goto, GotoBorder, EditableFigure
*/
public class GotoFigure extends EditableFigure {

	private IFigure pane;

/* Constructor */

public GotoFigure() {
	super();
	setBorder(new GotoBorder());
	ScrollPane scroller = new ScrollPane();
	pane = new FreeformLayer();
	pane.setLayoutManager(new FreeformLayout());
	//Set the layout manager
	setLayoutManager(new StackLayout());
	//Add the scroller as a child
	add(scroller);
	//Configure the scroll pane's viewport
	scroller.setViewport(new FreeformViewport());
	//This is the only child of the viewport, a "contentspane"
	scroller.setContents(pane);
	// Anchors are made before any layout runs; their offsets are only set later by
	// layoutConnectionAnchors during validate.
	createConnectionAnchors();
	setBackgroundColor(ColorConstants.buttonLightest);
	setOpaque(true);
}

protected void createConnectionAnchors() {

	//Input Connection Anchors
	FixedConnectionAnchor in1 = new FixedConnectionAnchor(this);
	// The anchor is stored in the map under Goto.TERMINALS_IN[0] and also kept in the input list,
	// so both stay in step.
	setInputConnectionAnchor(0, in1);
	inputConnectionAnchors.addElement(in1);

	FixedConnectionAnchor in2 = new FixedConnectionAnchor(this);
	setInputConnectionAnchor(1, in2);
	inputConnectionAnchors.addElement(in2);
}

/* Overridden Methods */

public Color getBorderColor() {
	return ((GotoBorder) getBorder()).getBorderColor();
}

public IFigure getContentsPane() {
	return pane;
}

/**
 * The terminal must be a valid index into Goto.TERMINALS_IN, or an ArrayIndexOutOfBoundsException
 * is thrown.
 */
protected FixedConnectionAnchor getInputConnectionAnchor(int terminal) {
	return (FixedConnectionAnchor)connectionAnchors.get(Goto.TERMINALS_IN[terminal]);
}

/**
 * A Goto has no outgoing connections, so there is no output anchor to return.
 */
protected FixedConnectionAnchor getOutputConnectionAnchor(int terminal) {
	return null;
}

public Dimension getPreferredSize(int wHint, int hHint)  {
	Dimension d = super.getPreferredSize(wHint, hHint);
	// The union keeps the preferred size at least 100 by 100, e.g. a 60x120 request becomes
	// 100x120.
	d.union(new Dimension(100,100));
	return d;
}

protected void  layoutConnectionAnchors() {
	Rectangle b = getBounds();
	Insets i = getInsets();

	int width = b.width - 2 * i.right;
	int offset = getSize().width / 2;
	// Terminal 0 sits at the horizontal center, e.g. x = 50 for a 100-wide figure.
	getInputConnectionAnchor(0).offsetH = offset;

	int height = getSize().height / 2;
	// Terminal 1 sits at the vertical middle, e.g. y = 50 for a 100-high figure.
	getInputConnectionAnchor(1).offsetV = height;
}

public void setBorderColor(Color c) {
	((GotoBorder) getBorder()).setBorderColor(c);
	repaint();
}

public void setInputConnectionAnchor(int terminal, ConnectionAnchor c) {
	connectionAnchors.put(Goto.TERMINALS_IN[terminal], c);
}

public String toString(){
	return "Goto";
}

public void validate() {
	// Anchor offsets are recomputed only when the figure is invalid, before the children are laid
	// out.
	if (isValid()) return;
	layoutConnectionAnchors();
	super.validate();
}

protected boolean useLocalCoordinates() {return true;}

public void setParams(String newText, String id, String alias) {
	// For input like "name(target)" only the text between the first '(' and the first ')' is kept;
	// a '(' with no ')' after it makes substring throw.
	if (newText.indexOf('(') > -1)
		text = newText.substring(newText.indexOf('(')+1, newText.indexOf(')'));
	else
		text = newText;

	((GotoBorder) getBorder()).setParams(text, id, alias);
	setTip();
}

//Bounds of the text area, offset from the figure's location
public Rectangle getTextBounds() {
	Rectangle r = getBounds();
	Point loc = new Point(10,7);
	Dimension d = new Dimension(r.width - 15,15);
	// With bounds at (200,100) and width 120, the text area is (210,107) with size 105x15.
	return new Rectangle(r.getLocation().translate(loc), d);
}

public Color getInnerColor() {
	return ((GotoBorder) getBorder()).getInnerColor();
}

}
