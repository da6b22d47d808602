/*
 * Builds the prompt box for the designer canvas: a PromptBorder draws the labels, and inside it a
 * scroll pane holds a freeform layer for child figures. Four fixed anchors are stored under the
 * Prompt terminal keys. setParams passes the strings to the border and to the inherited fields,
 * then places the anchors. validate places the anchors again each time the figure is invalid,
 * before the normal layout runs.
 */
package com.ibm.nlutools.designer.figures;

import com.ibm.nlutools.designer.model.Prompt;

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

public class PromptFigure extends EditableFigure {
	private IFigure pane;
	/**
	 * Starts empty so layoutConnectionAnchors can read its length before setParams has run.
	 */
	protected String grammar = new String("");
	
	public PromptFigure() {
		// The getters and setters below cast the border back to PromptBorder, so it must stay one.
		setBorder(new PromptBorder());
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
	
	protected void createChopBoxAnchor() {
		ChopboxAnchor anchor = new ChopboxAnchor(this);
		setInputConnectionAnchor(0, anchor);
		inputConnectionAnchors.addElement(anchor);
		anchor = new ChopboxAnchor(this);
		setOutputConnectionAnchor(0, anchor);
		outputConnectionAnchors.addElement(anchor);
	}

	/**
	 * layoutConnectionAnchors later casts these to FixedConnectionAnchor, so each anchor stored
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
		return ((PromptBorder)getBorder()).getBorderColor();
	}
	
	public IFigure getContentsPane() {
		return pane;
	}
	
	protected FixedConnectionAnchor getInputConnectionAnchor(int i) {
		return (FixedConnectionAnchor)connectionAnchors.get(Prompt.TERMINALS_IN[i]);
	}

	protected FixedConnectionAnchor getOutputConnectionAnchor(int i) {
		return (FixedConnectionAnchor)connectionAnchors.get(Prompt.TERMINALS_OUT[i]);
	}

	/**
	 * Anchor 0 sits at half the width, e.g. 50 for a figure 100 wide. Output anchor 1 moves down
	 * 24 for a grammar and 15 for an alias: 33 with neither, 57 with only a grammar, 72 with both.
	 * Input anchor 1 looks only at the alias, so it is 33 or 48.
	 */
	protected void layoutConnectionAnchors() {
		int left = getSize().width / 2;
		getOutputConnectionAnchor(0).offsetH = left;
		getInputConnectionAnchor(0).offsetH = left;
		int top;
		if (grammar.length()==0) {
			if (alias.length()==0) top = 33;
			else top = 48;
		} else {
			if (alias.length()==0) top = 57;
			else top = 72;
		}
		getOutputConnectionAnchor(1).offsetV = top;
		if (alias.length()==0) top = 33;
		else top = 48;
		getInputConnectionAnchor(1).offsetV = top;
	}
	
	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension prefSize = super.getPreferredSize(wHint, hHint);
		// Raises each side to at least 100, so 80x150 becomes 100x150.
		prefSize.union(new Dimension(100, 100));
		return prefSize;
	}

	public void setBorderColor(Color bc) {
		((PromptBorder)getBorder()).setBorderColor(bc);
		repaint();
	}
	
	public void setInputConnectionAnchor(int i, ConnectionAnchor anchor) {
		connectionAnchors.put(Prompt.TERMINALS_IN[i], anchor);
	}

	public void setOutputConnectionAnchor(int i, ConnectionAnchor anchor) {
		connectionAnchors.put(Prompt.TERMINALS_OUT[i], anchor);
	}
	
	public String toString() {
		return "Prompt";
	}
	
	public void validate() {
		if (isValid()) return;
		layoutConnectionAnchors();
		super.validate();
	}

	protected boolean useLocalCoordinates() {
		return true;
	}
	
	/**
	 * The i and au values go only to the border. grammar and alias are set before
	 * layoutConnectionAnchors because the offsets depend on them.
	 */
	public void setParams(String t, String i, String a, String g, String au, String s) {
		((PromptBorder)getBorder()).setParams(t, i, a, g, au);
		super.text = t;
		super.alias = a;
		grammar = g;
		layoutConnectionAnchors();
		super.speech = s;
		setTip();
	}
	
	public Rectangle getAudioRect() {
		return ((PromptBorder)getBorder()).getAudioRect();
	}
	
	public Color getInnerColor() {
		return ((PromptBorder)getBorder()).getInnerColor();
	}
}
