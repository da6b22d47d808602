/*
 * Draws a tag label as a filled rectangle with a border and its text inset from the top-left
 * corner, sized to fit that text. Three private helpers pick the fill, border and text colors from
 * the selected, unknown and drag-target flags, falling back to the colors already in the Graphics.
 * paintFigure applies them in that order, and getPreferredSize reserves the margins the text is
 * drawn with.
 */
package com.ibm.nlutools.sentenceeditor.figures;

import com.ibm.nlutools.sentenceeditor.SentenceItem;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class TagLabelFigure extends Figure implements NLUFigure {

	private String text = null;
	private boolean selected = false;
	private boolean unknown = false;
	private Color selectedColor = null;
	private Color unknownColor = null;
	private Color textColor = null;
	private Color borderColor = null;
	private Color dragTargetBG = null;
	private Color dragTargetFG = null;
	private boolean dragTarget = false;
	
	private SentenceItem item = null;
	
	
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
	 * Constructor for TagLabelFigure.
	 */
	public TagLabelFigure() {
	}

	/**
	 * Selection wins over drag-target highlighting, so a selected drag target shows selectedColor;
	 * with neither set, the current background is returned and the fill still happens.
	 */
	private Color chooseBGColor(Graphics graphics) {
		if(selected && selectedColor != null)
			return selectedColor;
		if(dragTarget && dragTargetBG != null)
			return dragTargetBG;
		return graphics.getBackgroundColor();
	}
	
	/**
	 * An unknown label keeps its unknown color even while it is a drag target; borderColor applies
	 * only when neither state supplies a color.
	 */
	private Color chooseBorderColor(Graphics graphics) {
		if(unknown && unknownColor != null)
			return unknownColor;
		if(dragTarget && dragTargetFG != null)
			return dragTargetFG;
		if(borderColor != null)
			return borderColor;
		return graphics.getForegroundColor();
	}
	
	/**
	 * Here the drag-target foreground overrides textColor, unlike the border, where unknown takes
	 * priority.
	 */
	private Color chooseTextColor(Graphics graphics) {
		if(dragTarget && dragTargetFG != null)
			return dragTargetFG;
		if(textColor != null)
			return textColor;
		return graphics.getForegroundColor();
	}
	
	protected void paintFigure(Graphics graphics) {
		Rectangle r = this.getBounds();
		
		graphics.setBackgroundColor(chooseBGColor(graphics));
		graphics.fillRectangle(r.x,r.y,r.width-1,r.height-1);

		graphics.setForegroundColor(chooseBorderColor(graphics));
		graphics.drawRectangle(r.x,r.y,r.width-1,r.height-1);
		// The inner rectangle thickens the border to two pixels for unknown labels, whatever color
		// was chosen.
		if(unknown) {
			graphics.drawRectangle(r.x+1,r.y+1,r.width-3,r.height-3);
		}
		
		
		graphics.setForegroundColor(chooseTextColor(graphics));
		
		if(getText() != null) {
			// Translating to the corner lets the text sit at the fixed offset (3,2), matching the
			// margins added in getPreferredSize.
			graphics.translate(r.x,r.y);
			graphics.drawString(getText(), 3, 2);
		}
	}

	public Dimension getPreferredSize(int hint, int hint2) {
		Rectangle constraint = null;
		
		// Adds 3 pixels per side horizontally and 2 vertically; text measuring 40 by 12 gives 46
		// by 16. Both hints are ignored.
		Dimension dim = FigureUtilities.getTextExtents(getText(), getFont());
		dim.height += 4;
		dim.width += 6;
		return dim;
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
	
	public void setText(String val) {
		text = val;
	}
	
	public String getText() {
		return text;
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

	public void setBorderColor(Color color) {
		borderColor = color;
	}

}
