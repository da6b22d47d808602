/*
 * Keeps the registry of node ids for a diagram: ids maps each node's key (its alias, which may
 * start with "@", or else its id) to the node, and Goto nodes are held apart in gotos. Renaming or
 * removing a key also repoints the Goto targets that name it. getPopup lists the sorted keys
 * without "@" behind an empty first entry, and getIndex and getPopupInt give positions in that
 * same list. After init, getNewID hands out per-type ids in steps of ten, and setCounts raises
 * those counters above ids already loaded.
 */
package com.ibm.nlutools.designer;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class IdGenerator {
	/**
	 * A TreeMap keeps the keys sorted, so popup positions follow key order, with "@" counted as
	 * part of the key when sorting.
	 */
	public TreeMap  ids   = new TreeMap();
	/**
	 * Goto nodes are kept out of ids, so they never appear in the popup and cannot be chosen as
	 * targets.
	 */
	public Vector   gotos = new Vector();

	/**
	 * These prototype objects, created by init, hold the per-type counters in their count field.
	 */
	private com.ibm.nlutools.designer.model.Statement     statementObj     = null;
	private com.ibm.nlutools.designer.model.Prompt        promptObj        = null;
	private com.ibm.nlutools.designer.model.CallRouter    callRouterObj    = null;
	private com.ibm.nlutools.designer.model.Confirmation  confirmationObj  = null;
	private com.ibm.nlutools.designer.model.Decision      decisionObj      = null;
	private com.ibm.nlutools.designer.model.Processing    processingObj    = null;
	private com.ibm.nlutools.designer.model.Transfer      transferObj      = null;
	private com.ibm.nlutools.designer.model.Disconnect    disconnectObj    = null;
	private com.ibm.nlutools.designer.model.Goto          gotoObj          = null;
	private int idCount = 0;

	private boolean inited = false;

	public IdGenerator() {
		ids   = new TreeMap();
		gotos = new Vector();
	}

	public Object get(String key) {
		Object retval = ids.get(key);

		if (retval == null) {
			// This fallback lets a name written without "@" find an aliased key stored with it.
			retval = ids.get("@" + key);
		}

		return retval;
	}

	public boolean add(Object node) {
		com.ibm.nlutools.designer.model.Editable editable = (com.ibm.nlutools.designer.model.Editable) node;

		String aliasKey = editable.getAliasKey();
		// The alias takes precedence over the id; the duplicate check compares names without "@",
		// so "@A" and "A" count as the same name.
		String key = (aliasKey.length() > 0) ? aliasKey : editable.getId();

		if (isDup(key.startsWith("@") ? key.substring(1) : key)) {
			// A duplicate is not registered, and its alias is cleared.
			editable.clrAlias();
			return false;
		}

		if (node instanceof com.ibm.nlutools.designer.model.Goto) {
			gotos.add(node);
		}
		else {
			ids.put(key, node);
		}

		setCounts(editable);

		return true;
	}

	public boolean replace(String origKey, String newKey) {
		// The rename is refused if the new name, without "@", already exists.
		if (isDup(newKey.startsWith("@") ? newKey.substring(1) : newKey)) {
			return false;
		}

		Object object = ids.remove(origKey);

		// A node that is not registered yet (not in a diagram) gets its key when it is added.
		if (object != null)
			ids.put(newKey, object);

		// Goto targets are stored without "@"; for example, renaming "@Main" to "Start" repoints
		// every Goto whose target is "Main" to "Start".
		String gotoName = origKey.startsWith("@") ? origKey.substring(1) : origKey;
		if (0 == 1) System.out.println("Replacing: " + gotoName);

		for (Iterator i = gotos.iterator();i.hasNext();) {
			com.ibm.nlutools.designer.model.Goto g = (com.ibm.nlutools.designer.model.Goto) i.next();
			if (0 == 1) System.out.println(g.getGoto());
			if (g.getGoto().equals(gotoName)) {
				g.setGoto(newKey.startsWith("@") ? newKey.substring(1) : newKey);
				if (0 == 1) System.out.println("Setting Goto");
			}
		}

		if (0 == 1) System.out.println("");

		return true;
	}

	public void remove(String key) {
		ids.remove(key);

		if (0 == 1) System.out.println("Removing:");

		String gotoName = key.startsWith("@") ? key.substring(1) : key;

		for (Iterator i = gotos.iterator();i.hasNext();) {
			com.ibm.nlutools.designer.model.Goto g = (com.ibm.nlutools.designer.model.Goto) i.next();
			if (0 == 1) System.out.println(g.getGoto().toString());
			if (g.getGoto().equals(gotoName)) {
				// Gotos that named the removed key are set to "???", which isValid rejects.
				g.setGoto("???");
				if (0 == 1) System.out.println("Setting Goto");
			}
		}

		if (0 == 1) System.out.println("");
	}

	public void printKeys() {
		for (Iterator i = ids.keySet().iterator();i.hasNext();) {
			String key = i.next().toString();
			System.out.println(key);
		}

		System.out.println("");
	}

	public String[] getPopup() {
		// Index 0 is the empty choice, so the key at position n of the sorted map appears at index
		// n, for example ["", "B", "A"] for keys "@B" and "A".
		String[] retval = new String[ids.size() + 1];

		retval[0] = new String("");

		int idx = 1;

		for (Iterator it = ids.keySet().iterator(); it.hasNext(); idx++) {
			retval[idx] = new String(it.next().toString());
			if (retval[idx].startsWith("@")) {
				retval[idx] = retval[idx].substring(1);
			}
		}

		return retval;
	}

	protected int getIndex(String origName) {
		// This returns the 1-based position of the name among the keys stripped of "@", or
		// ids.size() + 1 when the name is absent; for keys "@B" and "A", "A" gives 2 and "C" gives
		// 3.
		int retval = 1;

		for (Iterator it = ids.keySet().iterator(); it.hasNext(); retval++) {
			String key = new String(it.next().toString());
			if (key.startsWith("@")) {
				key = key.substring(1);
			}
			if (origName.equals(key)) {
				break;
			}
		}

		return retval;
	}

	public Integer getPopupInt(String origName) {
		if (origName.length() == 0) {
			return new Integer(0);
		}

		int idx = getIndex(origName);

		// An unknown name maps to 0, the empty entry, as an empty name does.
		if (idx > ids.size()) {
			idx = 0;
		}

		Integer retval = new Integer(idx);
		return retval;
	}

	public boolean isValid(String origName) {
		if (origName.equalsIgnoreCase("???")) {
			return false;
		}
		Integer idx = getPopupInt(origName);
		if (idx.intValue() > ids.size()) {
			return false;
		}

		return true;
	}

	public boolean isDup(String origName) {
		int idx = getIndex(origName);

		// The empty-registry case returns early; otherwise a name is a duplicate exactly when
		// getIndex finds it.
		if (ids.size() == 0 || idx > ids.size()) {
			return false;
		}

		return true;
	}

	public void reinitialize() {
		ids   = new TreeMap();
		gotos = new Vector();

		// Counters exist only after init; idCount is not reset here.
		if (statementObj != null) {
			statementObj.count = 0;
			promptObj.count = 0;
			callRouterObj.count = 0;
			confirmationObj.count = 0;
			decisionObj.count = 0;
			processingObj.count = 0;
			transferObj.count = 0;
			disconnectObj.count = 0;
			gotoObj.count = 0;
		}
	}

	public String getNewID(com.ibm.nlutools.designer.model.Editable node) {
		int id = 0;

		// Before init, every node gets "0".
		if (!inited) {
			return Integer.toString(id);
		}

		// The first matching type wins; each type counts separately in steps of ten, so the first
		// Prompt gets "10" and the next gets "20". Nodes of any other type share idCount.
		if (node instanceof com.ibm.nlutools.designer.model.Statement) {
			statementObj.count += 10;
			id = statementObj.count;
		}
		else if (node instanceof com.ibm.nlutools.designer.model.Prompt) {
			promptObj.count += 10;
			id = promptObj.count;
		}
		else if (node instanceof com.ibm.nlutools.designer.model.CallRouter) {
			callRouterObj.count += 10;
			id = callRouterObj.count;
		}
		else if (node instanceof com.ibm.nlutools.designer.model.Confirmation) {
			confirmationObj.count += 10;
			id = confirmationObj.count;
		}
		else if (node instanceof com.ibm.nlutools.designer.model.Decision) {
			decisionObj.count += 10;
			id = decisionObj.count;
		}
		else if (node instanceof com.ibm.nlutools.designer.model.Processing) {
			processingObj.count += 10;
			id = processingObj.count;
		}
		else if (node instanceof com.ibm.nlutools.designer.model.Transfer) {
			transferObj.count += 10;
			id = transferObj.count;
		}
		else if (node instanceof com.ibm.nlutools.designer.model.Disconnect) {
			disconnectObj.count += 10;
			id = disconnectObj.count;
		}
		else if (node instanceof com.ibm.nlutools.designer.model.Goto) {
			gotoObj.count += 10;
			id = gotoObj.count;
		}
		else {
			idCount += 10;
			id = idCount;
		}

		return Integer.toString(id);
	}

	/**
	 * Raises the type's counter to the number after the first character of the id, so later
	 * getNewID values exceed ids already loaded. For example, an id "x40" with the counter at 20
	 * sets it to 40, and the next new id is 50. An id with a non-numeric remainder, typed by the
	 * user, leaves the counters as they are.
	 */
	public void setCounts(com.ibm.nlutools.designer.model.Editable node) {
		String newName = node.getId();

		// A one-character id leaves an empty remainder, which fails to parse and leaves the
		// counters as they are.
		if (!inited || newName.length() == 0) {
			return;
		}

		Integer iv;
		try {
			iv = new Integer(newName.substring(1));
		} catch (NumberFormatException e) {
			return;
		}
		int i  = iv.intValue();

		if (node instanceof com.ibm.nlutools.designer.model.Statement && i > statementObj.count) {
			statementObj.count = i;
		}
		else if (node instanceof com.ibm.nlutools.designer.model.Prompt && i > promptObj.count) {
			promptObj.count = i;
		}
		else if (node instanceof com.ibm.nlutools.designer.model.CallRouter && i > callRouterObj.count) {
			callRouterObj.count = i;
		}
		else if (node instanceof com.ibm.nlutools.designer.model.Confirmation && i > confirmationObj.count) {
			confirmationObj.count = i;
		}
		else if (node instanceof com.ibm.nlutools.designer.model.Decision && i > decisionObj.count) {
			decisionObj.count = i;
		}
		else if (node instanceof com.ibm.nlutools.designer.model.Processing && i > processingObj.count) {
			processingObj.count = i;
		}
		else if (node instanceof com.ibm.nlutools.designer.model.Transfer && i > transferObj.count) {
			transferObj.count = i;
		}
		else if (node instanceof com.ibm.nlutools.designer.model.Disconnect && i > disconnectObj.count) {
			disconnectObj.count = i;
		}
		else if (node instanceof com.ibm.nlutools.designer.model.Goto && i > gotoObj.count) {
			gotoObj.count = i;
		}
	}

	public void init() {
		// Calling init again does nothing, so counters already raised survive.
		if (!inited) {
			statementObj     = new com.ibm.nlutools.designer.model.Statement();
			promptObj        = new com.ibm.nlutools.designer.model.Prompt();
			callRouterObj    = new com.ibm.nlutools.designer.model.CallRouter();
			confirmationObj  = new com.ibm.nlutools.designer.model.Confirmation();
			decisionObj      = new com.ibm.nlutools.designer.model.Decision();
			processingObj    = new com.ibm.nlutools.designer.model.Processing();
			transferObj      = new com.ibm.nlutools.designer.model.Transfer();
			disconnectObj    = new com.ibm.nlutools.designer.model.Disconnect();
			gotoObj          = new com.ibm.nlutools.designer.model.Goto();
			inited = true;
		}
	}
}
