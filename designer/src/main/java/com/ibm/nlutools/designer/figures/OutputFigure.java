/*
 * Node figure with a single output anchor, registered under SimpleOutput.TERMINAL_OUT, whose
 * contents are labels stacked by a StackLayout.
 */
package com.ibm.nlutools.designer.figures;

import com.ibm.nlutools.designer.model.SimpleOutput;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.swt.graphics.Image;

public class OutputFigure extends NodeFigure {

	public OutputFigure() {
		FixedConnectionAnchor anchor = new FixedConnectionAnchor(this);
		anchor.topDown = true;
		anchor.leftToRight = false;
		// The vertical offset is half the figure's height at construction time.
		anchor.offsetV = getSize().height / 2;

		outputConnectionAnchors.addElement(anchor);
		connectionAnchors.put(SimpleOutput.TERMINAL_OUT, anchor);

		setLayoutManager(new StackLayout());
	}

	public void setImage(Image image) {
		if (null == image) {
			return;
		}
		this.add(new Label(image));
	}

	/**
	 * Null is ignored; each call adds another Label child rather than replacing one.
	 */
	public void setText(String label) {
		if (null == label) {
			return;
		}
		this.add(new Label(label));
	}
}
