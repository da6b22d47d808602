/*
 * Base for node figures with an editable label: subclasses fill in the text, alias and speech
 * strings, the label area is placed lower when an alias is shown, and the tooltip is built from
 * speech or text.
 */
package com.ibm.nlutools.designer.figures;

import com.ibm.nlutools.designer.edit.EditableEditPart;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class EditableFigure extends NodeFigure {

	protected String text = new String("");
	protected String alias = new String("");
	protected String speech  = new String("");
	protected TipFigure tip = new TipFigure();

	public void setText(String t) {
		text = t;
	}
	
	public String getText() {
		return text;
	}

	public void setSpeech(String speak) {
		speech = speak;
	}
	
	public String getSpeech() {
		return speech;
	}

	/** Get the area of the text */
	public Rectangle getTextBounds() {
		Rectangle bounds = getBounds();
		// A non-empty alias moves the label from 25 to 40 pixels down, past the extra 15-pixel
		// alias row; a 100-wide figure then gets an 80x15 area at (10, 40).
		int yOffset = alias.length() > 0 ? 40 : 25; 	
		Point loc = new Point(10, yOffset);
		Dimension size = new Dimension(bounds.width - 20, 15);
		return new Rectangle(bounds.getLocation().translate(loc), size);
	}

	public Color getInnerColor() {
		return ColorConstants.green;
	}
	
	/** Shows the speech as tooltip, or the text when there is no speech */
	protected void setTip() {
		// setText and setSpeech do not call this, so the tooltip keeps its old string until this
		// runs again.
		if (speech.length() > 0)
			tip.setText(speech);
		else
			tip.setText(text);
		setToolTip(tip);	
	}	

	public void addAudioListener(EditableEditPart ep) {
		addMouseListener(new AudioListener(ep));	
	}

}
