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

/**
 * Goto Bubble Border class used to draw the goto shape.
 */
public class GotoBorder extends AbstractBorder {

	private Color borderColor = ColorConstants.button;
	private static Color innerColor = RGBConstants.gotoBlue;
	private static Insets insets = new Insets(14,10,14,10);
	private String text = new String("");

	/* (non-Javadoc)
	 * @see org.eclipse.draw2d.AbstractBorder#getInsets(org.eclipse.draw2d.IFigure)
	 */
	@Override
	public Insets getInsets(IFigure figure) {
		return insets;
	}
	
	/** Returns the border color for this border */
	Color getBorderColor() {
		return borderColor;
	}

	/** Returns the inner color for this border */
	Color getInnerColor() {
		return innerColor;
	}

	/** Does not have a background not transparent to hide wires behind figure */
	/* (non-Javadoc)
	 * @see org.eclipse.draw2d.Border#isOpaque()
	 */
	public boolean isOpaque() {
		return true;
	}
	
	/** Paints this border */
	/* (non-Javadoc)
	 * @see org.eclipse.draw2d.AbstractBorder#paint(org.eclipse.draw2d.IFigure, org.eclipse.draw2d.Graphics, org.eclipse.draw2d.geometry.Insets)
	 */
	@Override
	public void paint(IFigure figure, Graphics g, Insets insets) {
		Rectangle rect = figure.getBounds().getCropped(insets);
		// The expanded rectangle is returned and not kept, so rect itself stays unchanged.
		rect.getExpanded(1, 0);
		g.setLineWidth(1);
		g.setForegroundColor(borderColor);
		g.setBackgroundColor(innerColor);
		// The arrow head takes the right quarter of the width and the shaft is inset by a sixth of
		// the height top and bottom; e.g. 80x60 gives offsets 20 and 10.
		int offsetHoriz = rect.width / 4;
		int offsetVert = rect.height / 6;
		PointList points = new PointList();
		// The polygon runs clockwise from the top-left of the shaft, round the head, and closes
		// back on its first point.
		points.addPoint(rect.x, rect.y + offsetVert);
		points.addPoint(rect.right() - offsetHoriz, rect.y + offsetVert);
		points.addPoint(rect.right() - offsetHoriz, rect.y);
		points.addPoint(rect.right(), rect.y + rect.height / 2);
		points.addPoint(rect.right() - offsetHoriz, rect.bottom());
		points.addPoint(rect.right() - offsetHoriz,  rect.bottom() - offsetVert);
		points.addPoint(rect.x, rect.bottom() - offsetVert);
		points.addPoint(rect.x, rect.y + offsetVert);
		g.fillPolygon(points);
		g.drawPolygon(points);

		// Text is placed against the full bounds, not the cropped shape.
		rect = figure.getBounds();
		Dimension size =
			FigureUtilities.getTextExtents(text, figure.getFont());
		// Text is centred on the shaft, which ends three quarters across; e.g. offsetHoriz 20
		// centres it 30 pixels from the left.
		int i = rect.x + offsetHoriz * 3 / 2 - size.width / 2;
		// Text at least as wide as the shaft is cut until it fits the whole figure width, then
		// ends with "..." and is left-aligned; only the drawn copy is cut.
		String shownText = text;
		if (size.width >= offsetHoriz * 3) {
			while (FigureUtilities.getTextExtents(shownText, figure.getFont()).width > rect.width)
				shownText = shownText.substring(0, shownText.length() - 1);
			if (shownText.length() > 3) {
				shownText = shownText.substring(0, shownText.length() - 3);
				shownText = shownText + "...";
			}
			i = rect.x;
		}
		g.drawText(shownText, i + 2, rect.bottom() - rect.height / 2 - 7);
		
	}
	
	/** Sets the border color of this border */
	void setBorderColor(Color c) {
		borderColor = c;
	}
	
	/**Sets the text for this border */
	void setParams(String t, String i, String a) {
		// Only the text is kept; the id and alias arguments are ignored by this border.
		text = t;
	}
}
