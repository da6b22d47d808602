/*
 * Adds to BooleanExpression a way to list the leaf variables that are not negated. The public
 * extractWithoutNot walks the inherited parsed xml tree and joins the leaves with '|'. It then
 * re-tokenizes that text to drop the empty entries that negated leaves leave behind.
 */
package com.ibm.nlu.util;

import com.ibm.nlu.util.exceptions.IllformedBooleanExpression;

import java.util.StringTokenizer;

import org.w3c.dom.Node;

/**
 * @see BooleanExpression
 */
public class RefireBooleanExpression extends BooleanExpression {
  public RefireBooleanExpression(String exp) throws IllformedBooleanExpression {
    super(exp);
  }

  public RefireBooleanExpression(String exp, boolean ifEmpty, boolean ifNull) throws IllformedBooleanExpression {
    super(exp, ifEmpty, ifNull);
  }

  /** Collects the leaf variables of the expression that are not negated, separated by '|' */
  public String extractWithoutNot() {
    if (exp == null)
      return "";

    if (exp.equals(""))
      return "";

    // With no parsed tree, an empty exp element is used in its place.
    if (xml == null)
      xml = new XML("<exp></exp>");

    String vars = extractWithoutNot(xml.node, false);
    // strip empty entries left by negated terms

    if (vars.length() == 0)
      return "";

    // The tokenizer skips empty tokens. For or(and(leaf a, not(leaf b)), leaf c) the walk yields
    // "a||c", the loop builds "a|c|", and the final trim gives "a|c".
    StringTokenizer t = new StringTokenizer(vars, "|", false);
    String result = "";
    if (t.hasMoreTokens()) {
      do {
        result += t.nextToken() + "|";
      } while (t.hasMoreTokens());
    }
    if (result.length() > 0)
      result = result.substring(0, result.length() - 1);
    return result;
  }

  /** Walks the tree, returning the leaves not under an odd number of negations */
  private String extractWithoutNot(Node node, boolean isNot) {
    // The and and or nodes are treated alike, and only their first and last children are visited,
    // so each is read as a binary node.
    if (node.getNodeName().equals("and")) {
      return extractWithoutNot(node.getFirstChild(), isNot) + "|" + extractWithoutNot(node.getLastChild(), isNot);
    } else if (node.getNodeName().equals("or")) {
      return extractWithoutNot(node.getFirstChild(), isNot) + "|" + extractWithoutNot(node.getLastChild(), isNot);
    } else if (node.getNodeName().equals("not")) {
      // Each not flips the flag, so a leaf under two nots counts as not negated.
      return extractWithoutNot(node.getFirstChild(), !isNot);
    } else if (node.getNodeName().equals("leaf")) {
      if (isNot)
        return "";
      // The variable name is the text of the leaf's first child node.
      return node.getFirstChild().getNodeValue();
    } else if (node.getNodeName().equals("exp")) {
      return extractWithoutNot(node.getFirstChild(), isNot);
    } else
      throw new IllformedBooleanExpression("unidentified node " + new XML(node));
  }

  /** For testing the class */
  public static void main(String argv[]) {
    RefireBooleanExpression rbe = new RefireBooleanExpression("$true$");
    String exp = rbe.extractWithoutNot();
    System.out.println(exp);

  }

}
