package com.ibm.nlutools.designer.figures;

import com.ibm.nlutools.designer.model.Decision;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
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
 * Decision Bubble figure class.
 */
public class DecisionFigure extends EditableFigure {

	private IFigure pane;

	/** Creates the decision bubble figure and sets the border. */
	public DecisionFigure() {
		// The border draws the whole bubble, so it must be set before anchors and layout use its
		// insets.
		setBorder(new DecisionBorder());
		ScrollPane sp = new ScrollPane();
		pane = new FreeformLayer();
		pane.setLayoutManager(new FreeformLayout());
		setLayoutManager(new StackLayout());
		add(sp);
		sp.setViewport(new FreeformViewport());
		sp.setContents(pane);
		
		createConnectionAnchors();
		
		setBackgroundColor(ColorConstants.buttonLightest);
		setOpaque(true);
	}
	
	protected void createConnectionAnchors() {

		// Create a FixedConnectionAnchor connected to the this for each input/output terminal
		FixedConnectionAnchor foconnectionTopAnchor1 = new FixedConnectionAnchor(this);
		// The top output anchor is flagged not top-down, and the side output anchor below not
		// left-to-right, to set which side each one attaches to.
		foconnectionTopAnchor1.topDown = false;
		setOutputConnectionAnchor(0, foconnectionTopAnchor1);
		outputConnectionAnchors.addElement(foconnectionTopAnchor1);

		FixedConnectionAnchor ficonnectionTopAnchor1 = new FixedConnectionAnchor(this);
		setInputConnectionAnchor(0, ficonnectionTopAnchor1);
		inputConnectionAnchors.addElement(ficonnectionTopAnchor1);	
		
		FixedConnectionAnchor foconnectionSideAnchor2 = new FixedConnectionAnchor(this);
		foconnectionSideAnchor2.leftToRight = false;

		setOutputConnectionAnchor(1, foconnectionSideAnchor2);
		outputConnectionAnchors.addElement(foconnectionSideAnchor2);

		FixedConnectionAnchor ficonnectionSideAnchor2 = new FixedConnectionAnchor(this);
		setInputConnectionAnchor(1, ficonnectionSideAnchor2);
		inputConnectionAnchors.addElement(ficonnectionSideAnchor2);	
		
	}
	
    /** Returns the border color of this figure. */
	public Color getBorderColor() {
		return ((DecisionBorder)getBorder()).getBorderColor();
	}

	public IFigure getContentsPane() {
		return pane;
	}

	/** Returns the connection part of this figures input. */
	protected FixedConnectionAnchor getInputConnectionAnchor(int i) {
		// The index selects a terminal name from Decision.TERMINALS_IN; an index outside that
		// array throws.
		return (FixedConnectionAnchor)connectionAnchors.get(Decision.TERMINALS_IN[i]);
	}
	
	/** Returns the connection part of this figures output. */
	protected FixedConnectionAnchor getOutputConnectionAnchor(int i) {
		return (FixedConnectionAnchor)connectionAnchors.get(Decision.TERMINALS_OUT[i]);
	}
	
	protected void layoutConnectionAnchors() {
		// Both anchor pairs share the same offsets, so a wire entering and one leaving a terminal
		// meet at one point; w is computed here but not used below.
		int w = (getBounds().width) - (getInsets().right * 2);
		// Top terminals sit at the horizontal middle, e.g. a figure 120 wide puts them at 60.
		int xOffset = getSize().width / 2;		
		getOutputConnectionAnchor(0).offsetH = xOffset;

		getInputConnectionAnchor(0).offsetH = xOffset;
		
		// Side terminals drop by 15 when an alias row is shown (48 instead of 33), matching the
		// 15-pixel shift of the text in getTextBounds.
		int inc = (alias.length() > 0) ? 48 : 33;
		getOutputConnectionAnchor(1).offsetV = inc;
		getInputConnectionAnchor(1).offsetV = inc;
		
	}

	/** Sets the border color of this figure.*/
	public void setBorderColor(Color color) {
		((DecisionBorder)getBorder()).setBorderColor(color);
		repaint();
	}
	
	/** Sets the conneciton part of the specified input of this figure. */
	public void setInputConnectionAnchor(int i, ConnectionAnchor c) {
		connectionAnchors.put(Decision.TERMINALS_IN[i], c);
	}

	/** Sets the conneciton part of the specified output of this figure. */
	public void setOutputConnectionAnchor(int i, ConnectionAnchor c) {
		connectionAnchors.put(Decision.TERMINALS_OUT[i], c);
	}

	@Override
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// This label is what the figure reports when printed; it is not the bubble text.
		return "Menu";
	}

	/** Validates the connection parts of this figure. */
	public void validate() {
		// Anchors are laid out only when the figure is invalid, and before super.validate so
		// children see the new offsets.
		if (isValid())
			return;

		layoutConnectionAnchors();
		
		super.validate();
	}

	@Override
	protected boolean useLocalCoordinates() {
		return true;
	}

	/** Set the parameter for the border */
	public void setParams(String t, String i, String a) {
		((DecisionBorder)getBorder()).setParams(t, i, a);
		// The figure keeps its own copies of text and alias because the tooltip and layout read
		// them, not the border.
		text = t;
		alias = a;
		setTip();
	}
	
	/** Get the area of the text */
	/* (non-Javadoc)
	 * @see com.ibm.nlutools.designer.figures.EditableFigure#getTextBounds()
	 */
	public Rectangle getTextBounds() {
		Rectangle bounds = getBounds();
		// With an alias the text area moves down 15 pixels to sit under the extra alias row; e.g.
		// bounds at (100,50) width 200 give (115,90) size 185x15.
		int yOffset = alias.length() > 0 ? 40 : 25; 	
		Point loc = new Point(15, yOffset);
		Dimension size = new Dimension(bounds.width - 30, 15);
		return new Rectangle(bounds.getLocation().translate(loc), size);
	}

	/** Returns the color that is used to fill the inner part of the bubble */
	public Color getInnerColor() {
		return ((DecisionBorder)getBorder()).getInnerColor();
	}
	
}
