/*
 * A non-opaque border with no insets that draws a one-pixel rounded rectangle, with corner size
 * 20, around the figure's bounds. It draws in whatever foreground colour the graphics already
 * holds.
 */
package com.ibm.nlutools.designer.figures;

import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class CommentBorder extends AbstractBorder {

	private Color borderColor = ColorConstants.black;

	private static Color innerColor = ColorConstants.red;

	private static Color yellow = new Color(null, 255, 255, 204);

	private static Insets insets = new Insets(0, 0, 0, 0);

	/**
	 * The same static zero Insets object is returned for every figure.
	 */
	public Insets getInsets(IFigure f) {
		return insets;
	}

	Color getBorderColor() {
		return borderColor;
	}

	public boolean isOpaque() {
		return false;
	}

	public void paint(IFigure f, Graphics g, Insets insets) {
		Rectangle rect = f.getBounds().getCropped(insets);
		g.setLineWidth(1);
		g.drawRoundRectangle(rect, 20, 20);
	}

	void setBorderColor(Color fgColor) {
		borderColor = fgColor;
	}
}
