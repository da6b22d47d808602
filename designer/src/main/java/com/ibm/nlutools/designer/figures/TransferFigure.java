/*
 * Draws a transfer node as a figure whose border holds the node's parameters and colours, and
 * whose body is a scroll pane around a freeform layer for child figures. The constructor creates
 * four fixed connection anchors: two input and two output. Each is stored in the terminal-keyed
 * map under a name from Transfer and also appended to the matching vector. When the figure is
 * validated while invalid, the anchors are repositioned from the current width and alias before
 * the superclass lays out children.
 */
package com.ibm.nlutools.designer.figures;

import com.ibm.nlutools.designer.model.Transfer;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class TransferFigure extends EditableFigure {

    /**
     * Freeform layer inside the scroll pane, returned by getContentsPane as the place where child
     * figures go.
     */
    private IFigure pane;

    public TransferFigure() {
        setBorder(new TransferBorder());

        // The StackLayout set below makes the single scroll pane fill this figure's client area.
        // The freeform viewport lets the layer's extent grow with its children.
        ScrollPane scrollpane = new ScrollPane();
        pane = new FreeformLayer();
        pane.setLayoutManager(new FreeformLayout());

        this.setLayoutManager(new StackLayout());

        this.add(scrollpane);
        Viewport viewport = new FreeformViewport();
        scrollpane.setViewport(viewport);
        scrollpane.setContents(pane);

        createConnectionAnchors();

        setBackgroundColor(ColorConstants.buttonLightest);
        // Opaque, so the light background is painted under the contents.
        setOpaque(true);
    }
    
    /**
     * Index 0 and 1 of each direction are the pairs that layoutConnectionAnchors later positions.
     */
    protected void createConnectionAnchors() {
        ConnectionAnchor anchor;

        // Only output anchors get a flag changed: index 0 clears topDown and index 1 clears
        // leftToRight. The input anchors keep FixedConnectionAnchor's defaults.
        anchor = new FixedConnectionAnchor(this);
        ((FixedConnectionAnchor) anchor).topDown = false;
        setOutputConnectionAnchor(0, anchor);
        outputConnectionAnchors.addElement(anchor);

        anchor = new FixedConnectionAnchor(this);
        setInputConnectionAnchor(0, anchor);
        inputConnectionAnchors.addElement(anchor);

        anchor = new FixedConnectionAnchor(this);
        ((FixedConnectionAnchor) anchor).leftToRight = false;
        setOutputConnectionAnchor(1, anchor);
        outputConnectionAnchors.addElement(anchor);

        anchor = new FixedConnectionAnchor(this);
        setInputConnectionAnchor(1, anchor);
        inputConnectionAnchors.addElement(anchor);
    }

    public Color getBorderColor() {
        // Every border accessor casts to TransferBorder, so the border set in the constructor must
        // stay of that type.
        return ((TransferBorder) getBorder()).getBorderColor();
    }

    /**
     * Return the pane used as contents  
     * @return IFigure
     */
    public IFigure getContentsPane() {
        return pane;
    }
    
    protected FixedConnectionAnchor getInputConnectionAnchor(int index) {
        // The cast expects the anchor stored under that terminal name to be a
        // FixedConnectionAnchor, as createConnectionAnchors makes them.
        return (FixedConnectionAnchor) connectionAnchors.get(Transfer.TERMINALS_IN[index]);
    }
    
    protected FixedConnectionAnchor getOutputConnectionAnchor(int index) {
        return (FixedConnectionAnchor) connectionAnchors.get(Transfer.TERMINALS_OUT[index]);
    }
    
    /**
     * Index 0 anchors sit at half the current width, so a width of 120 gives offsetH 60. Index 1
     * anchors get offsetV 33 when alias is empty and 48 otherwise.
     */
    protected void layoutConnectionAnchors() {
        Dimension size = getSize();
        int h = size.width / 2;
        getOutputConnectionAnchor(0).offsetH = h;
        getInputConnectionAnchor(0).offsetH = h;
        int v = (alias.length() == 0) ? 33 : 48;
        getOutputConnectionAnchor(1).offsetV = v;
        getInputConnectionAnchor(1).offsetV = v;
    }

    public void setBorderColor(Color c) {
        ((TransferBorder) getBorder()).setBorderColor(c);
        // Repaint so the border is redrawn in the new colour.
        repaint();
    }
    
    public void setInputConnectionAnchor(int index, ConnectionAnchor anchor) {
        connectionAnchors.put(Transfer.TERMINALS_IN[index], anchor);
    }
    
    public void setOutputConnectionAnchor(int index, ConnectionAnchor anchor) {
        connectionAnchors.put(Transfer.TERMINALS_OUT[index], anchor);
    }
    public String toString() {
        return "Transfer";
    }

    /**
     * Offsets are recomputed before the superclass lays out children, so connections follow the
     * latest size and alias. An already valid figure is left untouched.
     */
    public void validate() {
        if (isValid())
            return;
        layoutConnectionAnchors();
        super.validate();
    }

    /**
     * Children are placed relative to this figure's client area, following draw2d local
     * coordinates.
     */
    protected boolean useLocalCoordinates() {
        return true;
    }

    /**
     * speech is stored but not passed to the border. A new alias moves the index 1 anchors only
     * when layoutConnectionAnchors next runs during validation.
     */
    public void setParams(String text, String target, String alias, String bargein, String speech) {
        ((TransferBorder) getBorder()).setParams(text, target, alias, bargein);
        this.text = text;
        this.alias = alias;
        this.speech = speech;
        setTip();
    }
    
    public Rectangle getAudioRect(){
        return ((TransferBorder) getBorder()).getAudioRect();
    }
    
    public Color getInnerColor(){
        return ((TransferBorder) getBorder()).getInnerColor();
    }
}
