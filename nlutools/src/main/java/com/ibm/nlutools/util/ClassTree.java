/*
 * Parses a bracketed tagged sentence in which words are written as text_tag and classes as [LABEL
 * ... LABEL], and renders it back as plain text or in the bracketed form. The constructor strips
 * the outer root bracket, drops two leading context tokens when a colon is present, then cuts the
 * rest into top-level nodes with getNextNode; each class node splits its own body the same way,
 * recursively. For the sample in main, the nodes are only, the, most and class FUND holding
 * aggressive and funds, so getText gives "only the most aggressive funds".
 */
package com.ibm.nlutools.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class ClassTree {
  private List nodes = new ArrayList();
  /**
   * Holds the input after the root and context are stripped, set once by parseTBI.
   */
  private String tbi = null;

  public static void main(String[] args){
    ClassTree ct = new ClassTree("[!S! :APPROACH_word :FUND_word only_word the_word most_word [FUND aggressive_fund funds_fund FUND] !S!]");
    String str = ct.getText();
    str = ct.getClassedText();
    str = ct.getTBI();
  }


  private class ClassTreeNode {

    public static final String WORD = "w";
    public static final String CLASS = "c";

    public String label;
    public String type;
    public List nodes = new ArrayList();

    public ClassTreeNode(String node){

      // The label is the text between '[' and the first space, and the body lies between "[LABEL "
      // and the first " LABEL]".
      if (node.charAt(0)=='['){
	label = node.substring(1, node.indexOf(" "));
	type = CLASS;
	String nodestr = node.substring(("["+label).length()+1, node.indexOf(" "+label+"]"));
	// Children are taken one node at a time, so a class nested inside another class stays
	// whole.
	nodestr = nodestr.trim();
	while (nodestr.length()>0){
	  String child = getNextNode(nodestr);
	  nodestr = nodestr.substring(child.length()).trim();
	  nodes.add(new ClassTreeNode(child));
	}
      }
      else {
	type = WORD;
	// Keeps the text before the first underscore, so "aggressive_fund" becomes "aggressive"; a
	// word with no underscore makes indexOf return -1 and substring throw.
	label = node.substring(0, node.indexOf("_"));
      }
    }

    public String getText(){ 
      // Reference comparison works because type is only ever assigned one of the two constants.
      if (type==WORD) return label;
      String text = "";
      for (int i = 0; i < nodes.size(); i++){
	text += ((ClassTreeNode)nodes.get(i)).getText(); 
	if (i < nodes.size()-1) text += " ";
      }
      return text;
    }

    public String getClassedText(){ 
      String text = label;
      return text;
    }

    /**
     * Every word is re-emitted with the _word tag whatever its original tag was, so "[FUND
     * aggressive_fund funds_fund FUND]" comes back as "[FUND aggressive_word funds_word FUND]".
     */
    public String getTBI(){
      String text = "";
      if (type==WORD) return label+"_word";
      text = "["+label+" ";
      for (int i = 0; i < nodes.size(); i++){
	text += ((ClassTreeNode)nodes.get(i)).getTBI();
	if (i < nodes.size()-1) text += " ";
      }
      text += " "+label+"]";
      return text;
    }
  }

  public class Extension {
    private String parent;
    private String child;
    private String parentType;
    private String childType;
    private int bulm;
    private String direction;
    
    
    /**
     * The getters below only read what is stored here; there are no setters.
     */
    public Extension(String parent, String child, String parentType, String childType, int bulm, String direction){
      this.parent = parent;
      this.child = child;
      this.parentType = parentType;
      this.childType = childType;
      this.bulm = bulm;
    }
    
    public String getChild(){ return child; }
    public String getParent(){ return parent; }
    public String getChildType(){ return childType; }
    public String getParentType(){ return parentType; }
    public int getBULM(){ return bulm; }
    public String getDirection(){ return "x"; }

  }

  public ClassTree(){ }
  public ClassTree(String tbi){
    parseTBI(tbi);
  }

  public String getText(){
    String text = "";
    for (int i = 0; i < nodes.size(); i++){
      text += ((ClassTreeNode)nodes.get(i)).getText();
      if (i < nodes.size()-1) text += " ";
    }
    return text;
  }

  public String getClassedText(){
    String text = "";
    for (int i = 0; i < nodes.size(); i++){
      text += ((ClassTreeNode)nodes.get(i)).getClassedText();
      if (i < nodes.size()-1) text += " ";
    }
    return text;
  }

  public String getTBI(){
    String text = "";
    for (int i = 0; i < nodes.size(); i++){
      text += ((ClassTreeNode)nodes.get(i)).getTBI();
      if (i < nodes.size()-1) text += " ";
    }
    return text;
  }


  public Collection getExtensions() { return getExtensions(1); }
  private List getExtensions(int bulm) { return null; }


  private void parseTBI(String tbi){
    String ct;
    String node;

    ct = removeRoot(tbi);
    ct = removeContext(ct);
    this.tbi = ct;
    // Each pass removes one top-level node and the space after it, ending when the string is
    // empty; an empty original string would already have failed at charAt(0) in removeRoot.
    while (ct.length()>0) {
      node = getNextNode(ct);
      ct = ct.substring(node.length()).trim();
      ClassTreeNode ctn = new ClassTreeNode(node);
      nodes.add(ctn);
    }
  }
  private String getNextNode(String ct){
    String node = null;
    int start;

    // A class node runs from '[' to the end of the first "LABEL]" found in the string; a word node
    // runs up to the next space, or to the end if none is left.
    if (ct.charAt(0)=='['){
      String type = ct.substring(("[").length(), ct.indexOf(" "));
      start = ct.indexOf(type+"]");
      node = ct.substring(0, start+(type+"]").length());
    }
    else {
      if (ct.indexOf(" ")!=-1) node = ct.substring(0, ct.indexOf(" "));
      else node = ct;
    }
    return node;
  }

  private String removeRoot(String tbi){
    if (tbi.charAt(0)=='['){
      String type = tbi.substring(1, tbi.indexOf(" "));
      // Skips "[" plus the label, and stops one character before the closing "LABEL]" to drop the
      // space in front of it; trim removes the space after the opening label.
      tbi = tbi.substring((type).length()+1, tbi.indexOf(type+"]")-1).trim();
    }
    return tbi;
  }

  private String removeContext(String tbi){
    // The colon test looks at the whole string, and when it matches exactly two leading nodes are
    // dropped, for example ":APPROACH_word" and ":FUND_word" in the sample.
    if (tbi.indexOf(":")!=-1){
      tbi = tbi.substring(getNextNode(tbi).length()).trim();
      tbi = tbi.substring(getNextNode(tbi).length()).trim();
    }
    return tbi;
  }

  public String toString(){ return getTBI(); }

  /**
   * Hashes the rebuilt bracketed string, so two trees that render the same getTBI text share a
   * hash code.
   */
  public int hashCode(){ return toString().hashCode(); }
}
