/*
 * Draws a single word as text with an optional oval: a filled oval when selected and a doubled
 * oval outline when unknown. Painting depends only on the flags and colors set through the
 * NLUFigure setters, and getPreferredSize leaves the same margins that paintFigure uses to place
 * the text.
 */
package com.ibm.nlutools.sentenceeditor.figures;

import com.ibm.nlutools.sentenceeditor.SentenceItem;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class WordFigure extends Figure implements NLUFigure {

	private SentenceItem item = null;
	private String text = null;
	private boolean selected = false;
	private boolean unknown = false;
	private Color textColor;
	private Color selectedColor = null;
	private Color unknownColor = null;
	private Color dragTargetBG = null;
	private Color dragTargetFG = null;
	private boolean dragTarget = false;
	
	/**
	 * The new figure receives only the bounds and text; selection, unknown state, colors and the
	 * SentenceItem stay at their defaults.
	 */
	public Object clone() {
		WordFigure newFig = new WordFigure();
		newFig.setBounds(getBounds());
		newFig.setText(getText());
		return newFig;
	}
	
	public void setDragTargetForegroundColor(Color clr) {
		dragTargetFG = clr;
	}
	public Color getDragTargetForegroundColor() {
		return dragTargetFG;
	}
	
	public void setDragTargetBackgroundColor(Color clr) {
		dragTargetBG = clr;
	}
	public Color getDragTargetBackgroundColor() {
		return dragTargetBG;
	}

	public void setDragTarget(boolean flag) {
		dragTarget = flag;
	}
	public boolean isDragTarget() {
		return dragTarget;
	}
	
	/**
	 * Constructor for WordFigure.
	 */
	public WordFigure() {
		
	}

	protected void paintFigure(Graphics graphics) {
		Rectangle r = this.getBounds();
	    
		// Fill happens only when a selected color is set. A drag target then uses dragTargetBG
		// when one is set.
		if(selected && selectedColor != null) {
			// The previous background is restored so the fill color does not carry into later
			// painting.
			Color prevColor = graphics.getBackgroundColor();
			if(dragTarget && dragTargetBG != null)
				graphics.setBackgroundColor(dragTargetBG);
			else
				graphics.setBackgroundColor(selectedColor);
			graphics.fillOval(r.x, r.y, r.width-1,r.height-1);
			graphics.setBackgroundColor(prevColor);
		
		}
			
		
		// The outline is skipped when unknown is set without an unknownColor. Because prevColor is
		// restored afterwards, an unknown word's text is drawn in the foreground it had before,
		// never in textColor.
		if(unknown && unknownColor != null) {
			Color prevColor = graphics.getForegroundColor();
			if(dragTarget && dragTargetFG != null)
				graphics.setForegroundColor(dragTargetFG);
			else
				graphics.setForegroundColor(unknownColor);
			graphics.drawOval(r.x, r.y, r.width-1, r.height-1);
			graphics.drawOval(r.x+1, r.y+1, r.width-3, r.height-3);
			graphics.setForegroundColor(prevColor);
		} else if (!unknown && textColor != null) {
			graphics.setForegroundColor(textColor);
		}
		
		if(getText() != null) {
			// The text sits 5 pixels right and 4 down from the corner, the same margins added in
			// getPreferredSize.
			graphics.translate(r.x,r.y);
			graphics.drawString(getText(), 5, 4);
		}
	}
	


	public Dimension getPreferredSize(int hint, int hint2) {
		Rectangle constraint = null;
		
		// Adds 5 pixels per side horizontally and 4 vertically around the text; text measuring 30
		// by 12 yields 40 by 20. Both hints are ignored.
		Dimension dim = FigureUtilities.getTextExtents(text, getFont());
		dim.height += 8;
		dim.width += 10;
		return dim;
	}
	
	public void setText(String val) {
		text = val;
	}
	
	public String getText() {
		return text;
	}
	
	public void setSelected(boolean arg) {
		selected = arg;
	}
	public boolean isSelected() {
		return selected;
	}
	
	public void setUnknown(boolean arg) {
		unknown = arg;
	}
	public boolean isUnknown() {
		return unknown;
	}
	
	public void setSelectedColor(Color clr) {
		selectedColor = clr;
	}
	public Color getSelectedColor() {
		return selectedColor;
	}
	
	public void setUnknownColor(Color clr) {
		unknownColor = clr;
	}
	public Color getUnknownColor() {
		return unknownColor;
	}
	public SentenceItem getItem() {
		return item;
	}

	public void setItem(SentenceItem item) {
		this.item = item;
	}
	public void setTextColor(Color color) {
		textColor = color;
	}

}
