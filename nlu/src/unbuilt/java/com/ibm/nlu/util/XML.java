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
 * Wrapper around a single DOM node (element, attribute, text or document) with path-based lookup
 * and editing; compareTo and ordering use the serialized text, so two instances compare equal when
 * toString() output matches.
 */
public class XML implements Serializable, Comparable{
    public Node node = null;

    /**
     * Shared by every instance and created lazily by the first constructor call; parse calls lock
     * on it because a DocumentBuilder must not be used by two threads at once.
     */
    protected static DocumentBuilder parser  = null;
    protected static Transformer     serializer = null;
    public static String[]    replacements = null;
    
    public boolean logDeltas = false;

    public int compareTo(Object o){
        return toString().compareTo(o.toString());
    }
    
    /**
     * Returns null both when nothing matches and when more than one node matches, so callers
     * cannot tell the two cases apart.
     */
    public XML getTheOnly(String path){
        XML[] result = this.get(path);
        if(result != null && result.length == 1){
            return result[0];
        }
        return null;
    }
    /**
     * Swaps each include element whose file timestamp differs from its stored lastModified
     * attribute for a freshly parsed copy. A lastModified of 0, meaning the file is missing, is
     * skipped, so a deleted file keeps its old content.
     */
    public void checkForUpdates(){
        try{
            XML[] results = get(".//include");
            if (results.length == 0)
                return;
            Document doc = node.getOwnerDocument();
            if(doc == null) return;
            for (int i=0; i<results.length; i++) {
                Node updateNode = results[i].node;
                String filepath = ((Element)updateNode).getAttribute("filepath");
                if(filepath == null || filepath.length() == 0) continue;
                String lastModified = new File(filepath).lastModified()+"";
                if(Util.val(lastModified) != 0 && !lastModified.equals(((Element)updateNode).getAttribute("lastModified"))){
                    // The node has to be imported into this document before insertion; a node
                    // owned by another document cannot be inserted directly.
                    Node importedNode = doc.importNode(new XML(filepath).node, true);
                    updateNode.getParentNode().insertBefore(importedNode, updateNode);
                    // Insert before removing, so that the position among the siblings stays the
                    // same.
                    updateNode.getParentNode().removeChild(updateNode);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * With includesDir "." this resolves include elements relative to the working directory, and
     * no schema check is done.
     */
    public XML(String stringOrPath) {
        this(stringOrPath, null, ".");
    }
    /**
     * A string containing '<' is taken as markup. Anything else is treated as a path: first on the
     * file system, then as a classpath resource with a leading "/". Parse failures are printed and
     * then thrown as an IllegalArgumentException, so node is never left null.
     */
    public XML(String stringOrPath, String schema, String includesDir) {
        Document doc = null;
        try {
            // This lazy initialization is not synchronized, so two threads constructing at the
            // same time may each build a parser. Only one of them is kept.
            if (parser == null) {
                DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
                fact.setValidating(false); // make sure we don't go through DTDs
                fact.setNamespaceAware(false);
                // do not resolve external entities
                fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
                fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser = fact.newDocumentBuilder();
            }
            if (stringOrPath instanceof String) {
                // A path that itself contains '<' would be parsed as markup.
                if (((String) stringOrPath).indexOf('<') < 0){
                    File file =  new File((String) stringOrPath);
                    if (file.exists()){
                        synchronized (parser) {
                        	doc = parser.parse(new File((String) stringOrPath));
                        }
                        // Remember the full path of the file, used for includes and reloading.
                        doc.getDocumentElement().setAttribute("filepath", new File(stringOrPath).getAbsolutePath()); 
                        // Remember the last modified date for reloading.
                        doc.getDocumentElement().setAttribute("lastModified", file.lastModified()+"");
                    }
                    else{ // here we attempt to look for the xml file on the classpath
                    	  // If the resource does not exist the stream is null, parse throws, and
                    	  // the error is only logged.
                    	  InputSource in = new InputSource(this.getClass().getResourceAsStream("/"+stringOrPath));
                          synchronized (parser) {
                          	doc = parser.parse(in);
                          }
                        }
                    
                }else {
                    // Uses the platform default charset. Non-ASCII markup is therefore decoded
                    // with whatever the parser assumes, which may not match.
                    ByteArrayInputStream in = new ByteArrayInputStream(((String) stringOrPath).getBytes());
                    InputSource ins = new InputSource(in);
                    synchronized (parser) {
                    	doc = parser.parse(ins);
                    } 
                }
            }
            // The order matters here: includes are expanded before validation, so the schema sees
            // the merged document rather than the raw source.
            wrapNode(doc.getDocumentElement());
            if(includesDir != null && includesDir.length() > 0){
                this.processIncludes(includesDir);
            }
             if (schema != null && schema.length() > 0) {
                validate(schema);
            }
        } catch (SAXParseException spe) {  
            // Error generated by the parser
            spe.printStackTrace(System.err);
            System.err.println("*** Parse Error " + spe.getMessage());
            System.err.println("    at (" + spe.getSystemId() + ":"
                    + spe.getLineNumber() + ")");
        } catch (Exception e) {                                                   
            System.err.println("XML: Failed to parse:" + stringOrPath);
            System.err.println(e.getMessage());
            e.printStackTrace();
        }
        if (node == null)
            throw new IllegalArgumentException("XML: Failed to parse:" + stringOrPath);
    }   
    
    /**
     * Validates this XML object against the Schema file provided.
     * Validation problems are logged as warnings.
     * @param schema the schema source
     */
    protected void validate(final String schema){
        try{
                // The document is serialized once, and the same text is reparsed for validation.
                // This way the line numbers in the reported errors match the lines of this string.
                final String xml = toString();
                // Create the factory
             DocumentBuilderFactory validatingParser = DocumentBuilderFactory.newInstance();
             // All three severities only log a warning and never rethrow. Validation therefore
             // never stops at the first error and never fails the caller.
             ErrorHandler handler = new ErrorHandler(){ 
                                            public void error(SAXParseException arg0) throws SAXException {
                                                      displayErrorMessage(xml,arg0);
                                                }

                                            public void fatalError(SAXParseException arg0) throws SAXException {
                                                       displayErrorMessage(xml,arg0);
                                            }

                                            public void warning(SAXParseException arg0) throws SAXException { 
                                                    displayErrorMessage(xml,arg0);
                                             }
                                             private void displayErrorMessage(String xml,SAXParseException exception){
                                                Log.logWarning(null, exception.getLocalizedMessage()+" details: ");
                                                // The parser counts lines from 1, while segStr
                                                // indexes from 0, so one is subtracted. A parse
                                                // error on line 3, for example, shows segments 1, 2
                                                // and 3, with the caret placed at the reported
                                                // column.
                                                int lineNumber = exception.getLineNumber()-1;
                                                String lineBefore = Util.segStr(xml,"\n",lineNumber-1);
                                                String line = Util.segStr(xml,"\n",lineNumber);
                                                String arrow = Util.pad(" ","^",exception.getColumnNumber(),true);
                                                String lineAfter = Util.segStr(xml,"\n",lineNumber+1);
                                                Log.logWarning(null, lineBefore+"\n"+line+"\n"+arrow+"\n"+lineAfter);                                
                                             }
                                       };
            // Set the schema source by the identifier                                   
            String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";         
            String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";         
            String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

            // Set the schema language attribute to W3C XML Schema           
            validatingParser.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA); 
            
            //Set the schema source used by the parser with the property.            
            validatingParser.setAttribute(JAXP_SCHEMA_SOURCE, new InputSource(schema));
            
            // Set the factory to be validating so that it knows we are going to care.
            validatingParser.setValidating(true);
             Log.logTrace(null, "starting validation...");
            DocumentBuilder builder = validatingParser.newDocumentBuilder();
            builder.setErrorHandler(handler);
            builder.parse(new ByteArrayInputStream(xml.getBytes()));
            Log.logTrace(null, "done validating...");
            validatingParser = null;
        }catch(Throwable t){
            System.err.println("XML: Failed to validate against a schema: "+schema+", details: "+t.getLocalizedMessage());
            t.printStackTrace();
        }
    }
    
    /**
     * Process any overrides.
     */
    protected XML[] processOverrides(XML parent, XML[] overrides){
        // The children brought in by an include are split here. An override element that has a
        // path edits parent in place, and everything else is returned to be inserted.
        List nonOverrides = new ArrayList();
        for(int i = 0; i < overrides.length; i++){
            if(overrides[i].getNodeName().equals("override") == false){
                nonOverrides.add(overrides[i]);
            }else{
                String path = overrides[i].getString("path");
                if(path.length() == 0){
                    nonOverrides.add(overrides[i]);
                }else{
                    String value = overrides[i].getString("value");
                    XML[] children = overrides[i].getChildren();
                    // No value and no children means the path is deleted. A value alone sets it.
                    // Children replace the first node matching the path.
                    if(value.length() == 0 && children.length == 0){
                        parent.remove(path);
                    }else if(children.length == 0){
                        parent.set(path, value);
                    }else{
                        // parent.get with auto-add creates the target if it is missing, so the [0]
                        // lookup always has a node. The path is resolved against parent, like
                        // removal and setting.
                        parent.replace(parent.get(true,true,path)[0], children);
                    }
                }
            }
        }
        return (XML[])nonOverrides.toArray(new XML[nonOverrides.size()]);
    }
    /**
     * Process include file by adding it to the current document.
     * This is invoked from the constructor when the xml is loaded.
     *
     */
    protected void processIncludes(String includesDir){
        try{
            XML[] results = get(".//include");
            if (results.length == 0)
                return;
            Document doc = this.getOwnerDocument();
            for (int i=0; i<results.length; i++) {
                
                String includefile = results[i].getString("file");
                // If ignore-root-node is set, the included file's root is dropped and only its
                // children are inserted. Otherwise the content is wrapped in a synthetic root,
                // which allows files with several top-level elements.
                boolean ignoreRootNode = results[i].get("ignore-root-node",false);
				try {
                    // The filepath attribute is set only on documents that were loaded from a
                    // file. For string input it is empty, so the nested and shared candidate paths
                    // will not resolve.
                    String filepath = doc.getDocumentElement().getAttribute("filepath");
					String nestedPath = Util.getLeftOf(filepath, File.separator, 1) +
						(includefile.startsWith(File.separator) ? "" : File.separator) + includefile;
					// Example: with filepath /a/b/c/main.xml and include x/y.xml there is one
					// separator, so the path climbs two levels and gives /a/b/x/y.xml.
					String sharedPath = Util.getLeftOf(filepath, File.separator, 
						Util.countOccurrencesOf(includefile,File.separator)+1) +
						(includefile.startsWith(File.separator) ? "" : File.separator) + includefile;
					String usedPath = includesDir + File.separator + includefile;
					String content = Util.getFile(usedPath);
                        if(content.length() == 0){
                            usedPath = nestedPath;
                            content = Util.getFile(usedPath);
                        }
                        if(content.length() == 0){
                            usedPath = sharedPath;
                            content = Util.getFile(usedPath);
                        }
                        if(content.length() == 0){
                            content = Util.getFile(includefile);
                        }
                        XML[] children = null;
                        if(content.length() == 0){
                            children = results[i].getChildren();
                        }else{
                            children = ignoreRootNode ? new XML(content).getChildren() 
                            : new XML("<root>" + content + "</root>").getChildren();
                        }
                        // The reload markers are recorded only when exactly one element is
                        // inserted, because several siblings have no single node to carry them.
                        if(children.length == 1){
                            // For a reloading optimization, mark this node as a reference back to this file.
                            children[0].set("filepath", new File(usedPath).getCanonicalPath());
                            children[0].set("lastModified", new File(usedPath).lastModified()+"");
                        }
                        // Overrides are applied before replacement, so they act on the include's
                        // parent while the include element is still present.
                        children = processOverrides(results[i].getParent(), children);
                        replace(results[i], children);
                } catch (Exception e) {
                    // If loading or parsing fails, any inline children of the include are kept in
                    // its place. The include element stays only when it has no children.
                    XML[] children= results[i].getChildren();
                    if(children.length > 0) {
                        replace(results[i], results[i].getChildren());
                    } else {
                        Log.logError(null, "Failed to include file: " + includefile);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Uses the lastModified attribute of this node to determine
     * if it should be reloaded for the file pointed to by "filepath"
      */
    public boolean reload(String node){
    	return reload(node, false);
    }
    
    /**
     * When useDocumentSettings is true, the filepath and lastModified are read from the document
     * root rather than from the first match of node.
     */
    public boolean reload(String node, boolean useDocumentSettings){
    	// This method may be called for the ROOT node
	    	if (useDocumentSettings) {
	    		return reload(node, getRoot());
	    	}
        XML[] settings = this.get(node);
        if(settings.length == 0)
             return false;
        return this.reload(node, settings[0]);
    }
    /**
     * Reloads only when exactly one node matches and the file at settings' filepath is newer than
     * the stored lastModified. A missing lastModified defaults to Long.MIN_VALUE, which always
     * counts as older.
     */
    public boolean reload(String node, XML settings){
     	XML[] nodes = get(node);
        if(nodes.length != 1)
             return false;
        
        XML replaceable = nodes[0];
        String filepath = settings.get("filepath","");
        
        if(filepath.length() != 0 && new File(filepath).exists()){
             if(settings.get("lastModified",Long.MIN_VALUE) >= new File(filepath).lastModified())
                  return false;
             XML newDoc = new XML(filepath);
             // Outside the root, the replacement is found at the same path in the reloaded file.
             // If it is missing there, the old node is simply removed.
             XML[] replacer = this.isRoot()?new XML[]{newDoc}:
             newDoc.get(this.getPath()+"/"+node);
		     replace(replaceable, replacer);
             // The stored timestamp is updated so the same file version is not loaded again.
             settings.set("lastModified", new File(filepath).lastModified()+"");
             return true;
        }else{
             return false;
        }
    }
    /**
     * Imports every replacement in turn and inserts it before node, keeping their order, and then
     * removes node itself. Passing an empty array therefore only deletes.
     */
    protected void replace(XML node, XML[] nodes){
        Document doc = this.getOwnerDocument();
        Node parent = node.node.getParentNode();
        for(int j = 0; j < nodes.length; j++){
               Node importedNode = doc.importNode(nodes[j].node, true);
            parent.insertBefore(importedNode, node.node);
        }
        parent.removeChild(node.node);
    }
    /**
     * A wrapped Document has no owner document of its own, so it is used directly.
     */
    protected Document getOwnerDocument(){
        Document doc = node.getOwnerDocument();
        if(doc == null){
            doc = (Document)node;
        }
        return doc;
    }
    /** Create an XML structure from a DOM Node */
    public XML (Node node) {wrapNode(node);}
    /** Create an empty XML structure wrapping no node */
    public XML () {
    }
    /** return our wrapped node */
    public Node getNode() {
        return node;
    }
    /** replace the node we're wrapping */
    public void setNode(Node node) {
        wrapNode(node);
    }
    /** Wraps the node */
    protected void wrapNode (Node node) {
        // A Document is always unwrapped to its root element, so node is never a Document unless a
        // caller assigns the field directly.
        if (node instanceof Document)
            node = ((Document) node).getDocumentElement();

        this.node = node;
    }
    /** Return all nodes matching a path expression */ 
    public XML[] get(String nodeName)   {
        return get(false, false, nodeName);
    }

    /** Return merged nodes matching a path expression */
    public XML[] get(String[] nodeNames) {
        return getCollection(nodeNames);
    }

    /** Return merged nodes matching a path expression */
    public XML[] getCollection(String[] nodeNames) {
        // The results are concatenated in the order of the paths, and duplicates are kept.
        List collection = new ArrayList(nodeNames.length);
        for (int i=0; i<nodeNames.length; i++) {
            collection.addAll(Arrays.asList(get(false, false, nodeNames[i])));
        }
        return (XML[]) collection.toArray(new XML[collection.size()]);
    }

    /** Get the int value of attribute */
    public int get(String attribute, int def) {
        return get(attribute, def, false);
    }
    /** Get the int value of attribute */
    public int get(String attribute, int def, boolean saveDef) {
        String value = getString(attribute);
        // Quotes are turned into spaces and then trimmed, which allows attribute values like "5"
        // written with literal quotes.
        if (value.indexOf('"') != -1) value = value.replace('"', ' ').trim();
        if (value.length() == 0)
            return def;
        return Util.val(value);
    }

    /** Get the double value of attribute */   
    public double get(String attribute, double def) {
        String value = getString(attribute);
        if (value.indexOf('"') != -1) value = value.replace('"', ' ').trim();
        if (value.length() == 0)
            return def;
        return Util.stringToDouble(value);
    }

    /**
    * Get the string value of attribute 
    * @param attribute the path or attribute name to read value from.
    * @param def the default string value if not found matches found.
    */
    public String get(String attribute, String def) {
        return get(attribute, def, false);
    }
    /**
    * Get the string value of attribute, with optinal behavior
    * @param attribute the path or attribute name to read value from.
    * @param def the default string value if not found matches found.
    * @param bSetDefault sets the default value provided if not found.
    */
    public String get(String attribute, String def, boolean bSetDefault) {
        String value = getString(attribute);
        // When bSetDefault is set, the default is written through set, which creates the attribute
        // if it does not exist yet.
        if (value == null || value.length() == 0) {
            if (bSetDefault)
                set(attribute, def);
            return def;
        }
        return value;
    }

    /**
     * Slots for matches that are neither attributes nor text are left null.
     */
    public String[] getStringArray(String attribute){
        // returns all of the values of the results as string values
        // NOTE: node values will not be support
        
        XML[] value = get(attribute);
        if (value == null || value.length == 0)
            return new String[0];
            
        String[] result = new String[value.length];
        
        for (int i = 0; i < value.length; i++) {
            if (value[i].node instanceof Attr) 
                result[i] = ((Attr) value[i].node).getValue();
            else if (value[i].node instanceof Text)
                result[i] = ((Text) value[i].node).getData();
        }
        
        return result;
    }
    /**
     * Splits path at its single axis occurrence: the part up to and including the axis selects
     * origins, and the rest is read under each origin. Returns null if the axis is missing or
     * appears more than once.
     */
    public String[] getStringArray(String path, String axis){
        // returns an array of results based on an axis applied
        // to a prefix path providing the origin of each result
        
        // PREREQUISITES: prefix path must not include axis multiple
        // times
        if(path == null || axis == null || path.indexOf(axis) < 0 || Util.countOccurrencesOf(path, axis) > 1) return null;
        // Example: with path "a//b/c" and axis "//", the prefix is "a//" and the postfix becomes
        // "b/c".
        String prefix = path.startsWith(axis) ? axis : Util.getLeftOf(path, axis) + axis;
        XML[] nodes = get(prefix);
        if(nodes == null || nodes.length == 0) return new String[0];
        
        String postfix = Util.getRightOf(path, axis);
        if(postfix.startsWith("/")) postfix = Util.getRightOf(postfix, "/");
        
        String[] values = new String[nodes.length];
        for(int i = 0; i < values.length; i++){
            if(nodes[i].node instanceof Attr){
                values[i] = ((Attr)nodes[i].node).getNodeValue();
            }else if(nodes[i].node instanceof Text){
                values[i] = ((Text)nodes[i].node).getData();
            }else{
                // An element origin gives a value only when the postfix matches exactly one node.
                // Otherwise its slot is null.
                if(nodes[i].get(postfix).length == 1){
                    values[i] = nodes[i].get(postfix, "");
                }else{
                    values[i] = null;
                }
            }
        }
        return values;
    }
    public static String[] getStringArray(XML[] nodes){
        if(nodes == null) return null;
        String[] s = new String[nodes.length];
        for(int i= 0; i < s.length; i++) s[i] = nodes[i].getNodeValue(); 
        return s;
    }
    public static String[] getStringArray(XML[] nodes, String attr){
        if(nodes == null) return null;
        String[] s = new String[nodes.length];
        for(int i = 0; i < s.length; i++) s[i] = nodes[i].get(attr, "");
        return s;
    }
    
    /** Get the boolean value of attribute */
    public boolean get(String attribute, boolean def) {
        String value = getString(attribute);
        if (value.indexOf('"') != -1) value = value.replace('"', ' ').trim();
        if (value.length() == 0) 
            return def;
        // Any value other than these four spellings reads as false, not as the default.
        return   (value.equalsIgnoreCase("true")
                   || value.equalsIgnoreCase("1")
                   || value.equalsIgnoreCase("yes")
                   || value.equalsIgnoreCase("Y")) ? true : false ;
    }

    /** Appends nodes and returns the last */
    public XML appendChild(String nodeName) {
        // This fails on a wrapped Document, because its owner document is null;
        // appendChild(Object) handles that case.
        Node newElement = node.getOwnerDocument().createElement(nodeName);
        ((Element)node).appendChild(newElement);
        return new XML(newElement);
    }

    /** Appends node list to current node & returns the root node appended*/
    public XML appendChild(Object newNode) {
        XML[] list = new XML[0];
        // A non-XML argument causes a ClassCastException.
        if(newNode.getClass().isArray()){
            list = (XML[]) newNode;
        } else {
            list = new XML[] {(XML) newNode};
        }
         
        // Returns the last imported node, not the first, whatever the comment above says.
        if (list.length == 0) return null;
        
        list[0].node.getNodeName();
        Document doc = node.getOwnerDocument();
        if (doc == null) doc = (Document)node;
        XML newNodeRef = null;
        for(int i = 0; i < list.length; i++){
            newNodeRef = new XML(doc.importNode(list[i].node, true));
            node.appendChild(newNodeRef.node);
        }
        return newNodeRef;
    }
    
    /** checks to see if this node has another one under it **/
    public boolean has(String nodeName){
        return get(false, false, nodeName).length > 0;
    }

    /**
    * @param path in the form {root}/id='asdf'/fieldname
    * OR path in the form {root}/@id='asdf'/fieldname
    * OR even: {root}id=asdf/fieldname
    * OR even: {root}@id=asdf/fieldname    
    */
    private String stripXPathSyntax(String path){
        // Only quotes and '@' are stripped. Example: driver[@id='2'] becomes driver[id=2].
        return Util.replace(Util.replace(Util.replace(path,"@",""),"'",""),"\"","");
    } 
    /** Gets an array of nodes matching the path expression provided

    Each step of the path can carry a filter in brackets:
    [id=*]  Selects all elements that have the given attribute, no matter what the value
    [id]    Same as [id=*]
    [id=2]  Selects the elements whose attribute matches the value
    [0]     Selects the element at index 0
    [a.b=value]  Selects the elements whose nested path a/b matches the value

    A path starting with "xpath:" is evaluated as an XPath expression.

    EXAMPLE:

    <root>
         <test>
              <parse>all nodes</parse>
              <driver id='1'>
                   <path>c:\ss\projects\java</path>
                   <pool>nls</pool>
                   <pool>nlu</pool>
              </driver>
              <driver id='2'>
                   <path>this is driver 2's path</path>
                   <pool>bsp</pool>
                   <pool>bau</pool>
              </driver>
         </test>
         <a>on root node a</a>
    </root>

    test/driver[id=2]/path will return the path node of driver 2
    test/driver[@id='2']/path does the same
    a/text will return all Text nodes under a
    test/* will return all child nodes of test
    .//pool will return the pool nodes under the current node
    //pool will return the pool nodes under the root
    */
    public XML[] get(boolean bAutoAddElements, boolean bAutoAddAsNewNode, String path) {
        // Options starting with "xpath:" skip all the custom syntax below, and nothing is
        // auto-added for them.
        if (path.indexOf("xpath:") == 0){
            NodeList nodes = XPathUtil.getX(node, path.substring("xpath:".length()));
            XML[] xml = new XML[nodes == null? 0 : nodes.getLength()];
            for(int i = 0; i < xml.length; i++)
                xml[i] = new XML(nodes.item(i));
            return xml;
        }
        if (path.indexOf('@')>=0) path = stripXPathSyntax(path);
        /*
         * Check for // (path from the root), and
         * resolve it against the root node.
         */
         
        int pos = path.indexOf("//");
        // A leading "//" is rerun from the root as ".//" so that the descendant branch below
        // handles it.
        if (pos == 0) {
            return getRoot().get(bAutoAddElements, bAutoAddAsNewNode, "."+path);
        }
        
        // Only the form ".//" at position 1 is supported. substring(3) removes those three
        // characters, and a "//" elsewhere in the path is not handled.
        boolean decendant = pos == 1;
        if (decendant) path = path.substring(3);
        
        String first = path;
        String rest = null;

        if(path.indexOf('/') >= 0){
            first = path.substring(0, path.indexOf('/'));
            rest = path.substring(path.indexOf('/')+1);
        }

        String filter = null;
        if (first.indexOf('[') >= 0) {
            if (first.indexOf(']') != -1) {
                filter = first.substring(first.indexOf('[') + 1, first.indexOf(']'));
                first = first.substring(0, first.indexOf('['));
            } else {
                Log.logError(null, "Path missing closing bracket:" + path);
            }
        }

        List children = getChildren(first, decendant);
        // A step that names the current node matches itself, so paths may optionally start with
        // the node's own name.
        if(children.size() == 0 && node.getNodeName().equals(first)) children.add(this);
        
        if (filter != null) children = filterChildren(filter, children);
        
        // With auto-add and no match, the last step of the path becomes an attribute unless
        // bAutoAddAsNewNode is set; all other steps become elements. A filter of the form
        // key=value is copied onto the new element, with dots read as slashes.
        if (bAutoAddElements && children.size() == 0) {
            if (!bAutoAddAsNewNode && rest == null) {
                //add an attribute
                ((Element)node).setAttribute(first, "");
                children.add(new XML(((Element)node).getAttributeNode(first)));
            }else {
                //add an element
                children.add(appendChild(first));
                if (filter != null && filter.indexOf('=') >= 0) {
                    ((XML)children.get(0)).set(Util.segStr(filter, "=", 0).replace('.', '/'), Util.segStr(filter, "=", 1));
                }
            }
        }
        
        List result = children;
        if(rest != null){
            result = new ArrayList();
            // The remaining path is resolved against each match, and the results are flattened in
            // document order.
            for (int i = 0; i<children.size(); i++) {
                XML[] temp = ((XML)children.get(i)).get(bAutoAddElements,bAutoAddAsNewNode,rest);
                for (int j=0; j<temp.length; j++)
                    result.add(temp[j]);
            }
        }
        
        return (XML[])result.toArray(new XML[result.size()]);
    }

    private List getChildren(String childName, boolean decendant){
        List result = new ArrayList();
        Node attr;

        // an attribute node only matches itself
        if (node instanceof Attr) {
             if (((Attr) node).getName().equals(childName))
                 result.add(new XML(node));
             return result;
        }

        // An attribute with this name takes precedence over child elements of the same name.
        attr = ((Element) node).getAttributeNode(childName);
        if (attr == null) {
            boolean 
                isText = childName.equals("text");
               
             
            // The descendant mode collects every element below with this tag name, at any depth,
            // not just direct children.
            NodeList children = decendant ? ((Element)node).getElementsByTagName(childName) :
                    node.getChildNodes();
            int listLen = children.getLength();
            
            for (int i = 0; i < listLen; i++) {
                Node childNode = children.item(i);
                int type = childNode.getNodeType();
                if (type == Node.COMMENT_NODE)
                    continue;
                if (decendant) {
                    result.add(new XML(childNode));
                } else if (type == Node.TEXT_NODE && isText) 
                    result.add(new XML(childNode));
                else if (!isText && (type != Node.TEXT_NODE && childName.equals("*") 
                           || childNode.getNodeName().equals(childName)))
                    result.add(new XML(childNode));
            }
        } else
            result.add(new XML(attr));

        return result;        
    }

    private List filterChildren(String filter, List children) {
        List result = new ArrayList();

        if(filter == null || filter.length() == 0) return result;
        // The filter is the index of the child to return
        if(Character.isDigit(filter.charAt(0))){
             // An index filter throws when it is out of range; it is not treated as empty.
             result.add(children.get(Util.val(filter)));
             return result;
        }

        if (filter.indexOf('=') < 0)
            filter = filter + "=*";

        String item = filter.substring(0, filter.indexOf('='));
        String value = filter.substring(filter.indexOf('=') + 1);
        boolean embeddedPath = item.indexOf('.') >= 0;
        int size = children.size();
        XML child;

        for (int i=0; i<size; i++) {
            child = (XML)children.get(i);
            if (embeddedPath) {
                String actualValue = child.getString(item.replace('.', '/'));
                // A nested-path filter matches case-insensitively. "*" there means the nested
                // value is non-empty, not merely that the path exists.
                if (value.equalsIgnoreCase(actualValue) ||
                    (actualValue.length() > 0 && value.equals("*"))) { 
                    result.add(child);
                }
            } else if(value.equals("*") &&((Element)child.node).hasAttribute(item)) {
                    result.add(child);
            } else if(((Element)child.node).getAttribute(item).equalsIgnoreCase(value)){
                result.add(child);
            }
        }

        return result;
    }
    
    /** Get the name of this node */ 
    public String getNodeName() {
        return this.node.getNodeName();
    }

    /** Get the values of the selected attributes */
    public String getNodeValue() {
        return this.node.getNodeValue();
    }

    /** Get the parent of this node */
    public XML getParent() {
        if (node instanceof Attr)
            return new XML(((Attr)node).getOwnerElement());
        return new XML(node.getParentNode());
    }

    public XML getParentElement(){
        Node aNode = this.node;
        while(aNode != null && !(aNode instanceof Element) && !(aNode instanceof Document)){
            aNode = aNode.getParentNode();
        }
        return new XML(aNode);
    }
    /** Get the document node */
    public XML getRoot() {
        // Walks up to the Document; a document has no parent, so the loop stops there. Since
        // wrapNode unwraps documents, the result wraps the root element.
        Node root = getParent().node;
        if(root == null) return this;
        // Walk up the parent chain until the topmost node is reached.
        while(root.getParentNode() != null && root != root.getParentNode()) root = root.getParentNode();
        return new XML(root);
    }

    /** return the path of my location */
    public String getPath() {
        Node parent = node;
        String path = "";

        // Type 2 is ATTRIBUTE_NODE.
        if ( node.getNodeType()==2) {
            path = ((Attr)node).getName();
            parent = ((Attr)node).getOwnerElement();
        }

        while(parent != null && parent.getNodeType()==Node.ELEMENT_NODE){
            // A step is keyed first by msgid, written as [msgid=...], then by id, then by name,
            // so the path can be fed back to get().
            String id = ((Element)parent).getAttribute("msgid");
            String key = (id==null||id.length()==0)?"id":"msgid";
            id = (id==null||id.length()==0)?((Element)parent).getAttribute("id"):id;

            String name = ((Element)parent).getAttribute("name");

            String index = id!=null&&id.length()>0?"["+key+"="+id+"]":"";
            index = index.length()==0&&name!=null&&name.length()>0?"[name="+name+"]":index;
            path = ((Element)parent).getNodeName() +
                   (index)+
                   (path.length()>0?"/":"")+path;
            parent = parent.getParentNode();
        }
        return path;
    }
    
    public String getSimplePath(){
        String newPath = "";
        String path = getPath();
        for(int i = 0; i < Util.segCount(path, "/"); i++){
            // == compares references; it works here only because newPath starts as the empty
            // literal and is replaced before it can be compared again.
            newPath += ((newPath == "") ? "" : "/") + Util.segStr(Util.segStr(path, "/", i), "[", 0);
        }
        return newPath;
    }
    
    /** return the path of my location */
    public String getXPath() {
        Node parent = this.node;
        String path = "";

        if ( this.node.getNodeType()==2) {
            path = ((Attr)this.node).getName();
            parent = ((Attr)this.node).getOwnerElement();
        }

        while(parent != null && parent.getNodeType()==1){
            String id = ((Element)parent).getAttribute("msgid");
            String key = (id==null||id.length()==0)?"id":"msgid";
            id = (id==null||id.length()==0)?((Element)parent).getAttribute("id"):id;

            String name = ((Element)parent).getAttribute("name");

            String index = id!=null&&id.length()>0?"[@"+key+"='"+id+"']":"";
            index = index.length()==0&&name!=null&&name.length()>0?"[@name='"+name+"']":index;
            path = ((Element)parent).getNodeName() +
                   (index)+
                   (path.length()>0?"/":"")+path;
            parent = parent.getParentNode();
        }
        return path;
    }

    public String getMarkup(String attributeName){
        if(this.node.getAttributes().getNamedItem(attributeName) != null){
            return this.get(attributeName, "");
        }else{
            if (this.node.getChildNodes().getLength() == 0)
                return "";
                    
            // Only the inner markup is kept: everything between the first '>' and the last '<' of
            // the serialized form.
            String markup = this.toString();
            int start =markup.indexOf('>');
            int end = markup.lastIndexOf('<');
            markup = markup.substring(start+1, end);
            return markup;
        }
    }

    /**
     * Get the string value of the child node specified by a path
     *
     * @param childNodeName path selection of the child node
     * @return String value of the child node
     */
    public String getString(String childNodeName){
        // Only the value of the first match is used. Elements have a null node value in the DOM,
        // so for an element path this returns "" rather than its text.
        XML[] child = this.get(childNodeName);
        if(child == null || child.length==0) return "";
        String result = child[0].node.getNodeValue();
        return result == null ? "" : result;
    }
    
    /** Removes a child node */
    public void removeChild(XML child) {
        if(child != null)
            node.removeChild(child.node);
    }
    
    /** Removes a node matching the xml path provided */
    public void remove(String path) {
        XML[] item = get(false, false, path);
        for(int i = 0; i < item.length; i++){
            if(item[i].node.getNodeType() == Node.ATTRIBUTE_NODE){
                item[i].getParent().node.getAttributes().removeNamedItem(item[i].node.getNodeName());
            }else{
                item[i].node.getParentNode().removeChild(item[i].node);
            }
        }
    }

    /** Removes an array of nodes from the parent node */
    public void remove(XML[] children) {
        for(int i = 0; i < children.length; i++) 
            node.removeChild(children[i].node);
    }

    /** remove this node from its parent and append the given node in its place */
    public XML set (XML node) {
        XML parent = getParent();
        parent.removeChild(this);
        this.node = parent.appendChild(node).node;
        return this;
    }

    /** Set the value of a particular attribute or node value */
    public void set(String path, String nodeValue) {
        set(path, nodeValue, false);
    }
    
    public void set(String path, String nodeValue, boolean bIgnoreIfExists){
        // Missing targets are created first, as attributes when the path ends in a new step.
        XML[] item = get(true, false, path);
        for(int i = 0; i < item.length; i++){
            String oldValue = item[i].node.getNodeValue();
            // When bIgnoreIfExists is true, the value is written regardless; otherwise a
            // case-insensitive match counts as unchanged. A null value is stored as "".
            if(bIgnoreIfExists || nodeValue==null || !nodeValue.equalsIgnoreCase(oldValue)){
               item[i].node.setNodeValue(nodeValue == null ? "" : nodeValue);
            }
        }
    }
    
    // we always replace the nodes we set in trees instead of trying to modify them
    public XML[] set(String path, XML newValue){
        Document doc = this.node.getOwnerDocument();
        if(doc == null) doc = (Document)this.node;
        // The path is auto-created as an element so that there is always something to replace.
        XML oldNode = get(true, true, path)[0];
        XML parent = oldNode.getParent();
        XML newNode = new XML(doc.importNode(newValue.node, true));
        
        parent.node.replaceChild(newNode.node, oldNode.node);
        return new XML[]{newNode};
    }
    
    public void set(String path, XML[] newValues){
        Document doc = this.node.getOwnerDocument();
        if(doc == null) doc = (Document)this.node;
        XML[] oldNode = get(true, true, path);
        XML parent = oldNode[0].getParent();
        XML[] newNodes = new XML[newValues.length];
        for(int i = 0; i < newNodes.length; i++){
            newNodes[i] = new XML(doc.importNode(newValues[i].node, true));
        }

        // Every old match is removed from the first match's parent. New nodes are appended at the
        // end, not at the old position.
        for(int i = 0; i < oldNode.length; i++)
            parent.removeChild(oldNode[i]);
        for(int i = 0; i < newNodes.length; i++)
            parent.appendChild(newNodes[i]);
    }
    
    /** Return XML structure as string */
    public String toString() {
        StringBuffer result = new StringBuffer();
        try{
               toString(result, "");
        }catch(Exception e){
               e.printStackTrace();
            return "Exception occurred in toString():"+e.getClass().getName()+":"+e.getMessage();
        }
        return result.toString();
    }
    private void toString(StringBuffer result, String indent){
        Element element = null;
        
        if (node instanceof Attr) {
            result.append(node.getNodeName() + "=" + node.getNodeValue());
            return;
        }
        // Whitespace-only text falls through and is dropped, because it is neither Element nor
        // Document. Text content is not escaped.
        if(node instanceof Text && ((Text)node).getData().trim().length() > 0) {
            result.append(((Text)node).getData());
            return;
        }
        
        if(node instanceof Document) element = (Element)((Document) node).getFirstChild();
        else if(node instanceof Element) element = (Element) node;
        else return;

        result.append(indent+"<" + element.getNodeName());
        NamedNodeMap attribs = element.getAttributes();
        for (int i = 0; attribs != null && i<attribs.getLength(); i++) {
            Node attr = attribs.item(i);
            String value = StringUtil.escape(attr.getNodeValue(),
                                             new String[] {"&", "<", ">","\""},
                                             new String[] {"&amp;", "&lt;", "&gt;", "&quot;"}
                   );
            result.append(" "+attr.getNodeName()+"=\""+value+"\"");
        }

        NodeList children = element.getChildNodes();
        if (children == null || children.getLength() == 0) {
            result.append("/>\n");
            return;
        }

        result.append(">");
        // The indentation depends on whether the first and last children are text, so mixed
        // content stays inline.
        if(!(children.item(0) instanceof Text)) result.append("\n");
        for(int i = 0; i < children.getLength(); i++){
            new XML(children.item(i)).toString(result, indent+"  ");
        }
        if(!(children.item(children.getLength()-1) instanceof Text)) result.append(indent);
        result.append("</" + element.getNodeName() + ">\n");
    }
    
    /** Return a copy of this node, copying its subtree if deep is true */
    public XML clone (boolean deep) {
        return new XML (node.cloneNode(deep));
    }
    
    /** Inserts a child before the first child */
    public XML insertChild (XML newChild) {
        // No import is done, so newChild must already belong to this document.
        return new XML (
                    node.insertBefore(newChild.node, node.getFirstChild()));
    }

    /** returns the children of the current node */
    public XML[] getChildren() {
        NodeList childrenNodes = node.getChildNodes();
        int childCount = 0;
        for (int i = 0; i < childrenNodes.getLength(); i++) {
            if (childrenNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                childCount++;
        }
        XML[] children = new XML[childCount];
        int j = 0;
        for (int i = 0; i < childrenNodes.getLength(); i++) {
            if (childrenNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                children[j++] = new XML(childrenNodes.item(i));
        }
        return children;
    }
    // given a string, it gathers a list of the children of this XML whose names start with the given string
    // if no elements are found, it returns an empty array
    public XML[] getChildrenStartingWith(String s) {
        List xmlList = new ArrayList();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeName().startsWith(s))
                xmlList.add(new XML(children.item(i)));
        }
        return (XML[])xmlList.toArray(new XML[xmlList.size()]);
    }
    public XML[] getChildrenByAttributeValue(String attr, String value){
        // attr and value are pasted into the XPath as is, so a value containing a single quote
        // breaks the expression.
        NodeList nodes = XPathUtil.getX(node, "*[@"+attr+"='"+value+"']");
        XML[] xml = new XML[nodes == null? 0 : nodes.getLength()];
        for(int i = 0; i < xml.length; i++)
            xml[i] = new XML(nodes.item(i));
        return xml;
    }


    public boolean isValidAttributeValue(String attribute,String value) {
        NamedNodeMap map = node.getAttributes();
        if (map==null && attribute!=null && value!=null)
            return false;
        if (map==null && attribute==null)
            return true;
        // Throws a NullPointerException if map is null and attribute and value are both set to
        // non-null in one, null in the other.
        if (map.getNamedItem(attribute)==null)
            return (attribute==null || value==null);
        return (map.getNamedItem(attribute).getNodeValue().equals(value));
    }

    /**
     * Search through this XML node to see if a child node with the nodeName 
     * passed to this method exists.
     * 
     * @param nodeName
     * @return boolean
     */
    public boolean hasNodeInTree(String nodeName){
        return get("//"+nodeName).length>0;
    }
    
    public XML getNextSibling(boolean rotate){
        Node sibling = node.getNextSibling();
        //  If I have no next sibling then I must be the last child so I'll rotate to 
        //     the first child.
        if(rotate && sibling == null){
            Node tempNode = null;
            sibling = node;
            do{
                tempNode = sibling.getPreviousSibling();
                if(tempNode != null)
                    sibling = tempNode;
            }while(tempNode != null);
        }
        return new XML(sibling);
    }
    public boolean isRoot(){
        return this.node.equals(this.node.getOwnerDocument().getDocumentElement());
    }
    public boolean isText(){
        return this.node.getNodeType() == Node.TEXT_NODE;
    }
    public boolean isAttribute(){
        return this.node.getNodeType() == Node.ATTRIBUTE_NODE;
    }
    public static void main(String[] args) throws Throwable{
        XML root = new XML("c:/tmp/tmp.xml");
        System.out.println(root);
        System.out.println("reloaded - "+root.reload("kid", true));
        System.out.println(root);
    }
    /**
     * Gets the deltaGroup based on the activeDeltaGroup index.
     * If isNew is true where will be a new DeltaGroup appended and returned, and all
     * deltaGroup's after the activeDeltaGroup will be removed.
     * 
     * IMPORTANT! This method is only called when something is changed, hence, when a user 
     * undoes something, then changes something, all the stack's above the currently selected
     * deltaGroup will be removed permanently. 
     * 
     * @param isNew boolean
     * @return Node
     */
    protected Node getDeltaGroup(boolean isNew){
        // Deltas are stored in a deltas element that is auto-created under the root.
        // activeDeltaGroup indexes the current group, and logging is turned off while bookkeeping
        // so the bookkeeping itself is not recorded.
        XML doc = this.node instanceof Document ? this : new XML(this.node.getOwnerDocument());
        
        boolean holdLogDeltas = doc.logDeltas;
        doc.logDeltas = false;
        XML deltasNode = doc.get(true, true, "deltas")[0];
        XML[] deltasGroups = doc.get(true, true, "deltas/deltaGroup");
        deltasNode.logDeltas = false;
        int index = deltasNode.get("activeDeltaGroup", 0);
        
        XML deltaGroup;
        if(isNew){
            // When a new group is started after an undo, every group above the active index is
            // discarded. Example: with groups 0 to 4 and index 2, groups 0 to 2 are kept and the
            // new one becomes 3.
            if(index+1 < deltasGroups.length){
                StringBuffer sb = new StringBuffer();
                for(int i = 0; i < index+1; i++){
                    sb.append(deltasGroups[i].toString());
                }
                deltasNode = doc.set("deltas",new XML("<deltas>"+sb.toString()+"</deltas>"))[0];
                deltasNode.logDeltas = false;
            }
            deltasNode.set("activeDeltaGroup", ""+(index+1));
            deltaGroup = deltasNode.appendChild("deltaGroup");
        }else{
            // This throws when the active index is beyond the groups that exist.
            deltaGroup = deltasGroups[index];
        }
        doc.logDeltas = holdLogDeltas;
        return deltaGroup.node;
    }
    /**
     * Adds a delta to the XML tree's Deltas map.
     * 
     * @param path
     * @param oldValue
     * @param newValue
     * @param isXML
     */
    protected void addDelta(String path, String oldValue, String newValue, boolean isXML){
        Document doc = this.node.getOwnerDocument();
        Element delta = doc.createElement("delta");
        delta.setAttribute("path", path);
        delta.setAttribute("oldValue", oldValue);
        delta.setAttribute("newValue", newValue);
        delta.setAttribute("isXML", ""+isXML);
        getDeltaGroup(false).appendChild(delta);
    }
    public void addDeltaGroup(){
        getDeltaGroup(true);
    }
    /**
     * Undos the last change to the XML in the order that it applied those 
     * changes.
     * 
     * @return boolean
     */
    public boolean undo(){
        XML doc = new XML(this.node.getOwnerDocument());
        doc.logDeltas = false;
        XML deltaGroup = new XML(doc.getDeltaGroup(false));
        XML deltasNode = doc.get("deltas")[0];
        int index = deltasNode.get("activeDeltaGroup", 0);
        if(index <= 0) return false;
        deltasNode.logDeltas = false;
        deltasNode.set("activeDeltaGroup", ""+(index-1));
        XML[] deltas = deltaGroup.get("delta");
        // Deltas are reverted newest first. An old value of "null" means the node did not exist
        // before, so it is removed.
        for(int i = deltas.length-1; i >= 0; i--){
                String path = deltas[i].getString("path");
            String oldValue = deltas[i].getString("oldValue");
            boolean isXML = deltas[i].get("isXML", false);
            if(oldValue.equalsIgnoreCase("null")){
                doc.remove(path);
            }else if(isXML){
                doc.set(path, new XML(oldValue));
            }else{
                doc.set(path, oldValue);
            }
        }
        return true;
    }
    /**
     * Redoes changes to this XML in the order that they were applied 
     * after an "undo()" method is called. If undo() hasn't been invoked 
     * on this xml tree then nothing happens.
     * 
     * @return boolean
     */
    public boolean redo(){
        XML doc = new XML(this.node.getOwnerDocument());
        doc.logDeltas = false;
        doc.getDeltaGroup(false);
        XML deltasNode = doc.get("deltas")[0];
        XML[] deltaGroups = deltasNode.get("deltaGroup");
        int index = deltasNode.get("activeDeltaGroup", 0);
        // Redo replays the group after the active one, oldest delta first, and fails once the last
        // group is active.
        if(index >= deltaGroups.length-1) return false;
        deltasNode.logDeltas = false;
        deltasNode.set("activeDeltaGroup", ""+(index+1));
        XML[] deltas = deltaGroups[index+1].get("delta");
        for(int i = 0; i < deltas.length; i++){
                String path = deltas[i].getString("path");
            String newValue = deltas[i].getString("newValue");
            boolean isXML = deltas[i].get("isXML", false);
            if(newValue.equalsIgnoreCase("null")){
                doc.remove(path);
            }else if(isXML){
                doc.set(path, new XML(newValue));
            }else{
                doc.set(path, newValue);
            }
        }
        return true;
    }
    /**
     * Creates the smallest possible sparse tree through root that contains elements 
     * with the name nodeName.
     * 
     * @param root
     * @param nodeName
     * @return String
     */   
    public static String getSparseTree(Node root, String nodeName){
        StringBuffer result = new StringBuffer();

        String rootName = root.getNodeName();
        if(rootName.equalsIgnoreCase(nodeName)){
            return new XML(root).toString();
        }
        // Called on a non-element, attribs is null and this throws.
        NamedNodeMap attribs = root.getAttributes();
        Attr 
            id = (Attr)attribs.getNamedItem("id"),
            name = (Attr)attribs.getNamedItem("name"),
            matchedBy = (Attr)attribs.getNamedItem("matchedBy");
            
        // Attribute values are not escaped here, so a value containing a quote yields broken
        // markup.
        result.append( "<" + rootName 
                + (id == null ? "" : " id='" + id.getValue()+"'")
                + (name== null ? "" : " name='"+name.getValue()+"'")
                + (matchedBy==null ? "" : " matchedBy='"+matchedBy.getValue()+"'")
                + ">\n"
        );
        NodeList children = root.getChildNodes();
        for(int i = 0; children != null && i < children.getLength(); i++){
            Node child = children.item(i);
            if(isNodeInTree(child, nodeName)){
                result.append(getSparseTree(child, nodeName));
            }
        }

        result.append("</"+rootName+">\n");
        return result.toString();
    }
    public static boolean isNodeInTree(Node root, String nodeName){
        
        if(root.getNodeName().equalsIgnoreCase(nodeName)){
            return true;
        }
        
        NodeList children = root.getChildNodes();
        for(int i = 0; children != null && i < children.getLength(); i++){
            if(isNodeInTree(children.item(i),nodeName)){
                return true;
            }
        }

        return false;        
    }
    public boolean is(String nodeName){
        return this.getNodeName().equals(nodeName);
    }
    public static String getSimplePath(String path){
        StringBuffer buf = new StringBuffer();
        String[] segs = Util.segBuildArray(path,"/");
        int i;
        // Every segment is cut at its first '['; the last segment is appended without a trailing
        // slash.
        for(i = 0; i < segs.length-1; i++)
            buf.append(Util.getLeftOf(segs[i], "[",segs[i])+"/");
        buf.append(Util.getLeftOf(segs[i], "[",segs[i]));
        return buf.toString();
    }
    public boolean serialize(String path){
        try{
               TransformerFactory transformerFactory = 
                    TransformerFactory.newInstance();
            Transformer serializer = transformerFactory.newTransformer();
            serializer.setOutputProperty(OutputKeys.METHOD, "xml");
            serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            serializer.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource source = new DOMSource();
            Element e = null;
            if(node instanceof Attr) e = ((Attr)node).getOwnerElement();
            else if(node instanceof Text) e = (Element)this.getParentElement().node;
            else e = (Element)node;
            source.setNode(e);
            // Any failure only returns false.
            FileOutputStream out = new FileOutputStream(path);
            try{
                serializer.transform(source,new StreamResult(out));
            }finally{
                out.close();
            }
            return true;
        }catch(Throwable t){
            return false;
        }
    }
    /**
     * Determines the filepath that this XML is created from.
     */
    public String getFilePath(){
        // This reads the root's filepath attribute, which is set only for documents loaded from a
        // file.
        return new XML(node.getOwnerDocument()).get("filepath", "");
    }
    /**
     * Gets the children of the given node, which the given attribute 
     * value starts with the given startsWith string.
     * 
     * @param attr
     * @param startsWith
     */
    public XML[] getChildrenByAttributeStartingWith(String attr, String startsWith){
        // Returns null, not an empty array, for null or empty arguments.
        if(attr == null || startsWith == null || attr.length() == 0 || startsWith.length() == 0) return null;
        List matches = new ArrayList();
        XML[] children = this.getChildren();
        for(int i = 0; i < children.length; i++){
            if(children[i].get(attr,"").startsWith(startsWith)){
                matches.add(children[i]);
            }
        }
        return (XML[])matches.toArray(new XML[matches.size()]);
    }
}
