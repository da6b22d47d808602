/*
 * Each test builds elements on a fresh diagram, runs one editor command with its undo and
 * sometimes redo, and checks children, connections, sizes, bendpoints or ids after each step. Ids
 * are checked through the static CallRoutingEditor.getIdGenerator(), which maps an id string back
 * to its element. The save test serializes the diagram, creates another TestEditor, deserializes,
 * and then expects the loaded statement to be found under its saved id.
 */
package com.ibm.nlutools.designer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.FlowBuilder;
import com.ibm.nlutools.designer.TestEditor;
import com.ibm.nlutools.designer.edit.LinkEditPolicy;
import com.ibm.nlutools.designer.edit.PromptEditPolicy;
import com.ibm.nlutools.designer.model.commands.ConnectionCommand;
import com.ibm.nlutools.designer.model.commands.CreateBendpointCommand;
import com.ibm.nlutools.designer.model.commands.DeleteBendpointCommand;
import com.ibm.nlutools.designer.model.commands.DeleteCommand;
import com.ibm.nlutools.designer.model.commands.MoveBendpointCommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The editor's commands on the call flow model (create, connect, delete, add a response, bend a
 * wire, each undone) and the ids of the elements as they are created, deleted, saved and loaded.
 */
public class ModelCommandsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Diagram diagram;

	@Before
	public void setUp() throws Exception {
		// Each test builds a TestEditor on its own temporary folder and works on the diagram it
		// holds.
		diagram = new TestEditor(folder.getRoot()).getLogicDiagram();
	}

	@Test
	public void createAddsTheElementWhereDroppedAndRegistersItsId() {
		Statement statement = new Statement();
		CreateCommand create = new CreateCommand();
		create.setParent(diagram);
		create.setChild(statement);
		// A width and height of -1 stand for a drop without a drag, and the test then expects the
		// default width of 200.
		create.setLocation(new Rectangle(30, 40, -1, -1));
		create.execute();

		assertEquals(Collections.singletonList(statement), diagram.getChildren());
		assertEquals(new Point(30, 40), statement.getLocation());
		assertEquals("a click without dragging keeps the default size", 200, statement.getSize().width);
		// After execute the id resolves to the new element. After undo the lookup at the end of
		// the test must return null.
		assertSame(statement, CallRoutingEditor.getIdGenerator().get(statement.getId()));

		create.undo();
		assertTrue(diagram.getChildren().isEmpty());
		assertNull(CallRoutingEditor.getIdGenerator().get(statement.getId()));
	}

	@Test
	public void aPromptTakesOnlyResponsesAsChildren() {
		Prompt prompt = new Prompt();
		diagram.addChild(prompt);
		CreateCommand create = new CreateCommand();
		// The parent is a Prompt and the child a Statement. Execute runs but must add nothing.
		create.setParent(prompt);
		create.setChild(new Statement());
		create.execute();
		assertTrue(prompt.getChildren().isEmpty());
	}

	@Test
	public void redoCreatesWhatExecuteCreated() {
		Statement statement = new Statement();
		CreateCommand create = new CreateCommand();
		create.setParent(diagram);
		create.setChild(statement);
		create.setLocation(new Rectangle(30, 40, -1, -1));
		create.execute();
		create.undo();
		create.redo();
		assertEquals(Collections.singletonList(statement), diagram.getChildren());
		assertEquals("a click without dragging keeps the default size", 200, statement.getSize().width);

		// A statement refuses a child. Undo and redo of the refused command must not add or remove
		// anything either.
		CreateCommand refused = new CreateCommand();
		refused.setParent(statement);
		refused.setChild(new Statement());
		refused.execute();
		refused.undo();
		refused.redo();
		assertTrue(statement.getChildren().isEmpty());
	}

	@Test
	public void connectJoinsBothEndsAndUndoSeparatesThem() {
		Statement a = new Statement();
		Statement b = new Statement();
		diagram.addChild(a);
		diagram.addChild(b);
		Wire wire = new Wire();
		ConnectionCommand connect = new ConnectionCommand();
		connect.setWire(wire);
		connect.setSource(a);
		// The first out terminal of a connects to the first in terminal of b.
		connect.setSourceTerminal(Statement.TERMINALS_OUT[0]);
		connect.setTarget(b);
		connect.setTargetTerminal(Statement.TERMINALS_IN[0]);
		connect.execute();

		assertEquals(Collections.singletonList(wire), a.getSourceConnections());
		assertEquals(Collections.singletonList(wire), b.getTargetConnections());

		connect.undo();
		assertTrue(a.getSourceConnections().isEmpty());
		assertTrue(b.getTargetConnections().isEmpty());

		connect.redo();
		// Redo reconnects the same wire object, so its target is b again.
		assertSame(b, ((Wire) a.getSourceConnections().get(0)).getTarget());
	}

	@Test
	public void deleteTakesTheWiresAlongAndUndoPutsEverythingBack() {
		Statement a = new Statement();
		Statement b = new Statement();
		Statement c = new Statement();
		diagram.addChild(a);
		diagram.addChild(b);
		diagram.addChild(c);
		// Terminal names "1" and "A" are used. The returned wires are kept to compare against
		// after undo.
		Wire in = FlowBuilder.connect(a, "1", b, "A");
		Wire out = FlowBuilder.connect(b, "1", c, "A");

		DeleteCommand delete = new DeleteCommand();
		delete.setParent(diagram);
		delete.setChild(b);
		// Deleting b must detach its incoming wire from a and its outgoing wire from c.
		delete.execute();
		assertEquals(Arrays.asList(new Object[] { a, c }), diagram.getChildren());
		assertTrue(a.getSourceConnections().isEmpty());
		assertTrue(c.getTargetConnections().isEmpty());

		delete.undo();
		// Undo puts b back at its old place between a and c and reattaches the same wire objects.
		assertEquals(Arrays.asList(new Object[] { a, b, c }), diagram.getChildren());
		assertEquals(Collections.singletonList(in), a.getSourceConnections());
		assertEquals(Collections.singletonList(out), c.getTargetConnections());
	}

	@Test
	public void deletingTheTargetOfAGotoLeavesTheGotoWithoutTarget() {
		Statement target = new Statement();
		diagram.addChild(target);
		Goto jump = new Goto();
		diagram.addChild(jump);
		// The goto refers to its target by the target's id string.
		jump.setGoto(target.getId());
		assertEquals(target.getId(), jump.getGoto());

		DeleteCommand delete = new DeleteCommand();
		delete.setParent(diagram);
		delete.setChild(target);
		delete.execute();
		// Once the target is deleted, getGoto reports "???" instead of the stale id.
		assertEquals("???", jump.getGoto());
	}

	@Test
	public void aSavedCallFlowLoadsWithItsElementsRegistered() throws Exception {
		Statement welcome = new Statement();
		diagram.addChild(welcome);
		welcome.setId("Welcome");
		assertEquals("Welcome", welcome.getId());
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(saved);
		out.writeObject(diagram);
		out.close();

		// This TestEditor is created only for what its construction does; the instance is not
		// kept.
		new TestEditor(folder.newFolder());
		Diagram loaded = (Diagram) new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray())).readObject();
		Statement statement = (Statement) loaded.getChildren().get(0);
		assertEquals("Welcome", statement.getId());
		// assertSame requires the generator to hold the deserialized object, not the original
		// welcome statement.
		assertSame(statement, CallRoutingEditor.getIdGenerator().get("Welcome"));
	}

	@Test
	public void undoingAPropertyEditKeepsTheBackTargetWhenTheNamesHaveChanged() {
		Statement target = new Statement();
		Statement statement = new Statement();
		diagram.addChild(target);
		diagram.addChild(statement);
		target.setId("m10");
		statement.setId("z10");
		// back names the target by its id "m10".
		statement.setBack("m10");
		// the property sheet renames the statement through a source of its properties, keeping the
		// value from before the edit to undo it
		Object object = Subpart.ID_OBJECT;
		// The source obtained here is edited in place and then applied.
		EditablePropertySource edited = (EditablePropertySource) statement.getPropertyValue(object);
		edited.setPropertyValue(EditablePropertySource.ID, "a10");
		// This is read after editing the source but before applying it. The undo at the end shows
		// it still holds the old id "z10".
		Object before = statement.getPropertyValue(object);
		statement.setPropertyValue(object, edited);
		assertEquals("a10", statement.getId());
		// This extra read stands in for the sheet refreshing between the edit and its undo. The
		// undo must still restore both values.
		statement.getPropertyValue(object); // the sheet shows the renamed statement

		// Applying the earlier source plays the part of undo. The id must return to z10, and back
		// must still name m10.
		statement.setPropertyValue(object, before);
		assertEquals("z10", statement.getId());
		assertEquals("m10", statement.getBack());
	}

	@Test
	public void addingAResponseGrowsThePromptByARowAndUndoShrinksIt() {
		Prompt prompt = new Prompt();
		diagram.addChild(prompt);
		int height = prompt.getSize().height;
		PromptEditPolicy.AddChildCommand add = new PromptEditPolicy.AddChildCommand();
		add.setContents("sales");
		add.setParent(prompt);
		add.execute();

		assertEquals(1, prompt.getChildren().size());
		CallflowLabel label = (CallflowLabel) prompt.getChildren().get(0);
		assertEquals("sales", label.getLabelContents());
		// One response adds a row of 18 pixels to the prompt's height.
		assertEquals(height + 18, prompt.getSize().height);

		add.undo();
		assertTrue(prompt.getChildren().isEmpty());
		assertEquals(height, prompt.getSize().height);
	}

	@Test
	public void addingALinkRowAndUndoingItLeavesTheLinkEmpty() {
		Link link = new Link();
		diagram.addChild(link);
		int height = link.getSize().height;
		LinkEditPolicy.AddChildCommand add = new LinkEditPolicy.AddChildCommand();
		add.setContents("sales");
		add.setParent(link);
		add.execute();
		// One add on a Link creates two children. Undo must remove both and restore the height,
		// and redo must bring both back.
		assertEquals(2, link.getChildren().size());

		add.undo();
		assertTrue(link.getChildren().isEmpty());
		assertEquals(height, link.getSize().height);
		add.redo();
		assertEquals(2, link.getChildren().size());
	}

	@Test
	public void bendpointsAreAddedMovedAndRemovedWithUndo() {
		Wire wire = new Wire();
		CreateBendpointCommand create = new CreateBendpointCommand();
		create.setWire(wire);
		create.setIndex(0);
		// The two dimensions are the first and second relative dimensions of the bendpoint at
		// index 0.
		create.setRelativeDimensions(new Dimension(10, 5), new Dimension(-20, -5));
		create.execute();
		assertEquals(new Dimension(10, 5), ((WireBendpoint) wire.getBendpoints().get(0)).getFirstRelativeDimension());

		MoveBendpointCommand move = new MoveBendpointCommand();
		move.setWire(wire);
		move.setIndex(0);
		move.setRelativeDimensions(new Dimension(30, 5), new Dimension(0, -5));
		move.execute();
		// The move replaces the second relative dimension.
		assertEquals(new Dimension(0, -5), ((WireBendpoint) wire.getBendpoints().get(0)).getSecondRelativeDimension());
		// Undoing the move restores the first relative dimension (10, 5) set by create.
		move.undo();
		assertEquals(new Dimension(10, 5), ((WireBendpoint) wire.getBendpoints().get(0)).getFirstRelativeDimension());

		DeleteBendpointCommand delete = new DeleteBendpointCommand();
		delete.setWire(wire);
		delete.setIndex(0);
		delete.execute();
		assertTrue(wire.getBendpoints().isEmpty());
		delete.undo();
		assertEquals(1, wire.getBendpoints().size());
		// Undo runs in reverse order. The delete is undone first, and then undoing the create
		// leaves the wire with no bendpoints.
		create.undo();
		assertTrue(wire.getBendpoints().isEmpty());
	}
}
