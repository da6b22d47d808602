package com.ibm.nlu.nlp;

import com.ibm.nlu.util.XML;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A semantic interpretation of one utterance, kept as an EMMA document:
 *
 * <pre>
 * &lt;emma:emma&gt;
 *   &lt;emma:interpretation emma:confidence="0.5" status="accept" final="true"&gt;
 *     &lt;context&gt;:MAINMENU&lt;/context&gt; &lt;text&gt;words&lt;/text&gt;
 *     &lt;target name="..." score="..."/&gt; &lt;av attribute="..." value="..."/&gt;
 *     &lt;entity name="..." text="..." value="..."/&gt;
 *   &lt;/emma:interpretation&gt;
 * &lt;/emma:emma&gt;
 * </pre>
 *
 * N-best interpretations stand side by side in an emma:one-of element. An SI object is a view of
 * one interpretation of the document; views of the same document share its changes.
 */
public class SI {
  private static final String INTERPRETATION = "emma:interpretation";

  private XML root;
  private XML interp;

  /** One target of an interpretation, in the order the targets were added. */
  public static class Target {
    private XML node;

    Target(XML node) {
      this.node = node;
    }

    public String getName() {
      return node.get("@name", "");
    }
  }

  /** A named entity found in the text, with its canonical value. */
  public static class Entity {
    private XML node;

    Entity(XML node) {
      this.node = node;
    }

    public String getName() {
      return node.get("@name", "");
    }

    public String getText() {
      return node.get("@text", "");
    }

    public String getValue() {
      return node.get("@value", "");
    }

    public void setValue(String value) {
      ((Element) node.node).setAttribute("value", value);
    }
  }

  public SI(String text, double confidence, String context) {
    root = new XML("<emma:emma/>");
    interp = root.appendChild(INTERPRETATION);
    setConfidence(confidence);
    setString("context", context);
    setString("text", text);
  }

  /**
   * @param node the emma:emma element; its first interpretation is the one this SI shows
   */
  public SI(Node node) {
    root = new XML(node);
    // ".//" searches all descendants, so an interpretation inside emma:one-of is found too; the
    // first in document order wins.
    XML[] found = root.get(".//" + INTERPRETATION);
    // A document without an interpretation gets an empty one, so interp is never null.
    interp = found.length > 0 ? found[0] : root.appendChild(INTERPRETATION);
  }

  private SI(XML root, XML interp) {
    this.root = root;
    this.interp = interp;
  }

  public Node getNode() {
    return root.node;
  }

  public String toString() {
    return root.toString();
  }

  /**
   * Returns the text of the named element of the interpretation, "" if there is none.
   */
  public String getString(String name) {
    XML[] nodes = interp.get(name);
    return nodes.length > 0 ? nodes[0].getValue() : "";
  }

  public void setString(String name, String value) {
    XML[] nodes = interp.get(name);
    (nodes.length > 0 ? nodes[0] : interp.appendChild(name)).set(value == null ? "" : value);
  }

  /**
   * Returns the SI that an engine writes its results to: a view of this interpretation.
   */
  public SI getResult() {
    // The view shares root and interp, so writes through it change this SI as well.
    return new SI(root, interp);
  }

  public String getStatus(String def) {
    return interp.get("@status", def);
  }

  public void setStatus(String status) {
    element().setAttribute("status", status);
  }

  public void setConfidence(double confidence) {
    // Stored as Java's decimal form, e.g. 0.5 gives "0.5" and 100 gives "100.0".
    element().setAttribute("emma:confidence", Double.toString(confidence));
  }

  /**
   * A final interpretation is not processed by further pipeline engines.
   */
  public void setFinal() {
    element().setAttribute("final", "true");
  }

  public boolean isFinal() {
    // A missing final attribute reads as false.
    return interp.get("@final", false);
  }

  public void addTarget(String name, double score) {
    Element target = (Element) interp.appendChild("target").node;
    target.setAttribute("name", name);
    target.setAttribute("score", Double.toString(score));
  }

  public Target[] getTargets() {
    XML[] nodes = interp.get("target");
    Target[] targets = new Target[nodes.length];
    for (int i = 0; i < nodes.length; i++)
      targets[i] = new Target(nodes[i]);
    return targets;
  }

  public void clearTargets() {
    interp.remove("target");
  }

  public void addAV(String attribute, String value) {
    Element av = (Element) interp.appendChild("av").node;
    av.setAttribute("attribute", attribute);
    av.setAttribute("value", value);
  }

  /**
   * Replaces every value of the attribute with this one.
   */
  public void setAV(String attribute, String value) {
    XML[] avs = interp.get("av");
    // Removing while looping is fine, because avs is an array fetched before any removal.
    for (int i = 0; i < avs.length; i++)
      if (avs[i].get("@attribute", "").equals(attribute))
        interp.removeChild(avs[i]);
    // The new pair goes last, after the pairs of other attributes.
    addAV(attribute, value);
  }

  public Entity addEntity(String name, String text, String value) {
    XML entity = interp.appendChild("entity");
    ((Element) entity.node).setAttribute("name", name);
    ((Element) entity.node).setAttribute("text", text);
    ((Element) entity.node).setAttribute("value", value);
    return new Entity(entity);
  }

  public Entity[] getEntities() {
    XML[] nodes = interp.get("entity");
    Entity[] entities = new Entity[nodes.length];
    for (int i = 0; i < nodes.length; i++)
      entities[i] = new Entity(nodes[i]);
    return entities;
  }

  public void removeEntity(Entity entity) {
    // An entity of another interpretation is left alone, so removing it through the wrong view
    // does nothing.
    if (entity.node.node.getParentNode() == interp.node)
      interp.removeChild(entity.node);
  }

  /**
   * Adds the next n-best interpretation after this one, with the same context and text, and
   * returns it.
   */
  public SI addNBest() {
    XML parent = interp.getParent();
    // The first call wraps this interpretation in an emma:one-of in its place; later calls append
    // to that one-of.
    if (!parent.getNodeName().equals("emma:one-of")) {
      Element oneOf = interp.node.getOwnerDocument().createElement("emma:one-of");
      // The replace must come before the append, because replaceChild needs the interpretation
      // still under its old parent.
      parent.node.replaceChild(oneOf, interp.node);
      oneOf.appendChild(interp.node);
      parent = new XML(oneOf);
    }
    SI next = new SI(root, parent.appendChild(INTERPRETATION));
    // Only context and text are copied; confidence, status, targets and entities start empty.
    next.setString("context", getString("context"));
    next.setString("text", getString("text"));
    return next;
  }

  private Element element() {
    return (Element) interp.node;
  }
}
