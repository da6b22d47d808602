/*
 * Converts between a labelled parse tree and two flat text forms: a bracketed TBI string, where
 * [NAME ... NAME] or {NAME ... NAME} encloses a labelled group and word_tag marks a tagged word,
 * and nested XML elements. The parsers build TreeImpl nodes under a LABEL named ROOT, and the
 * writers walk a Tree's children back into TBI, XML or plain sentences. The parseDirty variants
 * first strip up to two colon tokens and the first token holding a period, and the classer variant
 * also strips tags and flattens labels. The edit methods either rebuild the tree, moving or
 * renaming words relative to a parent label by position (L, M, R, U or A), or write it to TBI,
 * substitute text and parse again. getExtensions, getPhrases and the group methods list
 * parent-child links and tally them in caller-owned maps that keep counts across calls.
 */
package com.ibm.nlutools.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TreeUtil provides services to deal with Trees and their various representations including
 * TBI and XML.
 * Node types: 1 is a word, 2 is a tag holding one word, 3 is a class.
 */
public class TreeUtil {
	
	/**
	 * Cleans in a fixed order, removeContext before removePeriod and then parseTBI: ":A_fb :B_fb
	 * x_y ._. " becomes ":B_fb x_y ._.", then "x_y ._.", then "x_y", which parses to ROOT holding
	 * a TAG y over word x. Unlike parseTBI, a null string is not accepted, since removeContext
	 * reads it first.
	 */
	public static Tree parseDirtyTBI(String tbi){
		Tree tree = parseTBI(removePeriod(removeContext(tbi)));
		
		return tree;
	}
	
	/**
	 * removeTags runs after the other cleanups, so every word_tag token is reduced to its word and
	 * the parsed tree holds only LABEL and WORD nodes; removeHigherLabels then flattens ROOT's
	 * children. Example: "[!S! a_w [FUND b_f c_f FUND] !S!]" becomes "[!S! a [FUND b c FUND]
	 * !S!]", parses to ROOT[!S![a, FUND[b c]]] and ends as ROOT[a, FUND[b c]].
	 */
	public static Tree parseDirtyClasserTBI(String tbi){
		Tree tree = parseTBI(removeTags(removePeriod(removeContext(tbi))));

		((TreeImpl)tree).setChildren(removeHigherLabels(tree.getChildren()));
		return tree;
	}
	
	/**
	 * Returns a new list in which a LABEL survives only if all its direct children are WORDs and
	 * its text neither starts with '!' nor equals "S"; any other LABEL is replaced where it stood
	 * by the flattened list of its children. WORDs are kept, TAGs are not copied at all, and in
	 * parseDirtyClasserTBI the tags are already gone. Kept nodes are the same objects, not copies.
	 */
	private static Vector removeHigherLabels(Vector test){
		Vector returnMe = new Vector();
		for(int i=0;i<test.size();i++){
			TreeImpl t = (TreeImpl)test.get(i);
			if(t.getType()==Tree.LABEL){
				boolean hasNonchilder = false;
				Vector childrenVec = t.getChildren();
				for(int j=0;j<childrenVec.size();j++){
					TreeImpl child = (TreeImpl)childrenVec.get(j);
					if(child.getType()!=Tree.WORD){
						hasNonchilder=true;
					}
				}
				if(hasNonchilder||t.getText().indexOf("!")==0||t.getText().equals("S")){
					returnMe.addAll(removeHigherLabels(childrenVec));
				} else {
					returnMe.add(t);
				}
			} else if(t.getType()==Tree.WORD){
				returnMe.add(t);
			}
		}
		return returnMe;
	}
	
	/**
	 * Scans one level of TBI left to right and returns its nodes; a bracketed group is cut out
	 * whole and its inside is parsed by recursion. The appended space makes every token, the last
	 * included, end at a space, so indexOf(" ",i) always finds a boundary, and the loop stops
	 * before that padding.
	 */
	private static Vector parseTBIChildren(String tbi){

		tbi += " ";
		Vector children = new Vector();
		int i=0;
		while(i<tbi.length()-1){
			// Square and curly brackets are counted together, so nesting is tracked across both
			// kinds; the label name runs from the bracket to the next space.
			if(tbi.charAt(i)=='['||tbi.charAt(i)=='{'){
				i++;
				String type = tbi.substring(i,tbi.indexOf(" ",i));
				i += type.length()+1;

				StringBuffer treeSB = new StringBuffer();
				// br already counts the opener just consumed, so the copy stops right after the
				// matching closer, which is included in treeSB.
				int br=1;
				int brRight=0;
				while(br!=brRight){
					if(tbi.charAt(i)=='['||tbi.charAt(i)=='{'){
						br++;
					} else if (tbi.charAt(i)==']'||tbi.charAt(i)=='}'){
						brRight++;					
					}
					treeSB.append(tbi.charAt(i));
					i++;
				}
				// Skips the character after the closing bracket, normally the separating space.
				i++;
				String substring = treeSB.toString();
				// Drops the closing " NAME]" from the copy, whose length is the name plus a space
				// and the bracket, so the closer is assumed to repeat the opener's name. Example:
				// "[FOO a b FOO] " copies "a b FOO]" (8 chars), cuts 5 and recurses on "a b".
				substring = substring.substring(0,substring.length()-(type.length()+2));
				
				TreeImpl newChild = new TreeImpl();
				newChild.setText(type);
				newChild.setType(Tree.LABEL);
				newChild.setChildren(parseTBIChildren(substring));
				
				children.add(newChild);
			} else if(tbi.indexOf("_",i)!=-1&&tbi.indexOf("_",i)<tbi.indexOf(" ",i)){
				String term = tbi.substring(i,tbi.indexOf("_",i));
				String type = tbi.substring(tbi.indexOf("_",i)+1,tbi.indexOf(" ",i));
				i += (term+"_"+type).length()+1;
				
				TreeImpl newChild = new TreeImpl();
				newChild.setText(type);
				newChild.setType(Tree.TAG);
				
				Vector newChildChildren = new Vector();
				TreeImpl newChildChild = new TreeImpl();
				newChildChild.setText(term);
				newChildChild.setType(Tree.WORD);
				newChildChildren.add(newChildChild);
				newChild.setChildren(newChildChildren);
				
				children.add(newChild);
			} else {
				// Anything else up to the next space is a plain WORD.
				String word = tbi.substring(i, tbi.indexOf(" ",i));
			
				TreeImpl child = new TreeImpl();
				child.setType(Tree.WORD);
				child.setText(word);
				children.add(child);
				i += word.length()+1;
			}
		}
		return children;
	}
	
	/**
	 * Parses one level of element text: each element becomes a node whose content is parsed by
	 * recursion, and text outside elements splits into WORD nodes at spaces. The trailing space
	 * gives the last word a boundary.
	 */
	private static Vector parseXMLChildren(String xml){
		xml += " ";
		Vector children = new Vector();
		int i=0;
		while(i<xml.length()-1){
			if(xml.charAt(i)=='<'){
				StringBuffer treeSB = new StringBuffer();
				i++;
				// The name is everything between '<' and the next '>'.
				String type = xml.substring(i,xml.indexOf(">",i));
				i += type.length()+1;
				int br=1;
				int brRight=0;
				// Counts start tags (a '<' not opening "</") against end tags until they balance;
				// an end tag appends "</" and moves i two places, so at the balance i sits just
				// past the "</" of the element's own end tag.
				while(br!=brRight){
					// Searching from i-1 returns i only when "</" begins exactly at i.
					if(xml.indexOf("</",i-1)==i){
						brRight++;
						i++;
						treeSB.append("</");
					} else if(xml.charAt(i)=='<'){
						br++;
						treeSB.append(xml.charAt(i));
					} else {
						treeSB.append(xml.charAt(i));
						
					}
					i++;
				}
				// Skips the end tag's name and '>' by the start tag's length, so the end tag is
				// assumed to repeat the start tag's name.
				i += type.length()+1;
				
				String content = treeSB.toString();
				// The copy ends with the "</" of the element's own end tag, and cutting two
				// characters leaves just the content: for "<FUND><fund>x</fund></FUND>" the copy
				// is "<fund>x</fund></" and the recursion gets "<fund>x</fund>".
				String substring = content.substring(0,content.length()-2);
				
				TreeImpl newChild = new TreeImpl();
				newChild.setText(type);
				// A name unchanged by upper-casing becomes a LABEL, any other a TAG: "FUND" is a
				// label, "fund" a tag, and a name with no letters counts as a label.
				if(type.equals(type.toUpperCase())){
					newChild.setType(Tree.LABEL);
				} else {
					newChild.setType(Tree.TAG);
				}
				newChild.setChildren(parseXMLChildren(substring));
				
				children.add(newChild);
			} else {
				String word = xml.substring(i, xml.indexOf(" ",i));
			
				TreeImpl child = new TreeImpl();
				child.setType(Tree.WORD);
				child.setText(word);
				children.add(child);
				i += word.length()+1;
			}
		}
		return children;
	}
	
	/**
	 * The parsed top level hangs under a new LABEL named ROOT; the writers here serialize only
	 * children, so ROOT itself never appears in their output.
	 */
	public static Tree parseTBI(String tbi){
		if(tbi==null){
			return null;
		}
		
		TreeImpl returnMe = new TreeImpl();
		Vector children = parseTBIChildren(tbi);
		returnMe.setType(Tree.LABEL);
		returnMe.setText("ROOT");
		returnMe.setChildren(children);
		
		return returnMe;
	}
	
	/**
	 * The XML needs no single root element, since each top-level element or word becomes a child
	 * of ROOT.
	 */
	public static Tree parseXML(String xml){
		if(xml==null){
			return null;
		}

		TreeImpl returnMe = new TreeImpl();
		Vector children = parseXMLChildren(xml);
		returnMe.setType(Tree.LABEL);
		returnMe.setText("ROOT");
		returnMe.setChildren(children);
		
		return returnMe;
	}
	
	/**
	 * Runs sample strings through the parsers, writers and edit methods; most results are
	 * discarded, and only one phrase list and the final extension list are printed.
	 */
	public static void main(String args[]){
		HashMap groupCount = new HashMap();
		HashMap classParentCount = new HashMap();
		HashMap classChildCount = new HashMap();
		List groups = getExtensionGroups(parseTBI("foo foo foo"),groupCount, classParentCount, classChildCount);
		
		Extension classerLeftLeaf = null;
		Extension classerLeftClass = null;
		
		//[foo foo [FOO foo foo foo FOO] foo foo ]
		Tree treeClasser = parseTBI("foo foo [FOO foo foo foo FOO] foo foo");
		// Each replace method builds a new tree and leaves its argument unchanged, so these calls
		// all start from the same parsed input.
		replaceRootWithRootExtension(treeClasser,"foo","L","fooX");
		replaceRootWithRootExtension(treeClasser,"foo","R","fooX");
		replaceRootWithRootExtension(treeClasser,"foo","M","fooX");
		replaceRootWithRootExtension(treeClasser,"foo","A","fooX");
		replaceRootWithRootExtension(treeClasser,"foo","U","fooX");
		replaceRootWithRootExtension(parseTBI("foo"),"foo","U","fooX");
		treeClasser = parseTBI("foo foo [FOO foo foo foo FOO] foo foo");
		replaceRootWithNonRootExtension(treeClasser,"foo","L","FOO","fooX");
		replaceRootWithNonRootExtension(treeClasser,"foo","R","FOO","fooX");
		replaceRootWithNonRootExtension(treeClasser,"foo","M","FOO","fooX");
		replaceRootWithNonRootExtension(treeClasser,"foo","A","FOO","fooX");
		replaceRootWithNonRootExtension(treeClasser,"foo","U","FOO","fooX");
		replaceRootWithNonRootExtension(parseTBI("foo"),"foo","U","FOO","fooX");
		treeClasser = parseTBI("foo foo [FOO foo foo foo FOO] foo foo");
		replaceNonRootWithRootExtension(treeClasser,"foo","FOO","L","fooX");
		replaceNonRootWithRootExtension(treeClasser,"foo","FOO","R","fooX");
		replaceNonRootWithRootExtension(treeClasser,"foo","FOO","M","fooX");
		replaceNonRootWithRootExtension(treeClasser,"foo","FOO","A","fooX");
		replaceNonRootWithRootExtension(treeClasser,"foo","FOO","U","fooX");
		replaceNonRootWithRootExtension(parseTBI("foo foo [FOO foo FOO] foo foo"),"foo","FOO","U","fooX");
		treeClasser = parseTBI("foo foo [FOO foo foo foo FOO] foo foo");
		replaceNonRootWithNonRootExtension(treeClasser,"foo","FOO","L","fooX","FOOX");
		replaceNonRootWithNonRootExtension(treeClasser,"foo","FOO","R","fooX","FOOX");
		replaceNonRootWithNonRootExtension(treeClasser,"foo","FOO","M","fooX","FOOX");
		replaceNonRootWithNonRootExtension(treeClasser,"foo","FOO","A","fooX","FOOX");
		replaceNonRootWithNonRootExtension(treeClasser,"foo","FOO","U","fooX","FOOX");
		replaceNonRootWithNonRootExtension(parseTBI("foo foo [FOO foo FOO] foo foo"),"foo","FOO","U","fooX","FOOX");
		
		PhraseExtension pe1 = new PhraseExtension("FUND","fidelity magellan");
		PhraseExtension pe2 = new PhraseExtension("FUND","some fund i own");
		editPhraseExtension(parseTBI("i want [FUND fidelity magellan FUND]"),pe1,pe2);		
		getPhrases(parseTBI("[FUND equity income fund FUND]"));
		System.out.println(getPhrases(parseTBI("i'd like more information on these [FUND fundX FUND]")));
		
		parseDirtyTBI(":DEFINFO :CONTRIB-TYPE only the type that i am contributing the most money towards ._skip-c ");
		parseDirtyTBI("{!YKT! :DEFINFO_fb :CONTRIB-TYPE_fb {TRANSACTION {DEFERRAL-GR {ALL all_all ALL} {MTYPE-REF types_mtypes-ref MTYPE-REF} DEFERRAL-GR} TRANSACTION} ._. !YKT!} ");
		
		parseTBI("{S combination_word of_word {NUMBER two_number NUMBER} loans_word S}");
		getTBI(parseXML("<YKT><TRANSACTION><PENDING-GR><ALL><all>all</all></ALL><NULL><null>types</null><null>of</null></NULL><PENDING-REF><pending-ref>pending</pending-ref><pending-ref>transactions</pending-ref></PENDING-REF></PENDING-GR></TRANSACTION></YKT>"));
		parseXML("<FUND><fund>FUND</fund></FUND>");
		parseXML("<!YKT!><TRANSACTION><INFO-GR><FUND><fund>FUND</fund></FUND></INFO-GR></TRANSACTION></!S!>");
		parseXML("i'd like more information on these <FUND>fundX</FUND>");
		parseDirtyTBI("[!YKT! :DEFINFO_fb :CONTRIB-TYPE_fb [TRANSACTION [DEFERRAL-GR [ALL all_all ALL] [MTYPE-REF types_mtypes-ref MTYPE-REF] DEFERRAL-GR] TRANSACTION] ._. !YKT!] ");
		parseDirtyTBI("[TO-DO [!S! IGNORE_fb ._. !S!] TO-DO] ");
		parseDirtyTBI("[!YKT! :LITREQ_fb :Confirmation_fb on_null second_null thought_null i'd_null like_null a_null decisions_null [TRANSACTION [LIT-GR [LIT enrollment_lit-enroll packet_lit-type LIT] [NOT rather_not than_null [LIT-GR [LIT PLAN_lit-plan LIT] decisions_null [LIT enrollment_lit-enroll kit_lit-type LIT] LIT-GR] NOT] [LIT-REF send_lit-ref LIT-REF] LIT-GR] TRANSACTION] me_null the_null general_null one_null ._. !YKT!] ");
		
		Tree test;
		test = parseDirtyTBI("[!S! :SALARYDEFERRAL_word :CheckIfInvestmentMixRequired_word [PERCENT percentX_percent-X PERCENT] now_word what_word was_word that_word about_word the_word mix_word what_word do_word i_word have_word to_word do_word !S!]");
		getSentence(test);
		getTBI(test);
		getClassedSentence(test);
		
		test = parseDirtyTBI("[!S! :LITREQ_word :DETAIL_word i_word just_word need_word a_word copy_word of_word my_word most_word recent_word statement_word !S!]");
		test = parseDirtyTBI("[!S! :MAINMENU_word :MAYIHELPYOU_word combination_word of_word [NUMBER two_number NUMBER] loans_word !S!]");
		test = parseDirtyTBI("[IGNORE :MAINMENU_word :MAYIHELPYOU_word i_word would_word like_word to_word talk_word to_word [NAME pat_name lee_name NAME] extension_word [NUMBER two_extension five_extension one_extension two_extension NUMBER] IGNORE] ");
		
		test = parseDirtyTBI(":MAINMENU_word :MAYIHELPYOU_word the_word [FUND fidelity_fund fund_fund FUND] option_word i_word need_word a_word description_word of_word this_word ");
		getClassedSentence(test);
		System.out.println(getExtensions(test));
	}
	
	/**
	 * Removes the first ':' token, from the colon to the next space, then a second one if present;
	 * a third stays. Example: "x :A :B :C y" becomes "x :B :C y", then "x :C y". Each removed ':'
	 * token needs a space after it, otherwise substring receives -1 and throws.
	 */
	private static String removeContext(String tbi){
		if(tbi.indexOf(":")!=-1){
			tbi = (tbi.substring(0,tbi.indexOf(":"))+tbi.substring(tbi.indexOf(" ",tbi.indexOf(":"))).trim());
			if(tbi.indexOf(":")!=-1){
				String tbi1 = (tbi.substring(0,tbi.indexOf(":"))+tbi.substring(tbi.indexOf(" ",tbi.indexOf(":"))).trim());
				tbi = tbi1;
			}
		}
		return tbi;
	}
	
	/**
	 * Cuts each token's text from its first '_' to the next space, keeping the space, so "a_w b_x
	 * c" becomes "a b c"; tokens without an underscore, such as "[FOO", pass through. When the
	 * underscore's token is last with no space after it, the rest of that token is dropped.
	 */
	private static String removeTags(String tbi){
		String newTBI = "";
		int i = -1;
		while((i=tbi.indexOf("_"))!=-1){
			newTBI += tbi.substring(0, i);
			
			int j = tbi.indexOf(" ",i+1);
			if(j==-1){
				tbi = "";
				break;
			} else {
				tbi = tbi.substring(j);
			}
		}
		newTBI += tbi;
		return newTBI;
	}
	
	/**
	 * Removes the first token containing '.', together with the character before it (the
	 * separating space). "a ._. b" becomes "a" + " b", which is "a b". If the '.' is at index 0,
	 * nothing is kept before it.
	 */
	private static String removePeriod(String tbi){
		String newTBI = "";
		int i = -1;
		i = tbi.indexOf(".");
		if(i!=-1){
			newTBI += tbi.substring(0, Math.max(i-1, 0));
			
			// The appended space gives a '.' token at the very end a boundary, so j always lands
			// on a space.
			int j = (tbi+" ").indexOf(" ",i);
			if(j!=-1){
				newTBI+= (tbi+" ").substring(j);
			}
			return newTBI.trim();
		} else {
			return tbi;
		}
	}
	
	/**
	 * Replaces non-overlapping occurrences left to right, resuming just after each match, so
	 * inserted text is never rescanned. One pass does not fold longer runs: replace("a   b","  ","
	 * ") gives "a  b". pattern must be non-empty.
	 */
	public static String replace(String str, String pattern, String replace) {
	    int s = 0;
	    int e = 0;
	    StringBuffer result = new StringBuffer();
	    str.trim();
	    while ((e = str.indexOf(pattern, s)) >= 0) {
	        result.append(str.substring(s, e));
	        result.append(replace);
	        s = e+pattern.length();
	    }
	    result.append(str.substring(s));
	    return result.toString();
	}
		
	/**
	 * Writes children in order, each followed by a space: LABEL as "[NAME ... NAME]", TAG as its
	 * first child's text, '_' and the tag, WORD as its text. Inner text ends in a space, so
	 * joining " NAME]" leaves two spaces that replace folds to one; the result keeps a trailing
	 * space. Example: ROOT[a, TAG x over b, FOO[c]] gives "a b_x [FOO c FOO] ", which parseTBI
	 * reads back.
	 */
	public static String getTBI(Tree tree){
		String tbi = "";
		Vector children = tree.getChildren();
		for(int i=0;i<children.size();i++){
			Tree child = (Tree)children.get(i);
			
			if(child.getType()==Tree.LABEL){
				tbi += "["+child.getText()+" ";
				tbi += getTBI(child);
				tbi += " "+child.getText()+"] ";
			} else if(child.getType()==Tree.TAG){
				tbi += ((Tree)child.getChildren().get(0)).getText() + "_" + child.getText() + " ";
			} else if(child.getType()==Tree.WORD){
				tbi += child.getText() + " ";
			}
		}
		
		return replace(tbi,"  "," ");
	}
	
	/**
	 * Same walk as getXML, except that word text passes through StringUtil.escapeXML before it is
	 * written.
	 */
	public static String getXMLforExport(Tree tree){
		String xml = "";
		Vector children = tree.getChildren();
		for(int i=0;i<children.size();i++){
			String newXML = "";
			Tree child = (Tree)children.get(i);
			if(child.getType()==Tree.LABEL){
				newXML += "<"+child.getText()+">";
				newXML += getXMLforExport(child);
				newXML += "</"+child.getText()+">";
			} else if(child.getType()==Tree.TAG){
				newXML += "<"+child.getText()+">";
				newXML += getXMLforExport(child);
				newXML += "</"+child.getText()+">";
			} else if(child.getType()==Tree.WORD){
				newXML += StringUtil.escapeXML(child.getText()) + " ";
			}
			
			xml += newXML;
		}
		return xml.trim();
	}
	
	/**
	 * LABEL and TAG nodes both become <name>...</name>, so on reading, parseXML's upper-case test
	 * alone decides their type. Each word is followed by a space and each level is trimmed, so
	 * ROOT[a, FOO[b]] gives "a <FOO>b</FOO>", and adjacent elements have no space between them.
	 */
	public static String getXML(Tree tree){
		String xml = "";
		Vector children = tree.getChildren();
		for(int i=0;i<children.size();i++){
			String newXML = "";
			Tree child = (Tree)children.get(i);
			if(child.getType()==Tree.LABEL){
				newXML += "<"+child.getText()+">";
				newXML += getXML(child);
				newXML += "</"+child.getText()+">";
			} else if(child.getType()==Tree.TAG){
				newXML += "<"+child.getText()+">";
				newXML += getXML(child);
				newXML += "</"+child.getText()+">";
			} else if(child.getType()==Tree.WORD){
				newXML += child.getText() + " ";
			}
			
			xml += newXML;
		}
		return xml.trim();
	}
	
	/**
	 * Like getTBI, but a TAG writes only its word, so tags vanish while labels stay: "[FOO b_x
	 * FOO] c" gives "[FOO b FOO] c". Each level is trimmed instead of passed through replace.
	 */
	public static String getClassTreeTBI(Tree tree){
		String tbi = "";
		Vector children = tree.getChildren();
		for(int i=0;i<children.size();i++){
			Tree child = (Tree)children.get(i);
			if(child.getType()==Tree.LABEL){
				tbi += "["+child.getText()+" ";
				tbi += getClassTreeTBI(child);
				tbi += " "+child.getText()+"] ";
			} else if(child.getType()==Tree.TAG){
				tbi += ((Tree)child.getChildren().get(0)).getText() + " ";
			} else if(child.getType()==Tree.WORD){
				tbi += child.getText() + " ";
			}
		}
		
		return tbi.trim();
	}
	
	/**
	 * Collects WORD text at every depth in order, dropping label and tag names: "[FOO a b_x FOO]
	 * c" gives "a b c".
	 */
	public static String getSentence(Tree tree){
		String sentence = "";
		Vector children = tree.getChildren();
		for(int i=0;i<children.size();i++){
			Tree child = (Tree)children.get(i);
						
			if(child.getType()==Tree.WORD){
				sentence += child.getText() + " ";
			} else {
				sentence += getSentence(child) + " ";
			}
		}
		
		return sentence.trim();
	}
	
	/**
	 * Looks one level deep only: a LABEL is written as its name rather than its words, and a TAG
	 * as its word, so "the [FUND a_fund b_fund FUND] option" gives "the FUND option".
	 */
	public static String getClassedSentence(Tree tree){
		String sentence = "";
		Vector children = tree.getChildren();
		for(int i=0;i<children.size();i++){
			Tree child = (Tree)children.get(i);
						
			if(child.getType()==Tree.LABEL){
				sentence += child.getText() + " ";
			} else if(child.getType()==Tree.WORD){
				sentence += child.getText() + " ";
			} else if(child.getType()==Tree.TAG){
				sentence += ((Tree)child.getChildren().get(0)).getText() + " ";
			}
		}
		
		return sentence.trim();
	}
	

	
	/**
	 * One PhraseExtension per top-level LABEL, pairing its name with its direct children's texts
	 * joined by single spaces; top-level words and tags give none. A child TAG or LABEL
	 * contributes its own name, so "[FUND equity_x income FUND]" gives (FUND, "x income").
	 */
	public static List getPhrases(Tree tree){
		List phrases = new ArrayList();
		Vector children = tree.getChildren();
		for(int i=0;i<children.size();i++){
			Tree child = (Tree)children.get(i);
			if(child.getType()==Tree.LABEL){
				String words = "";
				List termChildren = child.getChildren();
				for(int j=0;j<termChildren.size();j++){
					words += ((Tree)termChildren.get(j)).getText() + (j>=termChildren.size()-1?"":" ");
				}
				PhraseExtension phrase = new PhraseExtension(child.getText(),words);
				phrases.add(phrase);
			}
		}
		
		return phrases;
	}
	
	/**
	 * Chooses one of four rebuilds by whether each parent is "ROOT"; the four tests cover every
	 * case, so exactly one runs. The two NonRoot methods take the child before the parent, hence
	 * the swapped argument order.
	 */
	public static Tree editClassTreeExtension(Tree autoClasserTree, String sourceParent, String sourceChild, String direction, String fixParent, String fixChild) {
		if(sourceParent.equals("ROOT")&&fixParent.equals("ROOT")){
			autoClasserTree = replaceRootWithRootExtension(autoClasserTree,sourceChild,direction,fixChild);
		} else if(sourceParent.equals("ROOT")&&!fixParent.equals("ROOT")){
			autoClasserTree = replaceRootWithNonRootExtension(autoClasserTree,sourceChild,direction,fixParent,fixChild);
		} else if(!sourceParent.equals("ROOT")&&fixParent.equals("ROOT")){
			autoClasserTree = replaceNonRootWithRootExtension(autoClasserTree,sourceChild,sourceParent,direction,fixChild);
		} else if(!sourceParent.equals("ROOT")&&!fixParent.equals("ROOT")){
			autoClasserTree = replaceNonRootWithNonRootExtension(autoClasserTree,sourceChild,sourceParent,direction,fixChild,fixParent);
		}
		
		return autoClasserTree;
	}
	
	/**
	 * The fix's direction is not read; only the source direction selects positions.
	 */
	public static Tree editExtension(Tree autoClasserTree, Extension source, Extension fix) {
		return editClassTreeExtension(autoClasserTree,source.getParent(),source.getChild(),source.getDirection(),fix.getParent(),fix.getChild());
	}
	
	/**
	 * Builds a new ROOT from the top-level children: a WORD equal to sourceChild at a selected
	 * position is wrapped as a new LABEL fixParent holding one WORD fixChild. Other children are
	 * copied shallowly and keep sharing their child lists.
	 */
	private static Tree replaceRootWithNonRootExtension(Tree value, String sourceChild, String direction, String fixParent, String fixChild) {
		TreeImpl newTree = new TreeImpl();
		newTree.setText("ROOT");
		newTree.setType(Tree.LABEL);
		
		Vector childrenVec = new Vector();

		int childrenLength = value.getChildren().size();
		for(int i=0;i<value.getChildren().size();i++){
			Tree child = (Tree)value.getChildren().get(i);
			// Position rules shared by the replace methods: U needs exactly one child, L index 0,
			// R the last index, M any index strictly between, the last three only with two or more
			// children, and A any index. Positions count every child, labels included, so in "foo
			// foo [FOO ... FOO] foo foo" M selects indices 1 and 3.
			if(child.getText().equals(sourceChild)&&child.getType()==Tree.WORD&&((direction.equals("U")&&childrenLength==1)
					||(direction.equals("M")&&childrenLength>1&&i>0&&i<childrenLength-1)
					||(direction.equals("L")&&childrenLength>1&&i==0)
					||(direction.equals("R")&&childrenLength>1&&i==childrenLength-1)
					||direction.equals("A"))){
				TreeImpl classChild = new TreeImpl();
				classChild.setText(fixParent);
				classChild.setType(Tree.LABEL);

				Vector grandchild = new Vector();
				TreeImpl firstChild = new TreeImpl();
				firstChild.setText(fixChild);
				firstChild.setType(Tree.WORD);
				grandchild.add(firstChild);
				classChild.setChildren(grandchild);
				
				childrenVec.add(classChild);
			} else {
				TreeImpl child2 = new TreeImpl();
				child2.setText(child.getText());
				child2.setType(child.getType());
				child2.setChildren(child.getChildren());
				childrenVec.add(child2);
			}
		}
		
		newTree.setChildren(childrenVec);
		return newTree;
	}
	
	/**
	 * Same selection as replaceRootWithNonRootExtension, but the matched WORD simply takes the
	 * text fixChild and stays at ROOT level, keeping the old node's child list.
	 */
	private static Tree replaceRootWithRootExtension(Tree value, String sourceChild,
			String direction, String fixChild) {
		TreeImpl newTree = new TreeImpl();
		newTree.setText("ROOT");
		newTree.setType(Tree.LABEL);
		
		Vector childrenVec = new Vector();
		
		int childrenLength = value.getChildren().size();
		for(int i=0;i<value.getChildren().size();i++){
			Tree child = (Tree)value.getChildren().get(i);
			if(child.getText().equals(sourceChild)&&child.getType()==Tree.WORD&&((direction.equals("U")&&childrenLength==1)
					||(direction.equals("M")&&childrenLength>1&&i>0&&i<childrenLength-1)
					||(direction.equals("L")&&childrenLength>1&&i==0)
					||(direction.equals("R")&&childrenLength>1&&i==childrenLength-1)
					||direction.equals("A"))){
				TreeImpl classChild = new TreeImpl();
				classChild.setText(fixChild);
				classChild.setType(Tree.WORD);
				classChild.setChildren(child.getChildren());
				
				childrenVec.add(classChild);
			} else {
				TreeImpl child2 = new TreeImpl();
				child2.setText(child.getText());
				child2.setType(child.getType());
				child2.setChildren(child.getChildren());
				childrenVec.add(child2);
			}
		}
		
		newTree.setChildren(childrenVec);
		return newTree;	
	}
	
	/**
	 * Lifts matching children out of each top-level LABEL named sourceParent up to ROOT level as
	 * WORD fixChild, splitting the label so that each run of unmatched children becomes its own
	 * sourceParent label. Positions are taken inside the label, and the child's type is not
	 * checked. Example: [FOO a foo b FOO] with A and fixChild X becomes [FOO a FOO] X [FOO b FOO];
	 * if every child matches, the label disappears.
	 */
	private static Tree replaceNonRootWithRootExtension(Tree value, String sourceChild,
			String sourceParent, String direction, String fixChild) {
		TreeImpl newTree = new TreeImpl();
		newTree.setText(value.getText());
		newTree.setType(value.getType());
		
		Vector childrenVec = new Vector();
		for(int i=0;i<value.getChildren().size();i++){
			TreeImpl newInnerTree = new TreeImpl();
			newInnerTree.setText(sourceParent);
			newInnerTree.setType(Tree.LABEL);
			Vector newChildrenVec = new Vector();
			
			Tree child = (Tree)value.getChildren().get(i);
			if(child.getType()==Tree.LABEL&&child.getText().equals(sourceParent)){
				Vector innerChildrenVec = new Vector();
				int innerChildrenLength = child.getChildren().size();
				for(int j=0;j<child.getChildren().size();j++){
					Tree grandchild = (Tree)child.getChildren().get(j);
					if(grandchild.getText().equals(sourceChild)&&((direction.equals("U")&&innerChildrenLength==1)
							||(direction.equals("M")&&innerChildrenLength>1&&j>0&&j<innerChildrenLength-1)
							||(direction.equals("L")&&innerChildrenLength>1&&j==0)
							||(direction.equals("R")&&innerChildrenLength>1&&j==innerChildrenLength-1)
							||direction.equals("A"))){
						TreeImpl grandgrandchild = new TreeImpl();
						grandgrandchild.setText(fixChild);
						grandgrandchild.setType(Tree.WORD);
						// Closes the run gathered so far before adding the lifted word so order is
						// kept; an empty run makes no label.
						if(newChildrenVec.size()>0){
							newInnerTree.setChildren(newChildrenVec);
							innerChildrenVec.add(newInnerTree);
							newChildrenVec = new Vector();
							newInnerTree = new TreeImpl();
							newInnerTree.setText(sourceParent);
							newInnerTree.setType(Tree.LABEL);
						}
						innerChildrenVec.add(grandgrandchild);
					} else {
						newChildrenVec.add(grandchild);
					}
				}
				if(newChildrenVec.size()>0){
					newInnerTree.setChildren(newChildrenVec);
					innerChildrenVec.add(newInnerTree);
				}
				childrenVec.addAll(innerChildrenVec);
			} else {
				// Other top-level children are reused as the same objects.
				childrenVec.add(value.getChildren().get(i));
			}
		}
		
		newTree.setChildren(childrenVec);
		return newTree;	
	}
	
		/**
		 * Inside each top-level LABEL named sourceParent, replaces matching children with WORD
		 * fixChild and, if at least one matched, renames the whole rebuilt label fixParent,
		 * unmatched siblings included. Example: [FOO a foo FOO] with A, fixChild fooX and
		 * fixParent FOOX gives [FOOX a fooX FOOX]; a label with no match keeps its name.
		 */
		private static Tree replaceNonRootWithNonRootExtension(Tree value, String sourceChild,
				String sourceParent, String direction, String fixChild, String fixParent) {
			TreeImpl newTree = new TreeImpl();
			newTree.setText(value.getText());
			newTree.setType(value.getType());
			
			Vector childrenVec = new Vector();
			for(int i=0;i<value.getChildren().size();i++){
				TreeImpl newInnerTree = new TreeImpl();
				newInnerTree.setText(sourceParent);
				newInnerTree.setType(Tree.LABEL);
				Vector newChildrenVec = new Vector();
				
				Tree child = (Tree)value.getChildren().get(i);
				if(child.getType()==Tree.LABEL&&child.getText().equals(sourceParent)){
					int innerChildrenLength = child.getChildren().size();
					for(int j=0;j<child.getChildren().size();j++){
						Tree grandchild = (Tree)child.getChildren().get(j);
						if(grandchild.getText().equals(sourceChild)&&((direction.equals("U")&&innerChildrenLength==1)
								||(direction.equals("M")&&innerChildrenLength>1&&j>0&&j<innerChildrenLength-1)
								||(direction.equals("L")&&innerChildrenLength>1&&j==0)
								||(direction.equals("R")&&innerChildrenLength>1&&j==innerChildrenLength-1)
								||direction.equals("A"))){
							TreeImpl grandgrandchild = new TreeImpl();
							grandgrandchild.setText(fixChild);
							grandgrandchild.setType(Tree.WORD);
							newInnerTree.setText(fixParent);
							newChildrenVec.add(grandgrandchild);
						} else {
							newChildrenVec.add(grandchild);
						}
					}
					newInnerTree.setChildren(newChildrenVec);
					childrenVec.add(newInnerTree);
				} else {
					childrenVec.add(value.getChildren().get(i));
				}
			}
			
			newTree.setChildren(childrenVec);
			return newTree;	
		}
	
	/**
	 * Works on TBI text: the source is spelled "[P words P]", as getTBI writes a label of plain
	 * words, and the fix either the same way or as bare words when its parent is ROOT; both go to
	 * StringUtil.replace and the text is parsed again. A label whose words carry tags is written
	 * as word_tag in the TBI, so the plain-word spelling does not match it.
	 */
	public static Tree editPhraseExtension(Tree classTree, PhraseExtension source, PhraseExtension fix) {
		String tbi = getTBI(classTree);
		String match = "["+source.getParent()+" "+source.getChild()+" "+source.getParent()+"]";
		String replace = "";
		if(fix.getParent().equals("ROOT")){
			replace = fix.getChild();
		} else {
			replace = "["+fix.getParent()+" "+fix.getChild()+" "+fix.getParent()+"]";
		}
		tbi = StringUtil.replace(tbi,match,replace);
		
		return parseTBI(tbi);
	}
	
	/**
	 * childCount persists across calls: a phrase already present is only counted up, and only
	 * phrases first seen now, in this or any earlier call with the same map, are returned.
	 * groupCount then maps each returned phrase to how many returned phrases share its words,
	 * whatever the label; new (FUND, "a b") and (NAME, "a b") each get 2.
	 */
	public static List getPhraseGroups(Tree tree, HashMap childCount, HashMap groupCount){
		List phrases = getPhrases(tree);
		List uniqPhrases = new ArrayList();
		for(int i=0;i<phrases.size();i++){
			PhraseExtension p = (PhraseExtension)phrases.get(i);
			if(childCount.get(p)!=null){
				childCount.put(p,new Integer(((Integer)childCount.get(p)).intValue()+1));
			} else {
				uniqPhrases.add(p);
				childCount.put(p,new Integer(1));
			}
		}		
		
		HashMap thisCount = new HashMap();
		for(int i=0;i<uniqPhrases.size();i++){
			PhraseExtension p = (PhraseExtension)uniqPhrases.get(i);
			String key = p.getChild();
			if(thisCount.get(key)!=null){
				thisCount.put(key,new Integer(((Integer)thisCount.get(key)).intValue()+1));
			} else {
				thisCount.put(key,new Integer(1));
			}
		}		
		for(int i=0;i<uniqPhrases.size();i++){
			PhraseExtension p = (PhraseExtension)uniqPhrases.get(i);
			groupCount.put(p,(Integer)thisCount.get(p.getChild()));
		}		
		
		return uniqPhrases;
	}
	
	/**
	 * Same scheme as getPhraseGroups for Extension objects. parentCount gets, for each returned
	 * extension, how many returned ones share child, child type, parent and parent type, so
	 * extensions differing in direction are counted together; groupCount keys on child and child
	 * type only. Example: new (ROOT, foo, L) and (ROOT, foo, R) get 2 in both maps.
	 */
	public static List getExtensionGroups(Tree tree, HashMap childCount, HashMap parentCount, HashMap groupCount){
		List extensions = getExtensions(tree);
		List uniqExtensions = new ArrayList();
		for(int i=0;i<extensions.size();i++){
			Extension e = (Extension)extensions.get(i);
			if(childCount.get(e)!=null){
				childCount.put(e,new Integer(((Integer)childCount.get(e)).intValue()+1));
			} else {
				uniqExtensions.add(e);
				childCount.put(e,new Integer(1));
			}
		}		
		
		HashMap thisCount = new HashMap();
		for(int i=0;i<uniqExtensions.size();i++){
			Extension e = (Extension)uniqExtensions.get(i);
			String key = e.getChild()+","+e.getChildType()+","+e.getParent()+","+e.getParentType();
			if(thisCount.get(key)!=null){
				thisCount.put(key,new Integer(((Integer)thisCount.get(key)).intValue()+1));
			} else {
				thisCount.put(key,new Integer(1));
			}
		}		
		for(int i=0;i<uniqExtensions.size();i++){
			Extension e = (Extension)uniqExtensions.get(i);
			parentCount.put(e,(Integer)thisCount.get(e.getChild()+","+e.getChildType()+","+e.getParent()+","+e.getParentType()));
		}
		
		thisCount = new HashMap();
		for(int i=0;i<uniqExtensions.size();i++){
			Extension e = (Extension)uniqExtensions.get(i);
			String key = e.getChild()+","+e.getChildType();
			if(thisCount.get(key)!=null){
				thisCount.put(key,new Integer(((Integer)thisCount.get(key)).intValue()+1));
			} else {
				thisCount.put(key,new Integer(1));
			}
		}		
		for(int i=0;i<uniqExtensions.size();i++){
			Extension e = (Extension)uniqExtensions.get(i);
			groupCount.put(e,(Integer)thisCount.get(e.getChild()+","+e.getChildType()));
		}
		
		return uniqExtensions;
	}
	
	/**
	 * Builds one Extension per parent-child link under a LABEL from parent text, child text, their
	 * types and a direction: U for an only child, L first, R last, M otherwise. A child LABEL's
	 * own links come before its link to the parent; a TAG gives a "T" link to its first word, then
	 * its parent link. Non-LABEL trees give an empty list. Example: "a [FOO b FOO]" gives
	 * (ROOT,a,L), (FOO,b,U), (ROOT,FOO,R).
	 */
	public static List getExtensions(Tree tree){
		List extensions = new ArrayList();
		if(tree.getType()==Tree.LABEL){
			Vector grandchildren = tree.getChildren();
			for(int i=0;i<grandchildren.size();i++){

				Tree grandchild = ((Tree)grandchildren.get(i));
				if(grandchild.getType()==Tree.LABEL){
					List innerExtensions = getExtensions(grandchild);
					String direction = grandchildren.size()==1?"U":i==0?"L":i==grandchildren.size()-1?"R":"M";
					Extension extension = new Extension(tree.getText(),grandchild.getText(),tree.getType(),grandchild.getType(),direction);
					extensions.addAll(innerExtensions);
					extensions.add(extension);
				} else if(grandchild.getType()==Tree.TAG){
					Tree greatGrandchild = (Tree)grandchild.getChildren().get(0);
					Extension extension = new Extension(grandchild.getText(),greatGrandchild.getText(),grandchild.getType(),greatGrandchild.getType(),"T");
					String direction = grandchildren.size()==1?"U":i==0?"L":i==grandchildren.size()-1?"R":"M";
					Extension extension1 = new Extension(tree.getText(),grandchild.getText(),tree.getType(),grandchild.getType(),direction);
					extensions.add(extension);
					extensions.add(extension1);
				} else if(grandchild.getType()==Tree.WORD){
					String direction = grandchildren.size()==1?"U":i==0?"L":i==grandchildren.size()-1?"R":"M";
					Extension extension = new Extension(tree.getText(),grandchild.getText(),tree.getType(),grandchild.getType(),direction);
					extensions.add(extension);
				}
			}
		}
		return extensions;
	}

	/**
	 * The trailing space stops a match from running into a longer word on the right, and a match
	 * has to start the TBI or follow a space, so "oo " does not match inside "foo " or "x_oo ".
	 */
	public static Tree editWord(Tree classTree, String source, String fix) {
		String tbi = getTBI(classTree);

		//Pad for word boundaries...
		tbi+=" ";
		source+=" ";
		fix+=" ";
		
		// The lookbehind (?<![^ ]) accepts a match at the start or after a space; Pattern.quote
		// makes source literal and quoteReplacement keeps '$' and '\' in fix literal. The
		// lookbehind reads the unreplaced text, so adjacent matches all change: source foo and fix
		// bar turn "foo foo foo_x" into "bar bar foo_x".
		tbi = tbi.replaceAll("(?<![^ ])"+Pattern.quote(source),Matcher.quoteReplacement(fix));
		tbi = tbi.trim();
		
		return parseTBI(tbi);
	}
	
	/**
	 * Same padding and replacement as editWord, for a multi-word source: "a b" matches only where
	 * "a" starts a token, and since the TBI spells tagged words as word_tag and labels in
	 * brackets, a source must use that spelling, as in "[FOO a FOO]".
	 */
	public static Tree editPhrase(Tree classTree, String source, String fix) {
		String tbi = getTBI(classTree);

		//Pad for word boundaries...
		tbi+=" ";
		source+=" ";
		fix+=" ";
		
		tbi = tbi.replaceAll("(?<![^ ])"+Pattern.quote(source),Matcher.quoteReplacement(fix));
		tbi = tbi.trim();
		
		return parseTBI(tbi);
	}
}
