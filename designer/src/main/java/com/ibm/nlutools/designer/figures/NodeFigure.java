package com.ibm.nlutools.designer.figures;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Point;

/**
 * Figure of a node that wires connect to. Like NodeLabelFigure it keeps its connection anchors in
 * a map from terminal name to anchor and in separate lists of output (source) and input (target)
 * anchors; subclasses fill both the map and the matching list for each anchor.
 */
public class NodeFigure extends Figure {

	/**
	 * Hashtable does not accept null keys or values, so every terminal name and anchor stored here
	 * must be non-null.
	 */
	protected Hashtable connectionAnchors = new Hashtable(7);
	/**
	 * Initial capacity of 2, growing by 2, which matches nodes with one or two terminals per
	 * direction.
	 */
	protected Vector inputConnectionAnchors = new Vector(2, 2);
	protected Vector outputConnectionAnchors = new Vector(2, 2);

	/** The anchor of the given list nearest to the point, or null when the list is empty. */
	private ConnectionAnchor closest(Vector anchors, Point p) {
		ConnectionAnchor closestAnchor = null;
		// Starts at the largest long so the first anchor always becomes the closest; an empty list
		// leaves it null.
		long minimum = Long.MAX_VALUE;
		for (Enumeration e = anchors.elements(); e.hasMoreElements();) {
			ConnectionAnchor a = (ConnectionAnchor) e.nextElement();
			long distance = p.getDistance2(a.getLocation(null));
			// A strict comparison keeps the earlier of two equally close anchors, so list order
			// settles ties.
			if (distance < minimum) {
				minimum = distance;
				closestAnchor = a;
			}
		}
		return closestAnchor;
	}

	public ConnectionAnchor getConnectionAnchor(String terminal) {
		return (ConnectionAnchor) connectionAnchors.get(terminal);
	}

	/** The terminal name the anchor is registered under, or null. */
	public String getConnectionAnchorName(ConnectionAnchor c) {
		for (Enumeration names = connectionAnchors.keys(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			// Keys are in Hashtable order, so if one anchor is stored under two names, either name
			// may be returned.
			if (connectionAnchors.get(name).equals(c))
				return name;
		}
		return null;
	}

	public ConnectionAnchor getSourceConnectionAnchorAt(Point p) {
		return closest(getSourceConnectionAnchors(), p);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public Vector getSourceConnectionAnchors() {
		return outputConnectionAnchors;
	}

	public ConnectionAnchor getTargetConnectionAnchorAt(Point p) {
		return closest(getTargetConnectionAnchors(), p);
	}

	public Vector getTargetConnectionAnchors() {
		return inputConnectionAnchors;
	}
}
