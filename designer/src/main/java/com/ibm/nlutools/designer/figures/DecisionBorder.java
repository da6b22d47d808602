/*
 * Paints a decision node: an id banner at the top right, an optional blue alias box below it, and
 * then a 34-pixel hexagon holding centred or truncated text. setParams supplies the strings, and
 * getInsets uses the alias to pick a top inset of 49 or 64.
 */
package com.ibm.nlutools.designer.figures;

import com.ibm.nlutools.designer.RGBConstants;

import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class DecisionBorder extends AbstractBorder {

	private Color borderColor = ColorConstants.button;

	private static Color innerColor = ColorConstants.lightGray;

	private static Color yellow = ColorConstants.yellow;

	/**
	 * This inset is static and shared by all instances, and it is replaced on every getInsets
	 * call.
	 */
	private static Insets insets = new Insets(49, 0, 0, 0);

	private String text = new String("");

	private String id = new String("");

	private String alias = new String("");

	public Insets getInsets(IFigure figure) {
		// This sets the size of the top banner piece.
		if (alias.length() > 0)
			insets = new Insets(64, 0, 0, 0);
		else
			insets = new Insets(49, 0, 0, 0);
		return insets;
	}

	Color getBorderColor() {
		return borderColor;
	}

	Color getInnerColor() {
		return innerColor;
	}

	public boolean isOpaque() {
		return false;
	}

	public void paint(IFigure figure, Graphics g, Insets insets) {
		Rectangle original = figure.getBounds();
		Rectangle cropped = original.getCropped(insets);

		boolean hasalias = (alias.length() > 0);

		g.setLineWidth(1);
		g.setForegroundColor(borderColor);
		g.setBackgroundColor(innerColor);
		Dimension textsize = FigureUtilities.getTextExtents(id, figure
				.getFont());
		if (hasalias) {
			// choose the larger of the name / alias.
			textsize = (textsize.width > FigureUtilities.getTextExtents(alias,
					figure.getFont()).width) ? textsize : FigureUtilities
					.getTextExtents(alias, figure.getFont());
		}

		// The banner is half the cropped width unless the wider of id and alias needs more, in
		// which case it is the label width plus 4.
		int xdim = textsize.width < cropped.width / 2 ? cropped.width / 2
				: textsize.width + 4;
		// top
		Rectangle idrect = new Rectangle(cropped.right() - xdim, cropped.y, xdim - 1,
				15);
		g.drawRectangle(idrect);
		int x = idrect.right()
				- FigureUtilities.getTextExtents(id, figure.getFont()).width;
		g.drawText(id, x, idrect.y + 1);

		if (hasalias) {
			// second box (goto name)
			idrect.translate(0, 15);

			g.setBackgroundColor(RGBConstants.gotoBlue);
			g.fillRectangle(idrect);

			g.setBackgroundColor(innerColor);
			g.drawRectangle(idrect);

			x = idrect.right()
					- FigureUtilities.getTextExtents(alias, figure.getFont()).width;
			g.drawText(alias, x, idrect.y + 1);
		}

		// The hexagon starts below the one or two 15-pixel banner rows.
		cropped.translate(0, (hasalias ? 30 : 15));
		cropped.height = 34;

		// draw the hexagon
		PointList p = new PointList();
		// The points are inset 20 at each end; for x 0, y 15, width 200 and height 34 they are
		// (20,15), (180,15), (200,32), (180,49), (20,49) and (0,32), and the first point is
		// repeated to close the outline.
		p.addPoint(cropped.x + 20,cropped.y);
		p.addPoint(cropped.right() - 20,cropped.y);
		p.addPoint(cropped.right(),cropped.y+cropped.height/2);
		p.addPoint(cropped.right() - 20, cropped.bottom());
		p.addPoint(cropped.x + 20,cropped.bottom());
		p.addPoint(cropped.x,cropped.y + cropped.height/2);
		p.addPoint(cropped.x + 20,cropped.y);
		
		g.fillPolygon(p);
		g.drawPolygon(p);

		// text
		cropped.translate(0, -8);
		textsize = FigureUtilities.getTextExtents(text, figure.getFont());
		// Adding 20 reserves room for the slanted ends; the loop's length check stops at an empty
		// string, and when more than three characters remain, the last three are replaced with
		// "...".
		textsize.width+=20;
		String shown = text;
		int xpos;
		if (textsize.width >= cropped.width) {
			while (shown.length() > 0 && FigureUtilities.getTextExtents(shown, figure.getFont()).width+20 > cropped.width) {
				shown = shown.substring(0, shown.length() - 1);
			}
			if (shown.length() > 3) {
				shown = shown.substring(0, shown.length() - 3);
				shown = shown + "...";
			}
			xpos = cropped.x;
		} else {
			xpos = cropped.x + cropped.width / 2 - textsize.width / 2;
		}

		// The 10-pixel shift is half the reserved 20; for x 0 and width 200, 60-pixel text gives
		// xpos 60 and is drawn from 70 to 130.
		g.drawText(shown, xpos+10, cropped.bottom() - cropped.height / 2);
	}

	void setBorderColor(Color fgColor) {
		borderColor = fgColor;
	}

	/**
	 * Only stores the strings that getInsets and paint read; it does not repaint.
	 */
	void setParams(String text, String id, String alias) {
		this.text = text;
		this.id = id;
		this.alias = alias;
	}
}
