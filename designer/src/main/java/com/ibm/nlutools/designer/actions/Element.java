package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.edit.HMIHYEditPolicy;
import com.ibm.nlutools.designer.edit.LinkEditPolicy;
import com.ibm.nlutools.designer.edit.PromptEditPolicy;
import com.ibm.nlutools.designer.model.CallRouter;
import com.ibm.nlutools.designer.model.CatchPropertySource;
import com.ibm.nlutools.designer.model.Comment;
import com.ibm.nlutools.designer.model.Confirmation;
import com.ibm.nlutools.designer.model.Decision;
import com.ibm.nlutools.designer.model.Editable;
import com.ibm.nlutools.designer.model.Goto;
import com.ibm.nlutools.designer.model.Link;
import com.ibm.nlutools.designer.model.Processing;
import com.ibm.nlutools.designer.model.Prompt;
import com.ibm.nlutools.designer.model.PromptPropertySource;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.model.Transfer;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * One element of an imported call flow with its attributes (tag name and DataPair), and the way
 * it is applied to the model part built for the call flow object it belongs to.
 */
class Element {

	/**
	 * Parallel lists: names holds the tag of the pair at the same index in pairs.
	 */
	private Vector names = new Vector();
	private Vector pairs = new Vector();

	void addPair(String name, DataPair pair) {
		names.add(name);
		pairs.add(pair);
	}

	/** The value of the attribute in the first pair that has it, or null. */
	String findValue(String key) {
		// Returns null, not "", so CfbObject.findValue can go on to the next element.
		for (int i = 0; i < pairs.size(); i++) {
			String value = ((DataPair) pairs.get(i)).getValue(key);
			if (value != null)
				return value;
		}
		return null;
	}

	/** Applies each pair, in the order read, to the part. */
	void addProperties(Subpart part) {
		for (int i = 0; i < pairs.size(); i++)
			addProperties(part, (String) names.get(i), (DataPair) pairs.get(i));
	}

	private static String name(String key) {
		return CallFlowResourceHandler.getString(key);
	}

	/**
	 * Reads "x,y" with spaces around the numbers allowed; e.g. "120, 40" gives (120, 40). Without
	 * a comma old comes back unchanged. A non-number throws NumberFormatException.
	 */
	private static Point point(String value, Point old) {
		int comma = value.indexOf(',');
		if (comma < 0)
			return old;
		return new Point(Integer.parseInt(value.substring(0, comma).trim()), Integer.parseInt(value.substring(comma + 1).trim()));
	}

	/**
	 * Saved texts have their variables quoted for the runtime (<"Destination">); in the model
	 * they are bare (<Destination>).
	 */
	static String unquote(String value) {
		return value.replace("<\"", "<").replace("\">", ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Strips the prefix once and only at the start.
	 */
	private static String strip(String value, String prefix) {
		return value.startsWith(prefix) ? value.substring(prefix.length()) : value;
	}

	private void addProperties(final Subpart part, String tag, DataPair pair) {
		// Links and goto targets are stored and made later, since the object at the other end may
		// not exist yet.
		if (tag.equals(name("LinkElement"))) { //$NON-NLS-1$
			Callflow.addWire(new wireObject(part, pair));
			return;
		}
		if (tag.equals(name("ResponseElement"))) { //$NON-NLS-1$
			addResponse(part, pair);
			return;
		}
		Editable editable = (part instanceof Editable) ? (Editable) part : null;
		if (tag.equals(name("SpeechElement")) && editable != null) { //$NON-NLS-1$
			// The catch events before it carry speech elements too; the object's own comes last.
			String tts = unquote(pair.findValue(name("TTSAttribute"))); //$NON-NLS-1$
			// Speech equal to the description is stored as "", so only differing speech is kept.
			editable.setSpeech(tts.equals(editable.getText()) ? "" : tts); //$NON-NLS-1$
		} else if (tag.equals(name("DTMFSpeechElement")) && editable != null) { //$NON-NLS-1$
			String tts = unquote(pair.findValue(name("TTSAttribute"))); //$NON-NLS-1$
			if (tts.equals(editable.getText()))
				tts = ""; //$NON-NLS-1$
			// DTMF, grammar, catchers, barge-in and score only apply to Prompt and Confirmation.
			// Other parts ignore them.
			if (part instanceof Prompt)
				((Prompt) part).setDTMF(tts);
			else if (part instanceof Confirmation)
				((Confirmation) part).setDTMF(tts);
		} else if (tag.equals(name("GrammarElement")) || tag.equals(name("BuiltinElement"))) { //$NON-NLS-1$ //$NON-NLS-2$
			String grammar = pair.findValue(name("ValueAttribute")); //$NON-NLS-1$
			if (tag.equals(name("BuiltinElement"))) //$NON-NLS-1$
				grammar = PromptPropertySource.BUILTIN + grammar;
			if (part instanceof Prompt)
				((Prompt) part).setGrammar(grammar);
			else if (part instanceof Confirmation)
				((Confirmation) part).setGrammar(grammar);
		} else if (tag.equals(name("CatchElement"))) { //$NON-NLS-1$
			Vector catchers = new Vector();
			// One value per catch event, in catcher index order, from the attribute named by event
			// name plus count. A missing one gives "".
			for (int i = 0; i < CatchPropertySource.catcherSz; i++)
				catchers.add(pair.findValue(CatchPropertySource.getCatchEventName(i) + CatchPropertySource.getCatchEventCount(i)));
			if (part instanceof Prompt)
				((Prompt) part).setCatchers(catchers);
			else if (part instanceof Confirmation)
				((Confirmation) part).setCatchers(catchers);
		} else if (tag.equals(name("ConditionElement")) && part instanceof Decision) { //$NON-NLS-1$
			// Decision items in the order left value, operator, right value.
			Vector v = new Vector();
			v.add(pair.findValue(name("LeftValueAttribute"))); //$NON-NLS-1$
			v.add(pair.findValue(name("ConditionalAttribute"))); //$NON-NLS-1$
			v.add(pair.findValue(name("RightValueAttribute"))); //$NON-NLS-1$
			((Decision) part).setItems(v);
		} else if (tag.equals(name("PhoneElement")) && part instanceof Transfer) { //$NON-NLS-1$
			Vector v = new Vector();
			v.add(pair.findValue(name("ValueAttribute"))); //$NON-NLS-1$
			((Transfer) part).setItems(v);
		} else if (tag.equals(name("NotesElement")) && part instanceof Processing) { //$NON-NLS-1$
			Vector v = new Vector();
			v.add(strip(pair.findValue(name("ValueAttribute")), name("Processing.Note"))); //$NON-NLS-1$ //$NON-NLS-2$
			((Processing) part).setItems(v);
		} else if (tag.equals(name("ProcessingElement")) && part instanceof Processing) { //$NON-NLS-1$
			((Processing) part).setAudio(strip(pair.findValue(name("ValueAttribute")), name("Processing.Instructions"))); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// Also reached when a known tag comes with the wrong part type, e.g. ConditionElement
			// on a part that is not a Decision.
			addAttributes(part, tag, pair);
		}
	}

	/** The attributes of the element that stands for the object itself. */
	private void addAttributes(Subpart part, String tag, DataPair pair) {
		// getValue returns null for a missing attribute, so absent attributes leave the part's
		// current values as they are.
		String value = pair.getValue(name("LocationAttribute")); //$NON-NLS-1$
		if (value != null)
			part.setLocation(point(value, part.getLocation()));
		value = pair.getValue(name("SizeAttribute")); //$NON-NLS-1$
		if (value != null) {
			// A size without a comma is ignored.
			Point p = point(value, null);
			if (p != null)
				part.setSize(new Dimension(p.x, p.y));
		}
		// A comment takes only location, size and its text.
		if (part instanceof Comment) {
			((Comment) part).setLabelContents(unquote(pair.findValue(name("ValueAttribute")))); //$NON-NLS-1$
			return;
		}
		if (!(part instanceof Editable))
			return;
		Editable editable = (Editable) part;
		value = pair.getValue(name("IdAttribute")); //$NON-NLS-1$
		if (value != null)
			editable.setId(value);
		value = pair.getValue(name("AliasAttribute")); //$NON-NLS-1$
		if (value != null)
			editable.setAlias(value);
		value = pair.getValue(name("DescriptionAttribute")); //$NON-NLS-1$
		if (value != null)
			editable.setText(unquote(value));
		value = pair.getValue(name("BargeAttribute")); //$NON-NLS-1$
		if (value != null) {
			if (part instanceof Prompt)
				((Prompt) part).setBargeIn(value);
			else if (part instanceof Confirmation)
				((Confirmation) part).setBargeIn(value);
		}
		value = pair.getValue(name("ConfidenceScore")); //$NON-NLS-1$
		if (value != null) {
			if (part instanceof Prompt)
				((Prompt) part).setScore(value);
			else if (part instanceof Confirmation)
				((Confirmation) part).setScore(value);
		}
		// On a Goto the value is the target's name. It is looked up after the whole import.
		value = pair.getValue(name("ValueAttribute")); //$NON-NLS-1$
		if (value != null && part instanceof Goto)
			Callflow.addWire(new GotoTarget((Goto) part, value));
	}

	/** A response becomes a child of the object: a behavior of a router, else a label. */
	private void addResponse(Subpart part, DataPair pair) {
		String contents = unquote(pair.findValue(name("ValueAttribute"))); //$NON-NLS-1$
		Vector items = new Vector();
		// Reads attributes a0 to a6. Missing ones become empty strings.
		for (int i = 0; i < 7; i++) {
			String item = pair.findValue("a" + i); //$NON-NLS-1$
			items.add(item == null ? null : unquote(item));
		}
		if (part instanceof CallRouter) {
			// Commands run directly, not through a command stack, so the import adds no undo
			// entries.
			HMIHYEditPolicy.AddChildCommand command = new HMIHYEditPolicy.AddChildCommand();
			command.setContents(contents);
			command.setItems(items);
			command.setParent(part);
			command.execute();
		} else if (part instanceof Link) {
			LinkEditPolicy.AddChildCommand command = new LinkEditPolicy.AddChildCommand();
			command.setContents(contents);
			command.setItems(items);
			command.setParent(part);
			command.execute();
			String target = pair.getValue(name("GotoAttribute")); //$NON-NLS-1$
			// command.to is the child just created. Its goto target is resolved later.
			if (target != null)
				Callflow.addWire(new GotoTarget(command.to, target));
		} else if (part instanceof Editable) {
			PromptEditPolicy.AddChildCommand command = new PromptEditPolicy.AddChildCommand();
			command.setContents(contents);
			command.setItems(items);
			command.setParent(part);
			command.execute();
		}
	}

	/**
	 * Points a goto at its target once all objects of the import exist, so the target can be
	 * found by name.
	 */
	static class GotoTarget extends wireObject {
		private Goto gotoPart;
		private String target;

		GotoTarget(Goto gotoPart, String target) {
			super(gotoPart, null);
			this.gotoPart = gotoPart;
			this.target = target;
		}

		/** The target is looked up among the editor's possible gotos, as the goto combo box does. */
		public void createWire() {
			// The target is unquoted here rather than when read.
			String name = unquote(target);
			Integer index = CallRoutingEditor.getIndexOfGoto(name);
			// An index of 0 counts only when the name equals the first possible goto. Otherwise
			// the goto is left unchanged.
			if (index.intValue() > 0 || name.equals(CallRoutingEditor.getPossibleGotos()[0])) {
				gotoPart.setGotoInt(index);
				gotoPart.setDestination(CallRoutingEditor.getDestinationForGoto(index.intValue()));
			}
		}
	}
}
