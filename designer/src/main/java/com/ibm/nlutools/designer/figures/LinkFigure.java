package com.ibm.nlutools.designer.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
* <p><code><b>LinkFigure</b></code> is the figure drawn for a menu link, a
* selectable menu item with its own text. Its {@link LinkBorder} paints
* the box and the text.
*
* @see LinkBorder
*/

public class LinkFigure extends Figure {

private IFigure pane;
protected String text = new String("");

public LinkFigure() {
	super();
	// The border paints both the box and the text; the figure itself draws nothing.
	setBorder(new LinkBorder());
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
	// Opaque with the lightest button color so the area around the box is filled.
	setBackgroundColor(ColorConstants.buttonLightest);
	setOpaque(true);
}

public void setText(String s){
	text = s;
}

public String getText(){
	return text;
}

public Color getBorderColor() {
	return ((LinkBorder) getBorder()).getBorderColor();
}

public IFigure getContentsPane() {
	return pane;
}

public void setBorderColor(Color c) {
	((LinkBorder) getBorder()).setBorderColor(c);
	repaint();
}

public String toString(){
	return "Menu";
}

public void validate() {
	if (isValid()) return;
	// There are no connection anchors, so validation only lays out the children.
	super.validate();
}

protected boolean useLocalCoordinates() {return true;}

public void setParams(String s) {
	((LinkBorder) getBorder()).setParams(s);
	// The text is kept here as well so getText matches what the border draws.
	this.text = s;
}

//Bounds of the text area, offset from the figure's location
public Rectangle getTextBounds() {
	Rectangle r = getBounds();
	Point loc = new Point(15,0);
	Dimension d = new Dimension(r.width - 30,15);
	// With bounds at (40,60) and width 100, the text area is (55,60) with size 70x15.
	return new Rectangle(r.getLocation().translate(loc), d);
}

public Color getInnerColor() {
	// The fixed orange is the same color LinkBorder fills the box with.
	return ColorConstants.orange;
}

}
