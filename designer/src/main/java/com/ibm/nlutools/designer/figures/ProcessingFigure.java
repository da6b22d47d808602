/*
 * Builds the figure for a processing node. A ProcessingBorder draws the header and body, while
 * child content goes into a freeform layer wrapped in a scroll pane. Four fixed anchors, two
 * outputs and two inputs, are registered by index under the Processing terminal names and kept in
 * the inherited anchor lists. Each validate first moves the index-0 anchors to the horizontal
 * middle and sets the index-1 anchors to a vertical offset that depends on whether an alias is
 * set, then lays out the children. setParams pushes the texts into the border and refreshes the
 * tooltip.
 */
package com.ibm.nlutools.designer.figures;

import com.ibm.nlutools.designer.model.Processing;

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

public class ProcessingFigure extends EditableFigure {

	private IFigure pane;

	public ProcessingFigure() {
		setBorder(new ProcessingBorder());
		ScrollPane innerPane = new ScrollPane();
		pane = new FreeformLayer();
		pane.setLayoutManager(new FreeformLayout());
		setLayoutManager(new StackLayout());
		add(innerPane);
		innerPane.setViewport(new FreeformViewport());
		innerPane.setContents(pane);

		createConnectionAnchors();
		setBackgroundColor(ColorConstants.buttonLightest);
		setOpaque(true);
	}

	/**
	 * The index-0 anchors differ from the index-1 anchors only in the flags set here. Each anchor
	 * goes both into the name table and into its direction's list.
	 */
	protected void createConnectionAnchors() {
		// Outbound anchor
		FixedConnectionAnchor anchor = new FixedConnectionAnchor(this);
		anchor.topDown = false;
		setOutputConnectionAnchor(0, anchor);
		outputConnectionAnchors.addElement(anchor);
		// Inbound anchor
		anchor = new FixedConnectionAnchor(this);
		setInputConnectionAnchor(0, anchor);
		inputConnectionAnchors.addElement(anchor);

		// Outbound anchor
		anchor = new FixedConnectionAnchor(this);
		anchor.leftToRight = false;
		setOutputConnectionAnchor(1, anchor);
		outputConnectionAnchors.addElement(anchor);
		// Inbound anchor
		anchor = new FixedConnectionAnchor(this);
		setInputConnectionAnchor(1, anchor);
		inputConnectionAnchors.addElement(anchor);
	}

	public Color getBorderColor() {
		return ((ProcessingBorder) getBorder()).getBorderColor();
	}

	public IFigure getContentsPane() {
		return pane;
	}

	/**
	 * The cast requires that whatever was stored through the setters is a FixedConnectionAnchor;
	 * layoutConnectionAnchors relies on this for all four entries.
	 */
	protected FixedConnectionAnchor getInputConnectionAnchor(int index) {
		return (FixedConnectionAnchor) connectionAnchors
				.get(Processing.TERMINALS_IN[index]);
	}

	protected FixedConnectionAnchor getOutputConnectionAnchor(int index) {
		return (FixedConnectionAnchor) connectionAnchors
				.get(Processing.TERMINALS_OUT[index]);
	}

	protected void layoutConnectionAnchors() {
		int width = getSize().width / 2;
		getOutputConnectionAnchor(0).offsetH = width;
		getInputConnectionAnchor(0).offsetH = width;
		// 48 is 33 plus the 15-pixel alias row that ProcessingBorder adds to its top inset, so the
		// offset grows by that row when an alias is set.
		int height = (alias.length() == 0 ? 33 : 48);
		getOutputConnectionAnchor(1).offsetV = height;
		getInputConnectionAnchor(1).offsetV = height;
	}

	public void setBorderColor(Color c) {
		((ProcessingBorder) getBorder()).setBorderColor(c);
		repaint();
	}

	public void setInputConnectionAnchor(int index,
			ConnectionAnchor connectionAnchor) {
		connectionAnchors.put(Processing.TERMINALS_IN[index],
				connectionAnchor);
	}

	public void setOutputConnectionAnchor(int index,
			ConnectionAnchor connectionAnchor) {
		connectionAnchors.put(Processing.TERMINALS_OUT[index],
				connectionAnchor);
	}

	public String toString() {
		return "Processing";
	}

	/**
	 * Returns early when already valid. Anchors are placed before super.validate so their offsets
	 * follow the current size.
	 */
	public void validate() {
		if (isValid())
			return;
		layoutConnectionAnchors();
		super.validate();
	}

	/**
	 * Children are positioned relative to this figure's client area rather than in absolute
	 * coordinates.
	 */
	protected boolean useLocalCoordinates() {
		return true;
	}

	/**
	 * Only the text and alias are kept here; the id and file go only to the border.
	 */
	public void setParams(String t, String i, String a, String f) {
		((ProcessingBorder) getBorder()).setParams(t, i, a, f);
		text = t;
		alias = a;
		setTip();
	}

	public Color getInnerColor() {
		return ColorConstants.lightGray;
	}

	public Rectangle getAudioRect() {
		return ((ProcessingBorder) getBorder()).getAudioRect();
	}

}
