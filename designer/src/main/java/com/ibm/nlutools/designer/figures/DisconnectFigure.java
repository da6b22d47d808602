package com.ibm.nlutools.designer.figures;

import com.ibm.nlutools.designer.model.Disconnect;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * Disconnect Bubble figure class.
 */
public class DisconnectFigure extends EditableFigure {

	private IFigure pane;

	/** Creates the disconnect bubble figure and sets the border. */
	public DisconnectFigure() {
		setBorder(new DisconnectBorder());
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
		return ((DisconnectBorder)getBorder()).getBorderColor();
	}

	public IFigure getContentsPane() {
		return pane;
	}

	/** Returns the connection part of this figures input. */
	protected FixedConnectionAnchor getInputConnectionAnchor(int i) {
		// The index selects a terminal name from Disconnect.TERMINALS_IN; an index outside that
		// array throws.
		return (FixedConnectionAnchor)connectionAnchors.get(Disconnect.TERMINALS_IN[i]);
	}
	
	/** Returns the connection part of this figures output. */
	protected FixedConnectionAnchor getOutputConnectionAnchor(int i) {
		return (FixedConnectionAnchor)connectionAnchors.get(Disconnect.TERMINALS_OUT[i]);
	}
	
	protected void layoutConnectionAnchors() {
		// Top terminals sit at the horizontal middle, e.g. a figure 120 wide puts them at 60.
		int xOffset = getSize().width / 2;
		getOutputConnectionAnchor(0).offsetH = xOffset;

		getInputConnectionAnchor(0).offsetH = xOffset;
		
		// Side terminals drop by 15 when an alias row is shown (48 instead of 33), matching the
		// border's extra label row.
		int inc = (alias.length() > 0) ? 48 : 33;
		getOutputConnectionAnchor(1).offsetV = inc;
		getInputConnectionAnchor(1).offsetV = inc;
		
	}

	/** Sets the border color of this figure.*/
	public void setBorderColor(Color color) {
		((DisconnectBorder)getBorder()).setBorderColor(color);
		repaint();
	}
	
	/** Sets the conneciton part of the specified input of this figure. */
	public void setInputConnectionAnchor(int i, ConnectionAnchor c) {
		connectionAnchors.put(Disconnect.TERMINALS_IN[i], c);
	}

	/** Sets the conneciton part of the specified output of this figure. */
	public void setOutputConnectionAnchor(int i, ConnectionAnchor c) {
		connectionAnchors.put(Disconnect.TERMINALS_OUT[i], c);
	}

	@Override
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "Disconnect";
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

	/** Set the parameters to the border */
	public void setParams(String t, String i, String a, String au, String s) {
		((DisconnectBorder)getBorder()).setParams(t, i, a, au);
		// Text, alias and speech are stored here as well because setTip and the anchor layout read
		// them from the figure.
		text = t;
		alias = a;
		speech = s;
		setTip();
	}
	
	private static Color innerColor;

	public Color getInnerColor() {
		// One shared Color is made on first use, with the same values as the border's fill.
		if (innerColor == null || innerColor.isDisposed())
			innerColor = new Color(null, 255, 128, 128);
		return innerColor; 
	}

	public Rectangle getAudioRect() {
		// Null until the border has painted an audio icon.
		return ((DisconnectBorder)getBorder()).getAudioRect();
		
	}
}
