/*
 * Common contract for the draw2d figures in this package, so callers can treat words, tag labels
 * and entities alike: text, selected and unknown flags with their colors, drag-target state with
 * its own foreground and background colors, a text color, and the SentenceItem the figure stands
 * for.
 */
package com.ibm.nlutools.sentenceeditor.figures;

import com.ibm.nlutools.sentenceeditor.SentenceItem;

import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.graphics.Color;

public interface NLUFigure extends IFigure {

	/**
	 * The implementations shown all return a new WordFigure carrying only bounds and text.
	 */
	public Object clone();
	/**
	 * Sets the text of the label.
	 * @param text the new text string.
	 */
	public void setText(String text);
	
	/**
	 * @return the text
	 */
	public String getText();

	public void setSelected(boolean arg);
	public boolean isSelected();
	
	public void setSelectedColor(Color clr);
	public Color getSelectedColor();
	
	public void setUnknownColor(Color clr);
	public Color getUnknownColor();
	
	public void setUnknown(boolean arg);
	public boolean isUnknown();
	
	public void setDragTargetForegroundColor(Color clr);
	public Color getDragTargetForegroundColor();
	
	public void setDragTargetBackgroundColor(Color clr);
	public Color getDragTargetBackgroundColor();

	/**
	 * Each implementation consults the drag-target colors only while this flag is set.
	 */
	public void setDragTarget(boolean flag); 
	public void setTextColor(Color color);
	public boolean isDragTarget();

	public void setItem(SentenceItem item);
	public SentenceItem getItem();
}
