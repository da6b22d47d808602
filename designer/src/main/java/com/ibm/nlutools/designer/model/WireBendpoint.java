package com.ibm.nlutools.designer.model;

import java.io.Serializable;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * A bend of a wire, kept as its offsets from the wire's source and target anchors.
 */
public class WireBendpoint implements Serializable, Bendpoint {

	static final long serialVersionUID = 1;

	private Dimension d1, d2;

	public Dimension getFirstRelativeDimension() {
		return d1;
	}

	public Dimension getSecondRelativeDimension() {
		return d2;
	}

	/** The absolute location is worked out by the figure from the two offsets. */
	public Point getLocation() {
		return null;
	}

	public void setRelativeDimensions(Dimension dim1, Dimension dim2) {
		// The Dimension objects are stored as given, not copied, so later changes to them move the
		// bend.
		d1 = dim1;
		d2 = dim2;
	}
}
