/*
 * Runs XPath queries through Apache Xalan's XPathAPI. One method selects the nodes a path matches
 * under a given node, and the other checks whether an expression can be evaluated by running it
 * against a throwaway one-element document.
 */
package com.ibm.nlu.util;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathUtil {

  private static final Log log = LogFactory.create("DialogMgr",XPathUtil.class.getName());

  /**
   * Returns null rather than throwing when the path cannot be parsed or evaluated, since the
   * TransformerException is only logged, so callers must check the result for null.
   */
  public static NodeList getX(Node node, String path) {
    NodeList nodes = null;
    try {
      if (log.trace()) {
        log.trace(XPathUtil.class.getName(), "getX","starting log timer");
      }
      nodes = XPathAPI.selectNodeList(node, path);
      if (log.trace()) {
        log.trace(XPathUtil.class.getName(), "getX","(Performance) xpath is very costly. path=" + path);
      }
    } catch (TransformerException e) {
      log.exception(XPathUtil.class.getName(),"getX", e);
    }
    return nodes;
  }

  /**
   * An expression counts as well formed if evaluating it against <root/> raises no
   * TransformerException; runtime exceptions of other types still propagate to the caller.
   */
  public static boolean isWellFormedXpathExpression(String exp) {
    XML predicate  = new XML("<root/>");
    try {
      XPathAPI.selectNodeList(predicate.node, exp);
    }catch (TransformerException exp2) {
        return false;
      }
    return true;
  }
}
