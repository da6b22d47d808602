package com.ibm.nlu.nlp;

import com.ibm.nlu.util.XML;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An NLP configuration (nlp-config.xml) or one engine element of it. An engine element names its
 * implementing class in the impl attribute ("builtin:ac" for the action classifier engine), its
 * model in the model attribute and its id in the id
 * attribute; its child elements are parameters, named by kind (for example reject, ambiguous,
 * target), and nested engine elements. Relative resource names resolve against the directory of
 * the configuration file.
 */
public class NLPConfig {
  private XML xml;
  private File base;
  private NLPConfig[] engineConfigs;
  private INLPEngine engine;

  /**
   * @param uri path or file URL of the configuration file
   */
  public NLPConfig(String uri) {
    File file = toFile(uri);
    if (!file.isFile())
      throw new IllegalArgumentException("NLP configuration not found: " + uri);
    xml = new XML(file.getAbsolutePath());
    if (xml.node == null)
      throw new IllegalArgumentException("NLP configuration not readable: " + uri);
    // Relative resources resolve against this file's directory, not the working directory.
    base = file.getAbsoluteFile().getParentFile();
  }

  /**
   * Wraps an engine element; resources resolve against the file the element was read from.
   */
  public NLPConfig(Node node) {
    this(node, null);
  }

  private NLPConfig(Node node, File base) {
    xml = new XML(node);
    if (base == null) {
      // An element wrapped without a base falls back to the root's filepath attribute; with none,
      // the working directory is used.
      String path = node.getOwnerDocument().getDocumentElement().getAttribute("filepath");
      base = path.length() > 0 ? new File(path).getParentFile() : new File(".");
    }
    this.base = base;
  }

  public Node getNode() {
    return xml.node;
  }

  public String getID() {
    return xml.get("@id", "");
  }

  public String getModel() {
    return xml.get("@model", "");
  }

  public File getResource(String uri) {
    File file = toFile(uri);
    // Absolute names pass through; relative ones join the base, e.g. "models/ac.model" under
    // "/cfg" gives "/cfg/models/ac.model".
    return file.isAbsolute() ? file : new File(base, uri);
  }

  public Node[] getParamNodes(String name) {
    List nodes = new ArrayList();
    // Only direct child elements count; text nodes and deeper elements are skipped.
    for (Node n = xml.node.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && n.getNodeName().equals(name))
        nodes.add(n);
    return (Node[]) nodes.toArray(new Node[nodes.size()]);
  }

  /**
   * Returns the first parameter of this kind, or null.
   */
  public Node getParamNode(String name) {
    Node[] nodes = getParamNodes(name);
    return nodes.length > 0 ? nodes[0] : null;
  }

  /**
   * Child configs are built once and cached, and they share this base, so nested engines resolve
   * against the same directory.
   */
  public synchronized NLPConfig[] getEngineConfigs() {
    if (engineConfigs == null) {
      Node[] nodes = getParamNodes("engine");
      engineConfigs = new NLPConfig[nodes.length];
      for (int i = 0; i < nodes.length; i++)
        engineConfigs[i] = new NLPConfig(nodes[i], base);
    }
    return engineConfigs;
  }

  /**
   * The engine is created and initialized with this configuration on first use.
   */
  public synchronized INLPEngine getEngine() {
    // The engine is stored only after init returns, so a failed init leaves it null and the next
    // call tries again.
    if (engine == null) {
      String impl = xml.get("@impl", "");
      if (impl.equals("builtin:ac"))
        impl = "com.ibm.nlu.nlp.impl.ACNLProcessor";
      try {
        // The class needs a public no-argument constructor.
        INLPEngine e = (INLPEngine) Class.forName(impl).newInstance();
        e.init(this);
        engine = e;
      } catch (ClassNotFoundException e) {
        throw new IllegalArgumentException("Unknown NLP engine '" + impl + "' for engine " + getID());
      } catch (InstantiationException e) {
        throw new IllegalArgumentException("Cannot create NLP engine " + impl + ": " + e);
      } catch (IllegalAccessException e) {
        throw new IllegalArgumentException("Cannot create NLP engine " + impl + ": " + e);
      }
    }
    return engine;
  }

  private static File toFile(String uri) {
    // Spaces are escaped because URI.create rejects them; other characters that are not allowed in
    // a URI still throw.
    if (uri.startsWith("file:"))
      return new File(URI.create(uri.replaceAll(" ", "%20")));
    return new File(uri);
  }
}
