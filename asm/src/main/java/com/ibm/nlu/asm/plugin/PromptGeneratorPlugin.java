/*
 * Turns prompt-key events into prompt text and records what was played. handleDOMChanged sends a
 * changed generateprompt key to onAppStateEventGeneratePromptKey. That method resolves the key
 * against the prompts tree with expandKey and expandGroups, then expands the text with
 * expandPrompt. expandPrompt, expandMacro and expandVar call each other recursively to resolve
 * parenthesised macros, variables and nested prompts. Turn-based state is kept in the DOM:
 * lastPlayed, lastPrompt and timesPlayed on group nodes, plus per-turn counts under
 * app/state/prompt. These let each turn move on to the next prompt variant. List-type macros are
 * handed to the inner expander classes through a per-type cache.
 */
package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.asm.plugin.forms.EVENT;
import com.ibm.nlu.asm.plugin.forms.PROMPT;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.nlp.SI;
import com.ibm.nlu.util.Cache;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.Run;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/*
 * PromptGeneratorPlugin is responsible for handling all PROMPT KEY events.
 *
 */
public class PromptGeneratorPlugin implements IPlugin
{
	/**
	 * Holds the comma-joined ids of every macro that has both an id and a type. It is empty until
	 * onReloadPlugins runs, so before then no macro is treated as typed in expandPrompt.
	 */
	private String typedMacroIdCache = "";
	private static final Log log = LogFactory.create (PromptGeneratorPlugin.class);
	/**
	 * Maps the plugin class name plus ":" plus a prompt type to one expander object, filled lazily
	 * by getMacroExpanderInstance.
	 */
	private Cache promptExpanders = new Cache ();

	/**
	 * Publishes a list as the current list unless the focused field already holds two or more text
	 * values. The attribute name is the lowercased node name of the first element. Returning early
	 * on a null or empty list keeps list[0] in range.
	 */
	protected void createDefaultCurrentList (ASM asm, XML [] list)
	{
		if (list == null || list.length == 0)
			return;
		asm.node.get ("app/state/event/turn",-1);
		boolean focusFieldHasList = false;
		XML formFocus = NLUUtility.getFormFocus (
				asm);
		XML focusField = NLUUtility.getFocusField (
				formFocus);
		String attributeName = list[0].getNodeName ().toLowerCase ();
		// With no focus field, or one with zero or one state/value/text entry, the given list
		// replaces the current list.
		if (focusField == null ||
			focusField.getStringArray ("state/value/text","value").length < 2)
		{
			NLUUtility.setCurrentList (asm,
					wrapList ("current-list",list),
					attributeName, attributeName);
		}
	}

	/**
	 * Builds a new element named nodeName and appends the items in order; for example,
	 * wrapList("list", items) yields a <list> element whose children are the items.
	 */
	protected XML wrapList (String nodeName,XML [] list)
	{
		XML node = new XML ("<" + nodeName + "/>");
		for (int i = 0; i < list.length; i++)
			node.appendChild (list [i]);
		return node;
	}

	/**
	 * The XPath matches macro elements anywhere in the document that carry both id and type; only
	 * their ids are kept.
	 */
	public void onReloadPlugins (ASM asm, XML node)
	{
		XML [] macros = asm.node.get ("xpath://macro[@id and @type]");
		typedMacroIdCache = Util.createSegString (XML.getStringArray (macros,"id"),",",true);
	}

	/*
	 * app/state/event/generateprompt
	 */
	public void onAppStateEventGeneratePromptKey (ASM dom, XML node)
	{
		// Reads the key, swaps in the last prompt's key for help events, and resolves well-formed
		// keys through expandKey. It returns early when resolution fails. Otherwise it expands the
		// text with topFlag true, so plain text reaches dom.buf, and records the result.
		if (log.entry ())
			log.entry (dom.log,this,"onAppStateEventGeneratePromptKey",new Object [] {"<ignored>",node});
		// The event is delivered on the key node itself, so the parent is the generateprompt
		// element whose key child holds the key.
		node = node.getParent ();
		String key = node.getString ("key");
		// Only well-formed keys get help substitution and key resolution; any other key falls
		// through and is expanded directly as prompt text.
		if (PROMPT.isWellFormedPromptKey (key))
		{
			if (EVENT.isCurrentEvent (dom,"onHelp"))
			{
				// The match is case-insensitive and looks for "form:<focused form id>:onhelp"
				// anywhere in the key. The last prompt's key is reused only when that prompt
				// allows use on help.
				if (key.toLowerCase ().indexOf("form:" + NLUUtility.getFormFocus (dom).getString ("id").toLowerCase () + ":onhelp")>=0)  {
					PROMPT lastPromptNode = PROMPT.getPromptByLastPromptKey (dom);
					if (lastPromptNode != null && lastPromptNode.isUseOnHelp ())
						key = lastPromptNode.getPromptKey ();
				}
			}
			NLUUtility.logEvent (dom,true,"PROMPT",key);
			// expandKey returns null when nothing playable is found, "[tag:id]" when a named node
			// is missing, and "*tag:id*" when no child is filled. The three checks below detect
			// exactly these markers.
			key = expandKey (dom,key);
			if (key == null)
			{
				if (log.trace ())
					log.trace (dom.log,this,"onAppStateEventGeneratePromptKey","syntax error::PROMPT KEY=" + node.getString ("key"));
				return;
			}
			else if (key.indexOf("[") > -1)
			{
				if (log.trace ())
					log.trace (dom.log,this,"onAppStateEventGeneratePromptKey","unknown node::PROMPT KEY=" + key);
				return;
			}
			else if (key.indexOf("*") > -1)
			{
				if (log.trace ())
					log.trace (dom.log,this,"onAppStateEventGeneratePromptKey","failed filled expression::PROMPT KEY=" + key);
				return;
			}
		}
		if (log.trace ())
			log.trace (dom.log,this,"onAppStateEventGeneratePromptKey","*** PROMPT: KEY=" + key);
		XML formFocus = NLUUtility.getFormFocus (dom);
		XML [] focusField = null;
		if (formFocus != null)
			focusField = formFocus.get ("field[state.focus=true]");
		String prompt = "";
		if (key.length () > 0)
		{
			// a bare key is expanded as a macro
			String promptText = key.indexOf(' ') == -1 && key.indexOf('(') == -1 ? "(" + key + ")" : key;
			// Expansion runs with topFlag true, so literal text and untyped top-level macro
			// results are also appended to dom.buf.
			prompt = expandPrompt (dom,promptText,formFocus,(focusField != null && focusField.length > 0 ?
					focusField [0] : null),null,true);
		}
		// Called after expansion has written into dom.buf and before the played prompt is
		// recorded.
		dom.buf.mark ();
		recordPromptPlayed (dom,key,prompt);
	}
	
	/**
	 * Strips the " type-E value type-E" wrappers added by annotateDataType. For "Pay  currency-E 5
	 * currency-E now", the "-E" segments are "Pay  currency", " 5 currency" and " now". Each
	 * segment except the last is cut at its last space and right-trimmed, giving "Pay" and " 5",
	 * and the last segment is kept whole, so the result is "Pay 5 now". A segment without any
	 * space is dropped.
	 */
	protected String cleanAnnotations (String prompt) {		
		String seperator = "-E";
		// Text without any separator is a single segment and is returned untouched, which skips
		// the space and punctuation fixes below.
		if (Util.segCount(prompt,seperator) == 1) {
			return prompt;
		}
		
		int len = Util.segCount(prompt,seperator);
		StringBuffer result = new StringBuffer();
		String segment;
		
		for (int i=0; i<len; i++) {
			segment = Util.segStr (prompt,seperator,i);
			if (segment.lastIndexOf(' ') != -1) {
				if (i ==(len-1)) {
					result.append(segment);
				}
				else {
					result.append(Util.rTrim (segment.substring (0,segment.lastIndexOf(' '))));
				}
			}
		}
		// fix prefix & postfix
		result = new StringBuffer(Util.replace (result.toString(),"$ ","$"));
		result = new StringBuffer(Util.replace (result.toString()," %","%"));
		result = new StringBuffer(Util.replace (result.toString()," ,",","));
		// fix multiple spaces to one space
		result = new StringBuffer(Util.removeExtraSpaces (result.toString()));
		return result.toString();
	}

	/**
	 * For a prompt inside a group, it stores the current turn as lastPlayed and the prompt's
	 * position as lastPrompt. expandKey and expandGroups read these next turn to continue with the
	 * following prompt. It then appends the text to the per-turn accumulators and, for well-formed
	 * keys, to a promptsPlayed entry.
	 */
	private void recordPromptPlayed (ASM dom,String key,String prompt)
	{
		XML node = null;
		if (PROMPT.isWellFormedPromptKey (key))
			node = NLUUtility.getNodeByPromptKey (dom,key);
		if (node != null && node.getParent ().is ("group"))
		{
			XML group = node.getParent ();
			XML [] prompts = group.get ("prompt");
			int i = 0;
			// The index is matched by id; if no sibling matches, i ends equal to prompts.length.
			for (i = 0; i < prompts.length; i++)
			{
				if (prompts [i].get ("id","").equals (node.get ("id","")))
					break;
			}
			int turn = dom.node.get ("app/state/event/turn",0);
			group.set ("lastPlayed",Integer.toString (turn));
			group.set ("lastPrompt",Integer.toString (i));
		}
		if (prompt.length () > 0)
		{
			XML state = dom.node.get (true,true,"app/state") [0];
			// Both accumulators are "|"-separated. One keeps the text without data-type wrappers
			// and the other keeps it as generated.
			state.set ("prompt/accum",state.getString ("prompt/accum") + cleanAnnotations(prompt) + "|");
			state.set ("prompt/accum-annotated",state.getString ("prompt/accum-annotated") + prompt + "|");
			int turn = state.get ("event/turn",0);
			if (PROMPT.isWellFormedPromptKey (key))
			{
				XML promptsPlayed = state.get (
						true,true,"prompt/promptsPlayed[turn=" + turn + "]") [0];
				XML playedPrompt = promptsPlayed.get (
						true,true,"prompt[key=" + key + "]") [0];
				// The prompt's type comes from the generateprompt event; it is "event" when no
				// type was given.
				String type = dom.node.get ("state/event/generateprompt/type","");
				if (type.length () > 0)
					playedPrompt.set ("type",type);
				else
					playedPrompt.set ("type","event");
				playedPrompt.set ("text",prompt + "");
				if (node != null)
				{
					String path = node.getPath ();
					// Drops the first path segment; for a path a/b/c it stores b/c.
					playedPrompt.set ("path",path.substring (path.indexOf ('/') + 1));
				}
			}
			if (log.trace ())
				log.trace (dom.log,this,"recordPromptPlayed",prompt);
		}
	}

	/**
	 * Dispatch is by substring of the changed path; a generateprompt key change wins over a
	 * reloadPlugins change.
	 */
	public void handleDOMChanged (ASM dom,XML node,String path)
	{
		if (path.indexOf ("app/state/event/generateprompt/key") >= 0)
			onAppStateEventGeneratePromptKey (dom,node);
		else if (path.indexOf ("reloadPlugins")>-1)
			onReloadPlugins (dom,node);
	}

	/**
	 * Reads the count that setPromptCount stored in the previous turn for this key and filled
	 * expression, or 0 if none was stored.
	 */
	protected int getPromptCount (ASM dom,String key,String filledExpr)
	{
		int turn = dom.node.get ("app/state/event/turn",0);
		int count = dom.node.get (
				"app/state/prompt/promptsPlayed[turn=" + (turn - 1) + "]/prompt[key=" +
				key + "]/filled[expr=" + filledExpr + "]/count",0);
		return count;
	}

	/**
	 * Resolves a colon-separated key into a fully qualified key from the prompts tree. First it
	 * walks fixed leading tag:id pairs, then named group or prompt steps, then it descends through
	 * groups with expandGroups. The result is also stored under generateprompt/expandedkey.
	 */
	protected String expandKey (ASM asm,String key)
	{
		if (log.entry ())
			log.entry (asm.log,"PromptGeneratorPlugin","expandKey",new Object [] {"<ignored>",key});
		// A well-formed key that already names a prompt is returned as is, without touching the
		// tree or expandedkey.
		if (PROMPT.isWellFormedPromptKey (key) && key.indexOf ("prompt:") > -1)
			return key;
		XML node = asm.node.get ("prompts") [0];
		StringBuffer header = new StringBuffer ();
		String postfix = null;
		int i = 0;
		String tag = null;
		String id = null;
		// A key with "field:" scans three tag:id pairs, one with "form:" scans two, and any other
		// key scans none. For "form:pay:event:onHelp:group:intro", the pairs (form,pay) and
		// (event,onHelp) are consumed and i ends at 4, on "group".
		int count = key.indexOf ("field:") < 0 ? (key.indexOf ("form:") < 0 ? 0 : 3) : 5;
		for (i = 0; i < count; i += 2)
		{
			tag = Util.segStr (key,":",i);
			id = Util.segStr (key,":",i + 1);
			XML [] childNodes = null;
			if (id.length () == 0)
				childNodes = node.get (tag);
			else
				childNodes = node.get (tag + "[@id='" + id + "']");
			// A pair that matches nothing is skipped without descending or adding to the header.
			if (childNodes.length > 0)
			{
				node = childNodes [0];
				header.append (tag + ":" + id + ":");
			}
		}
		// With no generateprompt type, the remaining segments name the path step by step. With a
		// type, the next playable child of that type is chosen instead.
		String type = asm.node.get ("state/event/generateprompt/type","");
		if (type.length () == 0)
		{
			count = Util.segCount (key,":");
			for (; i < count; i++)
			{
				String tagOrId = Util.segStr (key,":",i);
				id = null;
				tag = null;
				XML [] children = new XML [0];
				// A segment that starts with group or prompt, or is empty, is a tag followed by an
				// id in the next segment; any other segment is treated as a bare id.
				if (tagOrId.startsWith ("group") ||tagOrId.startsWith ("prompt") || tagOrId.equals (""))
				{
					tag = tagOrId;
					id = Util.segStr (key,":",++i);
					while (true)
					{
						String filter = id.length () == 0 ? "" : "[@id='" + id + "']";
						// The tag is taken from whichever child exists with that id, prompt first;
						// a group with the same id wins.
						tag = node.has ("prompt" + filter) ? "prompt" : tag;
						tag = node.has (
								"group" + filter) ? "group" : tag;
						if (tag.length () == 0 || id.length () == 0)
						{
							// For an onFormFocus key on a form with an empty id, the form's first
							// group or prompt child is used.
							if (node.getNodeName ().equals ("form") && key.indexOf ("onFormFocus") > 0 && id.length () == 0) {
								boolean found = false;
								XML []kids = node.getChildren ();
								for (int kiddies =0; kiddies < kids.length && !found; kiddies++) {
									if (kids[kiddies].getNodeName ().equals ("group") || kids[kiddies].getNodeName ().equals ("prompt"))
									{
										found = true;
										tag = kids[kiddies].getNodeName ();
										id=kids[kiddies].get ("id","");
									}
								}	
							}
							else if (id.length () == 0) {
								// Only an empty id stands for the single auto-id child; a named id
								// that is not here is looked up in the parent levels.
								XML [] autoids = node.getChildrenByAttributeStartingWith ("id","#");
								if (autoids.length == 1) {
									tag = autoids [0].getNodeName ();
									id = autoids [0].get ("id","");
								}	
							}
						}
						// Climbing only happens while the tag is still empty, that is, for an
						// empty tag segment with no match at this level. The header is shortened
						// as the node moves up, and the search stops at root.
						if (tag.length () == 0 && ! node.is ("root"))
						{
							node = node.getParent ();
							header = new StringBuffer (Util.getLeftOf (header.toString (),":",3,""));
							if (header.length () > 0)
								header.append (":");
						}
						if (tag.length () > 0 || node.is ("root"))
							break;
					}
					if (tag.length () != 0)
					{
						String filter = id.length () == 0 ? "" : "[@id='" + id + "']";
						children = node.get (tag + filter);
						if (children.length == 0)
							return header.append ("[" + tag + ":" + id + "]").toString ();
					}
					else
						return header.append ("[" + tag + ":" + id + "]").toString ();
				}
				else
				{
					children = node.get ("*[@id='" + tagOrId + "']");
					if (children.length == 0)
						return header.append ("[group/prompt:" + tagOrId + "]").toString ();
					id = tagOrId;
					tag = children [0].getNodeName ();
				}
				int j=0;
				// Picks the first filled child among those matched; if none is filled, the
				// "*tag:id*" marker is returned.
				for (j=0; j<children.length && !NLUUtility.isPromptNodeFilled (asm,children[j]); j++);
				if (j >= children.length)
					return header.append ("*" + tag + ":" + id + "*").toString ();
				node = children [j];
				header.append (tag + ":" + id + ":");
			}
			// doSkip true keeps the current node out of the suffix; a prompt node adds nothing and
			// a group contributes only the path below it.
			postfix = expandGroups (asm,node,true);
		}
		else
		{
			XML [] typedChildren =  node.get ("*[@type='" + type + "']");
			int j = 0;
			// If this node played last turn, the search resumes after the last prompt it played.
			// When no typed child is filled, the node itself is expanded.
			if (node.get ("lastPlayed",-1) == asm.node.get ("app/state/event/turn",0) - 1)
				j = node.get ("lastPrompt",-1) + 1;
			for (; j<typedChildren.length && !NLUUtility.isPromptNodeFilled (asm,typedChildren [j]); j++);
			if (j < typedChildren.length)
				node = typedChildren [j];
			postfix = expandGroups (asm,node,false);
		}
		String resultingKey = null;
		// A null postfix means nothing playable was found. An empty postfix gives the header
		// without its trailing colon; otherwise the postfix is appended to the header.
		if (postfix == null)
			resultingKey = null;
		else if (postfix.length () == 0)
			resultingKey = header.substring (0,header.toString ().lastIndexOf (":"));
		else
			resultingKey =header + postfix;
		asm.node.set ("app/state/event/generateprompt/expandedkey",resultingKey);
		return resultingKey;
	}

	/**
	 * Descends from a node by choosing one child per level and returns the "name:id:...prompt:id"
	 * suffix of the chosen path. doSkip drops only this level's own name:id, since recursion
	 * always passes false. For group g1 holding group g2 holding prompt p, a call on g1 with
	 * doSkip true returns "group:g2:prompt:p".
	 */
	protected String expandGroups (ASM dom,XML node,boolean doSkip)
	{
		if (node.getNodeName ().equals ("prompt"))
		{
			if (doSkip)
				return "";
			else
				return "prompt:" + node.getString ("id");
		}
		XML [] children = node.getChildren ();
		String recycle = node.get ("recycle","last");
		int turn = dom.node.get ("app/state/event/turn",0);
		int i = 0;
		// Continuation applies only to groups whose first child is a prompt. If the group played
		// last turn, it starts after lastPrompt; recycle "random" overrides that with a start
		// index taken from the clock.
		if (children.length > 0 && children [0].getNodeName ().equals ("prompt"))
		{
			if (node.get ("lastPlayed",-1) == turn - 1)
				i = node.get ("lastPrompt",-1) + 1;
			if (recycle.equals ("random"))
				i = (int) (System.currentTimeMillis () % children.length);
		}
		// Unfilled children are skipped first, then expired ones.
		for (; i < children.length && !NLUUtility.isPromptNodeFilled (dom,children [i]); i++);
		for (; i < children.length && NLUUtility.isPromptNodeExpired (dom,children [i]); i++);
		int j = 0;
		int jMax = 0;
		// When the children are used up, "last" replays lastPrompt and "rotate" takes the first
		// filled child from 0 up to lastPrompt. Any other recycle value returns null. With three
		// prompts and lastPrompt 2 played last turn, i starts at 3: "last" replays index 2, and
		// "rotate" checks indexes 0 to 2.
		if (i == children.length)
		{
			if (recycle.equals ("last"))
				i = node.get ("lastPrompt",0);
			else if (recycle.equals ("rotate"))
				jMax = node.get ("lastPrompt",0) + 1;
		}
		for (; j<jMax; j++)
		{
			if (NLUUtility.isPromptNodeFilled (dom,children [j]))
			{
				i = j;
				break;
			}
		}
		if (i < children.length)
		{
			// Gives id-less children a "#" id so the returned key can name them; expandKey's
			// empty-id lookup finds these ids.
			if (!children [i].has ("id"))
				children [i].set ("id","#" + Long.toString (System.currentTimeMillis ()));
			String postFix = expandGroups (dom,children [i],false);
			// Each group on the chosen path records its choice and the turn, even when the deeper
			// expansion returns null.
			node.set ("lastPrompt",Integer.toString (i));
			node.set ("lastPlayed",Integer.toString (turn));
			if (postFix == null)
				return  null;
			if (doSkip)
				return postFix;
			else {
				return node.getNodeName () + ":" + node.get ("id","") + ":" + postFix;
			}
		}
		else
			return null;
	}

	/**
	 * Search order is form-level macro, then form-level prompt, then top-level macro, then
	 * top-level prompt; the first match wins.
	 */
	protected XML getMacroNode (ASM dom,String key,XML currentForm)
	{
		XML [] nodes = null;
		XML node = null;
		if (currentForm != null)
		{
			nodes = dom.node.get (
					"prompts/form[id=" + currentForm.getString ("id") + "]/macro[id=" + key + "]");
			if (nodes.length == 0)
			  nodes = dom.node.get ("prompts/form[id=" + currentForm.getString ("id") + "]/prompt[id=" + key + "]");
			if (nodes.length > 0)
			{
				node = nodes [0];
			}
		}
		if (node == null)
		{
			nodes = dom.node.get ("prompts/macro[id=" + key + "]");
			if (nodes.length == 0)
			  nodes = dom.node.get ("prompts/prompt[id=" + key + "]");
			if (nodes.length > 0)
				node = nodes [0];
		}
		return node;
	}

	/**
	 * Tries the key as a variable first and returns an attribute or text value with a data-type
	 * annotation. Otherwise it finds the macro or prompt nodes, picks the variant by per-turn
	 * count, applies the exceed and expire limits, and expands that variant's text. An unresolved
	 * key is returned unchanged, so an unknown "(name)" renders as "name".
	 */
	protected String expandMacro (ASM dom,String key,XML currentForm,XML currentField,XML currentData,boolean topFlag)
	{
		if (log.trace ())
			log.trace (dom.log,PromptGeneratorPlugin.class.getName (),"expandMacro",key);
		String originalKey = key;
		XML [] data = expandVar (dom,key,currentForm,currentField,currentData);
		if (data != null && data.length > 0)
		{
			if (data [0].isAttribute ())
				return annotateDataType (dom, data [0], key, ((org.w3c.dom.Attr) data [0].node).getNodeValue ());
			else if (data [0].isText ())
				return annotateDataType (dom, data [0], key, ((org.w3c.dom.Text) data [0].node).getNodeValue ());
		}
		XML [] prompts = dom.node.get ("prompts");
		XML myprompt = null;
		XML [] myprompts = null;
		if (key.indexOf (':') < 0 && key.indexOf ('<') < 0)
		{
			XML node = getMacroNode (dom,key,currentForm);
			if (node != null)
			{
				// An untyped macro with a data-node switches currentData to the resolved node. For
				// an attribute, or for several matches, it uses the first match's parent. If
				// nothing resolves, the macro yields its empty-text.
				if (node.has ("data-node") && ! node.has ("type"))
				{
					String datanode = node.get ("data-node","");
					XML [] dataNodes = datanode.length () == 0 ? new XML [0] : expandVar (dom,datanode,currentForm,currentField,currentData);
					if (dataNodes.length == 0)
						return node.get ("empty-text","");
					currentData = ((dataNodes.length == 1 && !dataNodes [0].isAttribute ()) ? dataNodes [0] : dataNodes [0].getParent ());
				}
				myprompts = new XML [] { node };
			}
		}
		if (myprompts == null)
		{
			myprompt = PROMPT.isWellFormedPromptKey (key) ? NLUUtility.getNodeByPromptKey (dom,expandKey (dom,key)) : null;
			if (myprompt == null)
			{
				// If the key is not a prompt key itself, it is tried relative to the focused
				// form's current event key.
				key = expandKey (dom, NLUUtility.getCurrentEventKey (NLUUtility.getFormFocus (dom, true)) + "::" + key);
				myprompt = NLUUtility.getNodeByPromptKey (dom,key);
				if (myprompt != null)
					myprompts = new XML [] {myprompt};
			}
			else
				myprompts = new XML [] { myprompt };
			if (myprompts != null && myprompts.length > 0) {
				List promptList = new ArrayList ();
				for (int i = 0; i< myprompts.length; i++) {
					// A resolved group is flattened into its prompt children, so the variants are
					// the group's prompts.
					XML[] tempPrompts = (myprompts[i].is("prompt") ? new XML[]{myprompts[i]} : myprompts[i].get("prompt"));
					for (int j = 0; j < tempPrompts.length; j++) {
						promptList.add(tempPrompts[j]);
					}
				}
				myprompts = (XML[])promptList.toArray (new XML [promptList.size ()]);
			}
			if (myprompts == null || myprompts.length ==0)
			{
				String formName = currentForm.getString ("id");
				myprompts = dom.node.get ("prompts/form[id=" + formName + "]/macro[id=" + key + "]");
			}
		}
		if (myprompts == null || myprompts.length == 0)
		{
			return originalKey;
		}
		// count is the 1-based variant to play. For keys with ':' it starts from last turn's count
		// and goes up by one. The exception is a return from digression with a nonzero count,
		// which replays the same variant. For example, a previous count of 2 becomes 3.
		String filledExpr = myprompts [0].get ("filled","");
		int count = key.indexOf(":") < 0 ? 0 : getPromptCount (dom,key,filledExpr);
		if (count == 0 || !dom.node.get ("app/state/return_from_digression",false))
			count++;
		XML promptParent = myprompts [0].getParent ();
		// The count restarts at 1 when the parent has never been played or its timesPlayed is
		// missing or "0".
		if ((count > 1 && promptParent.get ("lastPlayed", -1) == -1) || promptParent.get ("timesPlayed","0").equals ("0"))
			count = 1;
		
		boolean isMax = (promptParent != null && promptParent.getString ("exceedpromptcount").equalsIgnoreCase ("MAX"));
		// In MAX mode the limit is exceeded when count passes the number of variants, or when a
		// rotating group has played at least as many times as it has prompts with this filled
		// expression. Otherwise it is exceeded when count passes the numeric exceedpromptcount,
		// which defaults to 1000000.
		if (((isMax && count > myprompts.length)) ||
			(isMax && promptParent != null && promptParent.is ("group") &&
				promptParent.get ("recycle","").equals ("rotate") && promptParent.get ("timesPlayed",0) >= promptParent.get ("prompt[filled=" + filledExpr + "]").length) ||
			(!isMax && promptParent != null && count > promptParent.get ("exceedpromptcount", 1000000)))
		{
			if (log.trace ())
				log.trace (dom.log,PromptGeneratorPlugin.class.getName (),"expandMacro","Prompt count exceeds prompts available for key:"+key);
			// Records the overflow under app/state/event/exceedpromptcount, fires that event and
			// rolls back the current event. Handlers can suppress the prompt by turning the form's
			// do-events off or by clearing ignoreevent; otherwise the count restarts at 1.
			XML promptCount = dom.node.get (true,true,"app/state/event/exceedpromptcount") [0];
			promptCount.set ("count",count + "");
			promptCount.set ("key",key);
			promptCount.set ("ignoreevent","true");
			XML form = NLUUtility.getFormFocus (dom);
			new PROMPT (NLUUtility.getNodeByPromptKey(dom,key)).setExceedPromptCount (dom.node.get ("app/state/event/turn",0));
			dom.fire (null,"app/state/event/exceedpromptcount",null);
			NLUUtility.rollbackCurrentEvent(form);
			if(!form.get("state/do-events",true)) {
                form.remove("state/do-events");
                return "";
            }
            if (!promptCount.get("ignoreevent", true))
                return "";
			count = 1;
		}
		// Wraps around, so with three variants a count of 4 plays the first.
		if (count > myprompts.length)
			count = 1;
		// Saved for the current turn so that next turn's getPromptCount sees it.
		setPromptCount (dom,key,filledExpr,count);
		boolean bExpired = false;
		//check to see if the "expire" attribute has been maxed out for this prompt
		int expireAttribute = myprompts [0].has ("expire") ? myprompts[0].get("expire",-1) : myprompts[0].getParent ().get("expire",-1);
		if (expireAttribute > 0) {
			XML expireXML = dom.node.get (true, true,
                "app/state/prompt/expiretable/expire[key=" + 
                key.replace('/','_').replace('[','_').replace(']','_').replace('=','_') + "]") [0];

			int expire = expireXML.get("count",0);
			if (expire >= expireAttribute)
				return "";
			else	
				expireXML.set("count",++expire + "");
		}
		// Like expire, override-reco-context comes from the prompt or else its parent.
		String overrideRecoContext = myprompts[0].has("override-reco-context") ? myprompts[0].get ("override-reco-context","") : myprompts[0].getParent ().get ("override-reco-context","");
		if (overrideRecoContext.length () > 0) 
			NLUUtility.setFeedback (dom,overrideRecoContext);
		XML generateprompt = dom.node.get ("app/state/event/generateprompt") [0];
		// use is set to "text" just before it is read, so the markup name is "text" plus the
		// language and source suffixes.
		generateprompt.set ("use","text");
		String use = generateprompt.getString ("use");

		String source = dom.node.get ("app/state/source","");
		if (source.length () > 0)
			source = "_" + source;

		// The default language "_en_US" adds no suffix. With lang "_fr_FR" and source "phone", the
		// markup "text_fr_FR_phone" is tried first, then plain "text".
		String lang = dom.node.get ("app/state/lang","_en_US");
		if (lang.equalsIgnoreCase ("_en_US"))
			lang = "";

		String text = myprompts [count - 1].getMarkup (use + lang + source);
		if (text.length () == 0)
			text = myprompts [count - 1].getMarkup (use);
		String promptType = myprompts [count - 1].getString ("type");
		// Typed variants, other than "ambiguous", go to an expander's expandPrompt by reflection.
		// Other variants are expanded here, with topFlag true only for keys with ':', so their
		// text also reaches dom.buf.
		if (promptType.length()>0 && !promptType.equalsIgnoreCase("ambiguous")) {
			text = (String)Run.runMethod (getMacroExpanderInstance(promptType),"expandPrompt", new Object[] {dom,myprompts[count - 1],text,currentForm,currentField,currentData,topFlag?Boolean.TRUE:Boolean.FALSE});
		}
		else if (key.indexOf (":") < 0 ) {
			text = expandPrompt (dom,text,currentForm,currentField,currentData,false);
		}
		else 
			text = expandPrompt (dom,text,currentForm,currentField,currentData,true);

		// lastCountTurn ensures a group's timesPlayed goes up at most once per turn.
		if (promptParent != null && promptParent.is ("group") && !promptParent.get ("lastCountTurn","").equals (dom.node.get ("app/state/event/turn","")))
		{
			promptParent.set ("lastCountTurn",dom.node.get ("app/state/event/turn",""));
			int timesPlayed = promptParent.get ("timesPlayed",0);
			timesPlayed++;
			promptParent.set ("timesPlayed",Integer.toString (timesPlayed));
		}
		return text;
	}
	
	/**
	 * A type containing '.' is loaded as a class name and built with its no-argument constructor.
	 * "IndexedListPromptExpander" gets the indexed expander, and any other name gets
	 * ListPromptExpander. On failure the exception is logged, null is returned and nothing is
	 * cached, so the next call tries again.
	 */
	private Object getMacroExpanderInstance (String promptType) {
		String macroExpanderObjKey = this.getClass ().getName () + ":" + promptType;
		Object macroExpander = promptExpanders.get (macroExpanderObjKey);
		if (macroExpander == null) {
			String macroClassName = null;
			try {
				if (promptType.indexOf (".")>-1) {
					macroClassName = promptType;
					macroExpander = Class.forName (macroClassName).newInstance ();
				} else {
					macroExpander = promptType.equals ("IndexedListPromptExpander") ? new IndexedListPromptExpander() : new ListPromptExpander ();
				}
				promptExpanders.put (macroExpanderObjKey,macroExpander);
			}
			catch (Exception e) {
				log.exception (PromptGeneratorPlugin.class.getName (),"expandMacro",e);
			}
		}
		return macroExpander;
	}

	protected String expandShortcut (String varName)
	{
		// Delegates with usingXpath false.
		return expandShortcut(varName,false);
	}

	protected String expandShortcut (String varName,boolean usingXpath)
	{
        //heuristic test to see if variable contains ".", i.e. form.field
        if (varName.indexOf (".") < 0)
            return varName;
        StringBuffer var = new StringBuffer ();
        //parse out segments of varName
        StringTokenizer pathTokenizer =  new StringTokenizer (varName,"/");
        //left side is everything before the first "/", right side is the rest
        String shortcut = pathTokenizer.nextToken ();
        String path = varName.substring (shortcut.length (),varName.length ());
        //follow the "." structure to see if the left side is an xml path,
        //or a form.field shortcut.
        StringTokenizer shortcutTokenizer = new StringTokenizer (shortcut,".");
        String token = shortcutTokenizer.nextToken ();
        if (token.equalsIgnoreCase ("app"))
            var.append ("app");
        else
            var.append ("app/form[@id='" + token + "']");
        while (shortcutTokenizer.hasMoreTokens ())
        {
            token = shortcutTokenizer.nextToken ();
            if (token.equalsIgnoreCase ("data"))
                var.append ("/data");
            else if (shortcutTokenizer.hasMoreTokens ())
                var.append ("/field[@id='" + token + "']");
            else
                var.append ("/field[@id='" + token + "']/state");
        }
        //tack on any "/" remains of the varName to the xpath constructed
        //from the shortcut
        String tmpStr = var.toString ();
        //Tack on the special state children if applicable
        if (tmpStr.endsWith ("state"))
        	if (varName.endsWith ("list-length"))
        		var.append ("/value/list-length");
        	else	
        		var.append ("/value/text");
        else
        	var.append (path.length () > 0 ? path : "/value");
		return var.toString ();
	}

	/**
	 * Looks a name up in several places, in order. A leading '.' restricts the lookup to
	 * currentData. Otherwise it tries currentData, then the current form's data, then the whole
	 * DOM, and finally the NLU context attribute-value pairs. A "/list-length" suffix is stripped
	 * for the lookup and replaced by the match count.
	 */
	protected XML [] expandVar (ASM dom,String var,XML currentForm,XML currentField,XML currentData)
	{
		String scope = var.startsWith (".") ? "current" : "";
		if (scope.length () > 0)
			var = var.startsWith (".") ? Util.getRightOf (var,".") : var;
		// Names without ':' are expanded as prompt text first, so a name can itself contain
		// macros.
		if (var.indexOf (':') < 0)
			var = expandPrompt (dom,var,currentForm,currentField,currentData,false);
		var = expandShortcut (var);
		if (log.trace ())
			log.trace (dom.log,PromptGeneratorPlugin.class.getName (),"expandVar","Expanding var=" + var);
		// "TARGETn" returns the name of the nth NL target, 1-based, so "TARGET2" gives the second
		// one.
		if (var.length () == 7 && var.indexOf ("TARGET") == 0)
		{
			int target = Util.val (var.charAt (6) + "");
			SI.Target [] results = dom.getNLProcessorSI ().getTargets ();
			if (results.length >= target)
				return new XML ("<dummy " + var + "=\"" + results [target-1].getName () + "\"/>").get (var);
		}
		if (var.equals ("list-length") && currentData != null)
			return new XML ("<dummy list-length='" + currentData.getChildren ().length + "'/>").get ("list-length");
		XML [] data = null;
		if (currentData != null)
			data = currentData.get (Util.segStr (var, "/list-length", 0));
		if (scope.equals ("current"))
			return data == null ? new XML [0] : data;
		if ((data == null || data.length == 0) && currentForm != null)
			data = currentForm.get ("data/" + Util.segStr (var, "/list-length", 0));
		if (data == null || data.length == 0)
			data = dom.node.get (Util.segStr (var, "/list-length", 0));
		if (var.endsWith ("/list-length"))
			data = new XML ("<dummy list-length='" + data.length + "'/>").get ("list-length");
		if ((data == null || data.length == 0) && var.indexOf ('[') < 0)
		{
			XML [] avs = dom.node.get ("app/state/nlu-context/ave/av[attribute=" + var + "]");
			if (avs.length > 0)
			{
				// The value is escaped for &, ' and < so it can sit inside the single-quoted
				// attribute of a dummy element.
				data = new XML ("<dummy " + avs [0].get ("attribute","") + "='" +
						Util.replace (Util.replace (Util.replace (avs [0].get ("value",""),"&","&amp;"),"'","&apos;"),"<","&lt;") +
						"'/>").get (avs [0].get ("attribute",""));
			}
		}
		return data;
	}

	/**
	 * Splits the text into literal runs and parenthesised macros and expands each macro, resolving
	 * inner parentheses first. With topFlag true, literal text and the results of untyped macros
	 * without ':' are appended to dom.buf. Keys with ':' are skipped here because expandMacro
	 * expands their text with topFlag true, which appends it.
	 */
	protected String expandPrompt (
			ASM dom,
			String prompt,
			XML currentForm,XML currentField,XML currentData,
			boolean topFlag)
	{
		if (log.entry ())
			log.entry (dom.log,"PromptGeneratorPlugin","expandPrompt",new Object [] {"<ignored>",prompt});
		if (log.trace ())
			log.trace (dom.log,PromptGeneratorPlugin.class.getName (),"expandPrompt","Expanding prompt::" + prompt);
		String substr = "";
		StringBuffer result = new StringBuffer ();
		while ((substr = getNextPromptSegment (prompt)).length () > 0)
		{
			prompt = prompt.substring (substr.length ());
			if (substr.indexOf ("(") == 0)
			{
				substr = substr.substring (1,substr.length () - 1);
				int nestedMacro =substr.indexOf ("(");
				if (nestedMacro > -1)
				{
					// For "(price_(currency))", the inner macro is expanded first and the
					// resulting name is then looked up.
					substr = expandPrompt (dom,substr,currentForm,currentField,currentData,false);
				}
				boolean isTypedMacro = typedMacroIdCache.indexOf (substr) > -1;
				// A nested macro that expands to blank yields "" without a lookup; typed macros
				// keep the caller's topFlag.
				String macroText = nestedMacro > -1 && substr.trim ().equals ("") ? "" : expandMacro (dom,substr,currentForm,currentField,currentData,isTypedMacro ? topFlag : false);
				result.append (macroText);
                if(substr.indexOf (":") < 0 && topFlag && !isTypedMacro)
                   dom.buf.append(macroText); 
			}
			else
			{
				result.append (substr);
                if (topFlag)
                    dom.buf.append(substr);
			}
		}
		// Collapses the punctuation doubled when a macro ending in '.', '?' or '!' is followed by
		// a literal period; for example, "Ready?." becomes "Ready?".
		return Util.replace (
					Util.replace (
							Util.replace (result.toString (),"..",".")
							,"?.","?")
						,"!.","!");
	}

	/**
	 * Returns either the text before the next '(' or one whole parenthesised group, found by
	 * counting nesting. "Hi (a(b)) x" yields "Hi ", then "(a(b))", then " x". Unbalanced
	 * parentheses return the rest of the text, and empty input returns "", which ends the caller's
	 * loop.
	 */
	public static String getNextPromptSegment (String prompt)
	{
		int index = prompt.indexOf ('(');
		if (index == 0)
		{
			int nestingLevel = 1;
			int end = 1;
			while (nestingLevel > 0 && prompt.length () > end)
			{
				char c = prompt.charAt (end);
				if (c == '(')
					nestingLevel++;
				if (c == ')')
					nestingLevel--;
				end++;
			}
			return prompt.substring (0,end);
		}
		return index == -1 ? prompt : prompt.substring (0,index);
	}
	
	/**
	 * Replaces " & " with " and " and wraps the value when its path maps to a data type. For type
	 * "currency" and value "5", the result is " currency-E 5 currency-E". The name-to-type map is
	 * built once from the comma-separated name-list entries and cached on the ASM.
	 */
	protected String annotateDataType (ASM dom, XML node, String path, String data) {
		data = Util.replace (data, " & ", " and ");
		Map dataTypeMap = (Map) dom.getCachedObject ("PromptGeneratorPlugin_dataTypeMap");
		if (dataTypeMap == null) {
			String [] nameList = dom.node.getStringArray ("prompts/dataTypeMappings/map/name-list");
			String [] types = dom.node.getStringArray ("prompts/dataTypeMappings/map/type");
			dataTypeMap = new HashMap ();
			for (int i=0; i<nameList.length; i++) 
				for (int j=0; j<Util.segCount (nameList[i], ","); j++) {
					dataTypeMap.put (Util.segStr (nameList[i], ",", j), types[i]);
				}
			dom.setCachedObject ("PromptGeneratorPlugin_dataTypeMap", dataTypeMap);
		}
		
		String type = matchDataAnnotationPath (dataTypeMap, node.getPath (), node.getSimplePath ());
		
		return (type == null ? data : " " + type + "-E " + data + " " + type + "-E");
	}
	
	/**
	 * Tries the full path, then the simple path, then drops the leading segment of both and tries
	 * again. "app/form/data/total" is tried as "form/data/total", then "data/total", then "total",
	 * before null is returned.
	 */
	private String matchDataAnnotationPath (Map dataTypeMap, String path, String simplePath) {
		while (true) {
			String type = (String) dataTypeMap.get (path);
			if (type != null)  return type;
			type = (String) dataTypeMap.get (simplePath);
			if (type != null)  return type;
			if (path.indexOf ('/') < 0)  return null;
			path = path.substring (path.indexOf ('/') + 1);
			simplePath = simplePath.substring (simplePath.indexOf ('/') + 1);
		}
	}


	/**
	 * Stores the count under the current turn; an empty filled expression omits the [expr=...]
	 * filter.
	 */
	protected void setPromptCount (ASM dom,String key,String filledExpr,int count)
	{
		int turn = dom.node.get ("app/state/event/turn",0);
		String expr = "";
		if (filledExpr.length () > 0)
			expr = "[expr=" + filledExpr + "]";
		dom.node.set (
				"app/state/prompt/promptsPlayed[turn=" + turn + "]/prompt[key=" +
				key + "]/filled" + expr + "/count",count + "");
	}

	/**
	 * Renders a list macro: it picks plural or singular wording, counts the list, and joins the
	 * items. It is reached by reflection through its expandPrompt method, and pgp is looked up
	 * lazily from the ASM's plugin registry.
	 */
	public class ListPromptExpander {
		PromptGeneratorPlugin pgp;
		
		private PromptGeneratorPlugin getPromptGeneratorPlugin (ASM asm) {
			if (pgp==null) 
				pgp = (PromptGeneratorPlugin)asm.getPlugin ("PromptGeneratorPlugin");				
			return pgp;
		}
		
		
		public String expandPrompt (ASM asm, XML macro, String macroText, XML currentForm,XML currentField,XML currentData,Boolean topFlag) {
			// The list comes from the macro's data-node attribute.
			XML [] list = expandVar (asm,macro.getString ("data-node"),currentForm,currentField,currentData);
			return new ListPromptExpander ().expandList (asm,macro,macroText,currentForm,currentField,currentData,list,topFlag);
		}

		/**
		 * Replaces each "[plural/singular]" with its singular part when listLength is 1 and its
		 * plural part otherwise. "You have [items/item]" gives "You have item" for one item and
		 * "You have items" for three. Setting i to the closing ']' and then the loop's increment
		 * resumes the scan just after it.
		 */
		protected String expandPluralSingular (int listLength,String prompt)
		{
			StringBuffer newPrompt = new StringBuffer ();
			int i = 0;
			for (; i < prompt.length (); i++)
			{
				int start = prompt.indexOf ('[',i);
				int end = prompt.indexOf (']',i);
				if (start == -1 || end == -1)
					break;
				newPrompt.append (prompt.substring (i,start));
				newPrompt.append (Util.segStr (
						prompt.substring (start + 1,end),"/",listLength == 1 ? 1 : 0));
				i = end;
			}
			return newPrompt.toString () + prompt.substring (i);
		}

		/**
		 * An empty list with empty-text renders that text. Otherwise "(list-length)" becomes the
		 * count, found by wrapping the items in a <list> element so expandVar counts its children.
		 * The text before and after "(list-item)" is expanded separately around the rendered
		 * items.
		 */
		protected String expandList (ASM asm,XML macro,String macroText,XML currentForm,XML currentField,XML currentData,XML [] list,Boolean topFlag)
		{

			createDefaultCurrentList (asm,list);
			StringBuffer result = new StringBuffer ();
			if (list.length == 0 &&
					((org.w3c.dom.Element) macro.node).hasAttribute ("empty-text"))
				return ((PromptGeneratorPlugin)asm.getPlugin ("PromptGeneratorPlugin")).expandPrompt (asm,macro.getString ("empty-text"),currentForm,currentField,currentData,topFlag);
			String conjunction = macro.getString ("conjunction");
			String listItem = null;
			macroText = expandPluralSingular (list.length,macroText);
			if (macroText.indexOf ("(list-length)") >= 0)
				macroText = Util.replace (macroText, "(list-length)", 
						PromptGeneratorPlugin.this.expandMacro (asm,"list-length",
					currentForm, currentField,
					list.length > 0 ? wrapList ("list", list) : currentData,topFlag));
			String macroPrefix = Util.getLeftOf (macroText, "(list-item)");
			macroPrefix = getPromptGeneratorPlugin (asm).expandPrompt(asm, macroPrefix, currentForm, currentField,
					currentData,topFlag);
			String macroPostfix = Util.getRightOf (macroText,"(list-item)");
			macroPostfix = getPromptGeneratorPlugin (asm).expandPrompt(asm,macroPostfix,currentForm, currentField,
					currentData,topFlag);
			listItem = macro.getString ("list-item");
			// Items are rendered only when the text has a list-item placeholder and the macro has
			// a list-item template. Each item is expanded with itself as currentData and gets ", "
			// before it after the first, plus the conjunction before the last. With conjunction
			// "and", three items read "a, b, and c".
			int i = 0;
			for (; macroText.indexOf ("list-item") >= 0 &&  i < list.length && 
				   listItem != null && listItem.length () > 0;i++)
			{
				StringBuffer buf = new StringBuffer (expandPluralSingular (i + 1,listItem));
				if (i > 0 && i == list.length - 1)
					buf.insert (0,conjunction + " ");
				if (i > 0)
					buf.insert (0,", ");
				String item = getPromptGeneratorPlugin (asm).expandPrompt (asm,buf.toString (),currentForm, currentField,
						list [i],topFlag);
				result.append (item);
				
			}
			macroText = macroPrefix + result + macroPostfix;
			return macroText;
		}
	}

	/**
	 * Filters the data-node list before rendering it. An entry is kept when its id equals a value
	 * read from index-node, taken from an attribute value or from a text child. Entries keep the
	 * list's order, and an entry matching several values appears once per match.
	 */
	public class IndexedListPromptExpander extends ListPromptExpander {
		PromptGeneratorPlugin pgp;
		
		private PromptGeneratorPlugin getPromptGeneratorPlugin (ASM asm) {
			if (pgp==null) 
				pgp = (PromptGeneratorPlugin)asm.getPlugin ("PromptGeneratorPlugin");				
			return pgp;
		}
	
		
		public String expandPrompt (ASM asm, XML macro, String macroText, XML currentForm,XML currentField,XML currentData,Boolean topFlag) {
			XML [] list = expandVar (asm,macro.getString ("data-node"),currentForm,currentField,currentData);
			if (((org.w3c.dom.Element) macro.node).hasAttribute ("index-node")) {
				XML [] fieldValueXML = getPromptGeneratorPlugin (asm).expandVar (asm, macro.getString ("index-node"), currentForm, currentField, currentData);
				String [] fieldValues = new String [fieldValueXML.length];
				for (int i = 0; i < fieldValues.length; i++) {
					if (fieldValueXML [i].node instanceof org.w3c.dom.Attr)
						fieldValues [i] = ((org.w3c.dom.Attr)fieldValueXML [i].node).getValue ();
					else
						fieldValues [i] = fieldValueXML [i].get ("text","");
				}
				List newList = new ArrayList ();
				for (int i = 0; i < list.length; i++) {
					for (int j = 0; j < fieldValues.length; j++) {
						if (fieldValues [j].equals (list [i].getString ("id")))
							newList.add (list [i]);
					}
				}
				list = (XML [])newList.toArray (new XML [newList.size ()]);
			}
			return super.expandList (asm,macro,macroText,currentForm,currentField,currentData,list,topFlag); }
		
			
	}
}
