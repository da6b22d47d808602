/*
 * A node figure with a single output anchor, kept under the behavior's out terminal key and placed
 * from the figure's size each time the figure is validated. Setting an image does not change this
 * figure's icon: it adds a nested BehaviorFigure child that carries the icon.
 */
package com.ibm.nlutools.designer.figures;

import com.ibm.nlutools.designer.model.Behavior;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class BehaviorFigure extends NodeLabelFigure {

	public BehaviorFigure() {
		createConnectionAnchors();
		setLayoutManager(new StackLayout());
	}

	public void setImage(Image image) {
		if (image == null)
			return;
		add(new BehaviorFigure(image));
	}

	public BehaviorFigure(Image image) {
		createConnectionAnchors();
		setIcon(image);
	}

	protected void createConnectionAnchors() {
		FixedConnectionAnchor an = new FixedConnectionAnchor(this);
		an.topDown = false;
		setOutputConnectionAnchor(0, an);
		outputConnectionAnchors.addElement(an);
	}

	/**
	 * The index is ignored, so every call overwrites the one entry stored under the behavior's out
	 * terminal key.
	 */
	public void setOutputConnectionAnchor(int index, ConnectionAnchor anchor) {
		// supress anchor index, and set the global out anchor they all
		// refer to.
		connectionAnchors.put(Behavior.TERMINAL_OUT, anchor);
	}

	protected FixedConnectionAnchor getOutputConnectionAnchor() {
		return (FixedConnectionAnchor) connectionAnchors
				.get(Behavior.TERMINAL_OUT);
	}

	/** Position the connections according to the figure bounds. */
	protected void layoutConnectionAnchors() {
		Rectangle r = getBounds();
		int width = r.width - (getInsets().right * 2);
		int top = getSize().width;
		// The anchor offsets come from the current size; for an 80 by 30 figure, offsetH becomes
		// 80 and offsetV becomes 15.
		getOutputConnectionAnchor().offsetH = top;
		int left = getSize().height / 2;
		getOutputConnectionAnchor().offsetV = left;
	}

	public void validate() {
		if (isValid())
			return;
		// Because validate returns early when the figure is already valid, anchors are only
		// repositioned after an invalidation, and that happens before the superclass lays out the
		// children.
		layoutConnectionAnchors();
		super.validate();
	}

	protected boolean useLocalCoordinates() {
		return true;
	}

	public void setBorderColor(Color color) {
		setForegroundColor(color);
		repaint();
	}

}
