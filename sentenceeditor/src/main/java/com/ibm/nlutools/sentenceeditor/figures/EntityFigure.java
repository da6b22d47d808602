package com.ibm.nlutools.sentenceeditor.figures;

import com.ibm.nlutools.sentenceeditor.SentenceItem;

import java.util.Vector;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * Box figure for a category: a header strip holding the group text, with the words laid out below
 * it. Paints nothing while the group text is null.
 */
public class EntityFigure extends Figure implements NLUFigure {

	private SentenceItem item = null;
	private Vector words = null;
	private String text = null;
	private String groupText = null;
	private boolean selected = false;
	private boolean unknown = false;
	private Color selectedColor = null;
	private Color unknownColor = null;
	private Color borderColor = null;
	private Color textColor = null;
	private Color dragTargetBG = null;
	private Color dragTargetFG = null;
	private boolean dragTarget = false;
	private int wordSpacing = 30;
	
	/**
	 * Returns a WordFigure, not an EntityFigure, so the copy keeps only bounds and text, not
	 * words, group text or colors.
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
	 * Constructor for EntityFigure.
	 */
	public EntityFigure() {
		words = new Vector();
	}

	protected void paintFigure(Graphics graphics) {
		// Get the bounds for the drawable area of the figure
		Rectangle r = this.getBounds();
		// With no group text there is no header to measure, so the whole figure stays blank even
		// if words were added.
		if(getGroupText() == null)
			return;

		// Compute the size of the category area
		Dimension grpDim = FigureUtilities.getTextExtents(getGroupText(), getFont());
		// Two pixels above and below the text; the header height drives both the fill and the
		// divider line.
		grpDim.height += 4;
		
		// Paint the selection region behind the category area
		if(selected && selectedColor != null) {
			Color prevColor = graphics.getBackgroundColor();

			// Drag target color wins over the selection color; the previous background is restored
			// so later fills are unaffected.
			if(dragTarget && dragTargetBG != null)
				graphics.setBackgroundColor(dragTargetBG);
			else
				graphics.setBackgroundColor(selectedColor);
			graphics.fillRectangle(r.x, r.y, r.width-1, grpDim.height);
			graphics.setBackgroundColor(prevColor);
		} else {
			// Unselected headers fill with whatever background the graphics already has unless
			// this is a drag target, and that color is not restored.
			if(dragTarget && dragTargetBG != null)
				graphics.setBackgroundColor(dragTargetBG);
			graphics.fillRectangle(r.x, r.y, r.width-1, grpDim.height);
		}
		
		// Draw the edges of the figure and the line under the category area,
		// leaving the word area to be open and unfilled.
		// Don't fill this rectangle or it will cover up the linking flows
		// associated with the children of this entity.
		if(unknown && unknownColor != null) {
			Color prevColor = graphics.getForegroundColor();
			// Drag target foreground wins over the unknown color for the doubled border.
			if(dragTarget && dragTargetFG != null) {
				graphics.setForegroundColor(dragTargetFG);
			} else {
				graphics.setForegroundColor(unknownColor);
			}
			graphics.drawRectangle(r.x, r.y, r.width-1, r.height-1);
			// The inner rectangle and the second divider line make the unknown border two pixels
			// thick.
			graphics.drawRectangle(r.x+1, r.y+1, r.width-3, r.height-3);
			graphics.drawLine(r.x, r.y + grpDim.height-1, r.x + r.width-1, r.y + grpDim.height-1);
			graphics.drawLine(r.x, r.y + grpDim.height, r.x + r.width-1, r.y + grpDim.height);
			graphics.setForegroundColor(prevColor);
		} else {
			if(borderColor != null) {
				graphics.setForegroundColor(borderColor);
			}
			graphics.drawRectangle(r.x, r.y, r.width-1, r.height-1);
			graphics.drawLine(r.x, r.y + grpDim.height, r.x + r.width-1, r.y + grpDim.height);
		}
		
		// Translate to make the top left corner (0,0)
		graphics.translate(r.x, r.y);
		// Draw the category text in the category area
		
 		if(textColor != null)
			graphics.setForegroundColor(textColor);

 		// Checked after the text color so the drag target color wins for the text too.
 		if(dragTarget && dragTargetFG != null)
 			graphics.setForegroundColor(dragTargetFG);
 		
		if(getGroupText() != null) {
			Dimension textDim = FigureUtilities.getTextExtents(getGroupText(), getFont());
			// Centers the group text horizontally, 2 pixels down, matching the 4 pixel padding
			// added to the header height.
			graphics.drawString(getGroupText(), (r.width-textDim.width)/2, 2);
			
			// Translate down to the words area
			graphics.translate(0, grpDim.height);
		}
		if(words.size() > 0){
			
			// Compute the size of all the words and spaces between them
			Dimension wordsDim = getWordSize();
			// Subtract this from the total width and divide by the number of words
			// plus one in order to get the constant space between each word
			int numWords = words.size();
			// Words spread evenly with equal gaps at both ends. For example, a width of 200 with
			// two words totaling 80 gives (200-80)/3 = 40 per gap. If the words are wider than the
			// figure, the gap goes negative and the words overlap.
			int space = (r.width - wordsDim.width)/(numWords+1);
			for(int i = 0; i < words.size(); i++) {
				// For each word, update x position then draw a word
				String word = (String)words.get(i);
				Dimension textDim = FigureUtilities.getTextExtents(word, getFont());
				// Translate right by the space between words
				graphics.translate(space,0);
				// Draw the current word
				graphics.drawString(word, 3, 2);
				// Translate to this position plus the width of the word
				graphics.translate(textDim.width,0);			
			}
		}
	}
	
	/**
	 * Total word width including a 3 pixel inset per word, and the tallest word height. Gives zero
	 * by zero when there are no words.
	 */
	private Dimension getWordSize() {
		Dimension size = new Dimension();
		int width = 0;
		int height = 0;
		for(int i = 0; i < words.size(); i++) {
			Dimension thisDim = FigureUtilities.getTextExtents((String)words.get(i), getFont());
			width += thisDim.width + 3;
			if(thisDim.height > height)
				height = thisDim.height;
		}
		size.width=width;
		size.height=height;
		return size;
	}

	/** Return the preferred width and height for this Entity **/
	public Dimension getPreferredSize(int hint, int hint2) {
		Rectangle constraint = null;
		
		// Compute space necessary to accomodate category text
		Dimension grpDim = FigureUtilities.getTextExtents(getGroupText() == null ? "" : getGroupText(), getFont());
		// Add space for margins/edges
		grpDim.height += 4;
		// This 6 pixel margin plus the 6 added below gives the header 12 pixels of padding in
		// total.
		grpDim.width += 6;
		
		// Compute space necessary to accomodate all words in the entity
		Dimension wordsDim = getWordSize();
		// Add space between all the words in this entity
		wordsDim.width += wordSpacing * (words.size()-1);

		// Container for total desired width/height of this entity
		Dimension totalDim = new Dimension();
		// Total height is the height of the category area plus height of words area
		// plus margins/edges
		totalDim.height = grpDim.height + wordsDim.height + 4;
		// Total width is the greater of the category text area width(plus edges)
		// and all words width(plus edges)
		if(wordsDim.width > grpDim.width)
			totalDim.width = wordsDim.width + 6;
		else
			totalDim.width = grpDim.width + 6;
		return totalDim;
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
	
	public void setBorderColor(Color clr) {
		borderColor = clr;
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
	
	public void addWord(String word) {
		words.add(word);
	}
	
	public void setText(String val) {
		text = val;
	}
	
	public String getText() {
		return text;
	}
	
	public void setGroupText(String val) {
		groupText = val;
	}
	
	public String getGroupText() {
		return groupText;
	}
	
	public SentenceItem getItem() {
		return item;
	}

	public void setItem(SentenceItem item) {
		this.item = item;
	}
	public void setWordSpacing(int wordSpacing) {
		this.wordSpacing = wordSpacing;
	}
	public void setTextColor(Color color) {
		textColor = color;
	}

}
