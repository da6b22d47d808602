/*
 * Builds the test flow in the editor's diagram in a fixed order: start, welcome and router are
 * added and wired, then the routing statement and the goto. The diagram's children are therefore
 * start, welcome, router, routing and goto, at positions 0 to 4. Two destinations are then
 * registered with the editor, SALES first, and the goto is set to index 0.
 */
package com.ibm.nlutools.designer;

import com.ibm.nlutools.designer.model.CallRouter;
import com.ibm.nlutools.designer.model.Diagram;
import com.ibm.nlutools.designer.model.Goto;
import com.ibm.nlutools.designer.model.Start;
import com.ibm.nlutools.designer.model.Statement;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.model.Wire;

import org.eclipse.draw2d.geometry.Point;

/**
 * The call flow a new call router starts with (start, welcome statement, router), followed by a
 * routing statement and a goto to the chosen destination, and two destinations, SALES and
 * SUPPORT: the flow the tests design, generate and simulate.
 */
public class FlowBuilder {

	public Start start;
	public Statement welcome;
	public CallRouter router;
	public Statement routing;
	public Goto destination;

	public FlowBuilder(TestEditor editor) {
		Diagram diagram = editor.getLogicDiagram();
		start = new Start();
		start.setLocation(new Point(20, 20));
		diagram.addChild(start);
		welcome = new Statement();
		welcome.setText("Welcome to the call router");
		welcome.setLocation(new Point(100, 100));
		diagram.addChild(welcome);
		router = new CallRouter();
		router.setLocation(new Point(200, 200));
		diagram.addChild(router);
		connect(start, Start.TERMINAL_OUT, welcome, Statement.TERMINALS_IN[1]);
		connect(welcome, Statement.TERMINALS_OUT[1], router, CallRouter.TERMINALS_IN[1]);

		routing = new Statement();
		routing.setText("Transferring you to " + CallRoutingEditor.DEFAULT_DESTINATION + ".");
		routing.setLocation(new Point(200, 400));
		diagram.addChild(routing);
		connect(router, CallRouter.TERMINALS_OUT[1], routing, Statement.TERMINALS_IN[0]);
		destination = new Goto();
		destination.setLocation(new Point(200, 500));
		diagram.addChild(destination);
		connect(routing, Statement.TERMINALS_OUT[0], destination, Goto.TERMINALS_IN[0]);

		// SALES is added first, so it sits at index 0 of the editor's destinations, the index the
		// goto is set to below.
		editor.getDestinations().add(destination("SALES", "sales.vxml"));
		editor.getDestinations().add(destination("SUPPORT", "support.vxml"));
		destination.setGotoInt(new Integer(0));
		destination.setDestination(CallRoutingEditor.getDestinationForGoto(0));
	}

	private static Destination destination(String name, String where) {
		Destination d = new Destination(name);
		d.setWhereToRoute(where);
		return d;
	}

	/**
	 * Creates a wire with both ends and their terminal names set, then attaches it at source and
	 * target so it appears in each node's connections; the terminal strings are used as given and
	 * not checked here.
	 */
	public static Wire connect(Subpart source, String sourceTerminal, Subpart target, String targetTerminal) {
		Wire wire = new Wire();
		wire.setSource(source);
		wire.setSourceTerminal(sourceTerminal);
		wire.setTarget(target);
		wire.setTargetTerminal(targetTerminal);
		wire.attachSource();
		wire.attachTarget();
		return wire;
	}
}
