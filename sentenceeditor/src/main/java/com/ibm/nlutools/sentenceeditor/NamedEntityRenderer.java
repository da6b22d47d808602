package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.figures.EntityFigure;
import com.ibm.nlutools.sentenceeditor.figures.NLUFigure;
import com.ibm.nlutools.sentenceeditor.figures.WordFigure;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * Lays out a sentence as a single row. Each plain word becomes a WordFigure. All words that share
 * one parent item become one EntityFigure that shows the parent's text.
 */
public class NamedEntityRenderer {
	private IFigure 	parserPanel			= null;
	private Color		bgColor				;
	private Color 		selectionColor		;
	private Color		entityColor			;
	private Color		labelColor			;
	private Color		badConnectionColor	;
	private Color		goodConnectionColor	;
	private Color		textColor			;
	private Color		dragTargetBG		;
	private Color		dragTargetFG		;
	
	private HashMap allClasses = null;
	private IFigure marquee = null;
	private int marginWidth = 50;
	private int marginHeight = 200;
	private int MARGINHEIGHT_MIN = 25;
	private int wordSpacing = 12;
	
	public void drawGraph(Vector items) {
		// Just as a safety measure, if there
		// is anything in the parser panel, clear it
		int keep = ((marquee != null) && parserPanel.getChildren().contains(marquee)) ? 1 : 0;
		while (parserPanel.getChildren().size() > keep) {
			IFigure f = (IFigure) parserPanel.getChildren().get(0);
			if ((marquee != null) && (f.equals(marquee))) {
				f = (IFigure) parserPanel.getChildren().get(1);
			}
			parserPanel.remove(f);
		}
		
		// With nothing to draw, a message is centred in the panel and clamped to 0 if the panel is
		// smaller. For example, a 300-wide panel and 100-wide text give x = 100.
		if ((items == null) || (items.size() == 0)) {
			WordFigure f = new WordFigure();
			f.setText(SentencePlugin.getResourceString("ClasserPage.No_Model_Found._16")); //$NON-NLS-1$
			parserPanel.add(f);
			Dimension d = parserPanel.getSize();
			f.setSize(f.getPreferredSize());
			int x = (d.width - f.getPreferredSize().width) / 2;
			if (x < 0)
				x = 0;
			int y = (d.height - f.getPreferredSize().height) / 2;
			if (y < 0)
				y = 0;
			f.setLocation(new Point(x, y));
			if (marquee != null)
				marquee.setVisible(false);
			return;
		}

		// Figures from an earlier drawing are cleared first, because the parent.getFigure() ==
		// null test below decides when a new EntityFigure is created.
		for (int i = 0; i < items.size(); i++) {
			((SentenceItem) items.get(i)).setFigure(null);
		}
		
		Vector entities = new Vector();
		// Type 3 items are gathered once each, with duplicates skipped.
		for (int i = 0; i < items.size(); i++) {
			SentenceItem item = (SentenceItem) items.get(i);
			if (item.getType() == 3) {
				if (!entities.contains(item))
					entities.add(item);
			}
		}
		
		int x = marginWidth;
		for (int i = 0; i < items.size(); i++) {
			SentenceItem item = (SentenceItem) items.get(i);
			// Only type 1 items get figures. The first word of a parent creates its EntityFigure,
			// and later words with the same parent are appended to that figure.
			if (item.getType() == 1) {
				if (item.getParent() == null) {
					// Just plain old text
					WordFigure f = new WordFigure();
					item.setFigure(f);
					f.setText(item.getText());
					f.setItem(item);
					parserPanel.add(f);
				} else {
					SentenceItem parent = item.getParent();
					EntityFigure ef = null;
					if (parent.getFigure() == null) {
						ef = new EntityFigure();
						ef.setItem(parent);
						parent.setFigure(ef);
						ef.setGroupText(parent.getText());
						if ((allClasses != null) && (allClasses.containsKey(parent.getText()))) {
							// A tooltip is set only when allClasses has a non-blank description,
							// shown as "name:\n\ndescription".
							try {
								String desc = (String) allClasses.get(parent.getText());
								if ((desc != null) && (desc.trim().length() > 0)) {
									ef.setToolTip(new Label(parent.getText() + ":\n\n" + desc)); //$NON-NLS-1$
								}
							} catch (Exception e) {e.printStackTrace();}
						}
						parserPanel.add(ef);
					} else {
						ef = (EntityFigure) parent.getFigure(); 
					}
					ef.addWord(item.getText());
				}
			}
		}
		
		// Layout the figures
		SentenceItem lastitem1 = null;
		SentenceItem lastitem2 = null;
		// Figures are placed in panel child order, which follows the order they were added above.
		List words = parserPanel.getChildren();
		for (int i = 0; i < words.size(); i++) {
			IFigure f = (IFigure) words.get(i);
			if ((f instanceof EntityFigure) || (f instanceof WordFigure)) {
				NLUFigure a = (NLUFigure) f;
				int offset = 0;
				if (f instanceof EntityFigure) {
					((EntityFigure) a).setBorderColor(goodConnectionColor);
					// Entity figures are raised by half their height minus 2. For example, a
					// height of 40 gives an offset of 18, so the figure sits at marginHeight - 18.
					offset = ((EntityFigure) a).getPreferredSize().height / 2;
					offset = offset - 2;
				}
				
				f.setLocation(new Point(x, (marginHeight - offset)));
				a.setSelectedColor(selectionColor);
				a.setBackgroundColor(entityColor);
				a.setTextColor(textColor);
				a.setDragTargetBackgroundColor(dragTargetBG);
				a.setDragTargetForegroundColor(dragTargetFG);
				f.setSize(f.getPreferredSize());
				// For example, starting at x = 50 with a width of 30 and spacing of 12, the next
				// figure starts at 92.
				x += f.getPreferredSize().width + wordSpacing;
				// Build the doubly linked list
				SentenceItem si = a.getItem();
				// Neighbour links: each item points left to the one before it. The previous item's
				// right link is set when the next one arrives, so the last item keeps a null right
				// link.
				if (si != null) {
					if (lastitem2 != null)
						lastitem2.setRightNode(lastitem1);
					if (lastitem1 != null)
						lastitem1.setRightNode(si);
					si.setLeftNode(lastitem1);
					si.setRightNode(null);
					lastitem2 = lastitem1;
					lastitem1 = si;
				}
			}
		}
	
		// Find elements with a parent not in the list of possible
		// parents and change their color
		for (int i = 0; i < items.size(); i++) {
			SentenceItem item = (SentenceItem) items.get(i);
			if (item.getType() == 1) {
				SentenceItem parent = item.getParent();
				if (parent != null) {
					String parentname = parent.getText();
					Vector possible = item.getPreviousParents();
					if (!possible.contains(parentname)) {
						NLUFigure f = parent.getFigure();
						if (f != null) {
							f.setUnknownColor(badConnectionColor);
							f.setUnknown(true);
						}
					}
				}
			}
		}
		
		// The panel grows to enclose every NLUFigure but never shrinks below its current size.
		int maxx = parserPanel.getSize().width;
		int maxy = parserPanel.getSize().height;
		List figures = parserPanel.getChildren();
		for (int i = 0; i < figures.size(); i++) {
			IFigure f = (IFigure) figures.get(i);
			if (f instanceof NLUFigure) {
				NLUFigure n = (NLUFigure) f;
				Rectangle b = f.getBounds();
				if ((b.x + b.width) > maxx)
					maxx = b.x + b.width;
				if ((b.y + b.height) > maxy)
					maxy = b.y + b.height;
			}
		}
		parserPanel.setSize(maxx, maxy);
	}
	
	/**
	 * @return Returns the parserPanel widget.
	 */
	public IFigure getParserPanel() {
		return parserPanel;
	}

	/**
	 * @param parserPanel
	 * 				The parserPanel to set.
	 */
	public void setParserPanel(IFigure parserPanel) {
		this.parserPanel = parserPanel;
	}
	
	/**
	 * @return Returns the badConnectionColor.
	 */
	public Color getBadConnectionColor() {
		return badConnectionColor;
	}
	
	/**
	 * @return Returns the bgColor.
	 */
	public Color getBgColor() {
		return bgColor;
	}
	
	/**
	 * @return Returns the goodConnectionColor.
	 */
	public Color getGoodConnectionColor() {
		return goodConnectionColor;
	}
	
	/**
	 * @return Returns the labelColor.
	 */
	public Color getLabelColor() {
		return labelColor;
	}
	
	/**
	 * @return Returns the selected color.
	 */
	public Color getSelectionColor() {
		return selectionColor;
	}
	
	/**
	 * @return Returns the entity color.
	 */
	public Color getTagColor() {
		return entityColor;
	}
	
	/**
	 * @param badConnectionColor
	 * 				The badConnectionColor to set.
	 */
	public void setBadConnectionColor(Color badConnectionColor) {
		this.badConnectionColor = badConnectionColor;
	}

	/**
	 * @param bgColor
	 * 				The bgColor to set.
	 */
	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * @param goodConnectionColor
	 * 				The goodConnectionColor to set.
	 */
	public void setGoodConnectionColor(Color goodConnectionColor) {
		this.goodConnectionColor = goodConnectionColor;
	}

	/**
	 * @param labelColor
	 * 				The labelColor to set.
	 */
	public void setLabelColor(Color labelColor) {
		this.labelColor = labelColor;
	}

	/**
	 * @param color
	 * 				Set the selected color.
	 */
	public void setSelectionColor(Color color) {
		this.selectionColor = color;
	}

	/**
	 * @param tagColor
	 * 				The entity color to set.
	 */
	public void setEntityColor(Color tagColor) {
		this.entityColor = tagColor;
	}

	/**
	 * @return Returns the allClasses.
	 */
	public HashMap getAllClasses() {
		return allClasses;
	}
	/**
	 * @param allClasses The allClasses to set.
	 */
	public void setAllClasses(HashMap allClasses) {
		this.allClasses = allClasses;
	}

	/**
	 * @return the marquee figure, or <code>null</code>
	 * if none has been set.
	 */
	public IFigure getMarquee() {
		return marquee;
	}
	/**
	 * Set the marquee figure, which is kept when the panel is cleared.
	 * @param marquee
	 */
	public void setMarquee(IFigure marquee) {
		this.marquee = marquee;
	}
	/**
	 * Set the margin height beyond the minimum size - negative
	 * values are ignored
	 * @param size
	 */
	public void setMarginHeight(int size) {
		// Negative sizes are ignored. Otherwise the minimum is added, so 10 becomes 35.
		if (size < 0)
			return;
		marginHeight = size + MARGINHEIGHT_MIN;
	}
	/**
	 * Set the left margin
	 * @param width
	 */
	public void setMarginWidth(int width) {
		marginWidth = width;
	}
	/**
	 * Set the space between components
	 * @param space
	 */
	public void setWordSpacing(int space) {
		wordSpacing = space;
	}
	/**
	 * @param textColor The textColor to set.
	 */
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}
	/**
	 * @param color The dragTargetBG to set.
	 */
	public void setDragTargetBG(Color color) {
		this.dragTargetBG = color;
	}
	/**
	 * @param color The dragTargetFG to set.
	 */
	public void setDragTargetFG(Color color) {
		this.dragTargetFG = color;
	}
}
