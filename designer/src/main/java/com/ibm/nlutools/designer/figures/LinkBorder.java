package com.ibm.nlutools.designer.figures;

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

/**
* <p><code><b>LinkBorder</b></code> paints the box of a menu link: an orange
* box with the link text centered in it, shortened with "..." when it does
* not fit.
*
* @see LinkFigure
*/

public class LinkBorder extends AbstractBorder {

	private Color borderColor = ColorConstants.button;
	private static Color innerColor = ColorConstants.orange;
	private static Color yellow = ColorConstants.yellow;

	/**
	 * Every link box reserves an 18-pixel row at the top for the box.
	 */
	private static Insets insets = new Insets(18,0,0,0);
	private String text = new String("");

	public Insets getInsets(IFigure f){
		insets = new Insets(18,0,0,0);
		return insets;
	}

	Color getBorderColor() {return borderColor;}
	public boolean isOpaque() {return false;}

	public void paint(IFigure figure, Graphics g, Insets in) {

		Rectangle rect = figure.getBounds().getCropped(in);
		Point textLoc = new Point();

		g.setLineWidth(1);
		g.setForegroundColor(borderColor);
		g.setBackgroundColor(innerColor);

		//Rectangle 1: main box
		rect.height = 18;
		// The width is reduced by one so the right edge line falls inside the bounds.
		rect.width--;
		g.fillRectangle(rect);
		g.drawRectangle(rect);

		// Shifting the rectangle up by 6 places the text baseline inside the 18-pixel box.
		rect.translate(0,-6);
		Dimension d = FigureUtilities.getTextExtents(text, figure.getFont());
		// The 20 extra pixels keep a 10-pixel margin on each side; textLoc is moved right by 10
		// for the left one.
		d.width += 20;
		String shownText = text;
		if (d.width >= rect.width){
			// Characters are cut until text plus margin fits or none are left, then the last three
			// become "...". Only the drawn copy is cut.
			while (shownText.length() > 0 && FigureUtilities.getTextExtents(shownText, figure.getFont()).width + 20 > rect.width){
				shownText = shownText.substring(0,shownText.length()-1);
			}
			if (shownText.length() > 3){
				shownText = shownText.substring(0,shownText.length()-3);
				shownText = shownText + "...";
			}
			textLoc.x = rect.x;
		}
		else{
			textLoc.x = (rect.x+rect.width/2)-(d.width/2);
		}
		textLoc.x += 10;
		textLoc.y = rect.bottom()-rect.height/2;
		g.drawText(shownText, textLoc);
	}

	void setBorderColor(Color c) {
		borderColor = c;
	}

	void setParams(String s) {
		text = s;
	}
}
