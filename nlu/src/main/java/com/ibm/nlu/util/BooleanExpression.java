/*
 * Parses infix boolean formulas over identifier-like names into a small XML tree rooted at exp,
 * using | for or, + for and, ~ for not, plus parentheses; it can also wrap an XML tree given
 * directly. Parsing is an operator-precedence pass. run pushes leaf fragments onto valueStack and
 * operators onto opStack, and evaluateOperator folds them into nested and, or, not and leaf tags.
 * The finished tree can then be evaluated against a map from names to Booleans, rewritten so nots
 * sit only on leaves, split into or-free alternatives, or scanned for its variable names.
 */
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

public class BooleanExpression {

    /**
     * Leaf names that act as constants when the value map has no entry for them, matched ignoring
     * case; '$' is a Java identifier character, so both tokenize as ordinary variables.
     */
    public static final String TRUE  = "$true$";
    public static final String FALSE = "$false$";

    /**
     * After any constructor completes, the root element of this tree is named exp and the formula,
     * if any, is its first child.
     */
    protected XML xml;

    /**
     * Holds the source text with whitespace removed; it stays null when built from XML or from a
     * null or empty string, and evaluate uses that to detect a tree-only expression.
     */
    protected String exp;

    /**
     * Filled on the first call to getVariables and returned unchanged on later calls.
     */
    private Set variables = null;

    /**
     * Used only while parsing; each entry is the XML string of one finished operand.
     */
    private Stack valueStack = new Stack();

    /**
     * Used only while parsing; holds pending operators and open parentheses.
     */
    private Stack opStack = new Stack();

    /**
     * These are the results evaluate returns for an expression with no tree; both default to false
     * and are set only by the three-argument constructor.
     */
    private boolean ifNull;

    private boolean ifEmpty;

    /**
     * Parentheses are not operators here, so isLowerPrecedence returns false when one is on top of
     * the stack.
     */
    private boolean isOperator(String token) {
        if (token == null)
            return false;
        else if (token.equals("|") || token.equals("+") || token.equals("~"))
            return true;
        else
            return false;
    }

    /**
     * A token is a variable when every character may appear inside a Java identifier, so a leading
     * digit or '$' is accepted, as in 2A or $true$.
     */
    private boolean isVariable(String token) {
        boolean isVariable = true;
        for (int i = 0; i < token.length(); i++) {
            if (false == Character.isJavaIdentifierPart(token.charAt(i))) {
                isVariable = false;
                break;
            }
        }
        return isVariable;
    }

    /**
     * Answers whether the operator on top of opStack must be applied before the incoming one is
     * pushed, by looking up the pair in topToInputMap.
     */
    private boolean isLowerPrecedence(String top, String input) {
        if (false == isOperator(top) || false == isOperator(input))
            return false;
        else {
            Map inputToBooleanMap = (Map) topToInputMap.get(top);
            Boolean value = (Boolean) inputToBooleanMap.get(input);
            return value.booleanValue();
        }
    }

    /**
     * Rows are keyed by the stacked operator and columns by the incoming one. A stacked + is
     * applied before an incoming + or |, so and binds tighter than or. A stacked | is applied only
     * before another |, giving left-to-right grouping. An incoming ~ never forces + or | off the
     * stack because it is a prefix operator.
     */
    private static Map topToInputMap = new HashMap();

    static {
        // dealing with "|" at the top of the stack
        Map inputToBooleanMap = null;
        inputToBooleanMap = new HashMap();
        inputToBooleanMap.put("+", Boolean.FALSE);
        inputToBooleanMap.put("|", Boolean.TRUE);
        inputToBooleanMap.put("~", Boolean.FALSE);
        topToInputMap.put("|", inputToBooleanMap);

        // dealing with "+" at the top of the stack
        inputToBooleanMap = new HashMap();
        inputToBooleanMap.put("+", Boolean.TRUE);
        inputToBooleanMap.put("|", Boolean.TRUE);
        inputToBooleanMap.put("~", Boolean.FALSE);
        topToInputMap.put("+", inputToBooleanMap);

        // dealing with "~" at the top of the stack
        inputToBooleanMap = new HashMap();
        inputToBooleanMap.put("+", Boolean.TRUE);
        inputToBooleanMap.put("|", Boolean.TRUE);
        inputToBooleanMap.put("~", null);
        topToInputMap.put("~", inputToBooleanMap);
    }

    /**
     * @param acquiredBE
     */
    public BooleanExpression(XML acquiredBE) {
        // A root named exp, in any case, is reused as is. Any other root is nested under a new exp
        // so that evaluate and the rewriters find the formula as the first child.
        if (acquiredBE == null)
            this.xml = new XML("<exp></exp>");
        else if (acquiredBE.node.getNodeName().equalsIgnoreCase("exp"))
            this.xml = acquiredBE;
        else {
            this.xml = new XML("<exp></exp>");
            xml.appendChild(acquiredBE);
        }
    }

    /**
     * @param exp
     * @throws IllformedBooleanExpression
     */
    public BooleanExpression(String exp) throws IllformedBooleanExpression {
        this(exp, false, false);
    }

    /**
     * @param exp
     * @throws IllformedBooleanExpression
     */
    public BooleanExpression(String exp, boolean ifEmpty, boolean ifNull)
        throws IllformedBooleanExpression {
        this.ifEmpty = ifEmpty;
        this.ifNull = ifNull;

        // Null or empty input leaves exp null and the tree empty, so evaluate returns ifNull for
        // it.
        if (exp == null || exp.equals("")) {
            xml = new XML("<exp></exp>");
        }
        else {
            this.exp = removeWhitespace(new StringBuffer(exp)).toString();
            // Any failure while parsing is rethrown as IllformedBooleanExpression carrying the
            // original input. This includes the EmptyStackException raised when an operator lacks
            // an operand, as in A+.
            try {
                run();
            }
            catch (Throwable t) {
                throw new IllformedBooleanExpression(
                    "unable to create a valid boolean expression from the user defined input '"
                        + exp
                        + "', details: "
                        + t.toString());
            }
        }
    }

    private void run() {

        // Returning the delimiters makes each operator and parenthesis its own token, so A+~B
        // yields A, +, ~, B.
        StringTokenizer tokens =
            new StringTokenizer(this.exp, "+|~()", true);
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if (token.equals("(")) {
                opStack.push(token);
            }
            else if (token.equals(")")) {
                // Applies stacked operators back to the matching open parenthesis, which is popped
                // and discarded rather than applied.
                while (opStack.size() > 0) {
                    String op = (String) opStack.pop();
                    if (false != op.equals("("))
                        break;
                    evaluateOperator(op);
                }
            }
            else if (isOperator(token)) {
                // Applies every stacked operator that must bind first, then stacks the new one.
                while (opStack.size() > 0
                    && isLowerPrecedence((String) opStack.peek(), token)) {
                    String op = (String) opStack.pop();
                    evaluateOperator(op);
                }
                opStack.push(token);
            }
            else if (isVariable(token)) {
                valueStack.push("<leaf>" + token + "</leaf>");
            }
            else {
                // A token such as A.B fails isVariable because '.' cannot appear in an identifier.
                throw new IllformedBooleanExpression(
                    "Ill formed token "
                        + token
                        + ", please ensure that it conforms to the Java variable name guidelines");
            }
        }

        // Take ~A|B+C as an example. When | arrives, the stacked ~ is applied. The + is stacked
        // above |, and this final loop builds the and of B and C first, then the or of the negated
        // A with that and.
        while (opStack.size() > 0)
            evaluateOperator((String) opStack.pop());
        if (valueStack.size() < 0)
            throw new IllformedBooleanExpression(
                "Ill formed boolean expression");
        xml =
            new XML(
                "<exp>" + ((String) valueStack.pop()) + "</exp>");

    }

    /**
     * Binary operators pop the right operand first, so the operands keep source order; A+B becomes
     * an and tag holding the A leaf and then the B leaf.
     */
    private void evaluateOperator(String op) {
        if (op.equals("~")) {
            valueStack.push(
                "<not>" + valueStack.pop() + "</not>");
        }
        else if (op.equals("+")) {
            String right = (String) valueStack.pop();
            String left = (String) valueStack.pop();
            valueStack.push("<and>" + left + right + "</and>");
        }
        else if (op.equals("|")) {
            String right = (String) valueStack.pop();
            String left = (String) valueStack.pop();
            valueStack.push("<or>" + left + right + "</or>");
        }
    }

    /**
     * Characters are deleted in place, and i steps back so the character shifted into slot i is
     * checked too; "A  +B" loses both spaces and becomes "A+B".
     */
    private StringBuffer removeWhitespace(StringBuffer exp) {
        // clean up the expression
        for (int i = 0; i < exp.length(); i++) {
            if (Character.isWhitespace(exp.charAt(i))) {
                exp.deleteCharAt(i);
                i--;
            }
        }
        return exp;
    }

    /**
     * An expression built from XML leaves exp null, so it is evaluated from its tree; only an
     * empty tree yields ifNull, which defaults to false.
     */
    public boolean evaluate(Map avPairs) {

        // see if the expression is null first
        if (exp == null && (xml == null || false == xml.node.hasChildNodes()))
            return this.ifNull;
        else if (exp != null && exp.equals("")) {
            return this.ifEmpty;
        }

        if (xml == null)
            xml = new XML("<exp></exp>");
        return evaluate(xml.node, avPairs);
    }

    /**
     * Dispatches on the tag name. The and and or branches read only the first and last children
     * and short-circuit, so the right side is skipped once the left decides the result.
     */
    private boolean evaluate(Node node, Map avPairs) {
        if (node.getNodeName().equals("and")) {
            return evaluate(node.getFirstChild(), avPairs)
                && evaluate(node.getLastChild(), avPairs);
        }
        else if (node.getNodeName().equals("or")) {
            return evaluate(node.getFirstChild(), avPairs)
                || evaluate(node.getLastChild(), avPairs);
        }
        else if (node.getNodeName().equals("not")) {
            return !evaluate(node.getFirstChild(), avPairs);
        }
        else if (node.getNodeName().equals("leaf")) {
            // A map entry takes priority over the constants, so a key $true$ mapped to FALSE
            // evaluates false, and every mapped value must be a Boolean. A name that is neither in
            // the map nor a constant evaluates false.
            if (avPairs
                .containsKey(node.getFirstChild().getNodeValue())) {
                return ((Boolean) avPairs
                    .get(node.getFirstChild().getNodeValue()))
                    .booleanValue();
            }
            else {
                if (node.getFirstChild().getNodeValue().equalsIgnoreCase(TRUE))
                    return true;
                else if (
                    node.getFirstChild().getNodeValue().equalsIgnoreCase(
                        FALSE))
                    return false;
                else
                    return false;
            }
        }
        else if (node.getNodeName().equals("exp")) {
            return evaluate(node.getFirstChild(), avPairs);
        }
        else {
            // this is TRUE or FALSE
            if (node.getFirstChild().getNodeValue().equalsIgnoreCase(TRUE))
                return true;
            else if (
                node.getFirstChild().getNodeValue().equalsIgnoreCase(FALSE))
                return false;
            else
                throw new IllformedBooleanExpression(
                    "unidentified node " + new XML(node));
        }
    }

    /**
     * The helper returns a tree rooted at and, or, not or leaf, which the XML constructor nests
     * under a fresh exp; an empty tree is passed to a new instance as is.
     */
    public BooleanExpression getWithDistributedNot() {
        if (this.xml.node.hasChildNodes())
            return new BooleanExpression(new XML(getWithDistributedNot(
                this.xml.node.getFirstChild(),
                false)));
        else
            return new BooleanExpression(this.xml);
    }

    /**
     * Carries a pending negation down the tree. Each not flips the flag and disappears. A negated
     * or becomes an and of negated children, and a negated and becomes an or. A leaf is wrapped in
     * not only when the flag is set. For example, ~(A+~B) becomes an or of the negated A and the
     * bare B leaf, and ~(~(~(~A))) becomes plain A.
     */
    private String getWithDistributedNot(Node node, boolean isNot) {
        if (node.getNodeName().equals("not"))
            return getWithDistributedNot(node.getFirstChild(), !isNot);
        else if (node.getNodeName().equals("leaf")) {
            if (isNot)
                return "<not>" + new XML(node).toXML() + "</not>";
            else
                return new XML(node).toXML();
        }
        else if (node.getNodeName().equals("or")) {
            if (isNot)
                return "<and>"
                    + getWithDistributedNot(node.getFirstChild(), true)
                    + getWithDistributedNot(node.getLastChild(), true)
                    + "</and>";
            else
                return "<or>"
                    + getWithDistributedNot(node.getFirstChild(), false)
                    + getWithDistributedNot(node.getLastChild(), false)
                    + "</or>";
        }
        else if (node.getNodeName().equals("and")) {
            if (isNot)
                return "<or>"
                    + getWithDistributedNot(node.getFirstChild(), true)
                    + getWithDistributedNot(node.getLastChild(), true)
                    + "</or>";
            else
                return "<and>"
                    + getWithDistributedNot(node.getFirstChild(), false)
                    + getWithDistributedNot(node.getLastChild(), false)
                    + "</and>";
        }
        else
            throw new IllformedBooleanExpression(
                "unable to construct a normalized boolean expression due to an unrecognized tag: "
                    + node.getNodeName());
    }

    /**
     * Expands each or into two alternatives using a work queue. The first or found is replaced by
     * its first child in one copy and by its last child in a deep clone, and any copy that still
     * holds an or is queued again. (A|B)+C yields A+C and B+C, and k ors in separate branches give
     * at most 2^k results. A not above an or is not considered, so call getWithDistributedNot
     * first when nots may cover ors.
     */
    public BooleanExpression[] getWithoutOr() {

        List booleanExpressions = new ArrayList();
        List orExpressions = new ArrayList();
        // An expression with no or comes back as a single new instance built over the same tree.
        if (this.xml.get("//or").length == 0)
            booleanExpressions.add(new BooleanExpression(this.xml));
        else
            orExpressions.add(this.xml);

        while (orExpressions.size() > 0) {
            XML node = (XML) orExpressions.remove(0);
            // The clone is taken before set edits node, so both copies start from identical trees
            // and the or found at 353 sits where the one edited at 347 was.
            XML clone = node.clone(true);
            XML orNode = null;
            orNode = node.get("//or")[0];

            String path = orNode.getPath();
            // strip off the root
            path = path.substring(path.indexOf('/') + 1);

            node.set(path, new XML(orNode.node.getFirstChild()));
            if (node.get("//or").length == 0)
                booleanExpressions.add(new BooleanExpression(node));
            else
                orExpressions.add(node);

            orNode = clone.get("//or")[0];
            path = orNode.getPath();
            // strip off the root
            path = path.substring(path.indexOf('/') + 1);

            clone.set(path, new XML(orNode.node.getLastChild()));
            if (clone.get("//or").length == 0)
                booleanExpressions.add(new BooleanExpression(clone));
            else
                orExpressions.add(clone);
        }
        return (BooleanExpression[]) booleanExpressions.toArray(
            new BooleanExpression[booleanExpressions.size()]);
    }

    /**
     * Collects the text of every leaf, including $true$ and $false$.
     */
    public Set getVariables() {
        if (this.variables == null) {
            this.variables = new HashSet();
            XML[] nodes = this.xml.get("//leaf");
            for (int i = 0; i < nodes.length; i++)
                this.variables.add(nodes[i].node.getFirstChild().getNodeValue());
        }

        return this.variables;
    }

    /**
     * Rebuilt on every call. A leaf whose immediate parent is not is recorded as ~name, so A and
     * ~A can both appear.
     */
    public Set getVariablesWithNot() {
        Set variables = new HashSet();
        XML[] nodes = this.xml.get("//leaf");
        for (int i = 0; i < nodes.length; i++)
            if (nodes[i].getParent().node.getNodeName().equals("not"))
                variables.add("~" + nodes[i].node.getFirstChild().getNodeValue());
            else
                variables.add(nodes[i].node.getFirstChild().getNodeValue());

        return variables;
    }

    public XML getXML() {
        return this.xml;
    }
    /* (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return this.getXML().toString();
    }

    /* (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // The hash comes from the serialized XML, so expressions with identical trees hash alike;
        // equals compares only these hash values.
        return this.toString().hashCode();
    }

    /* (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (obj == null || false == (obj instanceof BooleanExpression))
            return false;
        else
            return this.hashCode() == obj.hashCode();
    }

    /**
     * Prints parsed trees, one evaluation, and the or-free splits of expressions taken both with
     * and without distributing nots first.
     */
    public static void main(String[] args) {
        try {
            String[] testCases =
                {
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
					"~(A+B)"};
            for (int i = 0; i < testCases.length; i++) {
                System.out.println(new BooleanExpression(testCases[i]).toString());
            }

            Map avPairs = new HashMap();
            avPairs.put("BuyFund", Boolean.TRUE);
            avPairs.put("SellFund", Boolean.FALSE);
            avPairs.put("Amt", Boolean.FALSE);

            BooleanExpression be =
                new BooleanExpression("($false$+BuyFund)|(~$false$+BuyFund)|(~$false$+~BuyFund)");
            System.err.println(be);
            // With BuyFund true, the first term gives false and the second gives true+true, so the
            // or short-circuits to true and the third term is not evaluated.
            boolean result = be.evaluate(avPairs);
            System.err.println(result);

            String[] withOutOrTestCases =
                {
                    "SOURCE + (TARGETFUND | AMOUNT)",
                    "~(A|B|~C)+(D|~E|F)",
                    "((A|B)|(C|D))",
                    "(A|B)+C",
                    "A|B+C|D"};
            for (int i = 0; i < withOutOrTestCases.length; i++) {
                BooleanExpression[] bes =
                    new BooleanExpression(withOutOrTestCases[i]).getWithoutOr();
                for (int j = 0; j < bes.length; j++) {
                    System.err.println(bes[j].toString());
                    System.out.println(bes[j].getVariables());
                }
            }

            String[] withOutNorAndOrTestCases =
                {
                	"A|~(B+C+D)",
                    "SOURCE + (TARGETFUND | AMOUNT)",
                    "~(A|B|~C)+(D|~E|F)",
                    "((A|B)|(C|D))",
                    "(A|B)+C",
                    "A|B+C|D"};
            for (int i = 0; i < withOutNorAndOrTestCases.length; i++) {
                BooleanExpression[] bes =
                    new BooleanExpression(withOutNorAndOrTestCases[i])
                        .getWithDistributedNot()
                        .getWithoutOr();
                for (int j = 0; j < bes.length; j++) {
                    System.err.println(bes[j].toString());
                    System.out.println(bes[j].getVariables());
                }
            }

        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
