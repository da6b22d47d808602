/*
 * A confirmation node figure whose border is a ConfirmationBorder and whose children go into a
 * freeform layer inside a scroll pane. Four fixed anchors, two outputs and two inputs, are keyed
 * by the Confirmation terminal arrays. The index-0 pair is centred horizontally, while the index-1
 * pair is placed at vertical offsets that depend on the alias and grammar. setParams pushes the
 * strings to the border, keeps them in fields, repositions the anchors and calls setTip.
 */
package com.ibm.nlutools.designer.figures;

import com.ibm.nlutools.designer.model.Confirmation;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class ConfirmationFigure extends EditableFigure {

	private IFigure pane;

	protected String grammar = new String("");

	public ConfirmationFigure() {
		setBorder(new ConfirmationBorder());
		ScrollPane scroller = new ScrollPane();
		pane = new FreeformLayer();
		pane.setLayoutManager(new FreeformLayout());
		setLayoutManager(new StackLayout());
		add(scroller);
		scroller.setViewport(new FreeformViewport());
		scroller.setContents(pane);
		createConnectionAnchors();

		setBackgroundColor(ColorConstants.buttonLightest);
		setOpaque(true);
	}

	protected void createChopBoxAnchor() {
		ChopboxAnchor an = new ChopboxAnchor(this);
		setInputConnectionAnchor(0, an);
		inputConnectionAnchors.addElement(an);
		ChopboxAnchor an2 = new ChopboxAnchor(this);
		setOutputConnectionAnchor(0, an2);
		outputConnectionAnchors.addElement(an2);
	}

	/**
	 * Each set call stores the anchor under the terminal name for its index, and the same anchor
	 * is also appended to the matching input or output list.
	 */
	protected void createConnectionAnchors() {
		FixedConnectionAnchor an = new FixedConnectionAnchor(this);
		an.topDown = false;
		setOutputConnectionAnchor(0, an);
		outputConnectionAnchors.addElement(an);

		an = new FixedConnectionAnchor(this);
		setInputConnectionAnchor(0, an);
		inputConnectionAnchors.addElement(an);

		an = new FixedConnectionAnchor(this);
		an.leftToRight = false;
		setOutputConnectionAnchor(1, an);
		outputConnectionAnchors.addElement(an);

		an = new FixedConnectionAnchor(this);
		setInputConnectionAnchor(1, an);
		inputConnectionAnchors.addElement(an);
	}

	public Color getBorderColor() {
		return ((ConfirmationBorder) getBorder()).getBorderColor();
	}

	public IFigure getContentsPane() {
		return pane;
	}

	protected FixedConnectionAnchor getInputConnectionAnchor(int index) {
		return (FixedConnectionAnchor) connectionAnchors
				.get(Confirmation.TERMINALS_IN[index]);
	}

	protected FixedConnectionAnchor getOutputConnectionAnchor(int index) {
		return (FixedConnectionAnchor) connectionAnchors
				.get(Confirmation.TERMINALS_OUT[index]);
	}

	protected void layoutConnectionAnchors() {
		int top = getSize().width / 2;
		getOutputConnectionAnchor(0).offsetH = top;
		getInputConnectionAnchor(0).offsetH = top;

		// Output 1 moves down 15 when there is an alias and 24 when there is a grammar: 33 with
		// neither, 48 with an alias, 57 with a grammar, 72 with both. Input 1 depends only on the
		// alias.
		int position = (grammar.length() == 0 ? (alias.length() == 0 ? 33 : 48) : alias.length() == 0 ? 57
				: 72);
		getOutputConnectionAnchor(1).offsetV = position;

		position = (alias.length() == 0 ? 33 : 48);
		getInputConnectionAnchor(1).offsetV = position;

	}

	/**
	 * The cast relies on the border still being the ConfirmationBorder set in the constructor.
	 */
	public void setBorderColor(Color fgColor) {
		((ConfirmationBorder) getBorder()).setBorderColor(fgColor);
		repaint();
	}

	/**
	 * The index selects a name from Confirmation.TERMINALS_IN, so an index outside that array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void setInputConnectionAnchor(int index, ConnectionAnchor anchor) {
		connectionAnchors.put(Confirmation.TERMINALS_IN[index], anchor);
	}

	public void setOutputConnectionAnchor(int index, ConnectionAnchor anchor) {
		connectionAnchors.put(Confirmation.TERMINALS_OUT[index], anchor);
	}

	public String toString() {
		return "Confirmation";
	}

	public void validate() {
		if (isValid())
			return;
		layoutConnectionAnchors();
		super.validate();
	}

	protected boolean useLocalCoordinates() {
		return true;
	}

	public void setParams(String text, String id, String alias,
			String grammar, String audio, String speech) {
		((ConfirmationBorder) getBorder())
				.setParams(text, id, alias, grammar, audio);
		this.text = text;
		this.alias = alias;
		this.grammar = grammar;
		// Anchors are repositioned at once, because their vertical offsets depend on the alias and
		// grammar just stored.
		layoutConnectionAnchors();
		this.speech = speech;
		setTip();
	}

	public Rectangle getAudioRect() {
		return ((ConfirmationBorder) getBorder()).getAudioRect();
	}

	public Color getInnerColor() {
		return ((ConfirmationBorder) getBorder()).getInnerColor();
	}
}
