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

/**
 * Disconnect Bubble Border class used to draw the disconnect shape.
 */
public class DisconnectBorder extends AbstractBorder {

	private Color borderColor = ColorConstants.button;
	private static Color innerColor = new Color(null, 255, 128, 128);
	private static Insets insets = new Insets(50, 0, 0, 0);
	private String text = new String("");
	private String id = new String("");
	private String alias = new String("");
	private String audio = new String("");
	private Rectangle audioRectangle = null;
	
	/**
	 * The speaker icon is loaded once through the StatementBorder class, so the path resolves
	 * relative to that class's package.
	 */
	private static Image SPKR_ICON = new Image(null,
	StatementBorder.class.getResourceAsStream("icons/spkr.gif"));

	/* (non-Javadoc)
	 * @see org.eclipse.draw2d.AbstractBorder#getInsets(org.eclipse.draw2d.IFigure)
	 */
	@Override
	public Insets getInsets(IFigure figure) {
		// The shared static insets are replaced on every call, so all instances see the last
		// computed value; an alias adds a 15-pixel row (65 instead of 50).
		if (alias.length() > 0)
			insets = new Insets(65, 0, 0, 0);
		else
			insets = new Insets(50, 0, 0, 0);
		return insets;
	}
	
	/** Returns the border color */
	Color getBorderColor() {
		return borderColor;
	}

	/** Does not have a background transparent to see connections behind figure */
	/* (non-Javadoc)
	 * @see org.eclipse.draw2d.Border#isOpaque()
	 */
	public boolean isOpaque() {
		return false;
	}
	
	/** Paints this border */
	/* (non-Javadoc)
	 * @see org.eclipse.draw2d.AbstractBorder#paint(org.eclipse.draw2d.IFigure, org.eclipse.draw2d.Graphics, org.eclipse.draw2d.geometry.Insets)
	 */
	@Override
	public void paint(IFigure figure, Graphics g, Insets insets) {
		Rectangle rect = figure.getBounds().getCropped(insets);
		Rectangle rect3;
		Point textLoc;
		boolean isAlias = (alias.length() > 0) ? true:false;
		g.setLineWidth(1);
		g.setForegroundColor(borderColor);
		g.setBackgroundColor(innerColor);
		Dimension idSize = FigureUtilities.getTextExtents(id, figure.getFont());
		if (isAlias) {
			Dimension aliasSize = FigureUtilities.getTextExtents(alias, figure.getFont());
			// The id box is sized to the wider of the id and alias labels so both fit in boxes of
			// one width.
			if (idSize.width > aliasSize.width)
				idSize = idSize;
			else
				idSize = FigureUtilities.getTextExtents(alias, figure.getFont());
		}
		
		// The box is at least half the figure wide; a wider label gets 4 pixels of padding, e.g. a
		// 150-wide label in a 200-wide figure gives 154.
		int w = (idSize.width < rect.width / 2) ? rect.width / 2 :
			idSize.width + 4;

		Rectangle rect2 = new Rectangle(rect.right() - w, rect.y, w - 1, 15);
		g.drawRectangle(rect2);
		// Width is measured again from the id alone so the id is right-aligned inside the box.
		idSize = FigureUtilities.getTextExtents(id, figure.getFont());
		int xOffset = rect2.right() - idSize.width;
		g.drawText(id, xOffset, rect2.y + 1);

		if (audio.length() > 0) {
			// The audio icon is a 15x15 square placed just left of the id box, moved down one row
			// when an alias row exists.
			textLoc = new Point(rect.right() - w - 15, rect.y);
			rect3 = new Rectangle(textLoc.x, textLoc.y, 15, 15);
			if (isAlias) {
				rect3.translate(0, 15);
				textLoc.y += 15;
			}
			// The icon area is kept so clicks can be matched against it through getAudioRect; it
			// stays null until audio is painted.
			audioRectangle = new Rectangle(rect3);
			g.drawImage(SPKR_ICON, textLoc);
			g.drawRectangle(rect3);
		}
		if (isAlias) {
			rect2.translate(0, 15);
			g.setBackgroundColor(RGBConstants.gotoBlue);
			g.fillRectangle(rect2);
			g.setBackgroundColor(innerColor);
			g.drawRectangle(rect2);
			idSize = FigureUtilities.getTextExtents(alias, figure.getFont());
			xOffset = rect2.right() - idSize.width;
			g.drawText(alias, xOffset, rect2.y + 1);
		}
		// The rounded body starts below the label rows: 15 pixels down, or 30 with an alias.
		rect.translate(0, (isAlias) ? 30:15);
		rect.height = 35;
		g.fillRoundRectangle(rect, 40, 40);
		g.drawRoundRectangle(rect, 40, 40);
		rect.translate(0, -8);
		Dimension size =
			FigureUtilities.getTextExtents(text, figure.getFont());
		int i = rect.x + rect.width / 2 - size.width / 2;
		// Text too wide for the body is cut one character at a time until it fits, then its last
		// three characters become "..." and it is left-aligned; only the painted copy is changed.
		String shown = text;
		if (size.width >= rect.width) {
			while (FigureUtilities.getTextExtents(shown, figure.getFont()).width > rect.width)
				shown = shown.substring(0, shown.length() - 1);
			if (shown.length() > 3) {
				shown = shown.substring(0, shown.length() - 3);
				shown = shown + "...";
			}
			i = rect.x;
		}
		g.drawText(shown, i, rect.bottom() - rect.height / 2);
		
	}
	
	/** Sets the border color of this border */
	void setBorderColor(Color c) {
		borderColor = c;
	}
	
	/**Sets the text for this border */
	void setParams(String t, String i, String a, String audio) {
		text = t;
		id = i;
		alias = a;
		this.audio = audio;
	}

	public Rectangle getAudioRect() {
		return audioRectangle;
	}
	

}
