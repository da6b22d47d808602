package com.ibm.nlu.asm.plugin.forms;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.nlp.SI;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.util.ArrayList;
import java.util.List;

/**
 * A prompt node of a form, field, event or group.
 */

public class PROMPT {

	private boolean useGroupKey;
	private boolean stripAutoId = false;
	public XML node;
	private String promptKey;

	public PROMPT(XML node) {
		this.node = node;
		promptKey = getPromptKey();
	}
	
	public boolean isRepeatable() {
		if (node.getParent().is("group") && (!node.getParent().get("repeatable",true))) return false;
		if (!node.get("repeatable",true)) return false;
		return true;
	}

	/**
	 * clear lastPlayed and timesPlayed for this prompt, or all prompts in group, or all prompts in field.
	 */
	public void clearPromptCounts() {
		
		// Builds an XPath below the prompts tree that matches this prompt by form, field, event
		// and either the prompt id or its group id. A segment is left out when the enclosing node
		// is absent or its id is empty, which widens the match.
		String searchLastPlayed = "prompts" +
			(getForm() == null ? "" : "/form[@id='" + getForm().get("id","") + "']") +
			(getField() == null ? "" : "/field[@id='" + getField().get("id","") + "']") +
			(getEvent() == null ? "" : "/" + getEvent().getNodeName() + (getEvent().get("id","").length() > 0 ? "[@id='" + getEvent().get("id","") + "']" : "")) +
			(getGroup() == null ? "/prompt" + (node.get("id","").length() == 0 ? "" : "[@id='" + node.get("id","") + "']") : "/group" + (getGroup().get("id").length > 0 ? "[@id='" + getGroup().get("id","") + "']" : ""));
		
		XML[] groupNodes;
		
		XML root = getRoot();
		if (root == null) return;
		
		if (node.is("group")) {
			node.remove("lastPlayed");
			node.set("timesPlayed","0");
		} else {
			// Every node the XPath matches is reset, so a group path resets the counts of all
			// group members.
			groupNodes = root.get("xpath:" + searchLastPlayed);
			for (int i = 0; i < groupNodes.length; i++) {
				groupNodes[i].remove("lastPlayed");
				groupNodes[i].set("timesPlayed","0");
			}
		}

	}
	
	public static void clearPromptCounts(PROMPT[] prompts) {
		
		if (prompts == null) return;
		
		for (int i = 0; i < prompts.length; i++) {
			prompts[i].clearPromptCounts();
		}
	}
	
	/**
	 * Builds the key of this prompt from the names and ids of its enclosing nodes.
	 */
	public String getPromptKey() {
		return getPromptKey(stripAutoId);
	}
	
	public String getPromptKey(boolean stripAutoIds) {
		return getPromptKey(stripAutoIds, false);
	}
	
	public String getPromptKey(boolean stripAutoIds, boolean stripPrompt) {
		
		// A node without an id gets a time-based auto id here, so building a key can change the
		// node itself.
		if(node.get("id","").length() == 0) node.set("id", getAutoId());
		
		// Construct the base key string - everything up to the enclosing form or prompts node
		StringBuffer buf = new StringBuffer();
		// Climbs from this node, prepending ":name:id" for each level, until the buffer holds a
		// form segment or the parent is the prompts node. A prompt "p1" in field "f" of form "F"
		// yields "form:F:field:f:prompt:p1".
		XML cNode = node;
		do {
			buf.insert(0,":" + cNode.getNodeName() + ":" + cNode.get("id",""));
			cNode = cNode.getParent();
		}
		while (buf.toString().indexOf("form:") < 0 && !cNode.is("prompts"));
		String promptKey = buf.substring(1,buf.length());
		
		// The path already contains ":" and "prompt:", so getPromptKey(form, id) returns it
		// unchanged unless it has a space or starts with "(".
		promptKey = getPromptKey(getForm(),promptKey);
		
		if (stripAutoIds) return NLUUtility.stripAutoIds(promptKey, stripPrompt);
		else if (useGroupKey && promptKey.indexOf("group:") > -1) {
			return promptKey.substring(0,promptKey.indexOf(":prompt"));
		} else {
			return promptKey;
		}
	}
	
	public static PROMPT getPrompt(ASM asm, XML form, String id) {
		XML node = NLUUtility.getNodeByPromptKey(asm, getPromptKey(form,id));
		return node == null ? null : new PROMPT(node);
	}
	
	public static String getPromptKey(XML form, String id) {
		
		if (form == null) return id;
		if (id == null) id = "";
		
		// Ids holding a space, starting with "(" or already containing "prompt:" are taken as
		// complete keys and returned as given.
		if (id.indexOf(' ') > -1 || id.indexOf('(') == 0 || id.indexOf("prompt:") > -1) {
			return id;
		} else {
			String key;
			if (id.indexOf(":") > -1) {
				if (id.startsWith("form:")) {
					key = id;
				} else if (id.startsWith("field:")) {
					key = "form:" + form.get("id","") + ":" + id;
				} else {
					key = NLUUtility.getCurrentEventKey(form) + ":" + id;
				}
			} else {
				// A bare id is attached to the current event key with "::". An empty id still
				// gives a key ending in "::".
				key = NLUUtility.getCurrentEventKey(form) + (id.length() > 0 ? "::" + id : "::");
			}
			return key;
		}
	}
	
	public static PROMPT getPromptByLastPromptKey(ASM asm) {
		XML node = NLUUtility.getNodeByPromptKey(asm,NLUUtility.getLastPromptKey(asm, "event", true));
		return node == null ? null : new PROMPT(node);
	}
	
	/*
	 *  Gets the confirmation prompt of the form for the first unsure target
	 */
	public static PROMPT getConfirmation(ASM asm, FORM form) {
		SI si = asm.getDialogManager().getNLProcessorSI();
		if(si == null) return null;
		String status = si.getStatus("accept").toLowerCase();
		if(!status.equals("unsure")) return null;
		
		String target = si.getTargets()[0].getName();

		XML[] prompts = asm.node.get("prompts/form[@id=\'" + form.getId() + "\']")[0].getChildren();
		
		// Find a targeted prompt of form to confirm
		for(int i = 0; i < prompts.length; i++ ) {
			// An exact target match, ignoring case, is tried before the "*" catch-all, so a
			// specific prompt always wins.
			if(prompts[i].getString("confirm-target").equalsIgnoreCase(target)) {
				return new PROMPT(prompts[i]);
			}
		}
		
		// None found, search for catch-all
		for(int i = 0; i < prompts.length; i++ ) {
			if(prompts[i].getString("confirm-target").equals("*")) {
				return new PROMPT(prompts[i]);
			}
		}
		return null;
	}
	
	public static PROMPT getAmbiguous(ASM asm, FORM form) {
		SI si = asm.getDialogManager().getNLProcessorSI();
		if(si == null) return null;
		String status = si.getStatus("accept").toLowerCase();
		if(!status.equalsIgnoreCase("ambiguous")) return null;
		
		// Get targets & finds closest ambiguous target prompt
		SI.Target[] targets = si.getTargets();
		XML[] formPrompts = asm.node.get("prompts/form[@id=\'" + form.getId() + "\']/*");
		XML[] sharedPrompts = asm.node.get("prompts/*");
		
		XML[] prompts = new XML[formPrompts.length + sharedPrompts.length];
		
		for(int i = 0; i < formPrompts.length + sharedPrompts.length; i++) {
			prompts[i] = (i < formPrompts.length) ? formPrompts[i] : sharedPrompts[i-formPrompts.length];
		}
		
		// The lowest number of wildcards needed wins. 10000 works only as a start value above any
		// real count.
		int highScore = 10000;
		int highScoreIndex = -1;
		
		for(int i = 0; i < prompts.length; i++) {

			// Make sure that ambiguous-targets ("X+Y") exists
			if(!prompts[i].has("ambiguous-targets")) continue;
			
			String names = prompts[i].getString("ambiguous-targets").toLowerCase();
			List ambiguousTargets = new ArrayList();
			ambiguousTargets.add(Util.segStr(names,"+",0));
			// A missing second target counts as the wildcard "*".
			ambiguousTargets.add(Util.segStr(names + "+*","+",1));
			// Targets from the third onward are read from the further "+" parts until the first
			// missing or empty one.
			for(int j = 2; Util.segStr(names,"+",j).length() > 0; j++) {
				ambiguousTargets.add(Util.segStr(names,"+",j));
			}
			
			// Skip if the number of targets differs
			if(ambiguousTargets.size() != targets.length) continue;
			
			// Count wildcards
			int allowedWilds = 0;
			for(int j = 0; j < ambiguousTargets.size(); j++) allowedWilds += ambiguousTargets.get(j).equals("*") ? 1 : 0;

			// Count wildcards needed
			int wildsNeeded = 0;
			for(int j = 0; j < targets.length; j++) {
				// Each recognized target that is not named in the prompt uses up one wildcard.
				// With targets {a, b} and prompt targets {a, *}, one wildcard is needed and one is
				// allowed, so the prompt matches.
				wildsNeeded += ambiguousTargets.contains(targets[j].getName().toLowerCase()) ? 0 : 1;
			}
	
			// Skip if more wildcards are needed than allowed
			if(wildsNeeded > allowedWilds) continue;
			
			// The strict comparison keeps the earliest prompt on a tie, and form prompts come
			// before shared prompts.
			if(highScore > wildsNeeded) {
				highScore = wildsNeeded;
				highScoreIndex = i;
			}
		}
		return highScoreIndex == -1 ? null : new PROMPT(prompts[highScoreIndex]);
	}
	
	public static PROMPT[] getLastResponse(ASM asm) {
		String[] keys = NLUUtility.getLastResponseKeys(asm,true,true);
		PROMPT[] prompts = new PROMPT[keys.length];
		for (int i = 0; i < prompts.length; i++) {
			prompts[i] = new PROMPT(NLUUtility.getNodeByPromptKey(asm, keys[i]));
		}
		return prompts;
	}
	
	public static void clearLastResponseCounts(ASM asm) {
		clearPromptCounts(getLastResponse(asm));
	}
	
	/**
	 * The walk up the tree is limited to 100 steps, so a node with no root ancestor gives null and
	 * does not loop forever.
	 */
	private XML getRoot() {
		XML node = this.node;
		int sanityCheck = 100;
		int i = 0;
		while (!node.is("root") && i++ < sanityCheck) { node = node.getParent(); }
		return node.is("root") ? node : null;
	}
	
	private XML getForm() {
		XML node = this.node;
		int sanityCheck = 100;
		int i = 0;
		// The search stops at the prompts node, so prompts outside a form give null.
		while (!node.is("form") && !node.is("prompts") && i++ < sanityCheck) { node = node.getParent(); }
		return node.is("form") ? node : null;
	}
	
	private XML getField() {
		XML node = this.node;
		int sanityCheck = 100;
		int i = 0;
		while (!node.is("field") && !node.is("form") && !node.is("prompts") && i++ < sanityCheck) { node = node.getParent(); }
		return node.is("field") ? node : null;
	}
	
	private XML getEvent() {
		XML node = this.node;
		int sanityCheck = 100;
		int i = 0;
		while (!EVENT.isEventType(node.getNodeName()) && !node.is("form") && !node.is("prompts") && i++ < sanityCheck) { node = node.getParent(); }
		return EVENT.isEventType(node.getNodeName()) ?  node : null;
	}
	
	private XML getGroup() {
		XML node = this.node;
		int sanityCheck = 100;
		int i = 0;
		while (!node.is("group") && !node.is("form") && !node.is("prompts") && i++ < sanityCheck) { node = node.getParent(); }
		return node.is("group") ? node : null;
	}
	
	/**
	 * Ids made in the same millisecond are equal.
	 */
	public static String getAutoId() {
		return "#" + Long.toString(System.currentTimeMillis());
	}
	
	protected String autoId() {
		String autoid = getAutoId();
		node.set("id" , autoid);
		return autoid;
	}
	
	public String getId() {
		// An auto id is set only when the node has no id yet.
		String id = node.get("id","");
		return id.length() > 0 ? id : autoId();
	}
	
	public boolean isUseOnHelp() {
		return node.get("useon","").equalsIgnoreCase("help") || (getGroup() != null && getGroup().get("useon","").equalsIgnoreCase("help"));
	}
	
	public boolean isInGroup() {
		return node.getParent().is("group");
	}
	
	public static boolean isWellFormedPromptKey(String key) {
		return (key != null) && (key.length() > 0) && (key.indexOf(":") > -1) && (key.indexOf(' ') < 0);
	}
	
	/**
	 * Makes getPromptKey() strip auto-generated ids from the key.
	 */
	public PROMPT stripAutoId() {
		stripAutoId = true;
		return this;
	}

	public PROMPT stripAutoId(boolean strip) {
		stripAutoId = strip;
		return this;
	}
	
	/**
	 * Makes getPromptKey() return the key of the group in which this prompt resides.
	 */
	public PROMPT useGroupKey() {
		// Grouping is turned off only for a clarify prompt inside a group that is not itself
		// clarify.
		useGroupKey = (!node.has("clarify") || !node.getParent().is("group") || node.getParent().has("clarify"));
		return this;
	}
	
	public String toString() {
		return node.getMarkup("text");
	}

	/**
	 * Return the turn on which to end the interaction for this prompt.
	 * 
	 * @return the exceedpromptcount of this prompt, or -1 if not set.
	 */
	public int getExceedPromptCount() {
		XML aNode= null;
		if(isInGroup()) aNode = node.getParent();
		else aNode = node;
		
		return aNode.get("exceedpromptcount",-1);		
	}

	/**
	 * Set the turn on which to end the interaction for this prompt, or for its group.
	 */
	public void setExceedPromptCount(int turn) {
		XML aNode= null;
		if(isInGroup()) aNode = node.getParent();
		else aNode = node;
		
		// Inside a group the count is stored on the group, so it applies to all of its prompts.
		aNode.set("exceedpromptcount",Integer.toString(turn));
		
	}
}
