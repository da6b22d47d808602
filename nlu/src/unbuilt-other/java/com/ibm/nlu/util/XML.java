package com.ibm.nlu.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
* This class is a wrapper for a <tt>org.w3c.dom.Node</tt>
* It makes working with XML DOM much easier.
* This is a very lightweight class and you should be able to
* create many, many of these.
*/
public class XML implements Serializable, Comparable {
  /**
   * Wrapped DOM node. wrapNode never stores a Document here; a Document passed in is replaced by
   * its document element.
   */
  public Node node = null;
  /**
   * Shared by every instance and built lazily by the first String constructor. Each parse call
   * locks on it, because a DocumentBuilder may not be used by two threads at once.
   */
  protected static DocumentBuilder parser = null;
  protected static Transformer serializer = null;
  public static String[] replacements = null;
  /**
   * Read and restored around delta bookkeeping in getDeltaGroup. The methods shown never check it
   * before recording a change.
   */
  public boolean logDeltas = false;

  /**
   * Orders by the serialized XML text. Two wrappers around different nodes with the same markup
   * compare as equal.
   */
  public int compareTo(Object object) {
    return toString().compareTo(object.toString());
  }

  /**
   * Replaces each descendant <include> element that carries a filepath with a fresh parse of that
   * file. This happens when the file's modification time differs from the recorded lastModified
   * attribute.
   */
  public void checkForUpdates() {
    try {
      XML[] results = get(".//include");
      if (results.length == 0)
        return;

      Document doc = (Document)node.getOwnerDocument();
      if (doc == null)
        return;

      for (int i = 0; i < results.length; i++) {
        Node updateNode = (Node)results[i].node;
        String filepath = ((Element)updateNode).getAttribute("filepath");
        if (filepath == null || filepath.length() == 0)
          continue;

        // File.lastModified returns 0 for a missing file. Such entries are skipped so an absent
        // file never replaces its placeholder.
        String lastModified = (new StringBuffer().append("").append(new File(filepath).lastModified())).toString();
        if (Util.val(lastModified) == 0)
          continue;

        if (!lastModified.equals(((Element)updateNode).getAttribute("lastModified"))) {
          Node importedNode = doc.importNode(new XML(filepath).node, true);
          // The new content must be inserted before the old node is removed. Removing first would
          // detach updateNode and lose the anchor.
          updateNode.getParentNode().insertBefore(importedNode, updateNode);
          updateNode.getParentNode().removeChild(updateNode);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
    * Use this to get a lightweight XML object.
    * Includes are searched for relative to the current directory.
    * @param stringOrPath The input to this constructor can be one of following:
    *        <ul>
    *        <li>Xml fragment String
    *        <li>path to an XML file
    *        </ul>
    */
  public XML(String stringOrPath) {
    this(stringOrPath, null, ".");
  }


  /**
    * Use this to get a lightweight XML object.
    * Include processing IS done.
    * @param stringOrPath The input to this constructor can be one of following:
    *        <ul>
    *        <li>Xml fragment String
    *        <li>path to an XML file
    *        </ul>
    * @param schema A String containing a path to a schema against which to validate the XML
    * @param includesDir directory that includes will be searched for relative to. Ignored if null or empty.
    */
  public XML(String stringOrPath, String schema, String includesDir) {
    // A single '<' anywhere in the input makes it parse as markup; otherwise it is taken as a
    // path. A path that does not exist on disk is then looked up as a classpath resource under
    // "/".
    Document doc = null;
    try {
      // The check is not synchronized. Two threads racing here may each build a parser and the
      // last assignment wins, which only wastes one instance.
      if (parser == null) {
        DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
        fact.setValidating(false);           // parser
        fact.setNamespaceAware(false);       // namespaces
        // do not resolve external entities or load external DTDs
        fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
        fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        fact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser = fact.newDocumentBuilder();
      }

      if (stringOrPath instanceof String) {
        if (stringOrPath.indexOf('<') < 0) {
          File file = new File(stringOrPath);
          if (file.exists()) {
            synchronized (parser) {
              doc = parser.parse(new File(stringOrPath));
            }
          // filepath and lastModified are written onto the root element. They are used later by
          // processIncludes, to resolve relative include paths, and by reload.
          doc.getDocumentElement().setAttribute("filepath", new File(stringOrPath).getAbsolutePath());
          doc.getDocumentElement().setAttribute("lastModified", Long.toString(file.lastModified()));
          } else {
            InputSource in = new InputSource(this.getClass().getResourceAsStream("/"+stringOrPath));
           synchronized (parser) {
             doc = parser.parse(in);
               }
            }
        } else {
          // getBytes uses the platform default charset. Non-ASCII text must be encodable in it to
          // survive the round trip.
          ByteArrayInputStream in = new ByteArrayInputStream(stringOrPath.getBytes());
          InputSource ins = new InputSource(in);
          synchronized (parser) {
            doc = parser.parse(ins);
          }
        }
      }
      // If parsing failed, doc is null and this line throws NullPointerException. That is reported
      // by the generic catch, and the constructor then throws IllegalArgumentException.
      wrapNode((Node)doc.getDocumentElement());
      if (includesDir != null && includesDir.length() > 0) {
        processIncludes(includesDir);
      }
      if (schema != null && schema.length() > 0) {
          validate(schema);
      }
    } catch (SAXParseException spe) {
      spe.printStackTrace(System.err);
      System.err.println("*** Parse Error " + spe.getMessage());
      System.err.println("    at (" + spe.getSystemId() + ":" + spe.getLineNumber() + ")");
    } catch (Exception e) {
      System.err.println("XML: Failed to parse:"+ stringOrPath);
      System.err.println(e.getMessage());
      e.printStackTrace();
    }
    if (node == null)
      throw new IllegalArgumentException("XML: Failed to parse:"+ stringOrPath);
  }

  /**
   * Validates the current serialized form, not the original input. Line numbers in reports
   * therefore refer to toString output.
   */
  protected void validate(String schema) {
    try {
      final String xml = toString();
      DocumentBuilderFactory validatingParser = DocumentBuilderFactory.newInstance();
            // ErrorHandler
         ErrorHandler handler = new ErrorHandler() {
             public void error(SAXParseException arg0) throws SAXException {
                 displayErrorMessage(xml, arg0);

            }
             public void fatalError(SAXParseException arg0) throws SAXException {
                 displayErrorMessage(xml, arg0);
            }
             public void warning(SAXParseException arg0) throws SAXException {
                 displayErrorMessage(xml, arg0);
            }
                // Prints the offending line with one line of context on each side and a caret
                // under the reported column.
                private void displayErrorMessage(String xml, SAXParseException exception) {
                    Log.logWarning(null, exception.getLocalizedMessage() + " details: ");
                    // SAX line numbers start at 1 while segStr is indexed from 0. For example,
                    // error line 5 shows segments 3, 4 and 5.
                    int lineNumber = exception.getLineNumber()-1;
                    String lineBefore = Util.segStr(xml, "\n", lineNumber-1);
                    String line = Util.segStr(xml, "\n", lineNumber);
                    String arrow = Util.pad(" ", "^", exception.getColumnNumber(), true);
                    String lineAfter = Util.segStr(xml, "\n", lineNumber+1);
                    Log.logWarning(null, lineBefore+"\n"+line+"\n"+arrow+"\n"+lineAfter);
                }
           };
           final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
           final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
           final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

            // Selects W3C XML Schema as the schema language for the schemaSource property. Without
            // it, setValidating(true) would expect a DTD.
            validatingParser.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
            validatingParser.setAttribute(JAXP_SCHEMA_SOURCE,
               new InputSource(schema));
            validatingParser.setValidating(true);
            Log.logTrace(null, "starting validation...");
            DocumentBuilder builder = validatingParser.newDocumentBuilder();
            builder.setErrorHandler(handler);
            builder.parse(new ByteArrayInputStream(xml.getBytes()));
            Log.logTrace(null, "done validating...");
            validatingParser = null;
    } catch (Throwable t) {
       System.err.println("XML: Failed to validate against a schema: "+ schema+", details: "+t.getLocalizedMessage());
        t.printStackTrace();
    }
  }

  /**
   * Applies each <override path=".."> in an include's content to parent and drops it from the
   * returned list. An override with no value and no children removes the path. One with only a
   * value sets it. One with children replaces the first match of the path, creating it if needed.
   * Other nodes, and overrides with an empty path, pass through unchanged.
   */
  protected XML[] processOverrides(XML parent, XML[] overrides) {
    List nonOverrides = new ArrayList();
    for (int i=0;i<overrides.length;i++) {
      if (!overrides[i].getNodeName().equals("override")) {
        nonOverrides.add(overrides[i]);
      } else {
        String path = overrides[i].getString("path");
        if (path.length() == 0) {
          nonOverrides.add(overrides[i]);
        } else {
          String value = overrides[i].getString("value");
          XML[] children = overrides[i].getChildren();
          if (value.length() == 0 && children.length == 0) {
            parent.remove(path);
          } else if (children.length == 0) {
            parent.set(path, value);
          } else {
            parent.replace(parent.get(true, true, path)[0], children);
          }
        }
      }
    }
    return (XML[])nonOverrides.toArray(new XML[nonOverrides.size()]);
  }

  /**
    * Process all include directives in this document.
    * @param includesDir An include file will be searched for in these locations, in order specified:
    * <ul>
    *   <li>relative to includesDir
    *   <li>relative to the directory of the current document file
    *   <li>relative to a parent directory of the current document file
    *   <li>the include file path as given
    * </ul>
    */
  protected void processIncludes(String includesDir) {
    try {
      XML[] results = get(".//include");
      if (results.length == 0)
        return;

      // The Document owns the root element's filepath attribute. When the document was not loaded
      // from a file, that attribute is empty and the two relative candidates start at the
      // separator.
      Document doc = (Document)getOwnerDocument();

      for (int i = 0; i < results.length; i++) {
        String includefile = results[i].getString("file");
        boolean ignoreRootNode = results[i].get("ignore-root-node", false);
        try {
          String filepath = ((Element)((Document)doc).getDocumentElement()).getAttribute("filepath");
          // nestedPath is the include name beside the current document, e.g. "/a/b/doc.xml" with
          // "x/inc.xml" gives "/a/b/x/inc.xml". This assumes getLeftOf with count 1 drops the last
          // segment.
          String nestedPath = new StringBuffer().append(Util.getLeftOf(filepath, File.separator, 1)).append(includefile.startsWith(File.separator) ? "" : File.separator).append(includefile).toString();
          // sharedPath drops one more directory per separator in the include name. Under the same
          // assumption, "x/inc.xml" under "/a/b/doc.xml" gives "/a/x/inc.xml".
          String sharedPath = new StringBuffer().append(Util.getLeftOf(filepath, File.separator, Util.countOccurrencesOf(includefile, File.separator) + 1)).append(includefile.startsWith(File.separator) ? "" : File.separator).append(includefile).toString();
          String usedPath = new StringBuffer().append(includesDir).append(File.separator).append(includefile).toString();
          String content = Util.getFile(usedPath);
          if (content.length() == 0) {
            content = Util.getFile(usedPath = nestedPath);
          }
          if (content.length() == 0) {
            content = Util.getFile(usedPath = sharedPath);
          }
          if (content.length() == 0) {
            content = Util.getFile(includefile);
          }
          XML[] children = null;
          if (content.length() == 0) {
            children = results[i].getChildren();
          } else {
            // Without ignore-root-node the file is wrapped in <root>, so all of its top-level
            // elements become the replacement. With it, the file's own root is discarded and its
            // children are used.
            children = ignoreRootNode ? new XML(content).getChildren() : new XML(new StringBuffer().append("<root>").append(content).append("</root>").toString()).getChildren();
          }
          // Source tracking is recorded only for a single replacement element. With several, there
          // is no one node to carry filepath and lastModified.
          if (children.length == 1) {
            // usedPath is not updated for the literal includefile fallback. The recorded filepath
            // may then name a candidate that was tried and came back empty.
            children[0].set("filepath", new File(usedPath).getCanonicalPath());
            children[0].set("lastModified", Long.toString(new File(usedPath).lastModified()));
          }
          // Overrides are applied against the include's parent before the include is swapped out,
          // so override paths resolve in the surrounding document.
          children = processOverrides(results[i].getParent(), children);
          replace(results[i], children);
        } catch (Exception e){
          // On any failure, the include's inline children act as fallback content. The include
          // stays in place only when it has no children.
          XML[] children = results[i].getChildren();
          if (children.length > 0) {
            replace(results[i], results[i].getChildren());
          } else {
            Log.logError(null, new StringBuffer().append("Failed to include file: ").append(includefile).toString());
          }
        }

      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
    /**
      * Use this method to find a node by name and if found to check if the file it
      * represents has been modified since being loaded.  If the file has been modified
      * it will be reloaded, and this node will have a new children.
      * @param node A path relative to this node.
      * @return false if nothing changed, true if reload occured.
      */
    public boolean reload(String node) {
      return reload(node, false);
    }
    /**
      * Use this method to find a node by name and if found to check if the file it
      * represents has been modified since being loaded.  If the file has been modified
      * it will be reloaded, and this node will have a new children.
      * @param node A path relative to this node.
      * @param useDocumentSettings if true settings will be taken from document root for file path
      * @return false if nothing changed, true if reload occured.
      */
    public boolean reload(String node, boolean useDocumentSettings) {
      // With useDocumentSettings, filepath and lastModified are read from the root, where the
      // String constructor writes them.
      if (useDocumentSettings) {
        return reload(node, getRoot());
      } else {
        XML[] settings = get(node);
        if (settings.length == 0)
          return false;

        return reload(node, settings[0]);
      }
    }

    /**
      *
      * @param node A path relative to this node used to match a child node to replace.
      * @param settings The node that contains the settings file path and last modified date.
      * @return false if nothing changed, true if reload occured.
      */
    public boolean reload(String node, XML settings) {
          // Reload happens only when the path matches exactly one node, so the replacement target
          // is unambiguous.
          XML[] nodes = get(node);
          if (nodes.length != 1)
              return false;

          XML replaceable = nodes[0];
          String filepath = settings.get("filepath", "");
          if (filepath.length() == 0)
              return false;

          if (!new File(filepath).exists())
              return false;

          // The default of Long.MIN_VALUE makes a missing lastModified always count as stale. The
          // value is compared as a double against the file's current modification time.
          if (settings.get("lastModified", -9223372036854775807d-1) >= new File(filepath).lastModified())
              return false;

          XML newDoc = new XML(filepath);
          // For a non-root node, the same path is looked up in the fresh file, prefixed by this
          // node's getPath.
          XML[] replacer = isRoot() ? new XML[] {newDoc} : newDoc.get(new StringBuffer().append(getPath()).append("/").append(node).toString());
          replace(replaceable, replacer);
          // The timestamp is recorded after the replace, so a failed reload leaves the old value
          // and the next call tries again.
          settings.set("lastModified", Long.toString(new File(filepath).lastModified()));
          return true;
    }

    /**
     * Imported copies go in before the original node, in array order, and then the original is
     * removed. This keeps the sibling position. An empty array simply deletes node.
     */
    protected void replace(XML node, XML[] nodes) {
      Document doc = getOwnerDocument();
      Node parent = node.node.getParentNode();
      for (int j = 0; j < nodes.length; j++) {
          Node importedNode = doc.importNode(nodes[j].node, true);
          parent.insertBefore(importedNode, node.node);
      }
      parent.removeChild(node.node);
    }

  /**
   * Falls back to node itself when it is a Document, whose getOwnerDocument is null.
   */
  protected Document getOwnerDocument() {
    Document doc = node.getOwnerDocument();
        if (doc == null) {
            doc = (Document)node;
        }
    return doc;
  }

    /**
      * Use this to get a lightweight XML object.
      * You can create of these with very little overhead.
      */
    public XML(Node node) {
        wrapNode(node);
    }

    /**
      * <p>Default constructor; creates an XML object that wraps no node.</p>
    **/
    public XML() {
    }


    /**
      * Use this method to get the <tt>node</tt> object wrapped or represented by this XML object.
    **/
    public Node getNode() {
        return node;
    }


    /**
      * <p>Use this method to set/change the <tt>node</tt> object wrapped or represented
      * by this XML object.</p>
    **/
    public void setNode(Node node) {
        wrapNode(node);
    }


    /**
     * A Document is unwrapped to its document element, so path lookups always start at an element.
     */
    protected void wrapNode(Node node) {
        if (node instanceof Document)
            node = ((Document)node).getDocumentElement();
        this.node = node;
    }


  /**
    * Use this method to find path matches within this node.  The path passed can be one of
    * the following:
    * <ul>
    *   <li>.//x: x is a node name to search for at any level down the decendant tree
    *   <li>x/y/z: a direct path to z via x and y, relative to this node
    *   <li>x[3]; x is a child node and the [3] is third matching path x. Note: count begins at zero.
    *   <li>x/y/\@name='z'; x and y are nodes and z is an attribute name of node y that has a value of 'z', this support is limited
    *   <li>xpath:...; the actual path is substring of whats after the xpath: prefix
    * </ul>
    * @param    nodeName    name of node to get
    * @return   Zero length array of no matches are found ,otherwise an array of xml objects representing matches.  Note: if nodeName passed in is
    * x[1] then this method starts counting at x[0].
    */
  public XML[] get(String nodeName) {
      return get(false, false, nodeName);
  }


  /**
    * <p>Use this method to find path matches within this node for each of the given paths.
    * The matches of all paths are returned together. Each path can be one of the formats
    * listed under <tt>get(String path)</tt>.</p>
  **/
  public XML[] get(String nodeNames[]) {
    return getCollection(nodeNames);
  }

  public XML[] getCollection(String nodeNames[]) {
    List collection = new ArrayList(nodeNames.length);
    for (int i=0;i<nodeNames.length;i++) collection.addAll(Arrays.asList(get(false, false, nodeNames[i])));
    return (XML[])collection.toArray(new XML[collection.size()]);
  }


  /**
    * <p>Use this method to get the path matched by this XML objects <tt>node</tt> /
    * relative to it's <tt>node</tt>, and if a match is not found, return a default value.
    * The path can be one of the formats listed under <tt>get(String path)</tt>.</p>
    * @param attribute The path to the value
    * @param def The default value to return if no match is found.
    * @see #get(String)
  **/
  public int get(String attribute, int def) {
      // saveDef is ignored, so a missing value is never written back.
      return get(attribute, def, false);
  }


  /**
    * <p>Use this method to get the path matched by this XML objects <tt>node</tt> /
    * relative to it's <tt>node</tt>, and if a match is not found, return a default value.
    * The path can be one of the formats listed under <tt>get(String path)</tt>.</p>
    * @param attribute The path to the value
    * @param def The default value to return if no match is found.
    * @param saveDef Currently ignored.
    * @see #get(String)
  **/
  public int get(String attribute, int def, boolean saveDef) {
    // Double quotes are blanked and trimmed, e.g. "\"42\"" becomes "42". An empty result yields
    // def.
    String value = getString(attribute);
    if (value.indexOf('"') != -1)
      value = value.replace('"', ' ').trim();

    if (value.length() == 0)
      return def;

    return Util.val(value);
  }


  /**
    * Use this method to get the path matched relative to this XML objects <tt>node</tt>,
    * and if match is not found, return a default value.
    * The path can be one of the formats listed under <tt>get(String path)</tt>.
    * @param attribute The path to get the value of, relative to this XML objects <tt>node</tt>
    * @param def The default value to return if no match is found.
    * @see #get(String)
  **/
  public double get(String attribute, double def) {
      String value = getString(attribute);
      if (value.indexOf('"') != -1)
        value = value.replace('"', ' ').trim();

      if (value.length() == 0)
        return def;

      return Util.stringToDouble(value);
  }


  /**
    * Use this method to get the path matched relative to this XML objects <tt>node</tt>,
    * and if a match is not found, return a default value.
    * The path can be one of the formats listed under <tt>get(String path)</tt>.
    * @param attribute The path to get the value of, relative to this XML objects <tt>node</tt>
    * @param def The default value to return if no match is found.
    * @see #get(String)
  **/
  public String get(String attribute, String def) {
      return get(attribute, def, false);
  }


  /**
    * Use this method to get the path matched relative to this XML objects <tt>node</tt>,
    * and if a match is not found, return a default value, and the default value set in
    * the path matches.
    * The path can be one of the formats listed under <tt>get(String path)</tt>.
    * @param attribute The path to get the value of, relative to this XML objects <tt>node</tt>
    * @param def The default value to return if no match is found.
    * @see #get(String)
  **/
  public String get(String attribute, String def, boolean bSetDefault) {
      String value = getString(attribute);
      if (value == null || value.length() == 0) {
        if (bSetDefault) {
          set(attribute, def);
        }
        return def;
      }
      return value;
  }


  /**
    * <p>Use this method to get the path matched relative to this XML objects <tt>node</tt>,
    * as a String array.  The path can be one of the formats listed under
    * <tt>get(String path)</tt>.  Only nodes whose <tt>nodeValue</tt> is a String
    * should be used for this method.</p>
    * @param attribute The path to get the values of, relative to this XML objects <tt>node</tt>
    * @see #get(String)
  **/
  public String[] getStringArray(String attribute) {
    XML[] value = get(attribute);
    if (value == null || value.length == 0)
        return new String[0];

    String[] result = new String[value.length];

    for (int i = 0; i < value.length; i++) {
        // Entries for nodes that are neither Attr nor Text stay null.
        if (value[i].node instanceof Attr)
          result[i] = ((Attr)value[i].node).getValue();
      else
          if (value[i].node instanceof Text)
              result[i] = ((Text)value[i].node).getData();
    }

    return result;
  }

  /**
    * Use this method to get one value for each node matched by the axis part of a path,
    * relative to this objects node.  The part of the path after the axis is resolved
    * relative to each matched node.
    * @param path the path to get the values from
    * @param axis the part of the path whose matches each yield one value
    * @return null if the axis does not occur exactly once in the path
    */
  public String[] getStringArray(String path, String axis) {
      // Returns null when the axis is missing or appears more than once, because the split point
      // would then be ambiguous.
      if (path == null || axis == null || path.indexOf(axis) < 0 ||
        Util.countOccurrencesOf(path,axis)>1)
        return null;

      // The prefix ends with the axis, e.g. path "a/b/c", axis "b" gives prefix "a/b" and postfix
      // "c".
      String prefix = path.startsWith(axis) ? axis : new StringBuffer().append(Util.getLeftOf(path, axis)).append(axis).toString();
      XML[] nodes = get(prefix);
      if (nodes == null || nodes.length == 0)
        return new String[0];

      String postfix = Util.getRightOf(path, axis);
      if (postfix.startsWith("/"))
        postfix = Util.getRightOf(postfix, "/");

      String[] values = new String[nodes.length];
      for (int i = 0; i < values.length; i++) {
        if (nodes[i].node instanceof Attr)
                values[i] = ((Attr)nodes[i].node).getNodeValue();
            else
                if (nodes[i].node instanceof Text)
                    values[i] = ((Text)nodes[i].node).getData();
                else
                    if (nodes[i].get(postfix).length == 1)
            values[i] = nodes[i].get(postfix, "");
                    else
            values[i] = null;
      }

      return values;
  }

  /**
    * Use this method to get an array of the <tt>nodeValues</tt> of the XML objects passed into
    * this method.
    * @param nodes An array of XML objects.
    * @return The <tt>nodeValues</tt>
    */
  public static String[] getStringArray(XML[] nodes) {
      if (nodes == null)
          return null;

      String[] s = new String[nodes.length];
      for (int i = 0; i < s.length; i++)
          s[i] = nodes[i].getNodeValue();

      return s;
  }

  /**
    * Use this method to get an array of the <tt>nodeValues</tt> of the XML objects passed into
    * this method.
    * @param nodes An array of XML objects.
    * @param attr An attribute name. The objects in the nodes array need to have this attribute.
    * @return The <tt>nodeValues</tt>
    */
  public static String[] getStringArray(XML[] nodes, String attr) {
      if (nodes == null)
          return null;

      String[] s = new String[nodes.length];
      for (int i = 0; i < s.length; i++)
          s[i] = nodes[i].get(attr, (String)"");

      return s;
  }

  /**
    * Use this method to get the value of a path relative to this XML objects node.
    * The path can be one of the formats listed under <tt>get(String path)</tt>.
    * @param attribute The path to get the value of, relative to this XML objects <tt>node</tt>
    * @param def The default value to return if no match is found.  If a match is found
    * it's <tt>nodeValue</tt> is converted to a <tt>boolean</tt> before being returned.
    * The following strings return true, ignoring case: <tt>true, \"1\", yes, y</tt>
    * @see #get(String)
  **/
  public boolean get(String attribute, boolean def) {
    String value = getString(attribute);
    if (value.indexOf('"') != -1)
          value = value.replace('"', ' ').trim();

    if (value.length() == 0)
          return def;

    // Only true, 1, yes and y, in any case, count as true. Any other non-empty text is false, not
    // def.
    return (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("Y"));
  }



  /**
    * Use this method to add a new node to your XML document.
    * <p>Sample:</p>
    * <pre>
    * XML x = new XML("<pet><dog/></pet>");
    * x.appendChild("cat");
    * System.out.println(x);
    * // expecting: <pet><dog/><cat/></pet>
    * </pre>
    * @param nodeName The name of the new element.
    * @return The XML object of the newly added child node.
    */
    public XML appendChild(String nodeName) {
        // Fails when node is a Document, because its getOwnerDocument is null.
        Node newElement = (Node)node.getOwnerDocument().createElement(nodeName);
        ((Element)node).appendChild(newElement);
        return new XML(newElement);
    }


    /**
      * <p>Use this method to add a new child node to the node wrapped by this XML object</p>
      * <p>Possible <tt>newNode</tt> types include:</p>
      * <ul>
      *   <li><tt>XML</tt>
      *   <li><tt>XML[]</tt>
      * </ul>
    **/
    public XML appendChild(Object newNode) {
        XML[] list = new XML[0];
        if (newNode.getClass().isArray())
            list = (XML[])newNode;
        else
            list = new XML[] {(XML)newNode};

        if (list.length == 0)
          return null;

        (list[0].node).getNodeName();
        Document doc = (Document)node.getOwnerDocument();
        if (doc == null)
            doc = (Document)node;

        XML newNodeRef = null;
        for (int i = 0; i < list.length; i++) {
            // Each node is deep-copied into this document. The return value refers to the last
            // copy appended, not to the caller's objects.
            newNodeRef = new XML(doc.importNode(list[i].node, true));
            node.appendChild(newNodeRef.node);
        }

        return newNodeRef;
    }


  /**
    * Use this method to test if a node exists at the specified path.  The path can
    * be one of the formats listed under <tt>get(String path)</tt>.
    * @param nodeName The path of the node to check for, relative to this objects <tt>node</tt>.
    * @return <tt>true</tt> if the the path was resolved to a <tt>node</tt>, else
    * <tt>false</tt>
    */
  public boolean has(String nodeName) {
    return get(false, false, nodeName).length > 0;
  }

  private String stripXPathSyntax(String path) {
    return Util.replace(Util.replace(Util.replace(path, "@", ""), "'", ""), "\"", "");
  }

  /**
    * <p>Use this method to add, change, and get nodes/values.</p>
  **/
  public XML[] get(boolean bAutoAddElements, boolean bAutoAddAsNewNode, String path) {
    // "xpath:" is six characters. Everything after it is passed unchanged to XPathUtil, which
    // bypasses the custom syntax below.
    if (path.indexOf("xpath:") == 0) {
      NodeList nodes = XPathUtil.getX(node, path.substring(6));
      XML[] xml = new XML[nodes==null?0:nodes.getLength()];
      for (int i=0;i<xml.length;i++) xml[i] = new XML(nodes.item(i));
      return xml;
    } else if (path.indexOf('@') >= 0) {
      // Removes @, ' and " so that "a/@id='x'" becomes "a/id=x". Attribute steps are then resolved
      // by name like elements.
      path = stripXPathSyntax(path);
    }

    int pos = path.indexOf("//");
    // A leading "//" restarts from the root as ".//".
    if (pos == 0) return getRoot().get(bAutoAddElements, bAutoAddAsNewNode, new StringBuffer().append(".").append(path).toString());

    boolean decendant = pos == 1;
    // ".//" is three characters. Only a "//" at index 1 counts as a descendant search; any other
    // "//" is taken literally.
    if (decendant) path = path.substring(3);
    String first = path, rest = null;
    if (path.indexOf('/') >= 0) {
      first = path.substring(0, path.indexOf('/'));
      rest  = path.substring(path.indexOf('/') + 1);
    }
    String filter = null;
    if (first.indexOf('[') >= 0) {
      if (first.indexOf(']') != -1) {
        filter = first.substring(first.indexOf('[') + 1, first.indexOf(']'));
        first = first.substring(0, first.indexOf('['));
      } else {
        Log.logError(null, new StringBuffer().append("Path missing closing bracket:").append(path).toString());
      }
    }

    //put this XML as child if this & this has the name searched for
    List children = getChildren(first, decendant);
    // Lets a path name this node itself, e.g. a "root" element queried with "root/x".
    if (children.size() == 0 && node.getNodeName().equals(first)) children.add(this);

    if (filter != null) children = filterChildren(filter, children);
    if (bAutoAddElements && children.size() == 0) {
      // An unmatched last step becomes an attribute unless bAutoAddAsNewNode is set. Intermediate
      // steps always become elements. A name=value filter is also written into a created element,
      // with '.' standing for '/'.
      if (bAutoAddAsNewNode || rest != null) {
        children.add(appendChild(first));
        if (filter != null && filter.indexOf('=') >= 0)
          ((XML)children.get(0)).set(Util.segStr(filter, "=", 0).replace('.', '/'), Util.segStr(filter, "=", 1));
      } else {
        ((Element)node).setAttribute(first, "");
        children.add(new XML(((Element)node).getAttributeNode(first)));
      }
    }
    List result = children;
    if (rest != null) {
      result = new ArrayList();
      for (int i=0;i<children.size();i++) {
        XML[] temp = ((XML)children.get(i)).get(bAutoAddElements, bAutoAddAsNewNode, rest);
        for (int j=0;j<temp.length;j++) result.add(temp[j]);
      }
    }
    return (XML[])result.toArray(new XML[result.size()]);
  }

  private List getChildren(String childName, boolean decendant) {
    List result = new ArrayList();

    if (node instanceof Attr) {
      if (((Attr)node).getName().equals(childName))
        result.add(new XML(node));
      return result;
    } else {
      // An attribute with the requested name takes precedence, and its child elements of the same
      // name are never searched.
      Node attr = ((Element)node).getAttributeNode(childName);
      if (attr != null) {
        result.add(new XML(attr));
      } else {
        boolean isText = childName.equals("text");
        // A descendant search uses getElementsByTagName and so returns only elements, excluding
        // this node. The "text" and "*" keywords apply only to direct children.
        NodeList children = decendant ? ((Element)node).getElementsByTagName(childName) : node.getChildNodes();
        int listLen = children.getLength();
        for (int i = 0; i < listLen; i++) {
          Node childNode = children.item(i);
          int type = childNode.getNodeType();

          // we support DOMs with comment nodes
          // but we exclude them from any DOM queries
          if (type == Node.COMMENT_NODE)
            continue;

          if (decendant)
            result.add(new XML(childNode));
          else
            if (type == Node.TEXT_NODE && isText) {
              result.add(new XML(childNode));
            } else
              if (!isText && (type != Node.TEXT_NODE && childName.equals("*") || childNode.getNodeName().equals(childName)))
                result.add(new XML(childNode));
        }
      }

      return result;
    }
  }

  private List filterChildren(String filter, List children) {
    List result = new ArrayList();

    if (filter == null || filter.length() == 0) {
      return result;
    }
    // A numeric filter picks one child by its zero-based position. An index outside the list
    // throws IndexOutOfBoundsException.
    if (Character.isDigit(filter.charAt(0))) {
      result.add(children.get(Util.val(filter)));
      return result;
    } else {
      if (filter.indexOf('=') < 0)
        filter = new StringBuffer().append(filter).append("=*").toString();

      String item = filter.substring(0, filter.indexOf('='));
      String value = filter.substring(filter.indexOf('=') + 1);

      boolean embeddedPath = item.indexOf('.') >= 0;
      for (int i = 0, size = children.size(); i < size; i++) {
        XML child = (XML)children.get(i);

        if (embeddedPath) {
          String actualValue = child.getString(item.replace('.', '/'));
          if (value.equalsIgnoreCase(actualValue) || actualValue.length() > 0 && value.equals("*"))
            result.add(child);
        } else {
          // Assumes every child is an Element. An attribute or text match here would throw
          // ClassCastException.
          if (value.equals("*") && ((Element)child.node).hasAttribute(item)) {
            result.add(child);
          } else {
            if (((Element)child.node).getAttribute(item).equalsIgnoreCase(value))
              result.add(child);
          }
        }
      }
    }

    return result;
}


    /**
      * Use this method to get the name of this XML objects node.  For <tt>node</tt>s of type
      * <tt>Document</tt> this is usually #document.
      * @return A String representing this node name..
      */
    public String getNodeName()
          {
           return node.getNodeName();
          }

    /**
      * Use this method to get the value of this XML objects node.  For a <tt>node</tt> of type
      * <tt>Element</tt> this is generally <b>null</b>.
      * @return A String representing this node value.
      */
    public String getNodeValue()
          {
           return node.getNodeValue();
          }


  public XML getParent() {
    if (node instanceof Attr)
        return new XML(((Attr)node).getOwnerElement());
    else
                  return new XML(node.getParentNode());
  }

    public XML getParentElement() {
        Node node = this.node;
  
        while (node != null && !(node instanceof Element) && !(node instanceof Document)) {
                node = node.getParentNode();
        }
  
        return new XML(node);
    }

  public XML getRoot()
  {
    // Starts from the parent. A node without a parent is its own root. The loop climbs until it
    // reaches the Document.
    Node root = getParent().node;
          if (root == null) return this;
          while (root.getParentNode() != null && root != root.getParentNode())
            root = root.getParentNode();
          return new XML(root);
        }


  /**
   * Builds a path in this class's own syntax from the element ancestors. Each step is qualified by
   * msgid, then id, then name; a step without them is left bare and may match several siblings.
   */
  public String getPath() {
    Node parent = this.node;
          String path = "";
          String id,name,index;

          if (node.getNodeType()==Node.ATTRIBUTE_NODE){
              path=((Attr)node).getName();
              parent=((Attr)node).getOwnerElement();
          }

          while (parent!=null && parent.getNodeType()==Node.ELEMENT_NODE) {
            id = ((Element)parent).getAttribute("msgid");
            String key = id==null || id.length()==0?"id":"msgid";
            id = id==null || id.length()==0?((Element)parent).getAttribute("id"):id;
            name = ((Element)parent).getAttribute("name");
            index = id!=null && id.length()>0? new StringBuffer().append("[").append(key).append("=").append(id).append("]").toString() :"";
            index = index.length()==0 && name!=null && name.length()>0 ?  new StringBuffer().append("[name=").append(name).append("]").toString():index;
            path = new StringBuffer().append(((Element)parent).getNodeName()).append(index).append(path.length()>0 ? "/" : "").append(path).toString();
            parent = parent.getParentNode();
        }
            return path;
        }


    public String getSimplePath() {
      String newPath = "";
          String path = getPath();
          for (int i=0; i<Util.segCount(path, "/"); i++) {
            // Removes the bracket filter from each step, e.g. "a[id=1]/b" becomes "a/b".
            newPath = new StringBuffer().append(newPath).append(newPath == "" ? "" : "/").append(Util.segStr(Util.segStr(path, "/", (int)i), "[", 0)).toString();
        }
            return newPath;
        }


    public String getXPath() {
      Node parent = this.node;
          String path = "";
          String id,name,index;

          if (node.getNodeType()==Node.ATTRIBUTE_NODE){
              path=((Attr)node).getName();
              parent=((Attr)node).getOwnerElement();
          }

          while (parent!=null && parent.getNodeType()==Node.ELEMENT_NODE) {
          id = ((Element)parent).getAttribute("msgid");
          String key = id==null || id.length()==0?"id":"msgid";
              id = id==null || id.length()==0?((Element)parent).getAttribute("id"):id;
            name = ((Element)parent).getAttribute("name");
            index = id!=null && id.length()>0? new StringBuffer().append("[@").append(key).append("='").append(id).append("']").toString() :"";
            index = index.length()==0 && name!=null && name.length()>0 ? new StringBuffer().append("[@name='").append(name).append("']").toString():index;
            path = new StringBuffer().append(((Element)parent).getNodeName()).append(index).append(path.length()>0 ? "/" : "").append(path).toString();
              parent = parent.getParentNode();
        }
            return path;
        }


  /**
   * If attributeName is present, returns that attribute's value. Otherwise returns the inner
   * markup between the first '>' and the last '<' of the serialized element.
   */
  public String getMarkup(String attributeName)
  {
    if (node.getAttributes().getNamedItem(attributeName) != null) return get(attributeName, "");
    if (node.getChildNodes().getLength() == 0) return "";
          
    String markup = toString();
    int start = markup.indexOf('>');
    int end = markup.lastIndexOf('<');
    markup = markup.substring(start+1, end);
    return markup;
  }

  /**
    * This convenience method is a wrapper for <tt>get(attribute).node.getNodeValue()</tt>
    * @param childNodeName String path of target <tt>node</tt>, to be resolved relative to this objects <tt>node</tt>
    * @return The node value of the first match, or an empty String if there is none.
    */
  public String getString(String childNodeName) {
    XML[] child = get(childNodeName);
    if (child == null || child.length == 0)
      return "";

    // Elements have a null node value, so an element match returns "", not its text content.
    String result = child[0].node.getNodeValue();
    return result == null ? "" : result;
  }

    /**
      * Use this method to remove the specified XML object from this objects <tt>node</tt>.
      * @param child The XML object to remove from this XML object 
      */
    public void removeChild(XML child) {
      if (child != null)
        node.removeChild(child.node);
    }


    /**
      * <p>Use this method to remove nodes/values from this XML object.  The nodes/values to
      * remove are resolved using the same path syntax as <tt>get</tt></p>.
      * <p>If a match is an <tt>Attr</tt>, the attribute is removed from its element;
      * otherwise the matched node is removed from its parent.</p>
      * @param path The path of the node/attribute  value to remove.
      * @see #get(String)
    **/
    public void remove(String path) {
      XML[] item = get(false, false, path);
      for (int i = 0; i < item.length; i++) {
        if (item[i].node.getNodeType() == Node.ATTRIBUTE_NODE)
          item[i].getParent().node.getAttributes().removeNamedItem(item[i].node.getNodeName());
        else
          item[i].node.getParentNode().removeChild(item[i].node);
      }
    }

    /**
      * Use this method to remove nodes from this XML object.  The nodes to remove should be
      * a subset of this objects children as returned by the method <tt>getChildren()</tt></p>.
      * @param children The subset of this XML objects children to remove.
    **/
    public void remove(XML[] children) {
      for (int i=0;i<children.length;i++) this.node.removeChild(children[i].node);
    }


    /**
      * Use this method to replace the <tt>node</tt> of this object: it is removed from its
      * parent and a copy of the <tt>node</tt> of newNode is appended to that parent.  This
      * object then wraps the appended copy.
      * @param newNode The XML object whose <tt>node</tt> replaces this objects <tt>node</tt>.
    **/
    public XML set(XML newNode) {
        XML parent = this.getParent();
        parent.removeChild(this);
        // The replacement is appended at the end of the parent, so the original sibling position
        // is lost.
        node = parent.appendChild(newNode).node;
        return this;
    }


    /**
      * Use this method to set the <tt>node</tt> at the specified path with the input <tt>nodeValue</tt>;
      * If no match is found, a <tt>node</tt> with the specified value is added.
      * @param nodeValue The value to be set at the <tt>node</tt>
      * @param path The path to target <tt>node</tt>s to get changed to the input <tt>nodeValue</tt>.
      * The path can be one of the formats listed under <tt>get(String path)</tt>.
      * @see #get(String)
    **/
    public void set(String path, String nodeValue) {
        set(path, nodeValue, false);
    }


    /**
      * <p>Use this method to set the <tt>node</tt> at the specified path with the input <tt>nodeValue</tt>;
      * If no match is found, a <tt>node</tt> with the specified value is added.</p>
      * @param nodeValue The value to be set at the <tt>node</tt>
      * @param path The path to target <tt>node</tt>s to get changed to the input <tt>nodeValue</tt>.
      * The path can be one of the formats listed under <tt>get(String path)</tt>.
      * @see #get(String)
    **/
    public void set(String path, String nodeValue, boolean bIgnoreIfExists) {
      // Missing targets are created, as attributes by default. Existing values that differ only in
      // case are left unchanged unless bIgnoreIfExists is set.
      XML[] item = get(true, false, path);

          for (int i = 0; i < item.length; i++) {
            String oldValue = item[i].node.getNodeValue();
            if (bIgnoreIfExists || nodeValue == null || !nodeValue.equalsIgnoreCase(oldValue)) {
                  item[i].node.setNodeValue(nodeValue == null ? "" : nodeValue);
            }
          }
        }


    /**
      * Use this method to set the <tt>node</tt> at the specified path with the value of the
      * <tt>node</tt> passed as <tt>newNode</tt>.
      * @param newValue A XML object representing the value to be set at path relative to this
      * objects <tt>node</tt>.
      * @return A XML object representing the new <tt>node</tt>s values.
      * @see #get(String)
    */
    public XML[] set(String path, XML newValue) {
      Document doc = (Document)this.node.getOwnerDocument();
          if (doc == null) doc = (Document)this.node;

          // Only the first match is replaced. If nothing matches, an element is created first so
          // there is always something to replace.
          XML oldNode = get(true, true, path)[0];
          XML parent = oldNode.getParent();
          XML newNode = new XML(doc.importNode(newValue.node, true));
          parent.node.replaceChild(newNode.node, oldNode.node);

          return new XML[] {newNode};
        }


    /**
      * <p>Use this method to set multiple <tt>node</tt>s at the specified path, with the values
      * of the <tt>node</tt>s passed as <tt>newValues</tt>.  Any previous <tt>node</tt>s at the
      * target path are removed first.</p>
      * @param newValues An array of XML object representing the values to be set at path relative to this
      * objects <tt>node</tt>.
      * @see #get(String)
    */
    public void set(String path, XML[] newValues) {
        Document doc = (Document)node.getOwnerDocument();
        if (doc == null) doc = (Document)node;
        XML[] oldNode = get(true, true, path);
        XML parent = oldNode[0].getParent();
        XML[] newNodes = new XML[newValues.length];
        for (int i=0;i<newNodes.length;i++) newNodes[i] = new XML(doc.importNode(newValues[i].node, true));
        // Assumes all matches share the parent of the first match. Copies are appended after the
        // old nodes are removed.
        for (int i=0;i<oldNode.length;i++) {parent.removeChild(oldNode[i]);}
        for (int i=0;i<newNodes.length;i++) parent.appendChild(newNodes[i]);
    }

  /**
    * Use this method to output the XML text that this XML object represents.
    * @return XML text for the <tt>node</tt> of this XML objects can be quite large if
    * this objects root <tt>node</tt> has a large number of children.
    */
  public String toString() {
      StringBuffer result = new StringBuffer();
      try {
      toString(result, "");
      } catch (Exception e) {
        e.printStackTrace();
        // Serialization errors come back as text in place of markup, so callers parsing the result
        // will fail on it.
        return "Exception occurred in toString():"+ e.getClass().getName()+":"+e.getMessage();
    }
      return result.toString();
    }

    /**
      * <p>Use this method to output the XML text that this XML object represents to a String
      * buffer.</p>
      * @param result The <tt>StringBuffer</tt> to append the XML text into.
      * @param indent The indentation to use for subsequent XML text lines.
    **/
  private void toString(StringBuffer result, String indent) {
    String value;
    Element element = null;
    NamedNodeMap attribs;
    Node attr;
    NodeList children;

    if (node instanceof Attr) {
      result.append(new StringBuffer().append(node.getNodeName()).append("=").append(node.getNodeValue()).toString());
      return;
    } else if (node instanceof Text) {
      result.append(((Text)node).getData());
      return;
    } else if (node instanceof Document) {
      element = (Element)((Document)node).getFirstChild();
    } else if (node instanceof Element) {
      element = (Element)node;
    } else {
      return;
    }
    result.append(new StringBuffer().append(indent).append("<").append(element.getNodeName()).toString());
    attribs = element.getAttributes();

    for (int i = 0; attribs != null && i < attribs.getLength(); i++) {
      attr = attribs.item(i);
      // Attribute values are escaped here, while text nodes are written raw.
      value = StringUtil.escape(attr.getNodeValue(), new String[] {"<", ">", "&", "\""}, new String[] {"&lt;", "&gt;", "&amp;", "&quot;"});
      result.append(new StringBuffer().append(" ").append(attr.getNodeName()).append("=\"").append(value).append("\"").toString());
    }

    children = element.getChildNodes();
    if (children == null || children.getLength() == 0) {
      result.append("/>\n");
      return;
    } else {
      result.append(">");

      // A newline after the start tag and an indent before the end tag are added only when the
      // edge child is not text. This keeps mixed content from gaining whitespace.
      if (!(children.item(0) instanceof Text))
        result.append("\n");

      for (int i = 0; i < children.getLength(); i++)
        new XML(children.item(i)).toString(result, new StringBuffer().append(indent).append("  ").toString());

      if (!(children.item(children.getLength() - 1) instanceof Text))
        result.append(indent);

      result.append(new StringBuffer().append("</").append(element.getNodeName()).append(">\n").toString());

      return;
    }
  }

    /**
      * <p>Use this method to get clone this XML object.</p>
      * @param deep   If <code>true</code> clone every child of this <tt>node</tt>.  If
      * <code>false</code> clone only this <tt>node</tt>
      * @return A new XML object, cloned of this XML object.
    **/
  public XML clone(boolean deep) {
    return new XML(node.cloneNode(deep));
    }


  public XML insertChild(XML newNode) {
    // newNode is not imported, so it must already belong to the same document.
    return new XML(node.insertBefore(newNode.node, node.getFirstChild()));
  }

  /**
    * Use this method to get the children of this XML objects node.
    * @return An array of this objects chidren.
    */
  public XML[] getChildren() {
    NodeList childrenNodes = node.getChildNodes();
    int childCount = 0;
    for(int i=0; i < childrenNodes.getLength(); i++) {
      if(childrenNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
        childCount++;
      }
    }

    XML[] children = new XML[childCount];
    int j = 0;
    for(int i=0; i < childrenNodes.getLength(); i++) {
      if(childrenNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
        children[j++] = new XML(childrenNodes.item(i));
      }
    }
    
    return children;
  }
  
  /**
    * Use this method to get the children of this XML objects node with names
    * that begin with the given start string.
    * @param s String that each child node name should start with.
    * @return An array of this objects children nodes that begin with the given
    * start string.
    */
  public XML[] getChildrenStartingWith(String s) {
    List xmlList = new ArrayList();
    NodeList children = node.getChildNodes();

    for (int i=0; i<children.getLength(); i++)
      if (children.item(i).getNodeName().startsWith(s))
        xmlList.add(new XML(children.item(i)));

    return (XML[])xmlList.toArray(new XML[xmlList.size()]);
  }

  /**
    * every child that has the attribute with the attrValue
    * will be included in the returned array
    */
  public XML[] getChildrenByAttributeValue(String attr, String value) {
    // quote the value with double quotes when it contains an apostrophe
    String literal = value != null && value.indexOf('\'') >= 0 ? new StringBuffer().append("\"").append(value).append("\"").toString() : new StringBuffer().append("'").append(value).append("'").toString();
    NodeList nodes = XPathUtil.getX(node, new StringBuffer().append("*[@").append(attr).append("=").append(literal).append("]").toString());
    XML[] xml = new XML[nodes==null?0:nodes.getLength()];
    for (int i=0;i<xml.length;i++) xml[i] = new XML(nodes.item(i));
    return xml;
  }


  public boolean isValidAttributeValue(String attribute, String value) {
    // first check that the attribute, if any, has the specified value, if any
    NamedNodeMap map = node.getAttributes();

    // An absent attribute passes when either the attribute or the value is null. A present one
    // must equal value exactly.
    if (map == null && (attribute != null && value != null))
      return false;

    if (map == null && attribute == null)
      return true;

    if (map.getNamedItem(attribute) == null)
      return (attribute == null || value == null);
    else
      return map.getNamedItem(attribute).getNodeValue().equals(value);
  }

  /**
    * Use this method to find out if there exists a node with the input node name
    * in this XML objects tree.
    * @param nodeName The <tt>node</tt> name to search for.
    * @return <tt>true</tt> if this XML objects tree contains this node name,
    * else <tt>false</tt>.
    */
  public boolean hasNodeInTree(String nodeName) {
    return get(new StringBuffer().append("//").append(nodeName).toString()).length > 0;
  }


  /**
    * Use this method to get the next sibling for a node.
    * @param rotate A <tt>boolean</tt> to flag how this method
    * should behave if there is no next sibling for this objects <tt>node</tt>.  If
    * <b>true</b> the first sibling of this objects <tt>node</tt> is returned instead.
    * @return XML object representing the next sibling of this node; without rotate it wraps
    * <b>null</b> if there is none.
    */
  public XML getNextSibling(boolean rotate) {
    Node sibling = node.getNextSibling();
    // With rotate, the last child wraps around to the first sibling; this object stays put.
    if (rotate && sibling == null) {
        Node tempNode = null;
        sibling = node;
        do {
          tempNode = sibling.getPreviousSibling();
          if (tempNode != null)
            sibling = tempNode;
    }
      while (tempNode != null);
    }

    return new XML(sibling);
  }

    public boolean isRoot()
  {
    return node.equals(node.getOwnerDocument().getDocumentElement());
  }

    public boolean isText()
  {
    return this.node.getNodeType()==Node.TEXT_NODE;
  }

  public boolean isAttribute()
  {
    return this.node.getNodeType()==Node.ATTRIBUTE_NODE;
  }


  public static void main(String[] args) throws Throwable
  {
        XML root = new XML("c:/tmp/tmp.xml");
                System.out.println(root);
                System.out.println(new StringBuffer().append("reloaded - ").append(root.reload("kid", true)).toString());
                System.out.println(root);
  }
  /**
    * <p>Retrieve the deltaGroup node.  If isNew is true, a new deltaGroup is appended
    * and becomes the active one.</p>
    * <p>The deltaGroup to be returned is determined by the activeDeltaGroup attribute
    * value of the deltas node.</p>
    * <p>If isNew is true, deltaGroups after the active one are deleted first.</p>
  **/
  protected Node getDeltaGroup(boolean isNew) {
    // Delta history lives under <deltas> in the document. activeDeltaGroup holds the zero-based
    // index of the current <deltaGroup>.
    XML doc = (node instanceof Document ? this : new XML(node.getOwnerDocument()));
    boolean holdLogDeltas = doc.logDeltas;
    doc.logDeltas = false;
    XML deltasNode = doc.get(true, true, "deltas")[0];
    XML[] deltasGroups = doc.get(true, true, "deltas/deltaGroup");
    XML deltaGroup;
    deltasNode.logDeltas = false;
    int index = deltasNode.get("activeDeltaGroup", 0);
    if (isNew) {
      // Starting a new group discards the groups after the active one, so a redo branch cannot be
      // resumed after new changes.
      if (index + 1 < deltasGroups.length) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < index + 1; i++)
          sb.append(deltasGroups[i].toString());

        // The deltas element is rebuilt from the serialized groups up to and including the active
        // one.
        deltasNode = (XML)doc.set("deltas", new XML(new StringBuffer().append("<deltas>").append(sb.toString()).append("</deltas>").toString()))[0];
        deltasNode.logDeltas = false;
      }

      deltasNode.set("activeDeltaGroup", new StringBuffer().append("").append(index + 1).toString());
      deltaGroup = deltasNode.appendChild("deltaGroup");
    } else {
      deltaGroup = deltasGroups[index];
    }
    doc.logDeltas = holdLogDeltas;
    return deltaGroup.node;
  }

  protected void addDelta(String path, String oldValue, String newValue, boolean isXML) {
    Document doc = (Document)node.getOwnerDocument();
    Element delta = (Element)doc.createElement("delta");
    delta.setAttribute("path", path);
    delta.setAttribute("oldValue", oldValue);
    delta.setAttribute("newValue", newValue);
    delta.setAttribute("isXML", new StringBuffer().append("").append(isXML).toString());
    getDeltaGroup(false).appendChild(delta);
  }

  /**
    * <p>Starts a new deltaGroup.</p>
  **/
  public void addDeltaGroup() {
    getDeltaGroup(true);
  }

  public boolean undo() {
    XML doc = new XML(node.getOwnerDocument());
    doc.logDeltas = false;
    XML deltaGroup = new XML(doc.getDeltaGroup(false));
    XML deltasNode = (XML)(doc.get("deltas")[0]);
    int index = deltasNode.get("activeDeltaGroup", 0);
    if (index > 0) {
      deltasNode.logDeltas = false;
      deltasNode.set("activeDeltaGroup", new StringBuffer().append("").append(index - 1).toString());
      XML[] deltas = deltaGroup.get("delta");
      // Deltas are undone in reverse order, restoring oldValue. The text "null" means the node did
      // not exist and is removed.
      for (int i = deltas.length - 1; i >= 0; i--) {
        String path = deltas[i].getString("path");
        String oldValue = deltas[i].getString("oldValue");
        boolean isXML = deltas[i].get("isXML", false);
        if (oldValue.equalsIgnoreCase("null"))
          doc.remove(path);
        else
          if (isXML)
            doc.set(path, new XML(oldValue));
      else
            doc.set(path, oldValue);
      }

      return true;
    }

    return false;
  }

    public boolean redo()
    {
      XML doc = new XML(this.node.getOwnerDocument());
      doc.logDeltas = false;
      doc.getDeltaGroup(false);

      XML deltasNode = (XML)doc.get("deltas")[0];
    XML[] deltaGroups = deltasNode.get("deltaGroup");
      int index = deltasNode.get("activeDeltaGroup", 0);
      if (index < deltaGroups.length - 1)
      {
        deltasNode.logDeltas = false;
        deltasNode.set("activeDeltaGroup", new StringBuffer().append("").append(index + 1).toString());
      // Redo replays the next group forward with newValue. Its guard counts groups, so it needs at
      // least index+2 of them.
      XML[] deltas = deltaGroups[index+1].get("delta");
        for (int i = 0; i < deltas.length; i++)
        {
          String path = deltas[i].getString("path");
          String newValue = deltas[i].getString("newValue");
            boolean isXML = deltas[i].get("isXML", false);
            if (newValue.equalsIgnoreCase("null"))
              doc.remove(path);
          else
            if (isXML)
            doc.set(path, new XML(newValue));
          else
            doc.set(path, newValue);
      }
          return true;
    }

      return false;
    }


  public static String getSparseTree(Node root, String nodeName) {
    StringBuffer result = new StringBuffer();
    String rootName = root.getNodeName();

    // Prints the full subtree at the first node with a matching name, ignoring case. Ancestors are
    // reduced to their id, name and matchedBy attributes.
    if (rootName.equalsIgnoreCase(nodeName))
      return new XML(root).toString();

    // Assumes every node on the path has attributes. A text node whose name is "#text" would reach
    // here only if nodeName is "#text".
    NamedNodeMap attribs = root.getAttributes();
    Attr id = (Attr)attribs.getNamedItem("id");
    Attr name = (Attr)attribs.getNamedItem("name");
    Attr matchedBy = (Attr)attribs.getNamedItem("matchedBy");

    result.append(
      new StringBuffer().append("<").append(rootName).append(id == null ? "" :
      new StringBuffer().append(" id='").append(id.getValue()).append("'").toString()).append(name == null ? "" :
      new StringBuffer().append(" name='").append(name.getValue()).append("'").toString()).append(matchedBy ==
      null ? "" : new StringBuffer().append(" matchedBy='").append(matchedBy.getValue()).append("'").toString()).append(">\n").toString()
      );

    NodeList children = root.getChildNodes();
    for (int i = 0; children != null && i < children.getLength(); i++) {
      Node child = children.item(i);
      if (isNodeInTree(child, nodeName)) {
        result.append(getSparseTree(child, nodeName));
      }
    }

    result.append(new StringBuffer().append("</").append(rootName).append(">\n").toString());
    return result.toString();
  }

  public static boolean isNodeInTree(Node root, String nodeName) {
    if (root.getNodeName().equalsIgnoreCase(nodeName)) return true;

    NodeList children = root.getChildNodes();
    for (int i = 0; children != null && i < children.getLength(); i++) {
      if (isNodeInTree(children.item(i), nodeName)) return true;
    }
    return false;
  }

  public boolean is(String nodeName) {
    return this.getNodeName().equals(nodeName);
  }

  public static String getSimplePath(String path) {
    StringBuffer buf = new StringBuffer();
    String[] segs = Util.segBuildArray(path, "/");
    int i=0;
    // Removes each step's bracket filter, e.g. "a[0]/b[id=x]" becomes "a/b".
    for (;i<segs.length-1;i++) buf.append(new StringBuffer().append(Util.getLeftOf(segs[i], "[", segs[i])).append("/").toString());
    buf.append(Util.getLeftOf(segs[i], "[", segs[i]));
    return buf.toString();
  }

  public boolean serialize(String path) {
    try {
      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      Transformer serializer= transformerFactory.newTransformer();
        serializer.setOutputProperty(OutputKeys.METHOD, "xml");
                  serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                  serializer.setOutputProperty(OutputKeys.INDENT, "yes");
        // An attribute or text node is written out through its enclosing element.
        Element e = node instanceof Attr ? ((Attr)node).getOwnerElement() :
              node instanceof Text ? (Element)getParentElement().node :
              (Element)node;
        try (FileOutputStream out = new FileOutputStream(path)) {
          serializer.transform(new DOMSource(e), new StreamResult(out));
        }
                  return true;
    } catch (Throwable t) {
        return false;
      }
    }
  public String getFilePath() {
    return new XML(node.getOwnerDocument()).get("filepath", "");
  }

  public XML[] getChildrenByAttributeStartingWith(String attr, String startsWith) {
    // Returns null, not an empty array, when either argument is null or empty.
    if (attr == null || startsWith == null || attr.length() == 0 || startsWith.length() == 0)  return null;

    List matches = new ArrayList();
    XML[] children = getChildren();
    for (int i=0; i < children.length; i++)
      if (children[i].get(attr,"").startsWith(startsWith))
        matches.add(children[i]);

    return (XML[])matches.toArray(new XML[matches.size()]);
  }

}
