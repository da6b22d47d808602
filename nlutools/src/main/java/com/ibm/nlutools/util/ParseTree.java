/*
 * Turns a bracketed parse string into a tree and writes it back either as plain text or as tagged
 * text. The constructor strips context tokens, then repeatedly cuts the next top-level node off
 * the front and builds a ParseTreeNode from it. Each node recursively splits into a labelled
 * phrase, a word_tag pair or a bare word, and it uses the outer getNextNode to find its children.
 * getText and getTBI walk the nodes in order and join their results with single spaces.
 */
package com.ibm.nlutools.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class ParseTree {
	private List nodes = new ArrayList();
	
	/**
	 * Builds sample parses, each replacing the last; the strings produced at the end are not
	 * printed.
	 */
	public static void main(String[] args) {
		ParseTree pt = new ParseTree(":DEFINFO :CONTRIB-TYPE only the type that i am contributing the most money towards ._skip-c ");
		pt = new ParseTree("[!YKT! :DEFINFO_fb :CONTRIB-TYPE_fb [TRANSACTION [DEFERRAL-GR [ALL all_all ALL] [MTYPE-REF types_mtypes-ref MTYPE-REF] DEFERRAL-GR] TRANSACTION] ._. !YKT!] ");
		pt = new ParseTree("[TO-DO [!S! IGNORE_fb ._. !S!] TO-DO] ");

		pt = new ParseTree("[!YKT! :LITREQ_fb :Confirmation_fb on_null second_null thought_null i'd_null like_null a_null decisions_null [TRANSACTION [LIT-GR [LIT enrollment_lit-enroll packet_lit-type LIT] [NOT rather_not than_null [LIT-GR [LIT PLAN_lit-plan LIT] decisions_null [LIT enrollment_lit-enroll kit_lit-type LIT] LIT-GR] NOT] [LIT-REF send_lit-ref LIT-REF] LIT-GR] TRANSACTION] me_null the_null general_null one_null ._. !YKT!] ");

		String test = pt.getText();
		test = pt.getTBI();
	}

	

	public ParseTree(){}
	
	/* 
	 * Accepts Trec-Bi-Parse
	 */
	public ParseTree(String parse)
	{
		parseTBI(parse);
	}
	
	
	/* 
	 * Get the text w/o any PoS or labels.
	 */
	public String getText() {
		// For "[TO-DO [!S! IGNORE_fb ._. !S!] TO-DO] " this gives "IGNORE .", while getTBI gives
		// the input back without its trailing space.
		String ret = "";
		
		for (int i = 0; i < nodes.size(); i++) {
			ret += ((ParseTreeNode) nodes.get(i)).getText();
			
			if (i < (nodes.size() - 1)) {
				ret += " ";
			}
		}
		
		return ret;
	}
	
	/*
	 * Get the phrase boundary markers and PoS w/o labels.
	 */
	public String getTBI() {
		String ret = "";
		
		for (int i = 0; i < nodes.size(); i++) {
			ret += ((ParseTreeNode) nodes.get(i)).getTBI();
			if (i < (nodes.size() - 1)) {
				ret += " ";
			}
		}
		
		return ret;
	}
	
	public String toString() {
		return getTBI();
	}
	
	public Collection getExtensions() {
		return getExtensions(1);
	}
	
	private List getExtensions(int bulm) {
		return null;
	}
	
	

	/*
	 * Splits the parse into its top-level nodes.
	 */	
	private void parseTBI(String parseText) {
		String next;
		ParseTreeNode ptn;
		
		parseText = removeContext(parseText);
		
		
		
		// Input must begin with a node, not a space, because each step removes exactly the node
		// text and trims only what follows it.
		while (parseText.length() > 0) {
			next = getNextNode(parseText);
			parseText = parseText.substring(next.length()).trim();
			ptn = new ParseTreeNode(next);
			nodes.add(ptn);
		}	
	}

	private String getNextNode(String parseText) {
		String tag = null;
		String tmpStr = null;
		String ret = null;
		
		if (parseText.charAt(0) == '[') {
			// The label runs up to the first space, so "[TO-DO [..." gives "TO-DO"; the node ends
			// at the " TO-DO]" that closes it, passing one more for each nested "[TO-DO ".
			tag = parseText.substring("[".length(), parseText.indexOf(" "));
			tmpStr = " " + tag + "]";
			int end = parseText.indexOf(tmpStr);
			for (int open = parseText.indexOf("[" + tag + " ", 1); open != -1 && open < end; open = parseText.indexOf("[" + tag + " ", open + 1))
				end = parseText.indexOf(tmpStr, end + 1);
			ret = parseText.substring(0, end + tmpStr.length());
			
		} else {
			
			// A plain token ends at the first space, or takes the whole rest when it is last.
			if (parseText.indexOf(" ") != -1) {
				ret = parseText.substring(0, parseText.indexOf(" "));
			} else {
				ret = parseText;
			}
		}
		return ret;
	}
	
	/*
	 * This method removes the first two context tags (tokens starting with ':') from the argument.
	 */
	private String removeContext(String source) {
		String ret;
		
		// Removes up to two ':' tokens; a token at the very end is removed with nothing after it.
		if (source.indexOf(":") != -1) {
			ret = removeContextToken(source);
			ret = removeContextToken(ret);
		} else {
			ret = source;
		}
		
		return ret;
	}

	/**
	 * Cuts from the first ':' to the next space and trims what remains, keeping any text before
	 * the colon. "[!YKT! :DEFINFO_fb :CONTRIB-TYPE_fb [TRANSACTION ..." loses one token per call
	 * and becomes "[!YKT! [TRANSACTION ..." after two calls.
	 */
	private String removeContextToken(String source) {
		int colon = source.indexOf(":");
		if (colon == -1) {
			return source;
		}
		int space = source.indexOf(" ", colon);
		return source.substring(0, colon) + (space == -1 ? "" : source.substring(space).trim());
	}

	/**
	 * Holds a parent/child pair with their types and a bulm number.
	 */
	public class Extension {
		private String parent;
		private String child;
		private String parentType;
		private String childType;
		private int bulm;
		private String direction;
		
		public Extension(String parent, String child, String parentType, 
				String childType, int bulm, String direction) {
			this.parent = parent;
			this.child = child;
			this.parentType = parentType;
			this.childType = childType;
			this.bulm = bulm;	
		}
		
		public String getChild() {
			return child;
		}
		
		public String getParent() {
			return parent;
		}
		
		public String getChildType() {
			return childType;
		}
		
		public String getParentType() {
			return parentType;
		}
		
		public int getBULM() {
			return bulm;
		}
		
		public String getDirection() {
			return "x";
		}
	}

	/**
	 * Each node is one of three kinds, marked by type: LABEL holds child nodes and the phrase
	 * label, TAG holds a single WORD child with the tag as its label, and WORD holds the word
	 * itself.
	 */
	private class ParseTreeNode {
		public static final String WORD = "w";
		public static final String TAG = "t";
		public static final String LABEL = "l";
		
		public String label;
		public String type;
		
		public List nodes;
		
		public ParseTreeNode(String parseText) {
			nodes = new ArrayList();
			String next;
			//Bracketed phrase with a label.
			if (parseText.charAt(0) == '[') {
				//Record the label.
				label = parseText.substring(1, parseText.indexOf(" "));
				type = LABEL;
				// Cuts "[label " from the front and the same number of characters from the end,
				// which is exactly the closing " label]".
				parseText = parseText.substring(("[" + label + " ").length(), 
						(parseText.length() - ("[" + label + " ").length()));
				
				//Get all the child nodes.
				next = getNextNode(parseText);
				
				// getNextNode returns null once the text is used up, which ends the loop.
				while (next != null) {
					nodes.add(new ParseTreeNode(next));
					parseText = parseText.substring(next.length()).trim();
					next = getNextNode(parseText);
				}
			} else if (parseText.indexOf("_") != -1) {
				type = TAG;
				//Handle PoS tags.
				label = parseText.substring(parseText.indexOf("_") + 1);
				nodes.add(new ParseTreeNode(parseText.substring(0, parseText.indexOf("_"))));
 			} else {
				//This is just a word.
				type = WORD;
				label = parseText;
			}
		}
		
		private String getNextNode(String parseText) {
			String ret = null;
			
			if (parseText.length() != 0 && parseText != null) {
				ret = ParseTree.this.getNextNode(parseText);
			}
			return ret;
		}
		
		/*
		 * Get the text w/o tags.
		 */
		public String getText() {
			String ret = "";
			
			// Comparing with == works because type is only ever set to one of the three constants.
			if (type == WORD) {
				ret = label;
			} else {
				for (int i = 0; i < nodes.size(); i++) {
					ret += ((ParseTreeNode) nodes.get(i)).getText();
					if (i < (nodes.size() - 1)) {
						ret += " ";
					}
				}
			}
			
			return ret;
		}
		
		public String getClassedText() {
			return label;
		}
		
		/*
		 * Returns text with tbi
		 */
		public String getTBI() {
			String ret = "";
			
			if (type == WORD) {
				ret = label;
			} else if (type == TAG) {
				// A TAG is written back as word_tag, and a LABEL as "[label children label]".
				ret = ((ParseTreeNode) nodes.get(0)).getTBI() + "_" + label;
			} else {
				ret = "[" + label + " ";
				for (int i = 0; i < nodes.size(); i++) {
					ret += ((ParseTreeNode) nodes.get(i)).getTBI();

					if (i < (nodes.size() - 1)) {
						ret += " ";
					}
				}
				ret = ret + " " + label + "]";
			}
			return ret;
		}
		
	}
	
	
}
