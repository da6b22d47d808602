package com.ibm.nlutools.designer.figures;

import com.ibm.nlutools.designer.model.CallflowLabel;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * <p><code><b>LabelNodeFigure</b></code> is a label with an icon and a single
 * output connection anchor.
 *
 * @see CallflowLabel, NodeLabelFigure
 */

public class LabelNodeFigure extends NodeLabelFigure {


	/**
	 * Constructor.
	 */

	public LabelNodeFigure() {
		super();
		createConnectionAnchors();
		setLayoutManager(new StackLayout());
	}

	/**
	 * Adds a child figure showing the image; a null image is ignored.
	 *
	 * @param image	image to be inserted
	 */

	public void setImage(Image image) {
		// A null image adds no child at all.
		if (image == null) return;
		// The image is shown by a nested LabelNodeFigure child built with the image constructor.
		add(new LabelNodeFigure(image));
	}

	/**
	 * Contructor, passing in an image.
	 *
	 * @param image	image to be inserted
	 */

	public LabelNodeFigure(Image image) {
		// This constructor creates the output connection anchor like the default constructor.
		super();
		createConnectionAnchors();
		setIcon(image);
	}

	/**
	 * Creates the connection anchor for this node.
	 */

	protected void createConnectionAnchors() {
		FixedConnectionAnchor out1 = new FixedConnectionAnchor(this);
		out1.topDown = false;
		setOutputConnectionAnchor(0, out1);
		outputConnectionAnchors.addElement(out1);
	}


	/**
	 * Sets the output connection anchor.
	 *
	 * @param terminalNumber not used; the node has a single output terminal
	 * @param c	the connection anchor for this node
	 */

	public void setOutputConnectionAnchor(int terminalNumber, ConnectionAnchor c) {
		// There is only one output terminal, so the index is ignored.
		connectionAnchors.put(CallflowLabel.TERMINAL_OUT, c);
	}

	/**
	 * Returns the output connection anchor.
	 */

	protected FixedConnectionAnchor getOutputConnectionAnchor() {
		return (FixedConnectionAnchor)connectionAnchors.get(CallflowLabel.TERMINAL_OUT);
	}

	/**
	 * Places the output connection anchor at the middle of the
	 * figure's right edge.
	 */

	protected void  layoutConnectionAnchors() {
		Rectangle b = getBounds();
		Insets i = getInsets();
		int width = b.width - 2 * i.right;
		int offset = getSize().width;
		// The offset is the full width, which puts the anchor on the right edge, e.g. (100,25) for
		// a 100x50 figure.
		getOutputConnectionAnchor().offsetH = offset;
		int height = getSize().height / 2;
		getOutputConnectionAnchor().offsetV = height;
	}

	/**
	 * Validates the object and layouts the connection anchor.
	 */

	public void validate() {
		// Anchor offsets are recomputed only when the figure is invalid, before the children are
		// laid out.
		if (isValid()) return;
		layoutConnectionAnchors();
		super.validate();
	}

	/**
	 * Does this figure use local coordinates?
	 *
	 * @return <code>true</code> if local coordinates are used.
	 */

	protected boolean useLocalCoordinates() {
		return true;
	}

	/**
	 * Sets the border color.
	 *
	 * @param c	the color of the border
	 */

	public void setBorderColor(Color c) {
		setForegroundColor(c);
		repaint();
	}

}
