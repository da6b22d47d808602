/*
 * Draws a call router node: HMIHYBorder paints the id, alias, audio icon and text, while the
 * figure holds a stack layout with a scroll pane whose freeform layer is the contents pane. Four
 * fixed anchors are stored in the inherited connectionAnchors map, keyed by the CallRouter
 * terminal names, and are also added to the input and output anchor lists. validate and setParams
 * call layoutConnectionAnchors, which sets anchor offsets from the figure width and from whether
 * an alias or grammar is present.
 */
package com.ibm.nlutools.designer.figures;

import com.ibm.nlutools.designer.model.CallRouter;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
* <p><code><b>HMIHYFigure</b></code> is the visual representation of a call
* router node. Its {@link HMIHYBorder} paints the id, alias, audio icon and
* text of the node.
*
* <p>The figure has two input and two output connection anchors.
*
* @see CallRouter, HMIHYBorder, EditableFigure
*/

public class HMIHYFigure extends EditableFigure {

/**
 * Freeform layer set as the scroll pane's contents; getContentsPane returns it, so child figures
 * are added here.
 */
private IFigure pane;
/**
 * Read only by layoutConnectionAnchors, where a non-empty grammar moves output anchor 1 down by 24
 * pixels.
 */
protected String grammar = new String("");

/* Constructor*/

public HMIHYFigure() {
	super();
	setBorder(new HMIHYBorder());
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
	// The anchors must exist before any layout, because layoutConnectionAnchors fetches them by
	// terminal name.
	createConnectionAnchors();
	setBackgroundColor(ColorConstants.buttonLightest);
	setOpaque(true);
}

protected void createChopBoxAnchor() {
	//Input Connection Anchors
	ChopboxAnchor in1 = new ChopboxAnchor(this);
	setInputConnectionAnchor(0, in1);
	inputConnectionAnchors.addElement(in1);

	//Output Connection Anchors
	ChopboxAnchor out1 = new ChopboxAnchor(this);
	setOutputConnectionAnchor(0, out1);
	outputConnectionAnchors.addElement(out1);
}

/**
 * Output 0 and input 0 share the horizontal center, and output 1 and input 1 get vertical offsets;
 * each index is mapped to a map key through CallRouter.TERMINALS_OUT or TERMINALS_IN.
 */
protected void createConnectionAnchors() {
	//Output and Input Connection Anchors
	FixedConnectionAnchor out1 = new FixedConnectionAnchor(this);
	out1.topDown = false;
	setOutputConnectionAnchor(0, out1);
	outputConnectionAnchors.addElement(out1);

	FixedConnectionAnchor in1 = new FixedConnectionAnchor(this);
	setInputConnectionAnchor(0, in1);
	inputConnectionAnchors.addElement(in1);

	FixedConnectionAnchor out2 = new FixedConnectionAnchor(this);
	out2.leftToRight = false;
	setOutputConnectionAnchor(1, out2);
	outputConnectionAnchors.addElement(out2);
	FixedConnectionAnchor in2 = new FixedConnectionAnchor(this);
	setInputConnectionAnchor(1, in2);
	inputConnectionAnchors.addElement(in2);

}

/* Overridden Methods */

public Color getBorderColor() {
	return ((HMIHYBorder) getBorder()).getBorderColor();
}

public IFigure getContentsPane() {
	return pane;
}

protected FixedConnectionAnchor getInputConnectionAnchor(int terminalNumber) {
	return (FixedConnectionAnchor)connectionAnchors.get(CallRouter.TERMINALS_IN[terminalNumber]);
}

protected FixedConnectionAnchor getOutputConnectionAnchor(int terminalNumber) {
	return (FixedConnectionAnchor)connectionAnchors.get(CallRouter.TERMINALS_OUT[terminalNumber]);
}

/**
 * For a 120-pixel-wide figure, output 0 and input 0 get offsetH 60. The values 33 and 48 sit near
 * the middle of the 35-pixel main text box, which HMIHYBorder draws 15 pixels down, or 30 with an
 * alias row.
 */
protected void  layoutConnectionAnchors() {
	int offset = getSize().width / 2;
	getOutputConnectionAnchor(0).offsetH = offset;
	getInputConnectionAnchor(0).offsetH = offset;

	if (grammar.length() == 0) {
		if (alias.length() == 0)
			offset = 33;
		else
			offset = 48;
	} else {
		if (alias.length() == 0)
			offset = 57;
		else
			offset = 72;
	}

	getOutputConnectionAnchor(1).offsetV = offset;

	if (alias.length() == 0)
		offset = 33;
	else
		offset = 48;

	getInputConnectionAnchor(1).offsetV = offset;
}

/**
 * The union keeps each side at least 100, so a natural size of 80x140 becomes 100x140.
 */
public Dimension getPreferredSize(int wHint, int hHint)  {
	Dimension d = super.getPreferredSize(wHint, hHint);
	d.union(new Dimension(100,100));
	return d;
}

public void setBorderColor(Color c) {
	((HMIHYBorder) getBorder()).setBorderColor(c);
	repaint();
}

public void setInputConnectionAnchor(int terminalNumber, ConnectionAnchor c) {
	connectionAnchors.put(CallRouter.TERMINALS_IN[terminalNumber], c);
}

public void setOutputConnectionAnchor(int terminalNumber, ConnectionAnchor c) {
	connectionAnchors.put(CallRouter.TERMINALS_OUT[terminalNumber], c);
}

public String toString(){
	return "CallRouter";
}

/**
 * Anchors are placed from the current size before the superclass lays out children; an already
 * valid figure is skipped.
 */
public void validate() {
	if (isValid()) return;
	layoutConnectionAnchors();
	super.validate();
}

protected boolean useLocalCoordinates() {return true;}

/**
 * The border keeps its own copies of the values for painting, and setTip refreshes the tooltip
 * afterwards.
 */
public void setParams(String text, String id, String alias, String audio) {
	((HMIHYBorder) getBorder()).setParams(text, id, alias, audio);
	this.text = text;
	layoutConnectionAnchors();
	this.alias = alias;
	setTip();
}

public Rectangle getAudioRect() {
	return ((HMIHYBorder) getBorder()).getAudioRect();
}

public Color getInnerColor() {
	return ((HMIHYBorder) getBorder()).getInnerColor();
}

}
