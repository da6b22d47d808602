package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.figures.NLUFigure;
import com.ibm.nlutools.sentenceeditor.figures.TagLabelFigure;
import com.ibm.nlutools.sentenceeditor.figures.WordFigure;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * Utility class to help layout a graph of SentenceItems
 */
public class ParseRenderer {
	private Color		textColor;
	private Color		borderColor;
	private Color		tagColor;
	private Color		labelColor;
	private Color		dragTargetBG;
	private Color		dragTargetFG;
	private Color		selectionColor;
	private Color		newConnectionColor;
	
	private IFigure 	parserPanel;
	
	private HashMap allTags;
	private HashMap allLabels;
	
	private int wordSpacing = 12;
	private int marginWidth = 50;
	private int marginHeight = 50;
	private int MARGINHEIGHT_MIN = 2;
	private int wordTagHeight = 28;
	private int WORDTAGHEIGHT_MIN = 25-3;
	private int levelHeight = 40;
	private int LEVELHEIGHT_MIN = 22;
	private RectangleFigure marquee;
	
	/**
	 * Lays out a parse tree bottom up. Words go on the lowest row, each parent level goes one row
	 * higher, and then connections, tree layout and neighbour links follow.
	 */
	public void drawGraph(Vector items) {
		// Just as a safety measure, if there
		// is anything in the parser panel, clear it
		int keep = ((marquee != null) && parserPanel.getChildren().contains(marquee)) ? 1 : 0;
		while (parserPanel.getChildren().size() > keep) {
			IFigure f = (IFigure) parserPanel.getChildren().get(0);
			if (f.equals(marquee))
				f = (IFigure) parserPanel.getChildren().get(1);
			parserPanel.remove(f);
		}

		// Figures are reset before the empty check, so stale figures are dropped even when only
		// the message is shown.
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				((SentenceItem) items.get(i)).setFigure(null);
			}
		}
		
		// Nothing to do
		if ((items == null) || (items.size() == 0)) {
			WordFigure f = new WordFigure();
			f.setText(SentencePlugin.getResourceString("ParserPage.No_Model_Found._58")); //$NON-NLS-1$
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
		
		// The marquee is shown again because the empty case hides it.
		if (marquee != null)
			marquee.setVisible(true);
		
		// First collect ALL the words (leaves) in the sentence
		Vector leaves = new Vector();
		for (int i = 0; i < items.size(); i++) {
			SentenceItem item = (SentenceItem) items.get(i);
			if (item.getChildren().size() == 0) {
				leaves.add(item);
			}
		}
		
		// Depth counts the leaf itself. A leaf with a parent and a grandparent gives 3.
		int max = 1;
		for (int i = 0; i < leaves.size(); i++) {
			int count = 0;
			SentenceItem si = (SentenceItem) leaves.get(i);
			while (si != null) {
				si = si.getParent();
				count++;
			}
			if (count > max)
				max = count;
		}
		
		// y starts at the lowest row. For example, levelHeight 40, max 3 and marginHeight 50 give
		// 130. The loop also stops once y is no longer positive.
		int y = (levelHeight * (max - 1)) + marginHeight;
		// Lay out the figures
		Vector roots = new Vector();
		Vector nextsibitems = new Vector(); 
		int level = 0;
		Vector curitems = leaves;
		Vector layedout = new Vector();
		boolean doneLevels = false;
		while ((!doneLevels) && (y > 0)) {
			level++;
			int x = marginWidth;
			for (int i = 0; i < curitems.size(); i++) {
				SentenceItem si = (SentenceItem) curitems.get(i);
				// The following is here so we are sure we only lay out an item once
				if (!nextsibitems.contains(si)) {
					NLUFigure f = null;
					// An item laid out before keeps its figure, but it is moved to the current row
					// and its level is overwritten.
					if (layedout.contains(si))
						f = si.getFigure();
					if (!layedout.contains(si))
						layedout.add(si);
					SentenceItem parent = si.getParent();
					if ((parent != null) && (!nextsibitems.contains(parent)))
						nextsibitems.add(parent);
					if (f == null) {
						// Create the figure
						if (level == 1) {
							f = new WordFigure();
						} else {
							TagLabelFigure l = new TagLabelFigure();
							
							l.setBorderColor(borderColor);
							f = l;
							if (level == 2)
								((TagLabelFigure) f).setBackgroundColor(tagColor);
							else
								((TagLabelFigure) f).setBackgroundColor(labelColor);
						}
						parserPanel.add(f);
						si.setFigure(f);
						f.setItem(si);
					}
					si.setLevel(level);
					f.setTextColor(textColor);
					f.setUnknownColor(newConnectionColor);
					f.setDragTargetBackgroundColor(dragTargetBG);
					f.setDragTargetForegroundColor(dragTargetFG);
					f.setSelectedColor(selectionColor);
					f.setText(si.getText());
					f.setSize(f.getPreferredSize());
					f.setLocation(new Point(x, y));
					x += f.getPreferredSize().width + wordSpacing;
				} 
			}
			if (nextsibitems.size() == 0)
				doneLevels = true;
			else {
				curitems = nextsibitems;
				nextsibitems = new Vector();
			}
			// The first step up uses wordTagHeight and every later step uses levelHeight.
			if (level == 1)
				y -= wordTagHeight;
			else
				y -= levelHeight;
		}
		
		// Now draw the connections
		Vector temp = leaves;
		Vector nextsibitems2 = new Vector();
		int count = 0;
		doneLevels = false;
		while (!doneLevels) {
			count++;
			for (int i = 0; i < temp.size(); i++) {
				SentenceItem si = (SentenceItem) temp.get(i);
				if (!nextsibitems2.contains(si)) {
					SentenceItem parent = si.getParent();
					if ((parent != null) && (!nextsibitems2.contains(parent)))
						nextsibitems2.add(parent);
					NLUFigure f = si.getFigure();
					// To keep things zippy, only make connections on the third pass
					// and beyond
					if (count > 2) {
						Vector kids = si.getChildren();
						for (int j = 0; j < kids.size(); j++) {
							SentenceItem tag = (SentenceItem) kids.get(j);
							NLUFigure figure = tag.getFigure();
							PolylineConnection p = new PolylineConnection();
							// Collect info to determine if connection is valid/trueconnection
							Vector possibleParents = tag.getPreviousParents();
							String parentText = si.getText();
							
							// A parent text not among the child's previous parents marks both
							// figures unknown and draws a thicker line in newConnectionColor.
							if (!possibleParents.contains(parentText)) {
								f.setUnknown(true);
								if (figure != null)
									figure.setUnknown(true);
								p.setForegroundColor(newConnectionColor);
								p.setLineWidth(2);
							}
							
							p.setConnectionRouter(new ParseTreeConnectionRouter());
							// The source is the child's figure and the target is the parent's
							// figure.
							p.setSourceAnchor(new ChopboxAnchor(figure));
							p.setTargetAnchor(new ChopboxAnchor(f));
							parserPanel.add(p);
						}
					}
				}
			}
			
			// Do the next level up
			if (nextsibitems2.size() == 0)
				doneLevels = true;
			else {
				temp = nextsibitems2;
				nextsibitems2 = new Vector();
			}
		}
		
		for (int i = 0; i < items.size(); i++) {
			SentenceItem item = (SentenceItem) items.get(i);
			SentenceItem parent = item.getParent();
			if (parent != null) {
				String text = parent.getText();
				Vector poss = item.getPreviousParents();
				if (!poss.contains(text)) {
					// TO DO:  DRAW THE CONNECTION AS RED
				}
			}
		}
		
		
		// Layout the rest of the tree
		// Find all the root items
		for (int i = 0; i < leaves.size(); i++) {
			SentenceItem si = (SentenceItem) leaves.get(i);
			while (si.getParent() != null) {
				si = si.getParent();
			}
			if ((si != null) && (!roots.contains(si)))
				roots.add(si);
		}
		
		// Create an artificial top level
		SentenceItem topItem = new SentenceItem(" "); //$NON-NLS-1$
		// Create a figure for the top item
		TagLabelFigure figure = new TagLabelFigure();
		figure.setText(" "); //$NON-NLS-1$
		figure.setBackgroundColor(ColorConstants.white);
		figure.setLocation(new Point(marginWidth, 0));
		parserPanel.add(figure);
		figure.setSize(figure.getPreferredSize());
		topItem.setFigure(figure);
		
		// Do the layout of the children
		for (int i = 0; i < roots.size(); i++) {
			SentenceItem si = (SentenceItem) roots.get(i);
			topItem.getChildren().add(si);
			si.setParent(topItem);
		}
		topItem.layout(marginWidth, wordSpacing);

		// The temporary root is undone: its figure is removed and the roots get null parents
		// again.
		parserPanel.remove(figure);
		topItem.setFigure(null);
		for (int i = 0; i < roots.size(); i++) {
			SentenceItem si = (SentenceItem) roots.get(i);
			si.setParent(null);
		}
		
		// Now that the children are laid out, set the left and right fields
		// level by level
		nextsibitems = new Vector();
		curitems = leaves;
		doneLevels = false;
		level = 0;

		// Only items whose level equals the current pass are linked, so an item reached through a
		// shorter path is linked on its own row.
		while (!doneLevels) {
			level++;
			SentenceItem lastitem2 = null;
			SentenceItem lastitem1 = null;
			for (int i = 0; i < curitems.size(); i++) {
				SentenceItem si = (SentenceItem) curitems.get(i);
				if (si.getLevel() == level) {
					SentenceItem parent = si.getParent();
					if ((parent != null) && (!nextsibitems.contains(parent)))
						nextsibitems.add(parent);
					
					// Link neighbours on the same level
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
			
			// Do the next level up
			if (nextsibitems.size() == 0)
				doneLevels = true;
			else {
				curitems = nextsibitems;
				nextsibitems = new Vector();
			}
		}

		// The panel grows to fit every NLUFigure but never shrinks.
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
	 * @param allLabels The allLabels to set.
	 */
	public void setAllLabels(HashMap allLabels) {
		this.allLabels = allLabels;
	}
	/**
	 * @param allTags The allTags to set.
	 */
	public void setAllTags(HashMap allTags) {
		this.allTags = allTags;
	}
	/**
	 * @param badConnectionColor The newConnectionColor to set.
	 */
	public void setBadConnectionColor(Color badConnectionColor) {
		this.newConnectionColor = badConnectionColor;
	}
	/**
	 * @param borderColor The borderColor to set.
	 */
	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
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
	/**
	 * @param labelColor The labelColor to set.
	 */
	public void setLabelColor(Color labelColor) {
		this.labelColor = labelColor;
	}
	/**
	 * @param marquee The marquee to set.
	 */
	public void setMarquee(RectangleFigure marquee) {
		this.marquee = marquee;
	}
	/**
	 * @param parserPanel The parserPanel to set.
	 */
	public void setParserPanel(IFigure parserPanel) {
		this.parserPanel = parserPanel;
	}
	/**
	 * @param color The selectionColor to set.
	 */
	public void setSelectionColor(Color color) {
		this.selectionColor = color;
	}
	/**
	 * @param tagColor The tagColor to set.
	 */
	public void setTagColor(Color tagColor) {
		this.tagColor = tagColor;
	}
	/**
	 * @param textColor The textColor to set.
	 */
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}
	/**
	 * Set the height between levels
	 * @param height
	 */
	public void setLevelHeight(int height) {
		if (height < 0)
			return;
		// Negative heights are ignored. Otherwise the minimum is added, so 18 becomes 40.
		levelHeight = height + LEVELHEIGHT_MIN;
	}
	/**
	 * Set the bottom margin below the words
	 * @param height The marginHeight to set.
	 */
	public void setMarginHeight(int height) {
		// The minimum of 2 is added with no sign check, so a negative value is stored as given
		// plus 2.
		marginHeight = height + MARGINHEIGHT_MIN;
	}
	/**
	 * Set the left margin
	 * @param width The marginWidth to set.
	 */
	public void setMarginWidth(int width) {
		marginWidth = width;
	}
	/**
	 * Set the space between two adjacent words in a parse
	 * @param space The wordSpacing to set.
	 */
	public void setWordSpacing(int space) {
		wordSpacing = space;
	}
	/**
	 * Set the height between the words and the first level
	 * @param height
	 */
	public void setWordTagHeight(int height) {
		if (height < 0)
			return;
		// Negative heights are ignored. Otherwise 22 is added, so 6 becomes 28.
		wordTagHeight = height + WORDTAGHEIGHT_MIN;
	}
}
