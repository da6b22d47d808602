package com.ibm.nlutools.designer.figures;

import com.ibm.nlutools.designer.RGBConstants;

import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class ProcessingBorder extends AbstractBorder {
	private Color borderColor = ColorConstants.button;
	private static Color innerColor = ColorConstants.lightGray;
	/**
	 * Top inset of 50 leaves room for the id row, the 35-pixel body and spacing; getInsets
	 * replaces it on every call.
	 */
	private static Insets insets = new Insets(50, 0, 0, 0);
	private String text = new String("");
	private String id = new String("");
	private String alias = new String("");
	private String file = new String("");
	private Rectangle audioRectangle = null;
	private static Image PROC_ICON = new Image(null, (StatementBorder.class)
			.getResourceAsStream("icons/proc.gif"));

	public Insets getInsets(IFigure figure) {
		int height = 50;
		if (alias.length() > 0) {
			// One extra 15-pixel row is drawn below the id row when an alias is set, e.g. 50
			// becomes 65.
			height += 15; // Adjust inset if we need a row for Alias.
		}
		insets = new Insets(height, 0, 0, 0);
		return insets;
	}

	/**
	 * Returns the border color.
	 * 
	 * @return The border color
	 */
	Color getBorderColor() {
		return borderColor;
	}

	/**
	 * @see Border#isOpaque()
	 */
	public boolean isOpaque() {
		return false;
	}

	/**
	 * @see Border#paint(IFigure, Graphics, Insets)
	 */
	public void paint(IFigure figure, Graphics graphics, Insets insets) {
		// All drawing is inside the figure bounds minus the insets passed in.
		Rectangle r = figure.getBounds().getCropped(insets);
		boolean hasAlias = (alias.length() > 0); // If alias exists we allow
													// another row for this.

		// Draw the border if we have one
		graphics.setLineWidth(1);
		graphics.setForegroundColor(borderColor);
		graphics.setBackgroundColor(innerColor);

		Dimension idTextExtent = FigureUtilities.getTextExtents(id, figure
				.getFont());
		if (hasAlias) {
			idTextExtent = ((idTextExtent.width > FigureUtilities
					.getTextExtents(alias, figure.getFont()).width) ? idTextExtent
					: FigureUtilities.getTextExtents(alias, figure.getFont()));
		}

		// The id box is at least half the width, or the widest of id and alias plus 4 pixels.
		// Example: r.width 200, id 60 wide gives 100; id 130 wide gives 134.
		int width = ((idTextExtent.width < (r.width / 2)) ? (r.width / 2)
				: (idTextExtent.width + 4));
		Rectangle idRect = new Rectangle(r.right() - width, r.y, width - 1, 15);
		graphics.drawRectangle(idRect);
		int id_x = idRect.right()
				- FigureUtilities.getTextExtents(id, figure.getFont()).width;
		graphics.drawText(id, id_x, idRect.y + 1);

		if (file.length() > 0) {
			// The icon sits just left of the id box and moves down a row with it when an alias is
			// shown; its bounds are kept for getAudioRect.
			Point iconXY = new Point(r.right() - width - 15, r.y);
			Rectangle iconRect = new Rectangle(iconXY.x, iconXY.y, 15, 15);
			if (hasAlias) {
				iconRect.translate(0, 15);
				iconXY.y += 15;
			}
			audioRectangle = new Rectangle(iconRect);
			graphics.drawImage(PROC_ICON, iconXY);
			graphics.drawRectangle(iconRect);
		}

		if (hasAlias) {
			idRect.translate(0, 15);
			graphics.setBackgroundColor(RGBConstants.gotoBlue);
			graphics.fillRectangle(idRect);
			graphics.setBackgroundColor(innerColor);
			graphics.drawRectangle(idRect);
			id_x = idRect.right()
					- FigureUtilities.getTextExtents(alias, figure.getFont()).width;
			graphics.drawText(alias, id_x, idRect.y + 1);
		}

		// Skip the id row, plus the alias row if present, before drawing the 35-pixel body.
		r.translate(0, (hasAlias ? 30 : 15));
		r.height = 35; // fix height of the guts
		PointList points = new PointList();
		// Draw guts of proc statement using polygon(parallelogram for now).
		points.addPoint(r.x + 4, r.y); // ul
		points.addPoint(r.right(), r.y); // ur
		points.addPoint(r.right(), r.y); // lr
		points.addPoint(r.right() - 4, r.bottom()); // lr
		points.addPoint(r.right() - 4, r.bottom()); // ll
		points.addPoint(r.x, r.bottom()); // ll
		points.addPoint(r.x, r.bottom()); // ul
		graphics.fillPolygon(points);
		graphics.drawPolygon(points);

		// Move up 8 so the text sits higher within the body; the text line is drawn at bottom
		// minus half the height.
		r.translate(0, -8); // For spacing from top of guts rect.
		Dimension textExtent = FigureUtilities.getTextExtents(text, figure
				.getFont());
		int x;
		String label = text;
		if (textExtent.width >= r.width) {
			// Trims one character at a time until it fits, then swaps the last three characters
			// for "..." when more than three remain. Only the drawn copy is shortened, so the
			// stored text stays whole for later paints.
			while ((FigureUtilities.getTextExtents(label, figure.getFont()).width) > r.width) {
				label = label.substring(0, label.length() - 1);
			}
			if (label.length() > 3) {
				label = label.substring(0, label.length() - 3);
				label += "...";
			}
			x = r.x;
		} else {
			// Text that fits is centred horizontally.
			x = r.x + r.width / 2 - textExtent.width / 2;
		}
		graphics.drawText(label, x, r.bottom() - r.height / 2);
	}

	void setBorderColor(Color c) {
		borderColor = c;
	}

	void setParams(String t, String i, String a, String f) {
		text = t;
		id = i;
		alias = a;
		file = f;
	}

	/**
	 * Null until a paint has run with a file set.
	 */
	public Rectangle getAudioRect() {
		return audioRectangle;
	}

}
