/*
 * An opaque, pale yellow node figure that paints its own rounded background and its text, with its
 * outline drawn by a CommentBorder. It has one output anchor, kept under the comment's out
 * terminal key, whose horizontal offset is recomputed from the width on each validation. As in
 * BehaviorFigure, an image goes onto a nested child figure.
 */
package com.ibm.nlutools.designer.figures;

import com.ibm.nlutools.designer.model.Comment;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class CommentFigure extends NodeLabelFigure {
	private static Color innerColor = new Color(null, 255, 255, 204);

	private Color borderColor = ColorConstants.black;

	public CommentFigure() {
		setBorder(new CommentBorder());
		setOpaque(true);
		setBackgroundColor(innerColor);
		setForegroundColor(borderColor);
		createConnectionAnchors();
		setLayoutManager(new StackLayout());
	}

	/**
	 * Paints the rounded background and the text.
	 * 
	 * @see org.eclipse.draw2d.Figure#paintFigure(Graphics)
	 */
	protected void paintFigure(Graphics g) {
		if (isOpaque()) {
			g.fillRoundRectangle(getBounds(), 20, 20);
		}
		Rectangle textBounds = getBounds();
		// The text location is relative to the figure, so drawing is shifted to the top-left
		// corner and shifted back at the end, which keeps later painting unaffected.
		g.translate(textBounds.x, textBounds.y);
		// When disabled, a light copy is drawn one pixel down and right, then the text is drawn
		// dark on top, giving an engraved look.
		if (!isEnabled()) {
			g.translate(1, 1);
			g.setForegroundColor(ColorConstants.buttonLightest);
			g.drawText(getSubStringText(), getTextLocation());
			g.translate(-1, -1);
			g.setForegroundColor(ColorConstants.buttonDarker);
		}
		g.drawText(getSubStringText(), getTextLocation());
		g.translate(-textBounds.x, -textBounds.y);
	}

	public void setImage(Image image) {
		if (image == null)
			return;
		add(new CommentFigure(image));
	}

	/**
	 * Unlike the no-argument constructor, this one sets no border, colours or layout manager.
	 */
	public CommentFigure(Image image) {
		setIcon(image);
		createConnectionAnchors();
	}

	protected void createConnectionAnchors() {
		FixedConnectionAnchor an = new FixedConnectionAnchor(this);
		an.topDown = false;
		connectionAnchors.put(Comment.TERMINAL_OUT, an);
		outputConnectionAnchors.addElement(an);
	}

	protected FixedConnectionAnchor getOutputConnectionAnchor() {
		return (FixedConnectionAnchor) connectionAnchors
				.get(Comment.TERMINAL_OUT);
	}

	/** Position the connections according to the figure bounds. */
	protected void layoutConnectionAnchors() {
		Rectangle r = getBounds();
		int width = r.width - (getInsets().right * 2);
		// For a figure 120 wide, offsetH becomes 60.
		int top = getSize().width / 2;
		getOutputConnectionAnchor().offsetH = top;
	}

	public void validate() {
		if (isValid())
			return;
		layoutConnectionAnchors();
		super.validate();
	}

	protected boolean useLocalCoordinates() {
		return true;
	}

	/**
	 * Hands back the static fill colour.
	 */
	public Color getInnerColor() {
		return innerColor;
	}
}
