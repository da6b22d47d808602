package com.ibm.nlutools.designer.figures;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A connection anchor at a fixed offset from a corner of its figure: offsetH from the left edge
 * (from the right edge when leftToRight is false) and offsetV from the top edge (from the bottom
 * edge when topDown is false).
 */
public class FixedConnectionAnchor extends AbstractConnectionAnchor {

	public boolean leftToRight = true;
	public boolean topDown = true;
	public int offsetH;
	public int offsetV;

	public FixedConnectionAnchor(IFigure owner) {
		super(owner);
	}

	/** The anchor point in absolute coordinates; the reference point plays no part. */
	public Point getLocation(Point reference) {
		Rectangle r = getOwner().getBounds();
		// right() and bottom() lie one past the last pixel, hence the -1. For example, x 10, width
		// 100 and offsetH 0 give 109.
		int x = leftToRight ? r.x + offsetH : r.right() - 1 - offsetH;
		int y = topDown ? r.y + offsetV : r.bottom() - 1 - offsetV;
		Point p = new Point(x, y);
		getOwner().translateToAbsolute(p);
		return p;
	}

	/**
	 * The reference point is the anchor itself, so connections aim straight at it.
	 */
	public Point getReferencePoint() {
		return getLocation(null);
	}
}
