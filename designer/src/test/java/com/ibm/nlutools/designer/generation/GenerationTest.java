/*
 * Each test starts from the shared flow plus a prompt with the response sales, wired after the
 * goto, in a project folder named router. Some tests generate call flow XML and import it into a
 * second editor to compare the flows. Others run the routing generator, which writes prompt files
 * under router/WebContent/prompts, and search those files' text. One test checks the element
 * report of a flow with loops, and one checks utterance escaping.
 */
package com.ibm.nlutools.designer.generation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.CallRoutingGenerator;
import com.ibm.nlutools.designer.CodeGenerator;
import com.ibm.nlutools.designer.FlowBuilder;
import com.ibm.nlutools.designer.TestEditor;
import com.ibm.nlutools.designer.actions.CodeGenerationAction;
import com.ibm.nlutools.designer.actions.ImportXML;
import com.ibm.nlutools.designer.edit.HMIHYEditPolicy;
import com.ibm.nlutools.designer.edit.PromptEditPolicy;
import com.ibm.nlutools.designer.model.Behavior;
import com.ibm.nlutools.designer.model.CallRouter;
import com.ibm.nlutools.designer.model.CallflowLabel;
import com.ibm.nlutools.designer.model.Goto;
import com.ibm.nlutools.designer.model.Prompt;
import com.ibm.nlutools.designer.model.Start;
import com.ibm.nlutools.designer.model.Statement;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.model.Wire;
import com.ibm.nlutools.designer.model.commands.EditableLabelCommand;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Code generation from a designed call flow: the call flow XML (and its import) and the prompt
 * markup of the routing application.
 */
public class GenerationTest {

	/**
	 * Gives each test a fresh empty folder, so files written by one test's generation never appear
	 * in another's checks.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private TestEditor editor;
	private FlowBuilder flow;
	private Prompt prompt;

	@Before
	public void setUp() throws Exception {
		// Named router so that files written under the project appear at router/WebContent/...
		// relative to the temporary root, the paths the tests read.
		editor = new TestEditor(folder.newFolder("router"));
		flow = new FlowBuilder(editor);
		prompt = new Prompt();
		prompt.setText("Sales or support?");
		editor.getLogicDiagram().addChild(prompt);
		// Adding the response through the edit policy's command creates the label child that the
		// import test later reads as child 0 of the prompt.
		PromptEditPolicy.AddChildCommand add = new PromptEditPolicy.AddChildCommand();
		add.setContents("sales");
		add.setParent(prompt);
		add.execute();
		// The wire leaves the goto from its second input terminal name; with it the diagram has
		// six children (start, welcome, router, routing, goto and prompt), which the import test
		// counts.
		FlowBuilder.connect(flow.destination, Goto.TERMINALS_IN[1], prompt, Prompt.TERMINALS_IN[0]);
	}

	/**
	 * Reads the whole file as UTF-8; the loop repeats because one read may return fewer bytes than
	 * asked.
	 */
	private static String read(File file) throws Exception {
		java.io.InputStream in = new java.io.FileInputStream(file);
		byte[] data = new byte[(int) file.length()];
		for (int n = 0; n < data.length;)
			n += in.read(data, n, data.length - n);
		in.close();
		return new String(data, "UTF-8");
	}

	/**
	 * Follows a part's first outgoing wire to the element at its other end; the import test walks
	 * the flow this way.
	 */
	private static Subpart next(Subpart part) {
		return ((Wire) part.getSourceConnections().get(0)).getTarget();
	}

	@Test
	public void theCallFlowXmlIsWellFormedAndImportsBackIntoTheSameFlow() throws Exception {
		String xml = CodeGenerationAction.generateIntermediateXML(editor.getLogicDiagram(), "UTF-8");
		// Parsing with a do-nothing handler checks only well-formedness: malformed text makes the
		// parser throw and the test fail.
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), new DefaultHandler());

		TestEditor imported = new TestEditor(folder.newFolder("imported"));
		new ImportXML(imported).parse(xml);
		List children = imported.getLogicDiagram().getChildren();
		assertEquals(6, children.size());

		// Import keeps the children's order, start first and prompt last; welcome and router are
		// compared by id, the routing statement by text only.
		Start start = (Start) children.get(0);
		Statement welcome = (Statement) next(start);
		assertEquals(flow.welcome.getId(), welcome.getId());
		assertEquals("Welcome to the call router", welcome.getText());
		CallRouter router = (CallRouter) next(welcome);
		assertEquals(flow.router.getId(), router.getId());
		Statement routing = (Statement) next(router);
		assertEquals(flow.routing.getText(), routing.getText());
		Goto destination = (Goto) next(routing);
		assertSame(children.get(4), destination);
		assertEquals(CallRoutingEditor.DEFAULT_DESTINATION, destination.getDestination());
		Prompt importedPrompt = (Prompt) children.get(5);
		assertEquals("Sales or support?", importedPrompt.getText());
		assertEquals("sales", ((CallflowLabel) importedPrompt.getChildren().get(0)).getLabelContents());
	}

	@Test
	public void aHelpTextWithQuotesAndAmpersandsImportsBackAsTyped() throws Exception {
		String help = "Say \"sales\" & wait";
		// The help text goes into the prompt's first catcher; its double quotes and ampersand must
		// survive generation and import unchanged.
		prompt.getCatchers().set(0, help);
		String xml = CodeGenerationAction.generateIntermediateXML(editor.getLogicDiagram(), "UTF-8");

		TestEditor imported = new TestEditor(folder.newFolder("imported"));
		new ImportXML(imported).parse(xml);
		Prompt importedPrompt = (Prompt) imported.getLogicDiagram().getChildren().get(5);
		assertEquals(help, importedPrompt.getCatchers().get(0));
	}

	@Test
	public void theRouterPromptsAreWrittenForTheMenuAndEachDestination() throws Exception {
		// Writes mainmenu.xml plus a prompt file named after each destination that the tests read.
		new CallRoutingGenerator().generate(editor.getLogicDiagram().getChildren(), editor.getDestinations(), editor.getProject());

		String menu = read(new File(folder.getRoot(), "router/WebContent/prompts/mainmenu.xml"));
		// Checks use indexOf > 0, so the text must be present but not at the very start; the file
		// text serves as the failure message.
		assertTrue(menu, menu.indexOf("<group id=\"HMIHY\">") > 0);
		assertTrue(menu, menu.indexOf("<audio src=\"audio/" + flow.router.getId() + ".wav\">How May I Help You?</audio>") > 0);
		assertTrue("statements before the router are spoken first",
			menu.indexOf("<audio src=\"audio/" + flow.welcome.getAudio() + ".wav\">Welcome to the call router</audio>") > 0);
		assertTrue(menu, menu.indexOf("<macro id=\"SUPPORT_routing\"><audio src=\"R.SUPPORT.wav\">SUPPORT</audio></macro>") > 0);

		String sales = read(new File(folder.getRoot(), "router/WebContent/prompts/SALES.xml"));
		assertTrue(sales, sales.indexOf("<audio src=\"R.SALES.wav\">SALES</audio>") > 0);
		assertTrue(sales, sales.indexOf("<target id=\"SALES\" vxml=\"sales.vxml\"/>") > 0);
	}

	@Test
	public void aGotoToAnElementRoutesWithNoTarget() throws Exception {
		String[] gotos = CallRoutingEditor.getPossibleGotos();
		// Sets the goto to the last possible goto; the SALES file then keeps the transfer words
		// but has no target element.
		new EditableLabelCommand(flow.destination, new Integer(gotos.length - 1)).execute();
		new CallRoutingGenerator().generate(editor.getLogicDiagram().getChildren(), editor.getDestinations(), editor.getProject());

		String sales = read(new File(folder.getRoot(), "router/WebContent/prompts/SALES.xml"));
		assertTrue(sales, sales.indexOf(">Transferring you to</audio> <audio src=\"R.SALES.wav\">SALES</audio>") > 0);
		assertTrue(sales, sales.indexOf("<target") < 0);
	}

	@Test
	public void undoingAGotoChangeRoutesToTheDestinationAgain() throws Exception {
		String[] gotos = CallRoutingEditor.getPossibleGotos();
		EditableLabelCommand command = new EditableLabelCommand(flow.destination, new Integer(gotos.length - 1));
		command.execute();
		// Undo right after execute must restore the goto's earlier choice, so SALES is written
		// with its target again.
		command.undo();
		new CallRoutingGenerator().generate(editor.getLogicDiagram().getChildren(), editor.getDestinations(), editor.getProject());

		String sales = read(new File(folder.getRoot(), "router/WebContent/prompts/SALES.xml"));
		assertTrue(sales, sales.indexOf("<target id=\"SALES\" vxml=\"sales.vxml\"/>") > 0);
	}

	/** Routes the callers heard as the destination to the element. */
	private void route(String destination, Subpart to) {
		// Adds a label named after the destination to the router, then wires that label's out
		// terminal to the target; the prompt's first input terminal name is used even for
		// statements.
		HMIHYEditPolicy.AddChildCommand add = new HMIHYEditPolicy.AddChildCommand();
		add.setContents(destination);
		add.setParent(flow.router);
		add.execute();
		FlowBuilder.connect(add.label, Behavior.TERMINAL_OUT, to, Prompt.TERMINALS_IN[0]);
	}

	/**
	 * Builds a prompt with one response label per string, in order, so responses[i] is child i;
	 * the caller adds the prompt to the diagram.
	 */
	private static Prompt prompt(String text, String[] responses) {
		Prompt prompt = new Prompt();
		prompt.setText(text);
		for (int i = 0; i < responses.length; i++) {
			PromptEditPolicy.AddChildCommand add = new PromptEditPolicy.AddChildCommand();
			add.setContents(responses[i]);
			add.setParent(prompt);
			add.execute();
		}
		return prompt;
	}

	/**
	 * Restarts one character after each match, so overlapping matches count: count("aaa", "aa")
	 * finds indexes 0 and 1 and returns 2.
	 */
	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
			n++;
		return n;
	}

	@Test
	public void theReportOfAFlowWithLoopsListsEachElementOnce() throws Exception {
		// SALES: a prompt and its retry prompt, each answer leading to the other
		Prompt which = prompt("Which product?", new String[] { "help", "support" });
		Prompt retry = prompt("Say phones or tablets.", new String[] { "ok" });
		editor.getLogicDiagram().addChild(which);
		editor.getLogicDiagram().addChild(retry);
		// The first response, help, leads to the retry prompt, whose only response leads back into
		// the prompt's second input, closing a loop.
		FlowBuilder.connect((Subpart) which.getChildren().get(0), CallflowLabel.TERMINAL_OUT, retry, Prompt.TERMINALS_IN[0]);
		FlowBuilder.connect((Subpart) retry.getChildren().get(0), CallflowLabel.TERMINAL_OUT, which, Prompt.TERMINALS_IN[1]);
		route("SALES", which);
		// SUPPORT, also the answer "support" to the prompt: two statements leading to each other
		Statement hold = new Statement();
		hold.setText("Please hold.");
		Statement still = new Statement();
		still.setText("Still holding.");
		editor.getLogicDiagram().addChild(hold);
		editor.getLogicDiagram().addChild(still);
		FlowBuilder.connect(hold, Statement.TERMINALS_OUT[0], still, Statement.TERMINALS_IN[0]);
		FlowBuilder.connect(still, Statement.TERMINALS_OUT[0], hold, Statement.TERMINALS_IN[1]);
		route("SUPPORT", hold);
		// The second response, support, also leads into the hold statement, so that loop is
		// reached from both destinations.
		FlowBuilder.connect((Subpart) which.getChildren().get(1), CallflowLabel.TERMINAL_OUT, hold, Statement.TERMINALS_IN[0]);

		// list fills the report that getCode returns; each element must appear exactly once with
		// its id and text, and no null may appear despite both loops.
		CodeGenerator.list();
		String report = CodeGenerator.getCode();
		assertEquals(report, 1, count(report, which.getId() + ": Which product?\n"));
		assertEquals(report, 1, count(report, retry.getId() + ": Say phones or tablets.\n"));
		assertEquals(report, 1, count(report, hold.getId() + ": Please hold.\n"));
		assertEquals(report, 1, count(report, still.getId() + ": Still holding.\n"));
		assertTrue(report, report.indexOf("null") < 0);
	}

	@Test
	public void aDestinationRoutedToNoStatementLeavesTheOtherDestinationsGenerated() throws Exception {
		// The SALES label leads to a bare goto with no statement, so no SALES.xml is written, yet
		// SUPPORT.xml still gets its target.
		HMIHYEditPolicy.AddChildCommand add = new HMIHYEditPolicy.AddChildCommand();
		add.setContents("SALES");
		add.setParent(flow.router);
		add.execute();
		Goto elsewhere = new Goto();
		editor.getLogicDiagram().addChild(elsewhere);
		FlowBuilder.connect(add.label, Behavior.TERMINAL_OUT, elsewhere, Goto.TERMINALS_IN[0]);
		new CallRoutingGenerator().generate(editor.getLogicDiagram().getChildren(), editor.getDestinations(), editor.getProject());

		assertTrue(!new File(folder.getRoot(), "router/WebContent/prompts/SALES.xml").exists());
		String support = read(new File(folder.getRoot(), "router/WebContent/prompts/SUPPORT.xml"));
		assertTrue(support, support.indexOf("<target id=\"SUPPORT\" vxml=\"support.vxml\"/>") > 0);
	}

	@Test
	public void utterancesAreEscapedAndVariablesQuoted() {
		// A double hyphen becomes one, the ampersand and apostrophes become entities, and a name
		// between spaced angle brackets comes out quoted inside escaped brackets.
		assertEquals("a - b &amp; &apos;c&apos;", ConversionStringReplacement.utteranceStringReplacement("a -- b & 'c'"));
		assertEquals("go to &lt;&quot;Destination&quot;&gt;", ConversionStringReplacement.utteranceStringReplacement("go to < Destination >"));
	}
}
