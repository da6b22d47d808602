package com.ibm.nlu.util;

import com.ibm.nlu.util.exceptions.IllformedBooleanExpression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import org.w3c.dom.Node;

/*******************************************************
<b>This class handles boolean expressions and supports AND,
OR and NOT operations. THE leaf nodes of the boolean expression
can only be strings. The toplevel xml for a boolean exp is
&lt;exp&gt;</b>
*/


public class BooleanExpression {

	/** Leaf value that always evaluates to true **/
	public static final String TRUE = "$true$";
	
	/** Leaf value that always evaluates to false **/
	public static final String FALSE = "$false$";

	/** XML holding the boolean expression **/
	protected XML xml;
	
	/** String form of the boolean expression **/
	protected String exp;

	/** Set of variables in the boolean expression **/
	private Set variables = null;

	/**
	 * Operands are XML fragments on valueStack; opStack holds pending operators and open
	 * parentheses during the shunting-yard pass.
	 */
	private Stack valueStack = new Stack(), opStack = new Stack();
	private boolean ifNull, ifEmpty;
	private static Map topToInputMap = new HashMap();

	// for each operator on top of the stack, tells per incoming operator
	// whether the top one has to be evaluated first
	static {
		Map inputToBooleanMap = null;
		inputToBooleanMap = new HashMap();
		inputToBooleanMap.put("+", Boolean.FALSE);
		inputToBooleanMap.put("|", Boolean.TRUE);
		inputToBooleanMap.put("~", Boolean.FALSE);
		topToInputMap.put("|", inputToBooleanMap);
		inputToBooleanMap = new HashMap();
		inputToBooleanMap.put("+", Boolean.TRUE);
		inputToBooleanMap.put("|", Boolean.TRUE);
		inputToBooleanMap.put("~", Boolean.FALSE);
		topToInputMap.put("+", inputToBooleanMap);
		inputToBooleanMap = new HashMap();
		inputToBooleanMap.put("+", Boolean.TRUE);
		inputToBooleanMap.put("|", Boolean.TRUE);
		inputToBooleanMap.put("~", null);
		topToInputMap.put("~", inputToBooleanMap);
	}

	/**
	 * Parentheses are not operators, so a "(" on the stack always stops the reduction loop.
	 */
	private boolean isLowerPrecedence(String top, String in) {
		if(false==isOperator(top) 
				|| false==isOperator(in) )
			return false;
		Map inputToBooleanMap = (Map)topToInputMap.get(top);
		Boolean value = (Boolean)inputToBooleanMap.get(in);
		return value.booleanValue();
	}
	
	/**
	 * A null argument gives an empty exp; a node that is not exp is wrapped in one. This
	 * constructor leaves exp null, so evaluate() works from the XML tree, or returns ifNull,
	 * which is false here, when the tree is empty.
	 */
	public BooleanExpression(XML xml) {
		if(xml==null)
			this.xml = new XML("<exp></exp>");
		else if(xml.node.getNodeName().equalsIgnoreCase("exp"))
			this.xml = xml;
		else {
			this.xml = new XML("<exp></exp>");
			this.xml.appendChild(xml);
		}
	}

	/**
	 * Constructor which verifies the given string representation is a valid
	 * boolean expression and if so constructs the XML representation for 
	 * this boolean expression.
	 * @param exp
	 * @throws IllformedBooleanExpression
	 */
	public BooleanExpression(String exp)
	throws IllformedBooleanExpression {
		this(exp, false, false);
	}
	
	/**
	 * Constructor which verifies the given string representation is a valid
	 * boolean expression and if so constructs the XML representation for 
	 * this boolean expression.
	 * @param exp
	 * @param ifEmpty in case the exp is empty what shouldbe returned as a result of the calls to evaluate
	 * @param ifNull in case the exp is null what shouldbe returned as a result of the calls to evaluate
	 * @throws IllformedBooleanExpression
	 */
	public BooleanExpression(String exp,
			boolean ifEmpty , boolean ifNull)
	throws IllformedBooleanExpression {
		this.ifEmpty = ifEmpty;
		this.ifNull = ifNull;
		
		// The empty XML is built here, but exp stays null for both null and "" input, so
		// evaluate() returns ifNull in both cases.
		if(exp==null || exp.equals(""))
			xml = new XML("<exp></exp>");
		else {
			this.exp = removeWhitespace(new StringBuffer(exp)).toString();
			try {
				// Any failure during parsing, including stack underflow from a missing operand, is
				// rethrown as IllformedBooleanExpression.
				run();
			} catch(Throwable t) {
				throw new IllformedBooleanExpression("unable to create a valid boolean expression from "
						+"the user defined input '"+exp+"', details: "+t.toString() );
			}
		}
	}
	
	private void run() {
		// Delimiters are returned as tokens, so "A+~B" yields A, +, ~, B.
		StringTokenizer tokens = new StringTokenizer(exp, "+|~()", true);;
		while(tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			if(token.equals("(")) {
				opStack.push(token);
			} else if(token.equals(")")) {
				// Operators are reduced until the matching "(" is popped and dropped; an unmatched
				// ")" just empties the stack.
				String op;
				while(opStack.size()>0) {
					op = (String)opStack.pop();
					if(false!=op.equals("("))
						break;
					evaluateOperator(op);
				}
			} else if(isOperator(token)) {
				String op;
				while(opStack.size()>0 
						&& isLowerPrecedence((String)opStack.peek(), token)){
					op = (String)opStack.pop();
					evaluateOperator(op);
				}
				opStack.push(token);
			} else {
				// Only Java identifier characters are allowed, so "$true$" and "$false$" pass as
				// leaves.
				if(isVariable(token))
					valueStack.push("<leaf>"+token+"</leaf>");
				else
					throw new IllformedBooleanExpression("Ill formed token "+token+
						", please ensure that it conforms to the Java variable name guidelines");
			}
		}
		
		while(opStack.size()>0) {
			evaluateOperator((String)opStack.pop());
		}
		if(valueStack.size()<0)
			throw new IllformedBooleanExpression("Ill formed boolean expression");
		xml = new XML("<exp>"+valueStack.pop()+"</exp>");

	}

	/**
	 * The right operand is popped first so that the output keeps the source order, a then b.
	 */
	private void evaluateOperator(String op) {
		if(op.equals("~")) {
			valueStack.push("<not>"+valueStack.pop()+"</not>");
		} else if(op.equals("+")) {
			String b = (String)valueStack.pop();
			String a = (String)valueStack.pop();
			valueStack.push("<and>"+a+b+"</and>");
		}  else if(op.equals("|")) {
			String b = (String)valueStack.pop();
			String a = (String)valueStack.pop();
			valueStack.push("<or>"+a+b+"</or>");
		}
	}
	
	private boolean isOperator(String token) {
		if(token==null)
			return false;
		else if(token.equals("|"))
			return true;
		else if(token.equals("+"))
			return true;
		else if(token.equals("~"))
			return true;
		else
			return false;
	}
	
	private boolean isVariable(String token) {
		boolean isVariable = true;
		for(int i=0; i<token.length(); i++) {
			if(false==Character.isJavaIdentifierPart(token.charAt(i)))
				{ isVariable=false; break; }
		}
		return isVariable;
	}
	
	/**
	 * The index is stepped back after each deletion so that the character shifted into place is
	 * checked too.
	 */
	private StringBuffer removeWhitespace(StringBuffer exp) {
		for(int i=0; i<exp.length(); i++) {
			if(Character.isWhitespace(exp.charAt(i))) {
				exp.deleteCharAt(i);
				i--;
			}
		}
		return exp;
	}
	
	/**
	 * Evaluates the boolean expression for the given Attribute-Value pairs
	 * @param avPairs 
	 * @return
	 */
	public boolean evaluate(Map avPairs) {
		if(exp==null && (xml==null || false==xml.node.hasChildNodes()))
			return ifNull;
		if(exp!=null && exp.equals(""))
			return ifEmpty;
		if(xml==null)
			xml = new XML("<exp></exp>");
		return evaluate(xml.node, avPairs);
	}
	  
	/**
	 * Each and/or node has exactly two children, first and last, as built by evaluateOperator;
	 * "&&" and "||" skip the second child when the first decides the result.
	 */
	private boolean evaluate(Node node, Map avPairs) {
		if(node.getNodeName().equals("and"))
			return (evaluate(node.getFirstChild(), avPairs) && evaluate(node.getLastChild(), avPairs));
		else if(node.getNodeName().equals("or"))
			return (evaluate(node.getFirstChild(), avPairs) || evaluate(node.getLastChild(), avPairs));
		else if(node.getNodeName().equals("not"))
			return !evaluate(node.getFirstChild(), avPairs);
		else if(node.getNodeName().equals("leaf")) {
			// A value given in avPairs overrides the $true$ and $false$ literals; each value must
			// be a Boolean, otherwise the cast throws.
			if(avPairs.containsKey(node.getFirstChild().getNodeValue()))
				return ((Boolean)avPairs.get(node.getFirstChild().getNodeValue())).booleanValue();
			else if(node.getFirstChild().getNodeValue().equalsIgnoreCase(
					BooleanExpression.TRUE))
				return true;
			else if(node.getFirstChild().getNodeValue().equalsIgnoreCase(
					BooleanExpression.FALSE))
				return false;
			else
				// return false for all variables that are not present in the avPairs
				return false; 
		} else if(node.getNodeName().equals("exp"))
			return evaluate(node.getFirstChild(), avPairs);
		else if(node.getFirstChild().getNodeValue().equalsIgnoreCase(
				BooleanExpression.TRUE))
			return true;
		else if(node.getFirstChild().getNodeValue().equalsIgnoreCase(
				BooleanExpression.FALSE))
			return false;
		else
			throw new IllformedBooleanExpression("unidentified node "+new XML(node).toString());
	}

	/**
	 * Returns a BoolExpression with NOTs pushed down onto the leaves,
	 *  as in if 'A','B' and 'C' are leaves then the returned 
	 *  module/expression will be of the form 
	 *  ( ~A | ~B ) | ~C 
	 *   or
	 * ( ~A + B + C ...)  + (...)...
	 * 
	 * @return
	 */
	public BooleanExpression getWithDistributedNot() {
		if(xml.node.hasChildNodes()) {
			return new BooleanExpression(new XML(
					getWithDistributedNot(xml.node.getFirstChild(), false)));
		} else
			return new BooleanExpression(xml);
	}
	
	/**
	 * De Morgan: isNot flips at each not, and under a negation an or becomes an and and the
	 * reverse. Example: ~(A|B) gives <and><not>A</not><not>B</not></and>.
	 */
	private String getWithDistributedNot(Node node, boolean isNot) {
		
		if(node.getNodeName().equals("not")) {
			return getWithDistributedNot(node.getFirstChild(), !isNot);
		} else if(node.getNodeName().equals("leaf")) {
			if(isNot)
				return "<not>"+new XML(node).toString()+"</not>";
			else
				return new XML(node).toString();
		} else if(node.getNodeName().equals("or")) { 
			if(isNot)
				return "<and>"+getWithDistributedNot(node.getFirstChild(), true)+
					getWithDistributedNot(node.getLastChild(), true)+"</and>";
			else
				return "<or>"+getWithDistributedNot(node.getFirstChild(), false)+
					getWithDistributedNot(node.getLastChild(), false)+"</or>";
		} else if(node.getNodeName().equals("and")) {
			if(isNot)
				return "<or>"+getWithDistributedNot(node.getFirstChild(), true)+
					getWithDistributedNot(node.getLastChild(), true)+"</or>";
			else
				return "<and>"+getWithDistributedNot(node.getFirstChild(), false)+
					getWithDistributedNot(node.getLastChild(), false)+"</and>";
		}
		throw new IllformedBooleanExpression("unable to construct a normalized boolean expression "
				+"due to an unrecognized tag: "+node.getNodeName());
		
	}
	
	/**
	 * Returns an array of BooleanExpressions, with no OR conjunctions
	 *  in them
	 * @return
	 */
	public BooleanExpression[] getWithoutOr() {
		// Each or is split into two copies, one keeping its first child and one keeping its last,
		// until no or is left. The result lists the disjuncts; for example "(A|B)+C" gives A+C and
		// B+C.
		List booleanExpressions = new ArrayList();
		List orExpressions = new ArrayList();
		if(xml.get("or").length==0) 
			booleanExpressions.add(new BooleanExpression(xml));
		else
			orExpressions.add(xml);
		
		while(orExpressions.size()>0) {
			XML node = (XML)orExpressions.remove(0);
			// The deep clone is taken before node is changed, so that the clone still holds the
			// same or node for the other branch.
			XML clone = node.clone(true);
			XML orNode = null;
			orNode = node.get("//or")[0];
			node.set(orNode.getPath(), new XML(orNode.node.getFirstChild())); 
		    if(node.get("//or").length==0)
		    	booleanExpressions.add(new BooleanExpression(node));
		    else
		    	orExpressions.add(node);
			
		    orNode = clone.get("//or")[0];
		    clone.set(orNode.getPath(), new XML(orNode.node.getLastChild())); 
		    if(clone.get("//or").length==0)
		    	booleanExpressions.add(new BooleanExpression(clone));
		    else
		    	orExpressions.add(clone);
		}
		return (BooleanExpression[])booleanExpressions.toArray(new BooleanExpression[booleanExpressions.size()]);
	}

	/**
	 * Returns the variables in this boolean expression
	 * @return
	 */
	public Set getVariables() {
		// The set is built once and cached; later changes to xml are not reflected.
		if(variables ==null) {
			variables = new HashSet();
			XML[] nodes = xml.get("//leaf");
			for(int i=0; i<nodes.length; i++) {
				variables.add(nodes[i].node.getFirstChild().getNodeValue());
			}
		}
		return variables;
	}
	
	/**
	 * Returns the variables in this boolean expression, with this call every
	 * leaf that is enclosed by an NOT will be prefixed by a '~'
	 * @return
	 */
	public Set getVariablesWithNot() {
		Set variables = new HashSet();
		XML[] nodes = xml.get("//leaf");
		for(int i=0; i<nodes.length; i++) {
			// Only a leaf whose direct parent is a not gets the "~" prefix, so the result is
			// meaningful after getWithDistributedNot.
			if(nodes[i].getParent().node.getNodeName().equals("not"))
				variables.add("~"+nodes[i].node.getFirstChild().getNodeValue());
			else
				variables.add(nodes[i].node.getFirstChild().getNodeValue());
		}
		return variables;
	}
	
	@Override
	public String toString() {
		return getXML().toString();
	}
	
	public XML getXML() {
		return xml;
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	} 
	
	@Override
	public boolean equals(Object obj) {
		// Equality compares only the hash codes of the XML strings, so two different expressions
		// with colliding hashes compare as equal.
		if(obj==null || false==obj instanceof BooleanExpression)
			return false;
		else
			return (hashCode()==obj.hashCode());
	} 	
	
	/*****************************************************
	 * main()
	 * 
	 * Parameters: args
	 * 
	 * Mainly for testing
	 *****************************************************************************/
	public static void main( String[] args ) {
		
		try{
			String[] testCases = {
					"((A|B)|(C|D))",
					"~(A|B)+C",
					"~A|B+C",
					"(A)",
					"((A))",
					"~(A|B)",
					"BuyFund+SellFund",
					"(~FUNDREF | TOTAL) + ~FUND",
					"(A|B+C)|(D+E)",
					"A+~B",
					"BuyFund+SellFund+Amt",
					"~(~(~(~A)))",
					"~(~(~A)))",
					"~(A|B)",
					"~(A+B)"
			};
			for(int i=0; i<testCases.length; i++)
				System.out.println(new BooleanExpression(testCases[i]).toString());
			
			Map avPairs = new HashMap();
			avPairs.put("BuyFund", Boolean.TRUE);
			avPairs.put("SellFund", Boolean.FALSE);
			avPairs.put("Amt", Boolean.FALSE);
			BooleanExpression be = new BooleanExpression("($false$+BuyFund)|(~$false$+BuyFund)|(~$false$+~BuyFund)");
			System.err.println(be);
			boolean result = be.evaluate(avPairs);
			System.err.println(result);
			
			String[] withOutOrTestCases = {
					"SOURCE + (TARGETFUND | AMOUNT)",
					"~(A|B|~C)+(D|~E|F)",
					"((A|B)|(C|D))",
					"(A|B)+C",
					"A|B+C|D"
			};
			for(int i=0; i<withOutOrTestCases.length; i++) {
				BooleanExpression[] bes = new BooleanExpression(withOutOrTestCases[i]).getWithoutOr();
				for(int j=0; j<bes.length; j++) {
					System.err.println(bes[j].toString());
					System.out.println(bes[j].getVariables());
				}
			}
			String[] withOutNorAndOrTestCases = {
					"A|~(B+C+D)",
					"SOURCE + (TARGETFUND | AMOUNT)",
					"~(A|B|~C)+(D|~E|F)",
					"((A|B)|(C|D))",
					"(A|B)+C",
					"A|B+C|D"
			};
			for(int i=0; i<withOutNorAndOrTestCases.length; i++) {
				BooleanExpression[] bes =
					new BooleanExpression(withOutNorAndOrTestCases[i]).getWithDistributedNot().getWithoutOr();
				for(int j=0; j<bes.length; j++) {
					System.err.println(bes[j].toString());
					System.out.println(bes[j].getVariables());
				}
			}
		}catch( Throwable t ) {
			t.printStackTrace();
		}
	}
}
