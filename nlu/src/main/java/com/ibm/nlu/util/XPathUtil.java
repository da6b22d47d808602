package com.ibm.nlu.util;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathUtil {

  static Class xPathUtilClass;
  /**
   * The class reference is cached in a static field and filled on first use, so later lookups skip
   * Class.forName.
   */
  private static final Log log = LogFactory.create("DialogMgr",(xPathUtilClass == null ? (xPathUtilClass = loadClass("com.ibm.nlu.util.XPathUtil")) : xPathUtilClass).getName());

  public static NodeList getX(Node node, String path) {
    NodeList nodes = null;
    try {
      if (log.trace()) {
        log.trace((xPathUtilClass == null ? (xPathUtilClass = loadClass("com.ibm.nlu.util.XPathUtil")) : xPathUtilClass).getName(), "getX","starting log timer");
      }
      // A TransformerException from a malformed path is logged and swallowed, so callers get null,
      // not an exception.
      nodes = XPathAPI.selectNodeList(node, path);
      if (log.trace()) {
        log.trace((xPathUtilClass == null ? (xPathUtilClass = loadClass("com.ibm.nlu.util.XPathUtil")) : xPathUtilClass).getName(), "getX","(Performance) xpath is very costly. path=" + path);
      }
    } catch (TransformerException e) {
      log.exception((xPathUtilClass == null ? (xPathUtilClass = loadClass("com.ibm.nlu.util.XPathUtil")) : xPathUtilClass).getName(),"getX", e);
    }
    return nodes;
  }

  public static boolean isWellFormedXpathExpression(String exp) {
    // The expression is evaluated against a throwaway one-element document; only a parse or
    // evaluation error marks it ill-formed.
    XML predicate  = new XML("<root/>");
    try {
      XPathAPI.selectNodeList(predicate.node, exp);
    }catch (TransformerException exp2) {
        return false;
      }
    return true;
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Rethrown as an Error because the class looked up is always this class, which is surely
      // loadable.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
