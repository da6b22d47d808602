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
 * Border that draws an id tab at the top right, an optional alias tab below it, an optional
 * speaker icon, and a rounded box holding the text.
 */
public class StatementBorder extends AbstractBorder {
	private Color borderColor = ColorConstants.button;
	/**
	 * innerColor is static, so setInnerColor changes the colour for every StatementBorder.
	 */
	private static Color innerColor = new Color(null, 222, 219, 255);
	private static Insets insets = new Insets(50, 0, 0, 0); 
	private String text = new String("");
	private String id = new String("");
	private String alias = new String("");
	private String audio = new String("");
	private Rectangle audioRectangle = null;
	private static Image SPKR_ICON = 
		new Image(null, StatementBorder.class
	  .getResourceAsStream("icons/spkr.gif"));
	
	public Insets getInsets(IFigure figure) {
		// A 15-pixel alias tab adds to the 50-pixel top inset, giving 65. The static field is
		// rewritten on each call.
		if (alias.length()>0) insets = new Insets(65, 0, 0, 0);
		else insets = new Insets(50, 0, 0, 0);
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
		Rectangle r = figure.getBounds().getCropped(insets);
		boolean hasAlias = (alias.length()>0);
		//---- setup some colors
		g.setLineWidth(1);
		g.setForegroundColor(borderColor);
		g.setBackgroundColor(innerColor);
		//---- get space needed for text
		Dimension d = FigureUtilities.getTextExtents(id, figure.getFont());
		if (hasAlias) {
			if (d.width > FigureUtilities.getTextExtents(alias, figure.getFont()).width)
		    d =FigureUtilities.getTextExtents(id, figure.getFont());
			else
			d = FigureUtilities.getTextExtents(alias, figure.getFont());
		}
		// The tab takes at least half the width, or the text width plus 4 when wider; for example
		// width 200 and text 120 gives a 124-pixel tab.
		int w = (d.width < r.width/2) ? r.width / 2 : d.width+4;
		Rectangle b = new Rectangle(r.right()-w, r.y, w-1, 15);
		g.drawRectangle(b);
		int x = b.right() - FigureUtilities.getTextExtents(id, figure.getFont()).width;
		g.drawText(id, x, b.y+1);
		// see if we need to show the icon
		if (audio.length()>0) {
			Point p = new Point(r.right()-w-15,r.y);
			Rectangle audioRect = new Rectangle(p.x,p.y,15,15);
			if (hasAlias) {
				audioRect.translate(0, 15);
				p.y = p.y+15;
			}
			audioRectangle = new Rectangle(audioRect);
			g.drawImage(SPKR_ICON, p);
			g.drawRectangle(audioRect);
		}
		if (hasAlias) {
			b.translate(0,15);
			g.setBackgroundColor(RGBConstants.gotoBlue);
			g.fillRectangle(b);
			g.setBackgroundColor(innerColor);
			g.drawRectangle(b);
			x = b.right() - FigureUtilities.getTextExtents(alias, figure.getFont()).width;
			g.drawText(alias, x, b.y+1);
		}
		//----
		r.translate(0, (hasAlias?30:15)); //move down to just under tab
		// The box is always 35 pixels high, whatever the figure height.
		r.height = 35;
		g.fillRoundRectangle(r, 40, 40); //fill big roundie with fill color
		g.drawRoundRectangle(r, 40, 40); //draw big roundie with border color
		r.translate(0,-8);
		d = FigureUtilities.getTextExtents(text, figure.getFont());
		String shown = text;
		// Trims a copy of the text one character at a time until it fits, then swaps the last three
		// for "...". The stored text is left whole, so later paints start from the
		// full text; text of three characters or fewer gets no ellipsis.
		if (d.width >= r.width) {
			while (FigureUtilities.getTextExtents(shown, figure.getFont()).width>r.width) {
				shown = shown.substring(0, shown.length()-1);
			}
			if (shown.length()>3) { 
				shown = shown.substring(0, shown.length()-3);
				shown = shown + "...";
			}
			x = r.x;
		}
		else
		  x = r.x + r.width/2 - d.width/2;
		g.drawText(shown, x, r.bottom() - r.height/2);
	}
	
	public void setBorderColor(Color color) {
		borderColor = color;
	}
	
	public void setInnerColor(Color color) {
		innerColor = color;
	}
	
	void setParams(String t, String i, String a, String au) {
		text = t;
		id = i;
		alias = a;
		audio = au;
	}
	
	public Rectangle getAudioRect() {
		return audioRectangle;
	}
}
