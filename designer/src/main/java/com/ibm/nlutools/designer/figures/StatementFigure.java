/*
 * Builds the statement box: a StatementBorder draws the labels, and a scroll pane inside it holds
 * a freeform layer for child figures. Four fixed anchors are stored under the Statement terminal
 * keys. setParams passes the strings to the border and to the inherited fields. The anchors are
 * placed only when validate finds the figure invalid.
 */
package com.ibm.nlutools.designer.figures;

import com.ibm.nlutools.designer.model.Statement;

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

public class StatementFigure extends EditableFigure {
	private IFigure pane;
	
	public StatementFigure() {
		// The getters and setters below cast the border back to StatementBorder, so it must stay
		// one.
		setBorder(new StatementBorder());
		ScrollPane scroller = new ScrollPane();
		pane = new FreeformLayer();
		pane.setLayoutManager(new FreeformLayout());
		setLayoutManager(new StackLayout());
		add(scroller);
		scroller.setViewport(new FreeformViewport());
		scroller.setContents(pane);
		createConnectionAnchors();
		setBackgroundColor(ColorConstants.buttonLightest);
		setOpaque(true);
	}

	/**
	 * layoutConnectionAnchors casts these back to FixedConnectionAnchor, so each anchor stored
	 * under a terminal key must be one.
	 */
	protected void createConnectionAnchors() {
		FixedConnectionAnchor anchor = new FixedConnectionAnchor(this);
		anchor.topDown = false;
		setOutputConnectionAnchor(0, anchor);
		outputConnectionAnchors.addElement(anchor);
		
		anchor = new FixedConnectionAnchor(this);
		setInputConnectionAnchor(0, anchor);
		inputConnectionAnchors.addElement(anchor);

		anchor = new FixedConnectionAnchor(this);
		anchor.leftToRight = false;
		setOutputConnectionAnchor(1, anchor);
		outputConnectionAnchors.addElement(anchor);
		
		anchor = new FixedConnectionAnchor(this);
		setInputConnectionAnchor(1, anchor);
		inputConnectionAnchors.addElement(anchor);
	}
	
	public Color getBorderColor() {
		return ((StatementBorder)getBorder()).getBorderColor();
	}
	
	public IFigure getContentsPane() {
		return pane;
	}
	
	protected FixedConnectionAnchor getInputConnectionAnchor(int i) {
		return (FixedConnectionAnchor)connectionAnchors.get(Statement.TERMINALS_IN[i]);
	}

	protected FixedConnectionAnchor getOutputConnectionAnchor(int i) {
		return (FixedConnectionAnchor)connectionAnchors.get(Statement.TERMINALS_OUT[i]);
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension prefSize = super.getPreferredSize(wHint, hHint);
		// Raises each side to at least 100, so 80x150 becomes 100x150.
		prefSize.union(new Dimension(100, 100));
		return prefSize;
	}

	/**
	 * Anchor 0 is centred, e.g. 60 for a figure 120 wide. Anchor 1 on both sides is at 33, or at
	 * 48 when an alias is set, which is 15 lower.
	 */
	protected void layoutConnectionAnchors() {
		int left = getSize().width / 2;
		getOutputConnectionAnchor(0).offsetH = left;
		getInputConnectionAnchor(0).offsetH = left;
		int top;
		if (alias.length()==0) top = 33;
		else top = 48;		
		getOutputConnectionAnchor(1).offsetV = top;
		getInputConnectionAnchor(1).offsetV = top;
	}
	
	public void setBorderColor(Color bc) {
		((StatementBorder)getBorder()).setBorderColor(bc);
		repaint();
	}
	
	public void setInputConnectionAnchor(int i, ConnectionAnchor anchor) {
		connectionAnchors.put(Statement.TERMINALS_IN[i], anchor);
	}

	public void setOutputConnectionAnchor(int i, ConnectionAnchor anchor) {
		connectionAnchors.put(Statement.TERMINALS_OUT[i], anchor);
	}
	
	public String toString() { 
		return "Statement";
	}
	
	/**
	 * The anchors are placed only while the figure is invalid, and before the normal layout runs.
	 */
	public void validate() {
		if (isValid()) return;
		layoutConnectionAnchors();
		super.validate();
	}

	protected boolean useLocalCoordinates() {
		return true;
	}
	
	/**
	 * Unlike the prompt figure, this does not place the anchors itself, so a new alias moves
	 * anchor 1 only at the next validate that finds the figure invalid.
	 */
	public void setParams(String t, String i, String a, String au, String s) {
		((StatementBorder)getBorder()).setParams(t, i, a, au);
		super.text = t;
		super.alias = a;
		super.speech = s;
		setTip();
	}
	
	public Rectangle getAudioRect() {
		return ((StatementBorder)getBorder()).getAudioRect();
	}
	
	public Color getInnerColor() {
		return ((StatementBorder)getBorder()).getInnerColor();
	}
	
}
