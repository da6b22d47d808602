/*
 * Holds the connection anchors of a label-based node figure and answers lookups over them. An
 * anchor can be found by terminal name through the connectionAnchors table, by anchor back to its
 * name, or as the one nearest a point among the output (source) and input (target) lists.
 * Subclasses fill the table and the two vectors themselves. The table and the lists are separate,
 * so an anchor is found by name only if it was also put into connectionAnchors.
 */
package com.ibm.nlutools.designer.figures;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Point;

public class NodeLabelFigure extends Label {

	/**
	 * Maps terminal name strings to anchors; 7 is only the initial capacity.
	 */
	protected Hashtable connectionAnchors = new Hashtable(7);
	/**
	 * Each vector starts with room for two anchors and grows by two at a time.
	 */
	protected Vector inputConnectionAnchors = new Vector(2, 2);
	protected Vector outputConnectionAnchors = new Vector(2, 2);

	/**
	 * Scans the source anchors first, then the target anchors, and keeps the one with the smallest
	 * squared distance to p. The strict comparison means a tie keeps the earlier anchor, so a
	 * source anchor wins over an equally near target one. Example: anchors at (0,0) and (10,0)
	 * with p=(3,4) give squared distances 25 and 65, so the first is returned. Returns null when
	 * both lists are empty.
	 */
	public ConnectionAnchor connectionAnchorAt(Point p) {
		Enumeration anchors;
		Object anchor;
		Point location;
		long distance;
		
		ConnectionAnchor closestAnchor = null;
		// Starts at Long.MAX_VALUE so the first anchor examined always becomes the candidate.
		long minimum = 0x7FFFFFFFFFFFFFFFL;
		anchors = this.getSourceConnectionAnchors().elements();
		while (anchors.hasMoreElements()) {
			anchor = anchors.nextElement();
			ConnectionAnchor a = (ConnectionAnchor) anchor;
			location = a.getLocation(null);
			distance = p.getDistance2(location);
			if (distance < minimum) {
				minimum = distance;
				closestAnchor = a;
			}
		}
		anchors = this.getTargetConnectionAnchors().elements();
		while (anchors.hasMoreElements()) {
			anchor = anchors.nextElement();
			ConnectionAnchor a = (ConnectionAnchor) anchor;
			location = a.getLocation(null);
			distance = p.getDistance2(location);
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

	/**
	 * Looks up the name by calling equals on each of the table's values. Hashtable key order is
	 * unspecified, so if one anchor is stored under several names, any of them may come back.
	 * Returns null when no entry matches.
	 */
	public String getConnectionAnchorName(ConnectionAnchor c) {
		Enumeration names = connectionAnchors.keys();
		for (Object nextName; names.hasMoreElements();) {
			nextName = names.nextElement();
			String name = (String) nextName;
			if (((ConnectionAnchor) connectionAnchors.get(name)).equals(c))
				return name;
		}
		return null;
	}

	public int getSourceConnectionAnchorsSize() {
		return outputConnectionAnchors.size();
	}

	/**
	 * Uses the same nearest-anchor search as connectionAnchorAt, limited to output anchors.
	 */
	public ConnectionAnchor getSourceConnectionAnchorAt(Point p) {
		Enumeration anchors;
		Object anchor;
		Point location;
		long distance;
		
		ConnectionAnchor closestAnchor = null;
		long minimum = 0x7FFFFFFFFFFFFFFFL;
		anchors = this.getSourceConnectionAnchors().elements();
		while (anchors.hasMoreElements()) {
			anchor = anchors.nextElement();
			ConnectionAnchor a = (ConnectionAnchor) anchor;
			location = a.getLocation(null);
			distance = p.getDistance2(location);
			if (distance < minimum) {
				minimum = distance;
				closestAnchor = a;
			}
		}
		return closestAnchor;
	}

	public Vector getSourceConnectionAnchors() {
		return outputConnectionAnchors;
	}

	/**
	 * Uses the same search, limited to input anchors.
	 */
	public ConnectionAnchor getTargetConnectionAnchorAt(Point p) {
		Enumeration anchors;
		Object anchor;
		Point location;
		long distance;
		
		ConnectionAnchor closestAnchor = null;
		long minimum = 0x7FFFFFFFFFFFFFFFL;
		anchors = this.getTargetConnectionAnchors().elements();
		while (anchors.hasMoreElements()) {
			anchor = anchors.nextElement();
			ConnectionAnchor a = (ConnectionAnchor) anchor;
			location = a.getLocation(null);
			distance = p.getDistance2(location);
			if (distance < minimum) {
				minimum = distance;
				closestAnchor = a;
			}
		}
		return closestAnchor;
	}

	public Vector getTargetConnectionAnchors() {
		return inputConnectionAnchors;
	}

}
