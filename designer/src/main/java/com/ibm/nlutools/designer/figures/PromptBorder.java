/*
 * Draws the decoration of a prompt node around the figure's client area. It consists of an id box
 * at the top right, an optional speaker icon to its left, an optional alias row beneath the id, a
 * 35-pixel body holding the prompt text, and an optional grammar bar below the body. getInsets
 * reserves 50 pixels at the top plus 15 for each of alias and grammar, so the values given through
 * setParams decide both the inset and what paint draws. Painting also records where the speaker
 * icon lands, which getAudioRect returns.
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
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class PromptBorder extends AbstractBorder {
	private Color borderColor = ColorConstants.button;
	private static Color innerColor = new Color(null, 165, 211, 231);

	private static Color yellow = new Color(null, 255, 255, 165);
	private static Insets insets = null;
	private String text = new String("");
	private String id = new String("");
	private String alias = new String("");
	/**
	 * Empty strings mean the matching row or icon is left out. Because the fields default to
	 * empty, painting before setParams draws only empty boxes.
	 */
	private String grammar = new String("");
	private String audio = new String("");
	private Rectangle audioRectangle = null;

	private static Image SPKR_ICON = new Image(null, (StatementBorder.class)
			.getResourceAsStream("icons/spkr.gif"));

	/**
	 * Example: with both alias and grammar set, the top inset is 80; with neither, it is 50.
	 */
	public Insets getInsets(IFigure figure) {
		int height = 50;
		if (alias.length() > 0) {
			height += 15; // Adjust inset if we need a row for Alias.
		}
		if (grammar.length() > 0) {
			height += 15; // Adjust inset if we need a row for Grammar.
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

	Color getInnerColor() {
		return innerColor;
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

		// The id box is half the area's width, unless the wider of id and alias needs more, in
		// which case it is that text width plus 4. Example: in an area 200 wide, text 60 wide
		// gives 100 and text 120 wide gives 124.
		int width = ((idTextExtent.width < (r.width / 2)) ? (r.width / 2)
				: (idTextExtent.width + 4));

		// Draw ID rectangle
		Rectangle idRect = new Rectangle(r.right() - width, r.y, width - 1, 15);
		graphics.drawRectangle(idRect);

		// Right-aligns the id text against the box's right edge.
		int id_x = idRect.right()
				- FigureUtilities.getTextExtents(id, figure.getFont()).width;
		graphics.drawText(id, id_x, idRect.y + 1);

		// The icon sits just left of the id box and moves down one row when an alias is present,
		// so it lines up with the alias row.
		if (audio.length() > 0) {
			Point iconXY = new Point(r.right() - width - 15, r.y);
			Rectangle iconRect = new Rectangle(iconXY.x, iconXY.y, 15, 15);
			if (hasAlias) {
				iconRect.translate(0, 15);
				iconXY.y += 15;
			}
			// A copy is stored, so later moves of iconRect do not change the recorded rectangle.
			audioRectangle = new Rectangle(iconRect);
			graphics.drawImage(SPKR_ICON, iconXY);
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

		// The body starts below the id row and, if present, the alias row.
		r.translate(0, (hasAlias ? 30 : 15));
		r.height = 35; // fix height of the guts
		r.width -= 1;
		// Draw guts of prompt statement.
		graphics.fillRectangle(r);
		graphics.drawRectangle(r);

		// This is the same object as r, not a copy. The -8 and +8 translations below cancel out,
		// so bottomRect.bottom() still gives the body's bottom edge when the grammar bar is
		// placed.
		Rectangle bottomRect = r;

		r.translate(0, -8); // For spacing from top of guts rect.
		Dimension textExtent = FigureUtilities.getTextExtents(text, figure
				.getFont());
		String shownText = text;
		int x;
		// Text as wide as the body or wider is trimmed and left-aligned; narrower text is
		// centered. Example: a body width of 199 and text 50 wide give x = r.x + 74.
		if (textExtent.width >= r.width) {
			// Trims until it fits, then swaps the last three characters for "..."; only the drawn
			// copy is shortened.
			while ((FigureUtilities.getTextExtents(shownText, figure.getFont()).width) > r.width) {
				shownText = shownText.substring(0, shownText.length() - 1);
			}
			if (shownText.length() > 3) {
				shownText = shownText.substring(0, shownText.length() - 3);
				shownText += "...";
			}
			x = r.x;
		} else {
			x = r.x + r.width / 2 - textExtent.width / 2;
		}
		// After the 8-pixel upward shift with height 35, the text's top lands 10 pixels below the
		// body's top edge.
		graphics.drawText(shownText, x, r.bottom() - r.height / 2);

		// Draw grammar rectangle
		r.translate(0, 8);
		if (grammar.length() > 0) {
			Dimension gramDim = FigureUtilities.getTextExtents(grammar, figure
					.getFont());
			// Recomputed from the bounds because r has been moved. The bar spans three quarters of
			// the cropped width and is right-aligned; a width of 200 gives a 150-wide slot drawn
			// 149 wide.
			r = figure.getBounds().getCropped(insets);
			int rectWidth = (3 * (r.width / 4));
			Rectangle gramRect = new Rectangle(
					r.right() - rectWidth,
					bottomRect.bottom(), rectWidth - 1, 15);
			graphics.setBackgroundColor(RGBConstants.gotoBlue);
			graphics.fillRectangle(gramRect);
			graphics.drawRectangle(gramRect);
			int gram_x;
			String shownGrammar = grammar;
			// Keeps a 6-pixel margin and trims the same way as the body text. The shortened text
			// is then re-measured so both branches center it.
			if (gramDim.width >= (gramRect.width-6)) {
				while ((FigureUtilities.getTextExtents(shownGrammar, figure.getFont()).width) > gramRect.width-6) {
					shownGrammar = shownGrammar.substring(0, shownGrammar.length() - 1);
				}
				if (shownGrammar.length() > 3) {
					shownGrammar = shownGrammar.substring(0, shownGrammar.length() - 3);
					shownGrammar += "...";
				}
				gramDim=FigureUtilities.getTextExtents(shownGrammar, figure.getFont());
				gram_x = gramRect.right()-(gramRect.width/2)-gramDim.width/2;
			} else {
				gram_x = gramRect.right()-(gramRect.width/2)-gramDim.width/2;;
			}
			graphics.drawText(shownGrammar, gram_x, gramRect.y + 1);
		}
	}

	void setBorderColor(Color c) {
		borderColor = c;
	}

	/**
	 * Only stores the values. Insets and drawing change at the next getInsets or paint call, not
	 * here.
	 */
	void setParams(String t, String i, String a, String g, String au) {
		text = t;
		id = i;
		alias = a;
		grammar = g;
		audio = au;
	}

	public Rectangle getAudioRect() {
		return audioRectangle;
	}

}
