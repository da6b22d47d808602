/*
 * Paints a confirmation node: an id banner at the top right, an optional blue alias box below it,
 * and an optional speaker icon to the banner's left whose rectangle is kept for getAudioRect.
 * Below these come a 35-pixel body box with centred or truncated text and an optional yellow
 * grammar panel. The strings must be supplied through setParams. getInsets reads the same strings
 * to size the top inset, so insets and painting agree on the layout.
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

public class ConfirmationBorder extends AbstractBorder {

	private Color borderColor = ColorConstants.button;

	private static Color innerColor = new Color(null, 165, 211, 231);

	private static Color yellow = new Color(null, 255, 255, 165);

	/**
	 * This inset is static and shared by all instances, and it is replaced on every getInsets
	 * call.
	 */
	private static Insets insets = null;

	private String text = new String("");

	private String id = new String("");

	private String alias = new String("");

	private String grammar = new String("");

	private String audio = new String("");

	/**
	 * Null until a paint with non-empty audio; only that case assigns it.
	 */
	private Rectangle audioRectangle = null;

	private static Image SPKR_ICON = new Image(null, 
			StatementBorder.class.getResourceAsStream("icons/spkr.gif"));

	public Insets getInsets(IFigure figure) {
		// This sets the size of the top banner piece and bottom spot for
		// grammar.
		int top = 50;
		// Each optional row adds 15, so having both an alias and a grammar gives a top inset of 50
		// + 15 + 15 = 80.
		if (alias.length() > 0) {
			top += 15;
		}
		if (grammar.length() > 0) {
			top += 15;
		}

		insets = new Insets(top, 0, 0, 0);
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
		Rectangle cropped = figure.getBounds().getCropped(insets);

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

		// The banner is half the width unless the wider label needs more; with a cropped width of
		// 200, a 60-pixel label gives 100 and a 130-pixel label gives 134.
		int xdim = textsize.width < cropped.width / 2 ? cropped.width / 2
				: textsize.width + 4;
		// top
		Rectangle idrect = new Rectangle(cropped.right() - xdim, cropped.y, xdim - 1, 15);
		g.drawRectangle(idrect);
		int x = idrect.right()
				- FigureUtilities.getTextExtents(id, figure.getFont()).width;
		g.drawText(id, x, idrect.y + 1);

		// audio icon if it has audio
		if (audio.length() > 0) {
			// The icon sits 15 pixels left of the banner and drops one row when there is an alias,
			// so it lines up with the alias box.
			Point audiopoint = new Point(cropped.right() - xdim - 15, cropped.y);
			Rectangle audioRectangle2 = new Rectangle(audiopoint.x, audiopoint.y, 15, 15);
			if (hasalias) {
				audioRectangle2.translate(0, 15);
				audiopoint.y += 15;
			}
			audioRectangle = new Rectangle(audioRectangle2);
			g.drawImage(SPKR_ICON, audiopoint);
			g.drawRectangle(audioRectangle2);
		}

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

		// The body starts below the one or two 15-pixel banner rows.
		cropped.translate(0, (hasalias ? 30 : 15));
		cropped.height = 35;
		cropped.width--;
		g.fillRectangle(cropped);
		g.drawRectangle(cropped);

		// This is the same object as cropped, not a copy, so its bottom follows cropped after the
		// translate back below.
		Rectangle returnedrectangle = cropped;

		// text
		cropped.translate(0, -8);
		textsize = FigureUtilities.getTextExtents(text, figure.getFont());

		int xpos;
		String shownText = text;
		if (textsize.width >= cropped.width) {
			// Text is cut one character at a time until it fits, then three more are swapped for
			// "..."; only the drawn copy is cut.
			while (FigureUtilities.getTextExtents(shownText, figure.getFont()).width > cropped.width) {
				shownText = shownText.substring(0, shownText.length() - 1);
			}
			if (shownText.length() > 3) {
				shownText = shownText.substring(0, shownText.length() - 3);
				shownText = shownText + "...";
			}
			xpos = cropped.x;
		} else {
			// Centring example: a cropped x of 10 and width of 200 with 60-pixel text gives xpos
			// 80.
			xpos = cropped.x + cropped.width / 2 - textsize.width / 2;
		}

		// With cropped raised by 8, the text y is the body top plus 35 minus 17 minus 8, so a body
		// at y 100 draws text at y 110.
		g.drawText(shownText, xpos, cropped.bottom() - cropped.height / 2);
		cropped.translate(0, 8);

		// grammar box if it has grammar.
		if (grammar.length() > 0) {
			Rectangle grammarpanel;
			textsize = FigureUtilities.getTextExtents(grammar, figure.getFont());
			// With a body width of 199, width becomes 199 / 4 + 1 = 50 and then 50 * 4 / 4 * 3 =
			// 150, and the panel ends at the banner's right edge.
			int width = cropped.width / 4 + 1;
			width = width * 4 / 4 * 3;
			grammarpanel = new Rectangle(idrect.right() - width - 2, returnedrectangle.bottom(), width + 2, 15);
			g.setBackgroundColor(yellow);
			g.fillRectangle(grammarpanel);
			g.drawRectangle(grammarpanel);
			textsize = FigureUtilities.getTextExtents(grammar, figure.getFont());

			String shownGrammar = grammar;
			// The text is truncated like the body text, but against the panel width less 6; both
			// branches centre it in the panel.
			if (textsize.width >= grammarpanel.width - 6) {
				while (FigureUtilities.getTextExtents(shownGrammar, figure.getFont()).width > grammarpanel.width - 6) {
					shownGrammar = shownGrammar.substring(0, shownGrammar.length() - 1);
				}
				if (shownGrammar.length() > 3) {
					shownGrammar = shownGrammar.substring(0, shownGrammar.length() - 3);
					shownGrammar = shownGrammar + "...";
				}
				textsize = FigureUtilities.getTextExtents(shownGrammar, figure.getFont());
				xpos = grammarpanel.right() - grammarpanel.width / 2 - textsize.width / 2;
			} else {
				xpos = grammarpanel.right() - grammarpanel.width / 2 - textsize.width / 2;
			}

			g.drawText(shownGrammar, xpos, grammarpanel.y + 1);
		}
	}

	void setBorderColor(Color fgColor) {
		borderColor = fgColor;
	}

	/**
	 * Only stores the strings that getInsets and paint read; it does not repaint.
	 */
	void setParams(String text, String id, String alias, String grammar,
			String audio) {
		this.text = text;
		this.id = id;
		this.alias = alias;
		this.grammar = grammar;
		this.audio = audio;
	}

	public Rectangle getAudioRect() {
		return audioRectangle;
	}
}
