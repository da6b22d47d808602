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
* <p><code><b>HMIHYBorder</b></code> paints the call router figure: an id tag,
* an optional alias tag, an optional speaker icon when audio is set, and the
* main text box.
*
* @see HMIHYFigure, EditableFigure
*/

public class HMIHYBorder extends AbstractBorder {

private Color borderColor = ColorConstants.button;
/**
 * Static colors are shared by every border and are never disposed here.
 */
private static Color innerColor = new Color(null,200,200,200);
private static Color yellow = new Color(null,255,255,165);

/**
 * The insets field is static, so all borders share it, yet getInsets rebuilds it on every call.
 */
private static Insets insets = null;
private String text = new String("");
private String id = new String("");
private String alias = new String("");
private String audio = new String("");
private Rectangle audioRectangle = null;

private static Image SPKR_ICON = new Image(null,
	StatementBorder.class.getResourceAsStream("icons/spkr.gif"));

public Insets getInsets(IFigure f){

// 50 pixels covers the id tag and the text box; an alias adds a 15-pixel row, giving 65.
int h = 50; //for tag and main text box
//if there is an alias, add a row for it
if (alias.length() > 0)
	h +=15;

insets = new Insets(h,0,0,0);
return insets;
}

Color getBorderColor() {return borderColor;}
Color getInnerColor() {return innerColor;}
public boolean isOpaque() {return false;}

public void paint(IFigure figure, Graphics g, Insets in) {

	//All elements will be painted inside the box
	Rectangle rect = figure.getBounds().getCropped(in);
	Point loc = new Point();
	Point activeLoc = new Point();
	Point textLoc = new Point();
	boolean tag = false;
	int tagWidth;
	boolean alias = false;
	Rectangle rect2;
	Rectangle textRect;

	if (this.alias.length() > 0)
		tag = alias = true;

	g.setLineWidth(1);
	g.setForegroundColor(borderColor);
	g.setBackgroundColor(innerColor);

	//first rectangle --> determine the size
	Dimension d2 = FigureUtilities.getTextExtents(id,figure.getFont());
	if (tag) {
		// The tag is as wide as the wider of the id and alias texts.
		d2 = (d2.width > FigureUtilities.getTextExtents(this.alias, figure.getFont()).width) ?
		d2 : FigureUtilities.getTextExtents(this.alias, figure.getFont());
	}
	// The tag takes at least half the width, e.g. 60 on a 120-wide box, and otherwise the text
	// width plus 4.
	if (d2.width < rect.width/2) {
		tagWidth = rect.width/2;
	}
	else {
		tagWidth = d2.width+4;
	}
	//painted from the right side of the viewport rect:
	rect2 = new Rectangle(rect.right() - tagWidth, rect.y, tagWidth-1, 15);
	g.drawRectangle(rect2);
	// The id is right-aligned inside the tag.
	activeLoc.x = rect2.right() - FigureUtilities.getTextExtents(id, figure.getFont()).width;
	activeLoc.y = rect2.y+1;
	g.drawText(id, activeLoc);

	if (audio.length() > 0){
		// The speaker icon sits just left of the tag and moves down one row when an alias is
		// shown.
		loc.x = rect.right() - tagWidth - 15;
		loc.y = rect.y;
		Rectangle audioRect = new Rectangle(loc.x, loc.y, 15, 15);
		if (alias) {
			audioRect.translate(0,15);
			loc.y+=15;
		}
		// A copy is kept so getAudioRect returns the last painted icon area, or null if no audio
		// was ever painted.
		audioRectangle = new Rectangle(audioRect);
		g.drawImage(SPKR_ICON, loc);
		g.drawRectangle(audioRect);
	}

	if (alias){
	    rect2.translate(0,15);
	    g.setBackgroundColor(RGBConstants.gotoBlue);
	    g.fillRectangle(rect2);
	    g.setBackgroundColor(innerColor);
	    g.drawRectangle(rect2);
	    activeLoc.x = rect2.right() - FigureUtilities.getTextExtents(this.alias, figure.getFont()).width;
	    activeLoc.y = rect2.y+1;
	    g.drawText(this.alias, activeLoc);
	}

	//The main text box:
	rect.translate(0,(tag) ? 30 : 15);
	rect.height = 35;
	rect.width--;
	g.fillRectangle(rect);
	g.drawRectangle(rect);

	textRect = rect;
	// textRect refers to the same rectangle, so this shift moves it as well; the shift is undone
	// after drawing.
	rect.translate(0,-8);

	Dimension d = FigureUtilities.getTextExtents(text, figure.getFont());
	String shown = text;
	if (d.width >= rect.width){
		// Characters are dropped from the end until the text fits, then the last three are
		// replaced with "...". Only the painted copy is shortened; the stored text is kept for
		// later paints.
		while (FigureUtilities.getTextExtents(shown, figure.getFont()).width > rect.width){
			shown = shown.substring(0,shown.length()-1);
		}
		if (shown.length() > 3){
			shown = shown.substring(0,shown.length()-3);
			shown = shown + "...";
		}
		textLoc.x = rect.x;
	}
	else{
		// Text that fits is centered horizontally.
		textLoc.x = (rect.x+rect.width/2)-(d.width/2);
	}
	textLoc.y = rect.bottom()-rect.height/2;
	g.drawText(shown, textLoc);
	rect.translate(0,8);


}

void setBorderColor(Color c) {
	borderColor = c;
}

void setParams(String text, String id, String alias, String audio) {
	this.text = text;
	this.id = id;
	this.alias = alias;
	this.audio = audio;
}

public Rectangle getAudioRect() {
	return audioRectangle;
}
}
