package com.ibm.nlu.asm.util;

import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.StringUtil;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XPathUtil;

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
 * Wraps one DOM node and reads or edits the tree through a slash-separated path syntax (see
 * get(boolean, boolean, String)); one parser is shared by every instance.
 */
public class XML implements Serializable, Comparable {
	public org.w3c.dom.Node node=null;
	protected static DocumentBuilder parser = null;
	protected static javax.xml.transform.Transformer serializer = null;
	public static String[] replacements = null;
	public boolean logDeltas = false;

	/**
	 * Orders by serialized markup, so two wrappers compare equal when their markup is identical,
	 * even if they are different nodes.
	 */
	public int compareTo(Object o) {
		return toString().compareTo(o.toString());
	}

	/**
	 * Re-reads every include element that has a filepath whose file time differs from its stored
	 * lastModified, and swaps in the freshly parsed file.
	 */
	public void checkForUpdates() {
		try {
			XML results[] = get(".//include");
			if (results.length==0)
				return;

			Document doc = node.getOwnerDocument();

			if (doc==null)
				return;

			for (int i = 0; i < results.length; i++) {
				Node updateNode = results[i].node;
				String filepath = ((Element) updateNode).getAttribute("filepath");
				if (filepath==null||filepath.length()==0)
					continue;
				String lastModified = ""+new File(filepath).lastModified();
				// A time of 0 means the file is missing or unreadable, so that include is kept as
				// it is.
				if (Util.val(lastModified)==0||lastModified.equals(((Element) updateNode).getAttribute("lastModified")))
					continue;

				XML newXml = new XML(filepath);
				// The new file is a separate Document, so its root must be imported before it can
				// be inserted here.
				Node importedNode = doc.importNode(newXml.node, true);
				updateNode.getParentNode().insertBefore(importedNode, updateNode);
				updateNode.getParentNode().removeChild(updateNode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public XML(String stringOrPath) {
		this(stringOrPath, null, ".");
	}

	public XML(String stringOrPath, String schema, String includesDir) {
		Document doc = null;
		try {
			// Built once on first use; every later instance reuses this non-validating,
			// non-namespace-aware parser.
			if (parser==null) {
				DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
				fact.setValidating(false);
				fact.setNamespaceAware(false);
				// do not resolve external entities or DTDs
				fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
				fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				fact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				parser = fact.newDocumentBuilder();
			}
      // Determine if this is an XML string or a path
			if (stringOrPath instanceof String) {
        // Any '<' marks the argument as inline markup; without one it is a file path, or failing
        // that a classpath resource.
        if (stringOrPath.indexOf('<')<0) 
        { 
          File file=new File(stringOrPath);
          if (file.exists())
          { // Read the path as a file
            // The parser is static and shared, and DocumentBuilder is not thread-safe, so every
            // parse holds its lock.
            synchronized (parser) 
            {
              doc = parser.parse(new File(stringOrPath));
            }
            // These two root attributes are what checkForUpdates, processIncludes and reload use
            // to find and re-read the source file.
            doc.getDocumentElement().setAttribute("filepath", new File(stringOrPath).getAbsolutePath());
            doc.getDocumentElement().setAttribute("lastModified", Long.toString(file.lastModified()));
          }
          else
          { // Read the path as a resource
            // Resource names are resolved from the classpath root, so "a/b.xml" is looked up as
            // "/a/b.xml".
            InputSource in = new InputSource(getClass().getResourceAsStream("/"+stringOrPath));
            synchronized (parser) {
              doc = parser.parse(in);
            }
          }
				} else {
					// getBytes uses the platform default charset to encode the markup.
					ByteArrayInputStream in = new ByteArrayInputStream(stringOrPath.getBytes());
          InputSource ins = new InputSource(in);
					synchronized (parser) {
						doc = parser.parse(ins);
					}
				}
			}

			wrapNode(doc.getDocumentElement());
			// Includes are expanded before validation, so the schema sees the merged tree.
			if (includesDir!=null&&includesDir.length()>0)
				processIncludes(includesDir);

			if (schema!=null&&schema.length()>0)
				validate(schema);
		} catch (SAXParseException spe) {
			// Error generated by the parser
			spe.printStackTrace(System.err);
			System.err.println("*** Parse Error " + spe.getMessage());
			System.err.println("    at (" + spe.getSystemId() + ":" + spe.getLineNumber() + ")");
		} catch (Exception e) {
			System.err.println("XML: Failed to parse:" + stringOrPath);
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * process the validation of the xml against the schema given
	 * @param schema
	 */
	protected void validate(String schema) {
		try {
			final String xml = toString();
			
			DocumentBuilderFactory	validatingParser = DocumentBuilderFactory.newInstance();
			
			// Every handler method only logs and never throws, so parsing continues past errors
			// and all of them are reported.
			ErrorHandler	handler = new ErrorHandler() {
				
				public void error(SAXParseException exception) throws SAXException {
					displayErrorMessage(xml, exception);
				}

				public void fatalError(SAXParseException exception) throws SAXException {
					displayErrorMessage(xml, exception);
				}

				public void warning(SAXParseException exception) throws SAXException {
					displayErrorMessage(xml, exception);
				}
				/**
				 * displays the error message and some details
				 * @param sXML
				 * @param exception
				 */
				private void displayErrorMessage(String sXML, SAXParseException exception) {
					Log.logWarning(null, exception.getLocalizedMessage()+" details: ");
					// Parser line numbers start at 1, so the index is shifted down by one for
					// segStr; the lines before and after the error are shown around a caret set at
					// the error column.
					int		lineNumber = exception.getLineNumber()-1;
					String	lineBefore = Util.segStr(xml, "\n", lineNumber-1);
					String	line = Util.segStr(xml, "\n", lineNumber);
					String	arrow = Util.pad(" ", "^", exception.getColumnNumber(), true);
					String	lineAfter= Util.segStr(xml, "\n", lineNumber+1);
					
					Log.logWarning(null, lineBefore+"\n"+line+"\n"+arrow+"\n"+lineAfter);
				}
			};

			String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
			String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
			String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";        

			validatingParser.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
			validatingParser.setAttribute(JAXP_SCHEMA_SOURCE, new InputSource(schema));
			validatingParser.setValidating(true);

			Log.logTrace(null, "starting validation...");

			// validate
			DocumentBuilder builder = validatingParser.newDocumentBuilder();
			builder.setErrorHandler(handler);
			// The current tree, with includes already expanded, is parsed again from its
			// serialized form because validation happens during parsing.
			builder.parse(new ByteArrayInputStream(xml.getBytes()));
			
			Log.logTrace(null, "done validating...");
			
			validatingParser = null;
		} catch (Throwable t) {
			System.err.println("XML: Failed to validate against a schema: "
					+ schema+", details: "+t.getLocalizedMessage());
			t.printStackTrace();
		}
	}
	/**
	 * process overrides in the node collection given - return remaining includeable nodes
	 * @param overrides
	 * @return
	 */
	protected XML[] processOverrides(XML parent, XML overrides[]) {
		List nonOverrides = new ArrayList();
		for (int i = 0; i < overrides.length; i++) {
			if (!overrides[i].getNodeName().equals("override")) {
				nonOverrides.add(overrides[i]);
				continue;
			}
			String path = overrides[i].getString("path");
			if (path.length()==0) {
				nonOverrides.add(overrides[i]);
				continue;
			}

			String value = overrides[i].getString("value");
			XML children[] = overrides[i].getChildren();
			// An override with no value and no children removes the path. One with only a value
			// sets it. One with children replaces the first match, creating it if it is missing.
			if (value.length()==0&&children.length==0) {
				parent.remove(path);
			} else if (children.length==0) {
				parent.set(path, value);
			} else {
				parent.replace(parent.get(true, true, path)[0], children);
			}
		}
		return (XML[]) (nonOverrides.toArray(new XML[nonOverrides.size()]));
	}
	/**
	 * proccess all the include tags in the xml and replace them with the proper xml if 
	 * the file should be included
	 * @param includesDir
	 */
	protected void processIncludes(String includesDir) {
		try {
			XML results[] = get(".//include");
			if (results.length==0)
				return;

			Document doc = getOwnerDocument();
			for (int i = 0; i < results.length; i++) {
				String includefile = results[i].getString("file");
				boolean ignoreRootNode = results[i].get("ignore-root-node", false);
				try {

					// first try to get the file from the includes directory
					String filepath = doc.getDocumentElement().getAttribute("filepath");
					// Candidate locations are tried in this order: under includesDir, next to the
					// including file, at an ancestor whose depth depends on how many separators
					// the include name has, and finally the name as given.
					String nestedPath = Util.getLeftOf(filepath, File.separator, 1)+(includefile.startsWith(File.separator) ? "" : File.separator)+includefile;
					String sharedPath = Util.getLeftOf(filepath, File.separator, Util.countOccurrencesOf(includefile, File.separator)+1)+(includefile.startsWith(File.separator) ? "" : File.separator)+includefile;
					String usedPath=includesDir+File.separator+includefile;

					String content=Util.getFile(usedPath);

					// Try nested path
					if (content.length()==0) 
					{
					  usedPath=nestedPath;
					  content=Util.getFile(usedPath);
					}

					// Try shared path 
					if (content.length()==0) 
          {
            usedPath=sharedPath;
            content=Util.getFile(usedPath);
          }

					// Try to read by full file name
          if (content.length()==0) 
          {
            content=Util.getFile(includefile);
          }

					XML children[] = null;

					if (content.length()==0)
						children = results[i].getChildren();
					else
						children = ignoreRootNode ? new XML(content).getChildren() : new XML("<root>"+content+"</root>").getChildren();

					// File data is recorded only when exactly one element is included, so reload
					// can later find that element's source.
					if (children.length==1) {
						children[0].set("filepath", new File(usedPath).getCanonicalPath());
						children[0].set("lastModified", Long.toString(new File(usedPath).lastModified()));
					}

					children = processOverrides(results[i].getParent(), children);
					replace(results[i], children);
				} catch (Exception e) {
					// If the file cannot be read or parsed, the include falls back to its inline
					// children; the error is logged only when there are none.
					XML children[] = results[i].getChildren();
					if (children.length>0) {
						replace(results[i], results[i].getChildren());
					} else {
						Log.logError(null, "Failed to include file: "+includefile);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * reload the file pointed to by the given node and return true if it was reloaded, false otherwise
	 * @return
	 */
	public boolean reload(String node) {
		return reload(node, false);
	}
	/**
	 * reload the file pointed to by the given node and return true if it was reloaded, false otherwise
	 * @param node
	 * @param useDocumentSettings
	 * @return true if reload was successsful, false otherwise
	 */
	public boolean reload(String node, boolean useDocumentSettings) {
		if (useDocumentSettings)
			return reload(node, getRoot());

		XML settings[] = get(node);
		if (settings.length==0)
			return false;
		return reload(node, settings[0]);
	}
	/**
	 * reload the file pointed to by the given node and return true if it was reloaded, false otherwise
	 * @param node
	 * @return
	 */
	public boolean reload(String node, XML settings) {
		XML nodes[] = get(node);
		// Only a path that matches exactly one node can be reloaded.
		if (nodes.length!=1)
			return false;

		XML replaceable = nodes[0];
		String filepath = settings.get("filepath", "");

		if (filepath.length()==0||!new File(filepath).exists())
			return false;

		// The default is the smallest long, so settings without lastModified always count as
		// stale.
		if (settings.get("lastModified", Long.MIN_VALUE)>=new File(filepath).lastModified())
			return false;

		XML newDoc = new XML(filepath);
		// A root node is replaced by the whole new document; otherwise the node at the same path
		// is looked up in the new file.
		XML replacer[] = isRoot() ? new XML[] {newDoc} : newDoc.get(getPath()+"/"+node);
		replace(replaceable, replacer);
		settings.set("lastModified", Long.toString(new File(filepath).lastModified()));
		return true;
	}
	/**
	 * loop through the given nodes and replace the given node with them
	 * @param node
	 * @param nodes
	 */
	protected void replace(XML node, XML nodes[]) {
		Document doc = getOwnerDocument();
		Node parent = node.node.getParentNode();
		for (int j = 0; j < nodes.length; j++) {
			Node importedNode = doc.importNode(nodes[j].node, true);
			parent.insertBefore(importedNode, node.node);
		}
		parent.removeChild(node.node);
	}
	/**
	 * Get the owning document for this node
	 * @return owner Document of the xml
	 */
	protected Document getOwnerDocument() {
		// getOwnerDocument returns null for a Document, so in that case the node itself is the
		// document.
		Document doc = node.getOwnerDocument();
		if (doc==null)
			doc = (Document) node;
		return doc;
	}
	/**
	 * Constructor which takes generic Node as an argument
	 *
	 * @param node the node to wrap
	 */
	public XML(Node node) {
		wrapNode(node);
	}

	public XML() {
	}
	/**
	 * Return the internally wrapped Node object.
	 *
	 * @return the Node object
	 */
	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		wrapNode(node);
	}
	/**
	 * Wrap the given Node object.
	 *
	 * @param node the node to wrap
	 */
	protected void wrapNode(Node node) {
		// A Document is unwrapped to its root element, so node normally holds an element,
		// attribute or text node.
		if (node instanceof Document)
			node = ((Document) node).getDocumentElement();
		this.node = node;
	}

	public XML[] get(String nodeName) {
		return get(false, false, nodeName);
	}

	/**
	 * Results from all paths are concatenated in the order of the paths given.
	 */
	public XML[] get(String nodeName[]) {
		return getCollection(nodeName);
	}

	public XML[] getCollection(String nodeName[]) {
		List collection = new ArrayList(nodeName.length);
		for (int i = 0; i < nodeName.length; i++)
			collection.addAll(Arrays.asList(get(false, false, nodeName[i])));

		return (XML[]) collection.toArray(new XML[collection.size()]);
	}
	/**
	 * Generic extraction function for integer values of a node. This method
	 * provides error checking and string formatting.
	 * 
	 * @param attribute the name of the node of which to retrieve a subnode
	 * @param def the default value to return if the node is not found
	 * @return int
	 */
	public int get(String attribute, int def) {
		return get(attribute, def, false);
	}

	/**
	 * Surrounding quotes are replaced by spaces and trimmed away, so "\"5\"" gives 5; a blank
	 * value returns def.
	 */
	public int get(String attribute, int def, boolean saveDef) {
		String value = getString(attribute);
		//strip out any quotes
		if (value.indexOf('\"')!=-1)
			value = value.replace('\"', ' ').trim();

		//check to see if the value is empty
		if (value.length()==0)
			return def;
		return Util.val(value);
	}
	public double get(String attribute, double def) {
		String value = getString(attribute);
		if (value.indexOf('\"')!=-1)
			value = value.replace('\"', ' ').trim();
		if (value.length()==0)
			return def;
		return Util.stringToDouble(value);
	}
	/**
	 * Generic extraction function for string values of a node. This method
	 * provides error checking and string formatting.
	 * 
	 * @param attribute the name of the node of which to retrieve a subnode
	 * @param def the default value to return if the node is not found
	 * @return
	 */
	public String get(String attribute, String def) {
		return get(attribute, def, false);
	}

	/**
	 * With bSetDefault, a missing or empty value is written back as def, creating the path if
	 * needed.
	 */
	public String get(String attribute, String def, boolean bSetDefault) {
		String value = getString(attribute);

		if (value==null||value.length()==0) {
			if (bSetDefault)
				set(attribute, def);
			return def;
		} else
			return value;
	}
	/**
	 * Entries stay null for matches that are neither attributes nor text nodes.
	 */
	public String[] getStringArray(String attribute) 
   {
		XML value[] = get(attribute);
		if (value==null||value.length==0)
			return new String[0];

		String result[] = new String[value.length];
		for (int i = 0; i < value.length; i++) {
      if (value[i].node instanceof Attr)
      {
        result[i] = ((Attr) value[i].node).getValue();
      }
      else if (value[i].node instanceof Text)
      {
        result[i] = ((Text) value[i].node).getData();
      }
		}

		return result;
	}
	public String[] getStringArray(String path, String axis) {
		// Returns null unless axis occurs exactly once in path.
		if (path==null||axis==null||path.indexOf(axis)<0||Util.countOccurrencesOf(path, axis)>1)
			return null;
		// Nodes up to and including the axis are selected, then the part after it is read from
		// each one. For example, "a//b/c" with axis "//" selects "a//" and then reads "b/c".
		String prefix = (path.startsWith(axis) ? axis : Util.getLeftOf(path, axis)+axis);
		XML nodes[] = get(prefix);
		if (nodes==null||nodes.length==0)
			return new String[0];

		String postfix = Util.getRightOf(path, axis);
		if (postfix.startsWith("/"))
			postfix = Util.getRightOf(postfix, "/");

		String values[] = new String[nodes.length];
		for (int i = 0; i < values.length; i++) {
			if (nodes[i].node instanceof Attr)
				values[i] = ((Attr) nodes[i].node).getNodeValue();
			else if (nodes[i].node instanceof Text)
				values[i] = ((Text) nodes[i].node).getData();
			else if (nodes[i].get(postfix).length==1)
				values[i] = nodes[i].get(postfix, "");
			else
				values[i] = null;
		}
		return values;
	}

	public static String[] getStringArray(XML nodes[]) {
		if (nodes==null)
			return null;

		String s[] = new String[nodes.length];
		for (int i = 0; i < s.length; i++)
			s[i] = nodes[i].getNodeValue();

		return s;
	}

	public static String[] getStringArray(XML nodes[], String attr) {
		if (nodes==null)
			return null;

		String s[] = new String[nodes.length];
		for (int i = 0; i < s.length; i++)
			s[i] = nodes[i].get(attr, "");

		return s;
	}
	/**
	 * Generic extraction function for Boolean values of a node. This method
	 * provides error checking and string formatting.
	 * 
	 * @param attribute the name of the node of which to retrieve a subnode
	 * @param def the default value to return if the node is not found
	 * @return
	 */
	public boolean get(String attribute, boolean def) {
		String value = getString(attribute);

		//strip out any quotes
		if (value.indexOf('\"')!=-1)
			value = value.replace('\"', ' ').trim();

		//check to see if the value is empty
		if (value.length()==0)
			return def;

		//check the string to see what boolean value it represents
		return value.equalsIgnoreCase("true")||
			value.equalsIgnoreCase("1")||
			value.equalsIgnoreCase("yes")||
			value.equalsIgnoreCase("Y");
	}
	/**
	 * Create and return a new child node of this node with name equal to the
	 * given parameter nodeName.
	 * 
	 * @param nodeName the name of the new child node
	 * @return XML the XML object wrapping the child node
	 */
	public XML appendChild(String nodeName) {
		Node newElement = this.node.getOwnerDocument().createElement(nodeName);
		((Element) this.node).appendChild(newElement);
		return new XML(newElement);
	}
	/**
	 * Import and append the given XML object or array of XML objects;
	 * returns the last appended node.
	 * @param newNode
	 *
	 * @return
	 */
	public XML appendChild(Object newNode) {
		XML list[] = new XML[0];
		if (newNode.getClass().isArray()) {
			list = (XML[]) newNode;
		} else
			list = new XML[] { (XML) newNode };
		if (list.length==0)
			return null;
		list[0].node.getNodeName();
		Document doc = this.node.getOwnerDocument();
		if (doc==null)
			doc = (Document) this.node;
		XML newNodeRef = null;
		for (int i = 0; i < list.length; i++) {
			newNodeRef = new XML(doc.importNode(list[i].node, true));
			this.node.appendChild(newNodeRef.node);
		}

		return newNodeRef;
	}

	public boolean has(String nodeName) {
		return get(false, false, nodeName).length>0;
	}
	/**
	 * remove '@', single and double quotes from the path
	 */
	private String stripXPathSyntax(String path) {
		return Util.replace(Util.replace(Util.replace(path, "@", ""), "'", ""), "\"", "");
	}
	/**
   * this method looks up the node relative to this xml object, and if found, 
   * returns all XML objects corresponding to that nodeName
	 */
	public XML[] get(boolean bAutoAddElements, boolean bAutoAddAsNewNode, String path) {

		// Handle XPath
		if (path.indexOf("xpath:")==0) {
			// 6 is the length of the "xpath:" prefix.
			NodeList nodes = XPathUtil.getX(node, path.substring(6));
			XML xml[] = new XML[nodes==null ? 0 : nodes.getLength()];
			for (int i = 0; i < xml.length; i++)
				xml[i] = new XML(nodes.item(i));
			return xml;
		}

		// fix the xpath
		if (path.indexOf('@')>=0)
			path = stripXPathSyntax(path);

		// if the path starts with // then we have to consider nodes nested below arbitrarily deep
		int pos = path.indexOf("//");
		if (pos==0)
			return getRoot().get(bAutoAddElements, bAutoAddAsNewNode, "."+path);
		boolean decendant = pos==1;
		if (decendant)
			path = path.substring(3);

		// now parse the next node name. The path could start with .
		String first = path;
		String rest = null;
		// For example, "a[id=1]/b/c" splits into first "a[id=1]" and rest "b/c".
		if (path.indexOf('/')>=0) {
			first = path.substring(0, path.indexOf('/'));
			rest = path.substring(path.indexOf('/')+1);
		}

		// now parse off the filter
		String filter = null;
		if (first.indexOf('[')>=0)
			if (first.indexOf(']')!=-1) {
				filter = first.substring(first.indexOf('[')+1, first.indexOf(']'));
				first = first.substring(0, first.indexOf('['));
			} else {
				Log.logError(null, "Path missing closing bracket:"+path);
			}

		// Get all children of the firstNode that match that name --- if none exist, try to create one
		List children = getChildren(first, decendant);
		// If nothing below matches but this node has the name, the node itself is used, so paths
		// may start with the current element's name.
		if (children.size()==0&&node.getNodeName().equals(first))
			children.add(this);

		// if the children are filtered, only take ones that match the filter
		if (filter!=null)
			children = filterChildren(filter, children);

		// if we did not find the child, and we want to automatically create it, then create it
		if (bAutoAddElements&&children.size()==0) {
			// Intermediate steps, or every step when bAutoAddAsNewNode is set, are created as
			// elements. A missing last step is otherwise created as an empty attribute.
			if (bAutoAddAsNewNode||rest!=null) {
				children.add(appendChild(first));
				// For a "key=value" filter the new element gets that value, with dots in the key
				// read as slashes, so the element it creates matches the filter.
				if (filter!=null&&filter.indexOf('=')>=0)
					((XML) children.get(0)).set(Util.segStr(filter, "=", 0).replace('.', '/'), Util.segStr(filter, "=", 1));
			} else {
				((Element) node).setAttribute(first, "");
				children.add(new XML(((Element) node).getAttributeNode(first)));
			}
		}

		// now, if we had more nodes after the current node, we do this process recusively on the children
		List result = children;

		if (rest!=null) {
			result = new ArrayList();
			for (int i = 0; i < children.size(); i++) {
				XML matches[] = ((XML) children.get(i)).get(bAutoAddElements, bAutoAddAsNewNode, rest);
				for (int j = 0; j < matches.length; j++)
					result.add(matches[j]);
			}
		}
		return (XML[]) result.toArray(new XML[result.size()]);
	}
	private List getChildren(String childName, boolean decendant) {
		List result = new ArrayList();

		if (node instanceof Attr) {
			if (((Attr)node).getName().equals(childName))
				result.add(new XML(node));
			return result;
		}

		// An attribute with the requested name takes precedence over child elements with that
		// name.
		Node attr = ((Element) node).getAttributeNode(childName);
		if (attr!=null) {
			result.add(new XML(attr));
		} else {
			// "text" selects direct text children and "*" selects every non-text child; comments
			// are always skipped.
			boolean isText = childName.equals("text");
			NodeList children;
			// A descendant search returns elements at any depth, in document order.
			if (decendant)
				children = ((Element) node).getElementsByTagName(childName);
			else
				children = node.getChildNodes();
			int listLen = children.getLength();
			for (int i = 0; i < listLen; i++) {
				Node childNode = children.item(i);
				int type = childNode.getNodeType();
				if (type==Node.COMMENT_NODE)
					continue;
				else if (decendant)
					result.add(new XML(childNode));
				else if (type==Node.TEXT_NODE&&isText)
					result.add(new XML(childNode));
				else if (!isText&&((type!=Node.TEXT_NODE&&childName.equals("*"))||childNode.getNodeName().equals(childName)))
					result.add(new XML(childNode));
			}
		}
		return result;
	}
	/**
	 * keep the children selected by the filter: an index, "attr", "attr=value"
	 * or "child.path=value"
	 * @param filter
	 * @param children
	 *
	 * @return
	 */
	private List filterChildren(String filter, List children) {
		List result = new ArrayList();

		if (filter==null||filter.length()==0)
			return result;

		// A leading digit makes the filter a zero-based index into the matches.
		if (Character.isDigit(filter.charAt(0))) {
			if (Util.val(filter)<children.size())
				result.add(children.get(Util.val(filter)));
		} else {
			// A bare name becomes "name=*", which means the attribute is present.
			if (filter.indexOf('=')<0)
				filter += "=*";
			String item = filter.substring(0, filter.indexOf('='));
			String value = filter.substring(filter.indexOf('=')+1);
			// A dotted item is read as a child path, so "a.b=x" compares the value at "a/b". All
			// value comparisons ignore case.
			boolean embeddedPath = item.indexOf('.')>=0;
			int size = children.size();
			XML child = null;
			for (int i = 0; i<size; i++) {
				child = (XML) children.get(i);
				if (embeddedPath) {
					String actualValue = child.getString(item.replace('.', '/'));
					if (value.equalsIgnoreCase(actualValue)||(actualValue.length()>0&&value.equals("*")))
						result.add(child);
				} else {
					if (value.equals("*")&&((Element) child.node).hasAttribute(item))
						result.add(child);
					else if (((Element) child.node).getAttribute(item).equalsIgnoreCase(value))
						result.add(child);
				}
			}
		}
		return result;
	}
	/**
	 * Return the name of the internally organized node.
	 * 
	 *
	 * @return
	 */
	public String getNodeName() {
		return node.getNodeName();
	}
	/**
	 * Return the text value of this node
	 */
	public String getNodeValue() {
		return node.getNodeValue();
	}
	/**
	 * Return the Node object of the parent of this node.
	 *
	 * @return
	 */
	public XML getParent() {
		if (node instanceof Attr)
			return new XML(((Attr) node).getOwnerElement());

		return new XML(node.getParentNode());
	}
	/**
	 * get the parent element or document
	 *
	 * @return
	 */
	public XML getParentElement() {
		// Climbs from text or attribute nodes to the closest element or document.
		Node aNode = node;
		while (aNode!=null&&(aNode instanceof Element)==false&&(aNode instanceof Document)==false)
			aNode = aNode.getParentNode();

		return new XML(aNode);
	}
	/**
	 * Return the top most XML document tree
	 *
	 * @return
	 */
	public XML getRoot() {
		// Walks up to the topmost ancestor, usually the Document; a node with no parent is its own
		// root.
		Node root = this.getParent().node;
		if (root==null)
			return this;
		while (root.getParentNode()!=null&&root!=root.getParentNode())
			root = root.getParentNode();
		return new XML(root);
	}
	/**
	 * Generate and return a string representing the path of the node
	 * in the form XXX/YYY/ZZZ where XXX, YYY, and ZZZ are nodes of
	 * this node's path and there exists a node in this tree with
	 * path XXX/YYY/ZZZ.
	 *
	 * @return
	 */
	public String getPath() {
		Node parent = node;
		String path = "";
		if (node.getNodeType()==Node.ATTRIBUTE_NODE) {
			path = ((Attr) node).getName();
			parent = ((Attr) node).getOwnerElement();
		}

		while (parent!=null&&parent.getNodeType()==Node.ELEMENT_NODE) {
			String id = ((Element) parent).getAttribute("msgid");
			String key = (id!=null&&id.length()!=0) ? "msgid" : "id";
			id = (id!=null&&id.length()!=0) ? id : ((Element) parent).getAttribute("id");
			String name = ((Element) parent).getAttribute("name");
			String index = (id!=null&&id.length()>0) ? ("["+key+"="+id+"]") : "";
			index = (index.length()==0&&name!=null&&name.length()>0) ? ("[name="+name+"]") : index;
			path = ((Element) parent).getNodeName()+index+(path.length()>0 ? "/" : "")+path;
			parent = parent.getParentNode();
		}

		return path;
	}
	/**
	 * get the simple (no attribute filters) path of the node
	 *
	 * @return
	 */
	public String getSimplePath() {
		String newPath = "";
		String path = getPath();
		for (int i = 0; i<Util.segCount(path, "/"); i++) {
			// For example, "a[id=1]/b[name=x]" becomes "a/b".
			newPath += (newPath==""? "" : "/")+Util.segStr(Util.segStr(path, "/", i), "[", 0);
		}

		return newPath;
	}
	/**
	 * Same as getPath, but with XPath style filters ([@id='...'], [@name='...'])
	 *
	 * @return
	 */
	public String getXPath() {
		Node parent = node;
		String path = "";
		if (node.getNodeType()==Node.ATTRIBUTE_NODE) {
			path = ((Attr) node).getName();
			parent = ((Attr) node).getOwnerElement();
		}

		while (parent!=null&&parent.getNodeType()==Node.ELEMENT_NODE) {
			String id = ((Element) parent).getAttribute("msgid");
			String key = (id!=null&&id.length()!=0) ? "msgid" : "id";
			id = (id!=null&&id.length()!=0) ? id : ((Element) parent).getAttribute("id");
			String name = ((Element) parent).getAttribute("name");
			String index = (id!=null&&id.length()>0) ? ("[@"+key+"='"+id+"']") : "";
			index = (index.length()==0&&name!=null&&name.length()>0) ? ("[@name='"+name+"']") : index;
			path = ((Element) parent).getNodeName()+index+(path.length()>0 ? "/" : "")+path;
			parent = parent.getParentNode();
		}

		return path;
	}
	/**
	 * Return the value of the given attribute if present, otherwise the inner markup of this node
	 * @param attributeName
	 *
	 * @return
	 */
	public String getMarkup(String attributeName) {
		if (node.getAttributes().getNamedItem(attributeName)!=null)
			return get(attributeName, "");

		if (node.getChildNodes().getLength()==0)
			return "";

		String markup = toString();
		int start = markup.indexOf('>');
		int end = markup.lastIndexOf('<');
		markup = markup.substring(start+1, end);
		return markup;
	}
	/**
	 * Return the string value of the given child node name
	 */
	public String getString(String childNodeName) {
		XML child[] = get(childNodeName);
		if (child==null||child.length==0)
			return "";

		String result = child[0].node.getNodeValue();
		return result==null ? "" : result;
	}

	public void removeChild(XML child) {
		if (child==null)
			return;

		this.node.removeChild(child.node);
	}
	/**
	 * remove all nodes and attributes matching the given path
	 * @param path
	 */
	public void remove(String path) {
		XML item[] = get(false, false, path);
		for (int i = 0; i<item.length; i++)
			if (item[i].node.getNodeType()==Node.ATTRIBUTE_NODE)
				item[i].getParent().node.getAttributes().removeNamedItem(item[i].node.getNodeName());
			else
				item[i].node.getParentNode().removeChild(item[i].node);
	}

	public void remove(XML children[]) {
		for (int i = 0; i<children.length; i++) {
			this.node.removeChild(children[i].node);
		}
	}
	/**
	 * Replace this node with the given node (appended to the parent)
	 */
	public XML set(XML node) {
		XML parent=getParent();
		parent.removeChild(this);
		this.node=parent.appendChild(node).node;
		return this;
	}
	/**
	 * Set the value of the node to value to nodeValue
	 */
	public void set(String path, String nodeValue) {
		set(path, nodeValue, false);
	}

	public void set(String path, String nodeValue, boolean bIgnoreIfExists) {
		XML item[] = get(true, false, path);
		for (int i = 0; i<item.length; i++) {
			String oldValue = item[i].node.getNodeValue();
			// Writes when bIgnoreIfExists is set, when the value is null, or when the value
			// differs ignoring case; null is stored as "".
			if (bIgnoreIfExists||nodeValue==null||!nodeValue.equalsIgnoreCase(oldValue)) {
				item[i].node.setNodeValue(nodeValue==null ? "" : nodeValue);
			}
		}
	}

	public XML[] set(String path, XML newValue) {
		Document doc = this.node.getOwnerDocument();
		if (doc==null)
			doc = (Document) this.node;
		// The target is created if it is missing; only the first match is replaced.
		XML oldNode = get(true, true, path)[0];
		XML parent = oldNode.getParent();

		XML newNode = new XML(doc.importNode(newValue.node, true));
		parent.node.replaceChild(newNode.node, oldNode.node);
		return new XML[] { newNode };
	}

	public void set(String path, XML newValues[]) {
		Document doc = node.getOwnerDocument();
		if (doc==null)
			doc = (Document) node;
		// All matches are removed from the first match's parent, and the new nodes are appended at
		// its end.
		XML oldNode[] = get(true, true, path);
		XML parent = oldNode[0].getParent();
		XML newNodes[] = new XML[newValues.length];
		for (int i = 0; i < newNodes.length; i++)
			newNodes[i] = new XML(doc.importNode(newValues[i].node, true));
		for (int i = 0; i < oldNode.length; i++)
			parent.removeChild(oldNode[i]);
		for (int i = 0; i < newNodes.length; i++)
			parent.appendChild(newNodes[i]);
	}
	/**
	 * returns xml representation of element
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		try {
			toString(result, "");
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception occurred in toString():"+e.getClass().getName()+":"+e.getMessage();
		}

		return result.toString();
	}
	/**
	 * incrementally build the xml representation
	 *
	 * @param result
	 * @param indent
	 */
	private void toString(StringBuffer result, String indent) {
		Element element = null;
		if (node instanceof Attr) {
			result.append(node.getNodeName()+"="+node.getNodeValue());
			return;
		}

		if (node instanceof Text) {
			result.append(((Text) node).getData());
			return;
		}

		if (node instanceof Document)
			element = (Element) ((Document) node).getFirstChild();
		else if (node instanceof Element)
			element = (Element) node;
		else
			return;

		result.append(indent+"<"+element.getNodeName());

		NamedNodeMap attribs = element.getAttributes();
		for (int i = 0; attribs!=null&&i<attribs.getLength(); i++) {
			Node attr = attribs.item(i);
			String value = StringUtil.escape(attr.getNodeValue(), new String[] { "&", "<", ">", "\"" }, new String[] { "&amp;", "&lt;", "&gt;", "&quot;" });

			result.append(" "+attr.getNodeName()+"=\""+value+"\"");
		}

		NodeList children = element.getChildNodes();
		if (children==null||children.getLength()==0)
			result.append("/>\n");
		else {
			result.append(">");
			// Line breaks and indentation are added only around element children, so text content
			// keeps its exact spacing.
			if (!(children.item(0) instanceof Text))
				result.append("\n");
			for (int i = 0; i<children.getLength(); i++) {
				XML aNode = new XML(children.item(i));
				aNode.toString(result, indent+"  ");
			}

			if (!(children.item(children.getLength()-1) instanceof Text))
				result.append(indent);
			result.append("</"+element.getNodeName()+">\n");
		}
	}

	public XML clone(boolean deep) {
		return new XML(node.cloneNode(deep));
	}
	/**
	 * insert the given node as the first child of this node
	 * @param newChild
	 *
	 * @return
	 */
	public XML insertChild(XML newChild) {
		return new XML(node.insertBefore(newChild.node, node.getFirstChild()));
	}
	/**
	 * return the element children of this node
	 *
	 * @return
	 */
	public XML[] getChildren() {
		NodeList childrenNodes = node.getChildNodes();
		int childCount = 0;
		for (int i = 0; i<childrenNodes.getLength(); i++)
			if (childrenNodes.item(i).getNodeType()==Node.ELEMENT_NODE)
				childCount++;

		XML children[] = new XML[childCount];
		for (int i = 0, j = 0; i<childrenNodes.getLength(); i++)
			if (childrenNodes.item(i).getNodeType()==Node.ELEMENT_NODE)
				children[j++] = new XML(childrenNodes.item(i));
		return children;
	}

	public XML[] getChildrenStartingWith(String s) {
		List xmlList = new ArrayList();
		NodeList children = node.getChildNodes();
		for (int i = 0; i<children.getLength(); i++)
			if (children.item(i).getNodeName().startsWith(s))
				xmlList.add(new XML(children.item(i)));
		return (XML[]) xmlList.toArray(new XML[xmlList.size()]);
	}

	public XML[] getChildrenByAttributeValue(String attr, String value) {
		NodeList nodes = XPathUtil.getX(node, "*[@"+attr+"="+toXPathLiteral(value)+"]");
		XML xml[] = new XML[nodes==null ? 0 : nodes.getLength()];
		for (int i = 0; i < xml.length; i++)
			xml[i] = new XML(nodes.item(i));
		return xml;
	}
	/**
	 * quote the given value as an XPath string literal
	 */
	private static String toXPathLiteral(String value) {
		String s = String.valueOf(value);
		if (s.indexOf('\'')<0)
			return "'"+s+"'";
		if (s.indexOf('"')<0)
			return "\""+s+"\"";
		// Mixed quotes need concat. For example, it's"x gives concat('it',"'",'s"x').
		return "concat('"+s.replace("'", "',\"'\",'")+"')";
	}

	public boolean isValidAttributeValue(String attribute, String value) {
		NamedNodeMap map = node.getAttributes();
		if (map==null&&attribute!=null&&value!=null)
			return false;
		if (map==null&&attribute==null)
			return true;
		// An absent attribute passes only when the attribute name or the value is null.
		if (map.getNamedItem(attribute)==null)
			return (attribute==null||value==null) ? true : false;
		else
			return map.getNamedItem(attribute).getNodeValue().equals(value);
	}

	public boolean hasNodeInTree(String nodeName) {
		return get("//"+nodeName).length>0;
	}

	public XML getNextSibling(boolean rotate) {
		Node sibling = node.getNextSibling();
		// With rotate and no next sibling, the first sibling is returned; this wrapper stays put.
		if (rotate&&sibling==null) {
			Node tempNode = node;
			do {
				sibling = tempNode;
				tempNode = tempNode.getPreviousSibling();
			} while (tempNode!=null);
		}
		return new XML(sibling);
	}

	public boolean isRoot() {
		return node.equals(node.getOwnerDocument().getDocumentElement());
	}

	public boolean isText() {
		return node.getNodeType()==Node.TEXT_NODE;
	}

	public boolean isAttribute() {
		return node.getNodeType()==Node.ATTRIBUTE_NODE;
	}

	public static void main(String args[]) throws Throwable {
		XML root = new XML("c:/tmp/tmp.xml");
		System.out.println(root);
		System.out.println("reloaded - "+root.reload("kid", true));
		System.out.println(root);
	}
	/**
	 * return the active delta group, or start a new one if isNew is set
	 *
	 * @return
	 */
	protected Node getDeltaGroup(boolean isNew) {
		XML doc = (node instanceof Document) ? this : new XML(node.getOwnerDocument());
		boolean holdLogDeltas = doc.logDeltas;
		doc.logDeltas = false;
		XML deltasNode = doc.get(true, true, "deltas")[0];
		XML deltasGroups[] = doc.get(true, true, "deltas/deltaGroup");
		deltasNode.logDeltas = false;
		int index = deltasNode.get("activeDeltaGroup", 0);
		XML deltaGroup;
		if (isNew) {
			// Starting a new group after undo discards later groups, by rebuilding deltas from the
			// first index+1 groups.
			if (index+1<deltasGroups.length) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i<index+1; i++)
					sb.append(deltasGroups[i].toString());
				deltasNode = doc.set("deltas", new XML("<deltas>"+sb.toString()+"</deltas>"))[0];
				deltasNode.logDeltas = false;
			}
			deltasNode.set("activeDeltaGroup", ""+(index+1));
			deltaGroup = deltasNode.appendChild("deltaGroup");
		} else
			deltaGroup = deltasGroups[index];
		doc.logDeltas = holdLogDeltas;
		return deltaGroup.node;
	}
	/**
	 * record a change in the active delta group
	 * @param path
	 * @param oldValue
	 * @param newValue
	 * @param isXML
	 */
	protected void addDelta(String path, String oldValue, String newValue, boolean isXML) {
		Document doc = this.node.getOwnerDocument();
		Element delta = doc.createElement("delta");
		delta.setAttribute("path", path);
		delta.setAttribute("oldValue", oldValue);
		delta.setAttribute("newValue", newValue);
		delta.setAttribute("isXML", ""+isXML);
		getDeltaGroup(false).appendChild(delta);
	}

	public void addDeltaGroup() {
		getDeltaGroup(true);
	}

	/**
	 * Reverts the active group in reverse order and moves the index back one. A recorded old value
	 * of "null" means the node did not exist, so it is removed.
	 */
	public boolean undo() {
		XML doc = new XML(node.getOwnerDocument());
		doc.logDeltas = false;
		XML deltaGroup = new XML(doc.getDeltaGroup(false));
		XML deltasNode = doc.get("deltas")[0];
		int index = deltasNode.get("activeDeltaGroup", 0);
		// Index 0 means there is no earlier group to return to.
		if (index<=0)
			return false;
		deltasNode.logDeltas = false;
		deltasNode.set("activeDeltaGroup", ""+(index-1));
		XML deltas[] = deltaGroup.get("delta");
		for (int i = deltas.length-1; i>=0; i--) {
			String path = deltas[i].getString("path");
			String oldValue = deltas[i].getString("oldValue");
			boolean isXML = deltas[i].get("isXML", false);
			if (oldValue.equalsIgnoreCase("null"))
				doc.remove(path);
			else if (isXML)
				doc.set(path, new XML(oldValue));
			else
				doc.set(path, oldValue);
		}
		return true;
	}

	/**
	 * Replays the next group in recorded order; there is nothing to redo when the active group is
	 * the last one.
	 */
	public boolean redo() {
		XML doc = new XML(node.getOwnerDocument());
		doc.logDeltas = false;
		doc.getDeltaGroup(false);
		XML deltasNode = doc.get("deltas")[0];
		XML deltaGroups[] = deltasNode.get("deltaGroup");
		int index = deltasNode.get("activeDeltaGroup", 0);
		if (index>=deltaGroups.length-1)
			return false;
		deltasNode.logDeltas = false;
		deltasNode.set("activeDeltaGroup", ""+(index+1));
		XML deltas[] = deltaGroups[index+1].get("delta");
		for (int i = 0; i<deltas.length; i++) {
			String path = deltas[i].getString("path");
			String newValue = deltas[i].getString("newValue");
			boolean isXML = deltas[i].get("isXML", false);
			if (newValue.equalsIgnoreCase("null"))
				doc.remove(path);
			else if (isXML)
				doc.set(path, new XML(newValue));
			else
				doc.set(path, newValue);
		}
		return true;
	}
	/**
	 * build the markup of only those branches of root that contain a node named nodeName
	 * @param root
	 * @param nodeName
	 *
	 * @return
	 */
	public static String getSparseTree(Node root, String nodeName) {
		StringBuffer result = new StringBuffer();
		String rootName = root.getNodeName();
		if (rootName.equalsIgnoreCase(nodeName))
			return new XML(root).toString();
		NamedNodeMap attribs = root.getAttributes();
		Attr id = (Attr) attribs.getNamedItem("id");
		Attr name = (Attr) attribs.getNamedItem("name");
		Attr matchedBy = (Attr) attribs.getNamedItem("matchedBy");
		result.append("<"+rootName
			+(id==null ? "" : " id='"+id.getValue()+"'")
			+(name==null ? "" : " name='"+name.getValue()+"'")
			+(matchedBy==null ? "" : " matchedBy='"+matchedBy.getValue()+"'")+">\n");
		NodeList children = root.getChildNodes();
		for (int i = 0; children!=null&&i<children.getLength(); i++) {
			Node child = children.item(i);
			if (isNodeInTree(child, nodeName))
				result.append(getSparseTree(child, nodeName));
		}
		result.append("</"+rootName+">\n");
		return result.toString();
	}

	public static boolean isNodeInTree(Node root, String nodeName) {
		if (root.getNodeName().equalsIgnoreCase(nodeName))
			return true;
		NodeList children = root.getChildNodes();
		for (int i = 0; children!=null&&i<children.getLength(); i++) {
			if (isNodeInTree(children.item(i), nodeName))
				return true;
		}
		return false;
	}

	public boolean is(String nodeName) {
		return getNodeName().equals(nodeName);
	}
	/**
	 * strip the filters ([...]) from every segment of the given path
	 * @param path
	 *
	 * @return
	 */
	public static String getSimplePath(String path) {
		// For example, "a[id=1]/b[x]/c" becomes "a/b/c".
		StringBuffer buf = new StringBuffer();
		String segs[] = Util.segBuildArray(path, "/");
		int i;
		for (i = 0; i<segs.length-1; i++)
			buf.append(Util.getLeftOf(segs[i], "[", segs[i])+"/");
		buf.append(Util.getLeftOf(segs[i], "[", segs[i]));
		return buf.toString();
	}
	public boolean serialize(String path) {
		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer serializer = transformerFactory.newTransformer();
			serializer.setOutputProperty(OutputKeys.METHOD, "xml");
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");

			// Attributes are written through their owner element and text through its enclosing
			// element. Any failure returns false.
			Element e = node instanceof Attr ? ((Attr) node).getOwnerElement() : (node instanceof Text ? (Element) getParentElement().node : (Element) node);
			try (FileOutputStream out = new FileOutputStream(path)) {
				serializer.transform(new DOMSource(e), new StreamResult(out));
			}
		} catch (Throwable t) {
			return false;
		}
		return true;
	}
	/**
	 * returns the 'filepath' attribute of the document element
	 * @return
	 */
	public String getFilePath() {
	  return new XML(node.getOwnerDocument()).get("filepath","");
	}
	
	public XML[] getChildrenByAttributeStartingWith(String attr, String startsWith) 
	{
		// Returns null, not an empty array, when either argument is null or empty.
		if (attr==null||startsWith==null||attr.length()==0||startsWith.length()==0)
			return null;
		
		List matches=new ArrayList();
		XML children[]=getChildren();
		for (int i=0; i<children.length; i++)
			if (children[i].get(attr, "").startsWith(startsWith))
				matches.add(children[i]);
		
		return (XML[]) matches.toArray(new XML[matches.size()]);
	}
}
