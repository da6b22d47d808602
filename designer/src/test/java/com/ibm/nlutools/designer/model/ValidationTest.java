/*
 * Valid flows must make Validate return true while the shell is open; invalid ones are checked by
 * disposing the shell first and expecting the message box's SWTException.
 */
package com.ibm.nlutools.designer.model;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.nlutools.designer.FlowBuilder;
import com.ibm.nlutools.designer.TestEditor;
import com.ibm.nlutools.designer.edit.PromptEditPolicy;

import org.eclipse.swt.SWTException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Validation from the start of the call flow. A message about an invalid flow opens on the
 * editor's shell; here that shell is disposed, so each message surfaces as an SWTException.
 */
public class ValidationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private TestEditor editor;

	@Before
	public void setUp() throws Exception {
		// The project folder is the empty temporary root itself, so any grammar file a prompt
		// names is missing.
		editor = new TestEditor(folder.getRoot());
	}

	/** start, then one prompt after the other with the given grammars. */
	private Start prompts(String[] grammars) {
		Start start = new Start();
		editor.getLogicDiagram().addChild(start);
		Subpart last = start;
		for (int i = 0; i < grammars.length; i++) {
			Prompt prompt = new Prompt();
			editor.getLogicDiagram().addChild(prompt);
			prompt.setGrammar(grammars[i]);
			// The first wire leaves the start terminal and each later one leaves the previous
			// prompt's second output terminal, giving a single chain.
			FlowBuilder.connect(last, last == start ? Start.TERMINAL_OUT : Prompt.TERMINALS_OUT[1], prompt, Prompt.TERMINALS_IN[0]);
			last = prompt;
		}
		return start;
	}

	private void assertReported(Start start) {
		// Disposed before validating, so a message throws; fail raises an AssertionError, which
		// the catch does not take, so a flow that produces no message fails the test.
		editor.getShell().dispose();
		try {
			start.Validate();
			fail("no validation message");
		} catch (SWTException e) {
			// the message box could not open on the disposed shell
		}
	}

	@Test
	public void theNewCallRouterFlowIsValid() {
		assertTrue(new FlowBuilder(editor).start.Validate());
	}

	@Test
	public void aPromptWithAResponseOrABuiltInGrammarIsValid() {
		// The first prompt has an empty grammar and gets the response yes; the second has a
		// built-in grammar.
		Start start = prompts(new String[] { "", "builtin:digits" });
		PromptEditPolicy.AddChildCommand add = new PromptEditPolicy.AddChildCommand();
		add.setContents("yes");
		add.setParent(((Wire) start.getSourceConnections().get(0)).getTarget());
		add.execute();
		assertTrue(start.Validate());
	}

	@Test
	public void aPromptWithNeitherResponseNorGrammarIsReported() {
		assertReported(prompts(new String[] { "builtin:digits", "" }));
	}

	@Test
	public void aMissingGrammarFileIsReported() {
		assertReported(prompts(new String[] { "grammars/menu.gram" }));
	}

	@Test
	public void twoWiresLeavingOneElementAreReported() {
		FlowBuilder flow = new FlowBuilder(editor);
		// A second wire leaves welcome from its first output terminal, beside the existing one
		// from its second.
		FlowBuilder.connect(flow.welcome, Statement.TERMINALS_OUT[0], flow.routing, Statement.TERMINALS_IN[1]);
		assertReported(flow.start);
	}

	@Test
	public void aGotoWhoseTargetWasDeletedIsReported() {
		FlowBuilder flow = new FlowBuilder(editor);
		Statement target = new Statement();
		editor.getLogicDiagram().addChild(target);
		// The goto is pointed at the statement's id, then the statement is removed, leaving that
		// id with no element.
		flow.destination.setGoto(target.getId());
		editor.getLogicDiagram().removeChild(target);
		assertReported(flow.start);
	}
}
