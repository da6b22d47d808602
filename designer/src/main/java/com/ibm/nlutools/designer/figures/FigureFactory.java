package com.ibm.nlutools.designer.figures;

import com.ibm.nlutools.designer.model.SimpleOutput;
import com.ibm.nlutools.designer.model.Wire;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;

/**
 * Factory class that is used to generate the connections and shapes for the all the nodes on the
 * design canvas. 
 *
 */
public class FigureFactory {

	/** Creates a wire */
	public static PolylineConnection createNewBendableWire(Wire wire) {
	
		PolylineConnection newWire = new PolylineConnection();
	
		PolygonDecoration decoration = new PolygonDecoration();	
		decoration.setTemplate(PolygonDecoration.TRIANGLE_TIP);
		// The arrowhead is a triangle scaled 5 by 2.5, drawn only at the target end.
		decoration.setScale(5.0,2.5);
		newWire.setSourceDecoration(null);
		newWire.setTargetDecoration(decoration);

		return newWire;
	}

	/** Creates a wire */
	public static PolylineConnection createNewWire(Wire wire) {
	
		PolylineConnection newWire = new PolylineConnection();
		PolygonDecoration decoration1 = null;
		PolygonDecoration decoration2 = null;

		// Decorates the source end of the wire with an inverted triangle
	    if (wire != null && (!(wire.getSource() instanceof SimpleOutput))) {
			decoration1 = new PolygonDecoration();	
			decoration1.setTemplate(PolygonDecoration.INVERTED_TRIANGLE_TIP);
			decoration1.setScale(5.0,2.5);
		}

		// Decorates the target end of the wire with an inverted triangle
	    if (wire != null && (!(wire.getTarget() instanceof SimpleOutput))) {
			decoration2 = new PolygonDecoration();	
			decoration2.setTemplate(PolygonDecoration.INVERTED_TRIANGLE_TIP);
			decoration2.setScale(5.0,2.5);
		}
		// A null decoration leaves that end undecorated.
		newWire.setSourceDecoration(decoration1);
		newWire.setTargetDecoration(decoration2);

		return newWire;
	}

	/** Creates a new Statement shape */
	public static IFigure createNewStatement() {
		return new StatementFigure();
	}

	/** Creates a new Goto shape */
	public static IFigure createNewGoto() {
		return new GotoFigure();
	}

	/** Creates a new Prompt shape */
	public static IFigure createNewPrompt() {
		return new PromptFigure();
	}

	/** Creates a new HMIHY shape */
	public static IFigure createNewHMIHY() {
		return new HMIHYFigure();
	}

	/** Creates a new Confirmation Shape */
	public static IFigure createNewConfirmation() {
		return new ConfirmationFigure();
	}

	/** Creates a new Decision shape */
	public static IFigure createNewDecision() {
		return new DecisionFigure();
	}

	/** Creates a new Processing shape */
	public static IFigure createNewProcessing() {
		return new ProcessingFigure();
	}

	/** Creates a new Transfer shape */
	public static IFigure createNewTransfer() {
		return new TransferFigure();
	}

	/** Creates a new Disconnect shape */
	public static IFigure createNewDisconnect() {
		return new DisconnectFigure();
	}

	/** Creates a new Link shape */
	public static IFigure createNewLink() {
		return new LinkFigure();
	}
		
}
