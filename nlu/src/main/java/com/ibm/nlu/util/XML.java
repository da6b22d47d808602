/*
 * Wraps one DOM node and offers a small slash-separated path language, resolved by get(boolean,
 * boolean, String), for finding, reading, creating and replacing attributes, elements and text.
 * The string constructor parses markup, a file path or a classpath resource through one static
 * DocumentBuilder, synchronizing each parse on it. It stamps file roots with filepath and
 * lastModified attributes, then splices include elements and can validate against a schema. Those
 * stamps drive update-mode processIncludes and reload, which re-read changed files and replace
 * subtrees. getDeltaGroup, undo and redo keep change records as delta elements under the root;
 * toString pretty-prints and toXML writes compact markup.
 */
package com.ibm.nlu.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.io.StringReader;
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
 * Instances are thin views: several wrappers may point at the same node, and edits go straight to
 * the shared DOM tree, so they show through every wrapper. compareTo orders by the pretty-printed
 * toString text, so wrappers whose markup prints the same compare as 0; the argument must be
 * non-null.
 */
public class XML implements java.io.Serializable, Comparable
{
	/**
	 * The wrapped node. wrapNode turns a Document into its root element, so constructors leave an
	 * element, attribute, text or other child node here. It is null only after the no-argument
	 * constructor or when built from a null node.
	 */
	public Node node = null;				
	///////////////////////////////////////////////////////////
	// helper methods
	///////////////////////////////////////////////////////////
	public int compareTo( Object obj )
	{ return this.toString().compareTo( obj.toString() ); }
	
	///////////////////////////////////////////////////////////
	// experimental methods
	///////////////////////////////////////////////////////////
	public XML getTheOnly( String path )
	{ XML[] elem = get( path ); return elem != null && elem.length == 1 ? elem[0] : null; }
	
	/**
	 * Passing null switches processIncludes into update mode. Each descendant carrying a filepath
	 * attribute whose stored lastModified differs from the file's current time then has its
	 * children replaced by a fresh read of that file.
	 */
	public void checkForUpdates()
	{ processIncludes( null ); }
	
	///////////////////////////////////////////////////////////
	// constructors
	///////////////////////////////////////////////////////////
	public XML( String stringOrPath )
	{ this( stringOrPath, null, "." ); }

	/**
	 * Parses, then splices includes when includesDirPath is non-empty, then validates when a
	 * schema path is non-empty; the one-argument form passes no schema and the current directory.
	 * Includes run first, so the schema sees the expanded document. A null stringOrPath skips
	 * every parse branch, fails at the null document and ends in the IllegalArgumentException
	 * below, like any other parse failure.
	 */
	public XML( String stringOrPath, String xmlSchemaPath, String includesDirPath )
	{
		Document doc = null;
		try
		{
			// setup XML doc parser
			if ( parser == null )
			{
				// Built once and kept in the static parser field, so every later instance reuses
				// this non-validating, namespace-unaware builder.
				DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
				fact.setValidating( false );
				fact.setNamespaceAware( false );
				// do not resolve external entities or DTDs
				fact.setFeature( "http://xml.org/sax/features/external-general-entities", false );
				fact.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
				fact.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
				parser = fact.newDocumentBuilder();
			}

			// we are given an xml string to turn into an XML object
			if ( stringOrPath instanceof String )
			{
				// it's a file
				// There is a small risk here. An invalid xml string could be given that 
				// contains no '<' chars and happens to reference a file that could also be
				// serialized, and so be derived from a file instead of string data.
				if ( stringOrPath.indexOf('<') < 0 )
				{
					// A string with no '<' is treated as a path: an existing file is parsed from
					// disk, otherwise the same string, prefixed with a slash, is looked up from
					// the classpath root.
					File file = new File( stringOrPath );
					if( file.exists() )
					{
						// DocumentBuilder instances are not thread-safe, so each parse holds the
						// shared builder's monitor.
						synchronized ( parser )
						{
							doc = parser.parse( new File( stringOrPath ) );
						}
						// These two root attributes are what getFilePath, reload and update-mode
						// processIncludes read later; lastModified is stored as decimal
						// milliseconds. They also appear in toString output and in the text that
						// validate checks.
						doc.getDocumentElement().setAttribute( "filepath", new File( stringOrPath ).getAbsolutePath() );
						doc.getDocumentElement().setAttribute( "lastModified", Long.toString( file.lastModified() ) );
					}
					// try again as a resource
					else
					{	
						// maybe it's a resource
						InputSource in = new InputSource( this.getClass().getResourceAsStream( "/" + stringOrPath ) );
						// Resource roots get no filepath or lastModified stamp, so reload returns
						// false for them.
						synchronized ( parser )
						{
							doc = parser.parse( in );
						}
					}
				}
				// a well formated xml string
				else
				{
					// Anything containing '<' is parsed as markup; such a string is never opened
					// as a file.
					InputSource ins = new InputSource( new StringReader( stringOrPath ) );
					synchronized ( parser )
					{
						doc = parser.parse( ins );
					}
				}
			}
			
			// setup node that will allow access to the XML
			this.wrapNode( doc.getDocumentElement() );			
			
			// any includes?
			if ( includesDirPath != null && includesDirPath.length() > 0 )
				this.processIncludes( includesDirPath );
			// should we validate against a schema
			if ( xmlSchemaPath != null && xmlSchemaPath.length() > 0 )
				this.validate( xmlSchemaPath );
		}
		catch ( SAXParseException spe )
		{
			log.error( this, "XML", "XML parse error for file {0} at {1}", new String [] { spe.getSystemId() + ":" + spe.getLineNumber(), stringOrPath } );
			log.exception( this, "XML", spe );
		}
		catch ( Exception e ) 
		{
			log.error( this, "XML", "Failed to parse xml {0}", stringOrPath );
			log.exception( this, "XML", e );
		}
		// Every failure above is logged and swallowed, so this check is the one place that turns a
		// failed parse into an exception, and this constructor never returns a wrapper with a null
		// node. Failures inside processIncludes or validate do not reach here, because both catch
		// their own errors and node is already set.
		if ( node == null )
			throw new IllegalArgumentException( "Failed to parse xml " + stringOrPath );
	} // constructor

	protected void validate( String xmlSchemaPath )
	{
		try
		{
			// Validation runs on the pretty-printed toString text rather than the parsed input, so
			// reported line and column numbers refer to that text, including the filepath and
			// lastModified stamps and any spliced includes.
			final String xml = this.toString();
			DocumentBuilderFactory validatingParser = DocumentBuilderFactory.newInstance();
			// Errors, fatal errors and warnings all go only to the trace log with the offending
			// line, its neighbours and a caret under the column. None rethrows, and the outer
			// catch absorbs whatever the parse still throws, so validate never reports failure to
			// its caller.
			ErrorHandler handler = new ErrorHandler()
			{
				public void error( SAXParseException exception ) throws SAXException
				{ displayErrorMessage( xml, exception ); }
				public void fatalError( SAXParseException exception ) throws SAXException
				{ displayErrorMessage( xml, exception ); }
				public void warning( SAXParseException exception ) throws SAXException
				{ displayErrorMessage( xml, exception ); }
				private void displayErrorMessage( String xml, SAXParseException exception )
				{
					if ( log.trace() )
						log.trace( this, "displayErrorMessage", exception.getLocalizedMessage() + " details: " );
					// The one-based line number is lowered by one before being used as a segment
					// index, and the lines on either side are shown with it.
					int lineNumber = exception.getLineNumber() - 1;
					String lineBefore = Util.segStr( xml, "\n", lineNumber - 1 );
					String line = Util.segStr( xml, "\n", lineNumber );
					String arrow = Util.pad( " ", "^", exception.getColumnNumber(), true );
					String lineAfter = Util.segStr( xml, "\n", lineNumber + 1 );
					if ( log.trace() )
						log.trace( this, "displayErrorMessage", lineBefore + "\n" + line + "\n" + arrow + "\n" + lineAfter );
				}
			};
			String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
			String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
			String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
			// These JAXP attributes select W3C XML Schema as the language and the given path as
			// the schema source; setValidating(true) is what makes the builder apply it.
			validatingParser.setAttribute( JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA );
			validatingParser.setAttribute( JAXP_SCHEMA_SOURCE, new InputSource(xmlSchemaPath) );
			validatingParser.setValidating( true );
			if ( log.trace() )
				log.trace( this, "validate", "starting validation..." );
			DocumentBuilder builder = validatingParser.newDocumentBuilder();	
			builder.setErrorHandler( handler );
			builder.parse( new ByteArrayInputStream( xml.getBytes() ) );
			if ( log.trace() )
				log.trace( this, "validate", "done validating..." );
			validatingParser = null;
		}
		catch( Throwable t )
		{
			if ( log.trace() )
				log.trace( this, "validate", "XML: Failed to validate against a schema: " + xmlSchemaPath + ", details: " + t.getLocalizedMessage() );
			// Any Throwable, including a missing schema or a fatal parse error, is logged and
			// absorbed, and the document is left unchanged either way.
			log.exception( this, "validate", t );
		}
	}

	protected XML[] processOverrides( XML parent, XML[] results )
	{
		// Splits the elements loaded for an include into override instructions, applied at once to
		// parent, and ordinary elements, returned in their original order for splicing. Other
		// elements, and overrides without a path, pass through untouched. For example <override
		// path="a/@b" value="x"/> sets attribute b of parent's a to x. With no value and no
		// children it removes a/@b, and with child elements and path a it replaces the first a,
		// creating it if absent, with copies of those children.
		List nonOverrides = new ArrayList();
		for ( int i = 0; i < results.length; i++ )
		{
			if ( !results[i].getNodeName().equals( "override" ) )
			{
				nonOverrides.add( results[i] );
				continue;
			}
			String path = results[i].getString( "path" );
			if ( path.length() == 0 )
			{
				nonOverrides.add( results[i] );
				continue;
			}
			String value = results[i].getString( "value" );
			XML[] children = results[i].getChildren();
			if ( value.length() == 0 && children.length == 0 )
				parent.remove( path );
			else if ( children.length == 0 )
				parent.set( path, value );						
			else
				parent.replace( parent.get( true, true, path )[0], children );
		}
		return (XML[])nonOverrides.toArray(new XML[nonOverrides.size()]);
	}
	
	public void processIncludes( String includesDirPath )
	{
		// A null includesDirPath selects update mode, which revisits elements stamped with
		// filepath instead of include elements. Any non-null value, even an empty one, selects
		// include mode, though the constructor only calls it with a non-empty value.
		boolean processUpdates = includesDirPath == null;

		try
		{
			// get tags
			XML results[] = get( ".//include" );
			// In update mode the include query result is discarded in favour of every descendant
			// element carrying a filepath attribute; the root itself is not among descendants, so
			// it is not searched here.
			if ( processUpdates )
				results = get( ".//*[@filepath]" );			
			if ( results.length == 0 )
				return;
			// setup main doc root 
			Document doc = getOwnerDocument();

			// process includes
			for ( int i = 0; i < results.length; i++ )
			{
				// updates: are we in fact modified?
				if ( processUpdates && results[i].get( "@lastModified", 0.0 ) == new File( results[i].getString( "@filepath" ) ).lastModified() )
					continue;
				// In update mode the element's stored path is re-read. In include mode the file
				// attribute or child names the file, and ignore-root-node, false by default,
				// chooses between taking the included root's children and taking the included
				// top-level elements.
				String includefile = processUpdates ? results[i].getString( "@filepath" ) : results[i].getString( "file" );
				boolean ignoreRootNode = results[i].get( "ignore-root-node", false );
				String usedPath = null;
				try
				{
					// get file to include
					String content = null;
					// Candidates are tried in order until one yields non-empty text:
					// includesDirPath joined with the include name, then nestedPath, then
					// sharedPath, both built from the root's filepath attribute, and finally,
					// below, the include name as given.
					if ( includesDirPath != null )
					{
						String filepath = doc.getDocumentElement().getAttribute( "filepath" );
						String nestedPath = Util.getLeftOf( filepath, File.separator, 1 ) + ( includefile.startsWith( File.separator ) ? "" : File.separator ) + includefile;
						String sharedPath = Util.getLeftOf( filepath, File.separator, Util.countOccurrencesOf( includefile, File.separator ) + 1 ) + ( includefile.startsWith( File.separator ) ? "" : File.separator ) + includefile;
						usedPath = includesDirPath + File.separator + includefile;
						content = Util.getFile( usedPath );
						if ( content.length() == 0 ) 
						{
							usedPath = nestedPath;
							content = Util.getFile( usedPath );
						}
						if ( content.length() == 0 ) 
						{
							usedPath = sharedPath;
							content = Util.getFile( usedPath );
						}
					}
					else
						usedPath = results[i].getString( "@filepath" );
					// Reached with null content in update mode, or with empty content when every
					// candidate failed; if this read is empty too, the include element's own
					// children serve as the content.
					if ( content == null || content.length() == 0 )
						content = Util.getFile( includefile );
					XML[] children = null;
					// Without ignore-root-node the text is wrapped in a synthetic root, so a file
					// holding several top-level elements still parses and those elements become
					// the children. With it the file must be one document, and its root is
					// dropped. The one-argument constructor used here also expands include
					// elements inside the loaded text, searching the current directory first, and
					// can throw IllegalArgumentException into the catch below.
					if ( content.length() == 0 )
						children = results[i].getChildren();
					else
						children = ignoreRootNode ? new XML( content ).getChildren() : new XML( "<root>" + content + "</root>" ).getChildren();
					// Overrides are applied against the include's parent before splicing, so their
					// paths are relative to that parent, and they are left out of what gets
					// inserted.
					children = processOverrides( results[i].getParent(), children );					
					// append the file replacing the <include> and its children in doc ( if there were any )
					if ( processUpdates )
					{
						// In update mode the stamped element stays in place and only its children
						// are swapped, then its lastModified is refreshed so an unchanged file is
						// skipped next time. In include mode the include element itself is
						// replaced, in its position, by the new children.
						results[i].remove( results[i].getChildren() ); // be sure to delete after getting the children
						results[i].appendChild( children );
						results[i].set( "lastModified", "" + new File( usedPath ).lastModified() );
					}
					else
						replace( results[i], children );
				}
				// if we fail then use the children of the <include> node. or leave it alone.
				catch ( Exception e )
				{
					// On any failure the include's fallback children replace it; with no children
					// the include element stays in the document as it was.
					XML[] children = results[i].getChildren();
					if ( children.length > 0 ) // failed so use any children of the <include> node
						replace( results[i], results[i].getChildren() );
					else if ( log.trace() )
						log.trace( this, "processIncludes", "Failed to include file: " + includefile );
				}
			}
		}
		catch ( Exception e ) { log.exception( this, "processIncludes", e ); }
	}
	
	/**
	 * Uses the first node matching reference as the holder of the filepath and lastModified
	 * stamps.
	 */
	public boolean reload( String reference )
	{ return reload( reference, false ); }
	
	/**
	 * With saveSettings the stamps are read from and written back to the root, where the file
	 * constructor put them. Without it the referenced node itself must carry them, and false is
	 * returned when reference matches nothing.
	 */
	public boolean reload( String reference, boolean saveSettings )
	{
		if ( saveSettings )
			return reload( reference, getRoot() );
		XML[] o = get( reference );
		if ( o.length == 0 )
			return false;
		return reload( reference, o[0] );
	}
	
	/**
	 * Needs exactly one match for reference, and re-reads only when the file exists and is newer
	 * than the stamp. The stamp is read through the double overload, since a long default widens
	 * to double, and the -Long.MAX_VALUE default makes any file time newer when no stamp exists.
	 * For example, a stamp of 1000 with a file time of 1000 returns false, while a file time of
	 * 2000 reloads and stores 2000. On the root the referenced node is replaced by the new
	 * document's whole root element. Elsewhere the node at getPath plus reference is taken from
	 * the new document.
	 */
	public boolean reload( String reference, XML lastModifiedSettings )
	{
		XML[] oElements = get( reference );
		if ( oElements.length != 1 )
			return false;
		XML replaceable = oElements[0];
		String filepath = lastModifiedSettings.get( "filepath", "" );
		if ( filepath.length() == 0 || !new File( filepath ).exists() )
			return false;
		if ( lastModifiedSettings.get( "lastModified", -Long.MAX_VALUE ) >= new File( filepath ).lastModified() )
			return false;
		XML newDoc = new XML( filepath ); 
		XML[] replacer = isRoot() ? new XML[] { newDoc } : newDoc.get( getPath() + "/" + reference );
		replace( replaceable, replacer );
		lastModifiedSettings.set( "lastModified", Long.toString( new File( filepath ).lastModified() ) );
		return true;
	}
	
	///////////////////////////////////////////////////////////
	// protected methods
	///////////////////////////////////////////////////////////
	protected XML[] replace( XML node, XML[] xml )
	{
		// Each replacement is deep-imported into this wrapper's document and inserted just before
		// node, keeping their order. Only then is node removed, so node must still have a parent.
		// The source nodes stay where they were, and the returned wrappers point at the copies.
		Document doc = getOwnerDocument();
		Node parent = node.node.getParentNode();
		XML[] newNodes = new XML[ xml.length ];
		for ( int j = 0; j < xml.length; j++ )
		{
			newNodes[j] = new XML( doc.importNode( xml[j].node, true ) );
			parent.insertBefore( newNodes[j].node, node.node );
		}
		parent.removeChild( node.node );
		return newNodes;
	}
	
	/**
	 * A Document returns null from getOwnerDocument, so in that case the node itself is the
	 * document.
	 */
	protected Document getOwnerDocument()
	{ Document doc = node.getOwnerDocument(); if ( doc == null ) { doc = (Document)node; } return doc; }

	///////////////////////////////////////////////////////////
	// constructors
	///////////////////////////////////////////////////////////
	public XML( Node node )
	{ this.wrapNode( node ); }

	public XML() { }	

	///////////////////////////////////////////////////////////
	// standard methods
	///////////////////////////////////////////////////////////
	public Node getNode() { return node; }
	public void setNode( Node node ) { wrapNode( node ); }

	protected void wrapNode( Node node )
	{
		// Unwrapping a Document here means paths in get start at the root element, so a path names
		// the root's children; the root's own name resolves only through the self-match rule in
		// get.
		if ( node instanceof Document )
			node = ( ( Document )node ).getDocumentElement();
		this.node = node;
	}

	public XML[] get( String path )
	{ return get( false, false, path ); }

	public XML[] get( String[] paths )
	{ return getCollection( paths ); }

	/**
	 * Results are concatenated in the order of paths, so a node matched by two paths appears
	 * twice; none of the lookups creates nodes.
	 */
	public XML[] getCollection( String[] paths )
	{
		List/*<XML>*/ collection = new ArrayList( paths.length );
		for ( int i = 0; i < paths.length; i++ )
			collection.addAll( Arrays.asList( get( false, false, paths[i] ) ) );
		return (XML[])collection.toArray( new XML[ collection.size() ] );
	}
	
	public int get( String path, int def )
	{ return get( path, def, false ); }
	
	/**
	 * Double quotes in the value are turned into spaces and trimmed away, so a stored value of "5"
	 * with its quotes reads as 5. A missing match or empty text gives def.
	 */
	public int get( String path, int def, boolean saveDefaultAsNew )
	{
		String value = getString( path );
		if ( value.indexOf( '"' ) != -1 )
			value = value.replace( '"', ' ' ).trim();
		if ( value.length() == 0 )
			return def;
		return Util.val( value );
	}
	
	/**
	 * Parses like the int form but through Util.stringToDouble; reload reads lastModified stamps
	 * through this overload.
	 */
	public double get( String path, double def )
	{
		String value = getString( path );
		if ( value.indexOf( '"' ) != -1 )
			value = value.replace( '"', ' ' ).trim();
		if ( value.length() == 0 )
			return def;
		return Util.stringToDouble( value );
	}
	
	public String get( String path, String def )
	{ return get( path, def, false ); }
	
	/**
	 * A missing or empty value returns def, and with saveDefaultAsNew first writes def at path,
	 * creating the missing attribute or element as set does.
	 */
	public String get( String path, String def, boolean saveDefaultAsNew )
	{
		String value = getString( path );
		if ( value == null || value.length() == 0 )
		{
			if ( saveDefaultAsNew )
				set( path, def );
			return def;
		}
		return value;
	}
	
	public String[] getStringArray( String path )
	{
		// Only attribute and text matches get a value; element matches leave null entries, so the
		// length always equals the match count.
		XML[] xml = get( path );
		if ( xml == null || xml.length == 0 )
			return new String[0];
		String[] stringArray = new String[ xml.length ];
		for ( int i = 0; i < xml.length; i++ )
		{
			if ( xml[i].node instanceof Attr )
				stringArray[i] = ((Attr)xml[i].node).getValue();
			else if ( xml[i].node instanceof Text )
				stringArray[i] = ((Text)xml[i].node).getData();
		}
		return stringArray;
	}
	
	// splits the path at the axis and reads the remainder from each node matched by the left part
	public String[] getStringArray( String path, String axis )
	{
		// Returns null unless axis occurs exactly once in path. The part up to and including the
		// axis selects nodes, and the rest, minus one leading slash, is read from each element; an
		// entry is null when that rest does not match exactly once. For example with axis item,
		// list/item/@id reads @id from every list/item.
		if ( path == null || axis == null || path.indexOf( axis ) < 0 || Util.countOccurrencesOf( path, axis ) > 1 )
			return null;
		String prefix = path.startsWith( axis ) ? axis : Util.getLeftOf( path, axis ) + axis;
		XML[] xml = get( prefix );
		if ( xml == null || xml.length == 0 )
			return new String[0];
		String postfix = Util.getRightOf( path, axis );		
		if ( postfix.startsWith( "/" ) )
			postfix = Util.getRightOf( postfix, "/" );
		String[] stringArray = new String[ xml.length];
		for ( int i = 0; i < stringArray.length; i++ )
		{
			if ( xml[i].node instanceof Attr )
				stringArray[i] = ((Attr)xml[i].node).getNodeValue();
			else if ( xml[i].node instanceof Text )
				stringArray[i] = ((Text)xml[i].node).getData();	
			else if ( xml[i].get( postfix ).length == 1 )
				stringArray[i] = xml[i].get( postfix, "" );
			else
				stringArray[i] = null;
		}
		return stringArray;
	}

	public static String[] getStringArray( XML[] xml )
	{
		// Under DOM getNodeValue is null for elements, so only attribute, text and similar matches
		// give text here.
		if ( xml == null )
			return null;
		String[] s = new String[ xml.length ];
		for ( int i = 0; i < s.length; i++ )
			s[i] = xml[i].getNodeValue();
		return s;
	}

	public static String[] getStringArray( XML[] xml, String path )
	{
		// Reads the same relative path from each wrapper, giving an empty string where it is
		// missing; a null array gives null.
		if ( xml == null )
			return null;
		String[] s = new String[ xml.length ];
		for ( int i = 0; i < s.length; i++ )
			s[i] = xml[i].get( path, "" );
		return s;
	}
	
	public boolean get( String path, boolean def )
	{
		// Only true, 1, yes and Y count as true, ignoring case and surrounding double quotes.
		// Other non-empty text, such as no or 2, is false, and only missing or empty text yields
		// def.
		String value = getString( path );
		if ( value.indexOf( '"' ) != -1 )
			value = value.replace( '"', ' ' ).trim();
		if ( value.length() == 0 )
			return def;
		return value.equalsIgnoreCase( "true" ) || value.equalsIgnoreCase( "1" ) || value.equalsIgnoreCase( "yes" ) || value.equalsIgnoreCase( "Y" );
	}

	public XML appendChild(  String name )
	{
		// The special name text() creates a text node whose data is the literal text text(); any
		// other name creates an element. This wrapper must hold an element.
		Node newElement = name.equals( "text()" ) ? node.getOwnerDocument().createTextNode( name ) : node.getOwnerDocument().createElement( name );
		((Element)node).appendChild( newElement );
		return new XML( newElement );
	}

	public void appendChild( XML[] xml )
	{
		// Copies, not the given nodes, are appended in order; an empty array leaves the node
		// untouched.
		if ( xml.length == 0 )
			return;
		Document doc = node.getOwnerDocument();
		if ( doc == null ) { doc = (Document)node; }
		for ( int i = 0; i < xml.length; i++ )
		{ node.appendChild( doc.importNode( xml[i].node, true ) ); }
	}

	public XML appendChild( XML newNode )
	{ return appendChild( newNode, true ); }

	public XML appendChild( XML newNode, boolean clone )
	{
		// Without cloning, the given node itself is moved here: it must belong to this document
		// and is detached from its old parent. With cloning, a deep copy is imported and returned,
		// and the argument stays where it was.
		if ( !clone )
		{  node.appendChild( newNode.node ); return newNode; }
		Document doc = node.getOwnerDocument();
		if ( doc == null ) { doc = (Document)node; }
		XML ref = new XML( doc.importNode( newNode.node, true ) );
		node.appendChild( ref.node );
		return ref;
	}
	
 	/**
 	 * Pure lookup without creation. A bare name also matches an attribute of that name, or this
 	 * node itself when it carries that name.
 	 */
 	public boolean has( String path )
 	{ return get( false, false, path).length > 0; }

 	private String stripXPathSyntax( String s )
 	{ return Util.replace( Util.replace( Util.replace( s, "@", "" ), "'", "" ), "\"","" ); }

	/**
	 * Resolves the first step of path, then recurses with the rest on every match. autoAddElements
	 * creates the missing node of a step that matched nothing. useXPath decides whether a missing
	 * last step becomes an element (true) or an attribute or text node (false). For example
	 * set("a/b", v) on an empty root creates element a and then attribute b on it, while get(true,
	 * true, "a/b") creates element b instead.
	 */
	public XML[] get( boolean autoAddElements, boolean useXPath, String path )
	{
		// check for extenstions
		if ( path.indexOf( "xpath:" ) == 0 )
		{
			// The text after the xpath: prefix goes to XPathUtil with this node as context; a null
			// result gives an empty array, and nothing is auto-created.
			NodeList nodeList = XPathUtil.getX( this.node, path.substring( 6 ) );
			XML[] xml = new XML[ nodeList == null ? 0 : nodeList.getLength() ];
			for ( int i = 0; i < xml.length; i++ )
				xml[i] = new XML( nodeList.item(i) );
			return xml;
		}

		// grab child nodes
		int pos = path.indexOf( "//" );
		// A leading // searches from the document root: the path is rewritten to .// and resolved
		// from the root element, so //item also finds items outside this node's subtree.
		if ( pos == 0 )
			return getRoot().get( autoAddElements, useXPath, "." + path );

		// extract left path item
		boolean decendant = pos == 1;
		// A // at index 1, as in .//item, means all descendants. The first three characters are
		// dropped, and getChildren searches recursively, listing each match before the matches
		// inside it.
		if ( decendant )
			path = path.substring( 3 );
		String first = path, rest = null;
		// Splitting happens at the first slash, even one inside brackets; nested paths inside a
		// filter are written with dots, which filterChildren and auto-creation turn into slashes.
		if ( path.indexOf( '/' ) >= 0 )
		{
			first = path.substring( 0, path.indexOf( '/' ) );
			rest = path.substring( path.indexOf( '/' ) + 1 );
		}

		// extract child filter if present
		String filter = null;
		// The filter is the text between the first [ and the first ], and the step name keeps only
		// what precedes the [. Without a closing ], the brackets stay in the name.
		if ( first.indexOf( '[' ) >= 0 )
		{
			if ( first.indexOf( ']' ) != -1 )
			{
				filter = first.substring( first.indexOf( '[' ) + 1, first.indexOf( ']' ) );
				first = first.substring( 0, first.indexOf( '[' ) );
			}
			else if ( log.trace() )
				log.trace( this, "get", "Path missing closing bracket:" + path );
		}

		// get child nodes
		List children = getChildren( first, decendant );
		// Attribute steps lose their @ only after lookup, so the self-match and auto-creation
		// below use the bare name. When nothing matched and this node carries the step's name,
		// this node itself becomes the match, so get("config") on a config root returns that root.
		if ( first.startsWith( "@" ) )
			first = first.substring( 1 );

		// if we get no results and no child nodes, the current xml should be returned
		if ( children.size() == 0 && this.node.getNodeName().equals( first ) )
			children.add( this );

		// filter if required
		if ( filter != null )
			children = filterChildren( filter, children );

		// check if need to add and add
		if ( autoAddElements && children.size() == 0 )
		{
			// add dummy
			if ( !useXPath && rest == null )
			{
				// text node
				if ( first.equals( "text()" ) )
				{
					// A missing text() step clears all of this element's children and adds one
					// empty text node, which is then fetched back; the temporary wrapper shares
					// the same node.
					XML temp = new XML( node );
					temp.set( "" );
					children.add( temp.get("text()")[0] );
				}
				// attribute
				else
				{
					( (Element)node ).setAttribute( first, "" );
					// A missing last step otherwise becomes an empty attribute on this element.
					children.add( new XML( ( (Element)node ).getAttributeNode( first ) ) );
				}
			}
			else
			{
				// Intermediate or XPath-style steps become new elements, and a key=value filter is
				// written onto the new element, so get(true, true, "item[id=5]") creates an item
				// with id 5. Because filtering happens before this check, a new item is created
				// even when other items exist.
				children.add( appendChild( first ) );
				if ( filter != null && filter.indexOf( '=' ) >= 0 )
					((XML)children.get( 0 )).set( Util.segStr( filter, "=", 0 ).replace( '.', '/' ), Util.segStr( filter, "=", 1 ) );
			}
		}
		List result = children;

		// recurse
		if ( rest != null )
		{
			// Each match continues with the rest of the path, and the results are concatenated;
			// with autoAddElements the rest is created under every match, not only the first.
			result = new ArrayList();
			for ( int i = 0; i < children.size(); i++ )
			{
				XML[] temp = ( (XML)children.get( i ) ).get( autoAddElements, useXPath, rest );
				for ( int j = 0; j < temp.length; j++ )
					result.add( temp[j] );
			}
		}

		// return all found nodes
		return (XML[])result.toArray( new XML[ result.size() ] );
	}

	// XXX: this is a good place to modify or cache node children but
	// XXX: we must take into effect deletions, reordering etc
	private List getChildren( String name, boolean decendant )
	{
		// A wrapper on an attribute matches only itself by name. An @name step reads only that
		// attribute. A bare name first tries an attribute of that name and scans child nodes only
		// if there is none, so a same-named attribute hides child elements. Outside the attribute
		// case, this wrapper must hold an element because of the casts.
		List result = new ArrayList();
		
		// if this is an attribute (we got to it through a getParent()) then check also
		if( this.node instanceof Attr)
		{
			if (((Attr)this.node).getName().equals( name ))
				result.add( new XML( this.node ));
			return result;
		}

		// get attributes
		if ( name.indexOf( '@' ) == 0 )
		{		
			String aname = name.substring( 1 );
			Node attr = ( (Element)node ).getAttributeNode( aname );
			if ( attr != null )
				result.add( new XML( attr ) );
			return result;
		}
		
		// get attributes if not explicit
		Node attr = ( (Element)node ).getAttributeNode( name );
		if ( attr == null )
		{
			boolean isText = name.equals( "text()" );			
			boolean isNode = name.equals( "node()" );
			NodeList kids = node.getChildNodes();
			int len = kids.getLength();
			for ( int i = 0; i < len; ++i )
			{
				Node child = kids.item( i );
				int type = child.getNodeType();

				switch ( type )
				{
					case Node.ELEMENT_NODE:
						{
							if ( child.getNodeName().equals( name ) || name.equals( "*" ) || isNode )
								result.add( new XML( child ) );
							// Recursion goes through getChildren on each child element, which
							// again prefers that child's same-named attribute. A descendant
							// carrying such an attribute therefore contributes the attribute, and
							// its subtree is not searched.
							if ( decendant )
								result.addAll( new XML( child ).getChildren( name, decendant ) );
							break;
						}

					// Text nodes count only for text() and node(); whitespace between elements is
					// a text node too.
					case Node.TEXT_NODE:
						{
							if ( !isText && !isNode )
								break;
							result.add( new XML( child ) );
							break;
						}
						
					// CDATA sections and the other listed kinds count only for node(), and
					// comments never count.
					case Node.CDATA_SECTION_NODE:
					case Node.ATTRIBUTE_NODE:
					case Node.ENTITY_NODE:
					case Node.NOTATION_NODE:
					case Node.ENTITY_REFERENCE_NODE:
					case Node.DOCUMENT_NODE:
					case Node.DOCUMENT_TYPE_NODE:
					case Node.DOCUMENT_FRAGMENT_NODE:
					case Node.PROCESSING_INSTRUCTION_NODE:
						if ( isNode )
							result.add( new XML( child ) );
						break;
					case Node.COMMENT_NODE: break;
					default:
						if ( isNode )
							result.add( new XML( child ) );
				}
			}
		}
		else
			 result.add( new XML( attr ) );
		return result;
	}

	private List filterChildren( String filter, List children )
	{
		// An empty filter, as in item[], matches nothing. A leading digit selects one child by the
		// zero-based position read by Util.val, so item[0] is the first item; a position past the
		// end throws from List.get.
		List result = new ArrayList();
		if ( filter == null || filter.length() == 0 )
			return result;
		if ( Character.isDigit( filter.charAt( 0 ) ) )
		{
			result.add( children.get( Util.val( filter ) ) );
			return result;
		}
		// A filter without = tests presence, as if written with =*.
		if ( filter.indexOf( '=' ) < 0 )
			filter = filter + "=*";
		String item = filter.substring( 0, filter.indexOf( '=' ) );
		String value = filter.substring( filter.indexOf( '=' ) + 1 );
		boolean embeddedPath = item.indexOf( '.' ) >= 0;
		int size = children.size();
		for ( int i = 0; i < size; i++ )
		{
			XML child = (XML)children.get( i );
			// A key containing a dot is a nested path: type.code reads type/code from the child.
			// It matches when equal ignoring case or, for *, when non-empty.
			if ( embeddedPath )
			{
				String actualValue = child.getString( item.replace( '.', '/' ) );
				if ( value.equalsIgnoreCase( actualValue ) || ( actualValue.length() > 0 && value.equals( "*" ) ) )
					result.add( child );
			}
			else
			{
				if ( item.startsWith( "@" ) )
					item = item.substring( 1 );
				// Surrounding single or double quotes are stripped. * requires the attribute to
				// exist; otherwise values compare ignoring case. Since a missing attribute reads
				// as empty, item[type=] selects items without type.
				if ( value.length() > 0 && ( value.charAt( 0 ) == '\'' || value.charAt( 0 ) == '"' ) )
					value = value.substring( 1, value.length() - 1 );
				if ( value.equals( "*" ) && ( (Element)child.node ).hasAttribute( item ) )
					result.add( child );
				else if ( ( (Element)child.node ).getAttribute( item ).equalsIgnoreCase( value ) )
					result.add( child );
			}
		}
		return result;
	}

	public String getNodeName() { return node.getNodeName(); }
	public String getNodeValue()  { return node.getNodeValue(); }

	/**
	 * The parent of the root element is the Document, which the constructor unwraps back to the
	 * root element, so getParent on the root returns the root itself.
	 */
	public XML getParent()
	{
		if( this.node instanceof Attr)
			return new XML(((Attr)this.node).getOwnerElement());
		return new XML( node.getParentNode() );
	}

	public XML getParentElement() // for text node parent
	{
		// Walks up from a text or other node to the nearest element; a Document reached first is
		// unwrapped to the root element.
		Node aNode = node; 
		while ( aNode != null && !(aNode instanceof Element ) && !( aNode instanceof Document ) ) 
			aNode = aNode.getParentNode();
		return new XML( aNode );
	}

	public XML getRoot()
	{
		// Climbs to the top node, normally the Document, whose wrapper becomes the root element. A
		// null parent, as for a detached node, returns this wrapper.
		Node root = getParent().node;
		if ( root == null )
			return this;
		while ( root.getParentNode() != null && root != root.getParentNode() )
			root = root.getParentNode();
		return new XML( root );
	}

	/**
	 * Builds a path that get() can resolve, keyed by msgid, then id, then name. For example an
	 * element with id=7 inside <a> gives "a/item[id=7]" (with msgid=7 "a/item[msgid=7]"), and an
	 * attribute adds its name as the last step.
	 */
	public String getPath()
	{
		// The first step is the root element's own name; get still resolves such a path from the
		// root wrapper, because a step naming the current node matches that node itself. The walk
		// stops at the Document, so there is no leading slash.
		Node parent = node;
		String path = "";
		if ( node.getNodeType() == Node.ATTRIBUTE_NODE )
		{
			path = ((Attr)node).getName();
			parent = ((Attr)node).getOwnerElement();
		}
		while ( parent != null && parent.getNodeType() == Node.ELEMENT_NODE )
		{
			String id = ( (Element)parent ).getAttribute( "msgid" );
			String key = id == null || id.length() == 0 ? "id" : "msgid";
			id = id == null || id.length() == 0 ? ( (Element)parent ).getAttribute( "id" ) : id;
			String name = ( (Element)parent ).getAttribute( "name" );
			String index = ( id != null && id.length() > 0 ) ? ( "[" + key + "=" + id + "]" ) : "";
			index = ( index.length() == 0 && name != null && name.length() > 0 ) ? ( "[name=" + name + "]" ) : index;
			path = ( (Element)parent ).getNodeName() + index + ( path.length() > 0 ? "/" : "" ) + path;
			parent = parent.getParentNode();
		}
		return path;
	}
	
	public String getSimplePath()
	{
		// Keeps each step of getPath without its bracketed key, so a[id=7]/b becomes a/b.
		String newPath = "";
		String path = getPath();
		for ( int i = 0; i < Util.segCount( path, "/" ); ++i )
			newPath += ( newPath == "" ? "" : "/" ) + Util.segStr( Util.segStr( path, "/", i ), "[", 0 );
		return newPath;
	}

	public String getXPath()
	{
		// Same walk and key choice as getPath, written as XPath predicates, for example
		// a/item[@id='7'], with no leading slash.
		Node parent = node;
		String path = "";

		if ( node.getNodeType() == Node.ATTRIBUTE_NODE )
		{
			path = ((Attr)node).getName();
			parent = ((Attr)node).getOwnerElement();
		}
		while ( parent != null && parent.getNodeType() == Node.ELEMENT_NODE )
		{
			String id = ( (Element)parent ).getAttribute( "msgid" );
			String key = id == null || id.length() == 0 ? "id" : "msgid";
			id = id == null || id.length() == 0 ? ( (Element)parent ).getAttribute( "id" ) : id;
			String name = ( (Element)parent ).getAttribute( "name" );
			String index = ( id != null && id.length() > 0 ) ? ( "[@" + key + "='" + id + "']" ) : "";
			index = ( index.length() == 0 && name != null && name.length() > 0 ) ? ( "[@name='" + name + "']" ) : index;
			path = ( (Element)parent ).getNodeName() + index + ( path.length() > 0 ? "/" : "" ) + path;
			parent = parent.getParentNode();
		}
		return path;
	}

	public String getMarkup( String attrName )
	{
		// An attribute named attrName wins, and its value is returned. Otherwise the
		// pretty-printed markup is cut between the first > and the last <. That is the inner
		// content, since toString escapes those characters in attribute values. For <a><b/></a>
		// the result is a newline, two spaces, <b/> and a newline.
		if ( node.getAttributes().getNamedItem( attrName ) != null )
			return get( attrName, "" );
		if ( node.getChildNodes().getLength() == 0 )
			return "";
		String markup = toString();
		int start = markup.indexOf( '>' );
		int end = markup.lastIndexOf( '<' );
		markup = markup.substring( start + 1, end );
		return markup;
	}

	public String getString( String path )
	{
		// Concatenates the compact toXML form of every match: attributes and text give their
		// values, elements give markup, and no match gives an empty string. The typed get
		// overloads all build on this.
		XML[] nodes = get( path );
		StringBuffer buf = new StringBuffer();
		for ( int i = 0; i < nodes.length; i++ )
			buf.append( nodes[i].toXML() );
		return buf.toString();
	}

	public void removeChild( XML child )
	{ if ( child != null ) { node.removeChild( child.node ); } }

	public void remove( String path )
	{
		// Attributes are removed through their owner element's attribute map, and every other
		// match is detached from its parent; nothing is created when the path misses.
		XML[] item = get( false, false, path );
		for ( int i = 0; i < item.length; i++ )
			if ( item[i].node.getNodeType() == Node.ATTRIBUTE_NODE )
				item[i].getParent().node.getAttributes().removeNamedItem( item[i].node.getNodeName() );
			else
				item[i].node.getParentNode().removeChild( item[i].node );
	}

	public void remove( XML[] xml )
	{
		// Each node must be a direct child of this node.
		for ( int i = 0; i < xml.length; i++ )
			node.removeChild( xml[i].node );
	}

	public XML set( XML newNode )
	{
		// This wrapper's node is removed, and a copy of newNode is appended as the last child of
		// the same parent, so position is not kept. In <a><x/><y/></a>, setting x to z gives
		// <a><y/><z/></a>. Afterwards this wrapper points at the copy.
		XML parent = getParent();
		parent.removeChild( this );
		node = parent.appendChild( newNode ).node;
		return this;
	}

	public void set( String path, String nodeValue )
	{ set( path, nodeValue, false ); }

	public void set( String path, String nodeValue, boolean getNear )
	{
		// Missing steps are created as in get with autoAddElements, so a missing last step becomes
		// an attribute. Under DOM, setting an element's value has no effect, so a path ending at
		// an element changes nothing. Without getNear, a value equal ignoring case is left as
		// stored, so a change of letter case alone needs getNear. A null value writes an empty
		// string.
		XML[] item = get( true, false, path );
		for ( int i = 0; i < item.length; i++ )
		{
			if ( log.trace() )
				 log.trace( this, "set", "path: " + item[i].getPath() + " nodeValue: " + nodeValue );
			if ( !getNear )
			{
				String oldValue = item[i].node.getNodeValue();
				if ( nodeValue == null || !nodeValue.equalsIgnoreCase( oldValue ) )
					item[i].node.setNodeValue( nodeValue == null ? "" : nodeValue );
			}
			else
				item[i].node.setNodeValue( nodeValue == null ? "" : nodeValue );
		}
	}

	public XML[] set( String path, XML newNode )
	{
		Document doc = node.getOwnerDocument();
		if ( doc == null ) doc = (Document)node;
		// The path is created as elements if missing. The first match is swapped in place for a
		// deep copy of newNode, and the returned array holds only that copy.
		XML oldNode = get( true, true, path )[ 0 ];
		XML parent = oldNode.getParent();
		XML newNode2 = new XML( doc.importNode( newNode.node, true ));
		parent.node.replaceChild( newNode2.node, oldNode.node );
		return new XML[] { newNode2 };
	}

	public void set( String path, XML[] newNodes )
	{
		Document doc = node.getOwnerDocument();
		if ( doc == null ) doc = (Document)node;
		// Every match is removed from the first match's parent, so all must share it. Copies of
		// newNodes are then appended at that parent's end in order; if the path was missing, the
		// freshly created empty element is what gets removed.
		XML[] oldNode = get( true, true, path );
		XML parent = oldNode[0].getParent();
		XML[] newNodes2 = new XML[ newNodes.length ];
		for ( int i = 0; i < newNodes2.length; i++ )
			newNodes2[i] = new XML( doc.importNode( newNodes[i].node, true ));	
		for ( int i = 0; i < oldNode.length; i++ )
			parent.removeChild( oldNode[i] );
		for ( int i = 0; i < newNodes2.length; i++ )
			parent.appendChild( newNodes2[i] );
	}	
	
	public void set( String value )
	{
		// Children are removed from the last index down, because the NodeList is live and shrinks
		// as nodes go. The element then holds exactly one text node, even for an empty value.
		if ( node.hasChildNodes() )
		{
			NodeList nodes = node.getChildNodes();
			int i = nodes.getLength();
			while ( --i >= 0 )
				node.removeChild( nodes.item( i ) );
		}
		Node text = node.getOwnerDocument().createTextNode( value );
		node.appendChild( text );
	}

	public final String toXML()
	{
		// Compact form with no indentation or newlines; comments, processing instructions and
		// other non-element, non-attribute, non-text nodes write nothing.
		StringBuffer result = new StringBuffer();
		toXML( result, node );
		return result.toString();
	}
	
	private static void toXML( StringBuffer result, Node node )
	{
		Element element = null;

		if ( node instanceof Attr )
		{ result.append( node.getNodeValue() ); return; }
		if ( node instanceof Text )
		{ result.append( node.getNodeValue() ); return; }
		if ( node instanceof Document )
			element = (Element)((Document)node).getFirstChild();
		else if ( node instanceof Element )
			element = (Element)node;
		else 
			return;
		result.append( '<' );
		result.append( element.getNodeName() );

		/////////////////////////////////////////////////////////////////////
		// attributes
		/////////////////////////////////////////////////////////////////////
		NamedNodeMap attribs = element.getAttributes();
		for ( int i = 0; attribs != null && i < attribs.getLength(); i++ )
		{
			// Attribute values have &, <, > and the double quote escaped, so each value stays
			// inside its quotes.
			String value = StringUtil.escape( attribs.item(i).getNodeValue(), new String[] { "&", "<", ">", "\"" }, new String[] { "&amp;", "&lt;", "&gt;", "&quot;" } );
			result.append( ' ' );
			result.append( attribs.item(i).getNodeName() );
			result.append( "=\"" );
			result.append( value );
			result.append( '"' );
		}

		/////////////////////////////////////////////////////////////////////
		// children
		/////////////////////////////////////////////////////////////////////
		NodeList children = element.getChildNodes();
		if ( children != null && children.getLength() != 0 )
		{
			result.append( ">" );
			for ( int i = 0; i < children.getLength(); i++ )
				toXML( result, children.item( i ) );
			result.append( "</" );
			result.append( element.getNodeName() );
			result.append( ">" );
			return;
		}
		result.append( "/>" );
		return;
	}

	public String toString()
	{
		StringBuffer result = new StringBuffer();
		try
		{
			// Failures are logged and turned into an explanatory string instead of an exception,
			// so callers such as compareTo and validate always get text.
			toString( result, "", false );
		}
		catch ( Exception e )
		{ 
			log.exception( this, "toString", e);
			return "Exception occurred in toString():" +  e.getClass().getName() + ":"  + e.getMessage();
		}

		return result.toString();
	}

	/**
	 * Pretty-prints with two spaces per level and drops whitespace-only text. The return value
	 * tells the caller whether this node wrote non-whitespace text. A parent that saw such text
	 * writes no newline after its start tag and no indent before its end tag. So <a>hi</a> prints
	 * on one line, while <a><b/></a> prints <a>, then two spaces and <b/> on the next line, then
	 * </a>.
	 */
	private boolean toString( StringBuffer result, String indent, boolean lastSibilingHadText )
	{
		Element element = null;

		if ( node instanceof Attr )
		{
			// Attributes print as name=value without quotes.
			result.append( node.getNodeName() );
			result.append( '=' );
			result.append( node.getNodeValue() );
			return false;
		}

		else if ( node instanceof Text )
		{
			String data = ( (Text)node ).getData();

			if ( data == null )
			{ result.append( "null" );  return true;  }

			// discard whitespace only nodes:
			if ( data.trim().length() > 0 )
			{   result.append( data );   }

			// return if there was non-whitespace text data
			return data.trim().length() == 0 ? false : true;
		}
		if ( node instanceof Document )
			element = (Element)((Document)node).getFirstChild();
		else if ( node instanceof Element )
			element = (Element)node;
		else return false;
		
		if ( !lastSibilingHadText )
			result.append( indent );
		result.append( '<' );
		result.append( element.getNodeName() );

		/////////////////////////////////////////////////////////////////////
		// attributes
		/////////////////////////////////////////////////////////////////////
		NamedNodeMap attribs = element.getAttributes();
		for ( int i = 0; attribs != null && i < attribs.getLength(); i++ )
		{
			Node attr = attribs.item( i );
			String value = StringUtil.escape( attr.getNodeValue(), new String[] { "&", "<", ">", "\"" }, new String[] { "&amp;", "&lt;", "&gt;", "&quot;" } );
			result.append( " " );
			result.append( attr.getNodeName() );
			result.append( "=\"" );
			result.append( value );
			result.append( "\"" );
		}

		/////////////////////////////////////////////////////////////////////
		// children
		/////////////////////////////////////////////////////////////////////
		NodeList children = element.getChildNodes();
		if ( children != null && children.getLength() != 0 )
		{
			result.append( ">" );
			// is there any text data between the tags?
			StringBuffer tempbuff = new StringBuffer();
			boolean hasTextInside = false;
			for ( int i = 0; i < children.getLength(); i++ )
				hasTextInside |= new XML( children.item( i ) ).toString( tempbuff, indent + "  ", hasTextInside );
			if ( !hasTextInside )
				result.append( "\n" );
			result.append( tempbuff );
			if ( !lastSibilingHadText && !hasTextInside )
				result.append( indent );
			result.append( "</" );
			result.append( element.getNodeName() );
			result.append( ">\n" );
			return false;
		}
		else
			result.append( "/>\n" );
		return false;
	}

	/**
	 * The copy belongs to the same document but has no parent until appended; a shallow copy of an
	 * element keeps its attributes but no children.
	 */
	public XML clone( boolean deep )
	{ return new XML( node.cloneNode( deep ) ); }

	/**
	 * Puts newChild before the current first child, or as the only child when there is none;
	 * newChild must belong to this document and is moved, not copied.
	 */
	public XML insertChild( XML newChild )
	{ return new XML( node.insertBefore( newChild.node, node.getFirstChild() ) ); }

	public int getNumChildren()
	{
		// Counts every child node, including whitespace text and comments, so it can exceed
		// getChildren().length, which counts elements only.
		NodeList list = node.getChildNodes();
		return list.getLength();
	}

	public XML[] getChildren()
	{
		// Two passes: the first counts element children to size the array exactly, the second
		// fills it in document order.
		NodeList childrenNodes = node.getChildNodes();
		int childCount = 0;
		for ( int i = 0; i < childrenNodes.getLength(); i++ )
			childCount += childrenNodes.item( i ).getNodeType() == Node.ELEMENT_NODE ? 1 : 0;
		XML[] children = new XML[ childCount ];
		int j = 0;
		for ( int i = 0; i < childrenNodes.getLength(); i++ )
			if ( childrenNodes.item( i ).getNodeType() == Node.ELEMENT_NODE )
				children[ j++ ] = new XML( childrenNodes.item( i ) );
		return children;
	}

	/**
	 *  gets an xml array of nodes where the node name begins with
	 *  the specified string.
	 *
	 *@param  s  the prefix specified for a node name
	 *@return    an XML array of the nodes which begin with the prefix
	 */
	public XML[] getChildrenStartingWith( String s )
	{
		List xmlList = new ArrayList();
		NodeList children = node.getChildNodes();
		// Any child type is tested by node name, so text children, named #text, match the prefix
		// #.
		for ( int i = 0; i < children.getLength(); i++ )
			if ( children.item( i ).getNodeName().startsWith( s ) )
				xmlList.add( new XML( children.item( i ) ) );
		return (XML[])xmlList.toArray( new XML[xmlList.size()] );
	}

	/**
	 *  checks whether this node has an attribute with the specified
	 *  name and value.
	 *
	 *@param  attributeName  the attribute name
	 *@param  attributeValue the expected attribute value
	 *@return                true if the attribute has the value, or if a null
	 *                       name or value lets the check pass
	 */
	public boolean isValidAttributeValue( String attributeName, String attributeValue )
	{
		NamedNodeMap map = node.getAttributes();

		if ( map == null && attributeName != null && attributeValue != null )
			return false;
		if ( map == null && attributeName == null )
			return true;
		if ( map.getNamedItem( attributeName ) == null )
			return attributeName == null || attributeValue == null;
		return map.getNamedItem( attributeName ).getNodeValue().equals( attributeValue );
	}

	/**
	 * The // prefix restarts the search at the document root, so a match anywhere in the document
	 * counts, not only below this node. A same-named attribute also counts, because bare names try
	 * attributes first.
	 */
	public boolean hasNodeInTree( String searchNodeName )
	{ return get( "//" + searchNodeName ).length > 0; }

	public XML getNextSibling( boolean rotateBack )
	{
		// With rotateBack, running off the end walks back to the first sibling, so the last child
		// wraps around to the first. Without it, the end yields a wrapper whose node is null.
		// Siblings include whitespace text nodes.
		Node sibling = node.getNextSibling();
		if ( rotateBack && sibling == null )
		{
			Node tempNode = node;
			do
			{
				sibling = tempNode;
				tempNode = tempNode.getPreviousSibling();
			} while ( tempNode != null );
		}
		return new XML( sibling );
	}

	/**
	 * True only for the root element of this node's document.
	 */
	public boolean isRoot()
	{ return node.equals(node.getOwnerDocument().getDocumentElement() ); }

	public boolean isText() { return node.getNodeType() == Node.TEXT_NODE; }
	public boolean isAttribute() { return node.getNodeType() == Node.ATTRIBUTE_NODE; }

	public static void main( String[] argv ) throws Throwable
	{
		// Parses a sample file, prints it, then reloads kid using the stamps on the root and
		// prints the result.
		XML root = new XML("c:/tmp/tmp.xml");
		System.out.println( root );
		System.out.println( "reloaded - " + root.reload( "kid", true ) );
		System.out.println( root );
	}
	
	///////////////////////////////////////////////////////////
	// functionally experimental
	///////////////////////////////////////////////////////////
	public boolean logDeltas = false;
	
	protected Node getDeltaGroup( boolean startNewDeltaGroup )
	{
		// Works on the root element's wrapper and creates deltas and a first deltaGroup under it
		// when missing. activeDeltaGroup, 0 by default, is the index of the current group.
		// logDeltas is cleared on that wrapper for these edits and restored at the end.
		XML doc = node instanceof Document ? this : new XML( node.getOwnerDocument() );
		boolean holdLogDeltas = doc.logDeltas;
		doc.logDeltas = false;
		XML deltasNode = doc.get( true, true, "deltas" )[0];
		XML[] deltasGroups = doc.get( true, true, "deltas/deltaGroup" );
		deltasNode.logDeltas = false;
		int index = deltasNode.get( "activeDeltaGroup", 0 );
		XML deltaGroup = null;
		if ( startNewDeltaGroup )
		{
			// Starting a new group first drops every group after the active one by rebuilding
			// deltas from groups 0 to index, then raises the index and appends an empty group.
			// With four groups and index 1, groups 2 and 3 are discarded and the new group becomes
			// index 2. On a fresh document the auto-created group 0 stays empty, so the first
			// addDeltaGroup makes group 1 active.
			if ( index + 1 < deltasGroups.length )
			{
				StringBuffer sb = new StringBuffer();
				for ( int i = 0; i < index + 1; i++ )
					sb.append( deltasGroups[i].toString() );
				// The rebuilt deltas element replaces the old one in place but no longer carries
				// activeDeltaGroup, which the next set writes back.
				deltasNode = doc.set( "deltas", new XML( "<deltas>" + sb.toString() + "</deltas>" ) )[0];
				deltasNode.logDeltas = false;
			}
			deltasNode.set( "activeDeltaGroup", "" + (index + 1) );
			deltaGroup = deltasNode.appendChild( "deltaGroup" );
		}
		else
			deltaGroup = deltasGroups[index];
		doc.logDeltas = holdLogDeltas;
		return deltaGroup.node;
	}
	
	protected void addDelta( String path, String oldValue, String newValue, boolean isXML )
	{
		// Adds a delta record to the active group. A value reading null, in any case, makes undo
		// or redo remove the path instead of setting it, and isXML marks values to be parsed as
		// markup.
		Document doc = node.getOwnerDocument();
		Element delta = doc.createElement( "delta" );
		delta.setAttribute( "path", path );
		delta.setAttribute( "oldValue", oldValue );
		delta.setAttribute( "newValue", newValue );
		delta.setAttribute( "isXML", ""+isXML );
		getDeltaGroup( false ).appendChild( delta );
	}
	
	public void addDeltaGroup()
	{ getDeltaGroup( true ); }

	public boolean undo()
	{			
		// Reverts the active group by applying each delta's oldValue in reverse order, then makes
		// the previous group active. Group 0 is never undone: with index 0 nothing changes and
		// false is returned. The group is fetched before the index is lowered, so it is the one
		// active on entry.
		XML doc = new XML( node.getOwnerDocument() );
		doc.logDeltas = false;
		XML deltaGroup = new XML( doc.getDeltaGroup( false ) );
		XML deltasNode = doc.get( "deltas" )[0];
		int index = deltasNode.get( "activeDeltaGroup", 0 );
		if ( index <= 0 )
			return false;
		deltasNode.logDeltas = false;
		deltasNode.set( "activeDeltaGroup", ""+(index-1) );

		XML[] deltas = deltaGroup.get( "delta" );
		for ( int i = deltas.length - 1; i >= 0; i-- ) // do the deltas in reverse order
		{
			String path = deltas[i].getString( "path" );
			String oldValue = deltas[i].getString( "oldValue" );
			boolean isXML = deltas[i].get( "isXML", false );
			// A null marker removes the path, isXML values are parsed and replace the node at
			// path, and other values are set as text.
			if ( oldValue.equalsIgnoreCase( "null" ) )
				doc.remove( path );
			else if ( isXML )
				doc.set( path, new XML( oldValue ) );
			else
				doc.set( path, oldValue );
		}
		return true;
	}

	public boolean redo()
	{
		// Replays the group after the active one in recording order using newValue, then makes it
		// active; false when the active group is already the last. Because getDeltaGroup(true)
		// discards later groups, redo only works until a new group is started.
		XML doc = new XML( node.getOwnerDocument() );
		doc.logDeltas = false;
		doc.getDeltaGroup( false ); // creates the deltas nodes if missing
		XML deltasNode = doc.get( "deltas" )[0];
		XML[] deltaGroups = deltasNode.get( "deltaGroup" );
		int index = deltasNode.get( "activeDeltaGroup", 0 );
		if ( index >= deltaGroups.length - 1 )
			return false;
		deltasNode.logDeltas = false;
		deltasNode.set( "activeDeltaGroup", ""+(index+1) );

		XML[] deltas = deltaGroups[ index + 1 ].get( "delta" );
		for ( int i = 0; i < deltas.length; i++ ) // do the deltas in order
		{
			String path = deltas[i].getString( "path" );
			String newValue = deltas[i].getString( "newValue" );
			boolean isXML = deltas[i].get( "isXML", false );
			if ( newValue.equalsIgnoreCase( "null" ) )
				doc.remove( path );
			else if ( isXML )
				doc.set( path, new XML( newValue ) );
			else
				doc.set( path, newValue );
		}
		return true;
	}
	
	///////////////////////////////////////////////////////////
	// static methods
	///////////////////////////////////////////////////////////
	public static String getSparseTree( Node root, String nodeNameToSearch )
	{
		// Returns the markup skeleton of the branches that lead to nodes named nodeNameToSearch,
		// compared ignoring case. A matching node is printed whole through toString, while each
		// ancestor keeps only its id, name and matchedBy attributes in single quotes. Children
		// with no match below them are left out, which also skips text. root must have an
		// attribute map, as an element does.
		StringBuffer result = new StringBuffer();
		String rootName = root.getNodeName();
		if ( rootName.equalsIgnoreCase( nodeNameToSearch ) )
			return new XML( root ).toString();
		NamedNodeMap attribs = root.getAttributes();
		Attr id = (Attr)attribs.getNamedItem( "id" );
		Attr name = (Attr)attribs.getNamedItem( "name" );
		Attr matchedBy = (Attr)attribs.getNamedItem( "matchedBy" );
		result.append( "<" + rootName + ( id == null ? "" : ( " id='" + id.getValue() + "'" ) ) + ( name == null ? "" : ( " name='" + name.getValue() + "'" ) ) + ( matchedBy == null ? "" : ( " matchedBy='" + matchedBy.getValue() + "'" ) ) + ">\n" );
		NodeList children = root.getChildNodes();
		Node child = null;
		for ( int i = 0; children != null && i < children.getLength(); i++ )
		{
			child = children.item( i );
			if ( isNodeInTree( child, nodeNameToSearch ) )
				result.append( getSparseTree( child, nodeNameToSearch ) );
		}
		result.append( "</" + rootName + ">\n" );
		return result.toString();		
	}
	
	public static boolean isNodeInTree( Node root, String nodeNameToSearch )
	{
		// Depth-first test that includes root itself; names compare ignoring case, and text nodes,
		// named #text, are tested like any other.
		if ( root.getNodeName().equalsIgnoreCase( nodeNameToSearch ) )
			return true;
		NodeList children = root.getChildNodes();
		for ( int i = 0; children != null && i < children.getLength(); i++ )
			if ( isNodeInTree( children.item( i ), nodeNameToSearch ) )
				return true;
		return false;
	}
	/**
	 * Exact, case-sensitive name comparison, unlike the sparse-tree helpers.
	 */
	public boolean is( String name ) { return this.getNodeName().equals( name ); }
	
	public static String getSimplePath( String path ) 
	{
		// Drops the bracketed part of every slash-separated segment, so a[id=1]/b[name=x]/c
		// becomes a/b/c; the last segment is appended without a trailing slash.
		StringBuffer buf = new StringBuffer();
		String segs[] = Util.segBuildArray( path, "/" );
		int i = 0;
		for( ; i < segs.length - 1; i++)
			buf.append( Util.getLeftOf( segs[i], "[", segs[i] ) + "/" );
		buf.append( Util.getLeftOf( segs[i], "[", segs[i] ) );
		return buf.toString();
	}
	
	public boolean serialize( String path )
	{
		try 
		{
			// Writes this node's element to path through an identity Transformer, indented and
			// without an XML declaration; for an attribute or text node, the owning or nearest
			// enclosing element is written. It returns true once written and false on any
			// Throwable, including a failed open, and the stream is closed even when the transform
			// fails.
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer serializer = transformerFactory.newTransformer();
			serializer.setOutputProperty( OutputKeys.METHOD, "xml" );
			serializer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
			serializer.setOutputProperty( OutputKeys.INDENT, "yes" );
			Element e=  ( node instanceof Attr ? ( (Attr)node ).getOwnerElement() :node instanceof Text ? (Element)getParentElement().node : (Element)node );
			FileOutputStream out = new FileOutputStream( path );
			try
			{
				serializer.transform( new DOMSource( e ),  new StreamResult( out ) );
			}
			finally
			{
				out.close();
			}
			return true;
		}
		catch ( Throwable t ) { return false; }
	}
	
	public String getFilePath() 
	{ return new XML( node.getOwnerDocument() ).get( "filepath", "" ); }

	public XML[] getChildrenByAttributeStartingWith(String attributeName, String attributePrefix){
		// Null or empty arguments give null, while no matches give an empty array. Only element
		// children are tested, and attributeName is resolved as a path, so a child element of that
		// name also counts when the attribute is missing.
		if (attributeName == null || attributePrefix == null || attributeName.length() == 0 || attributePrefix.length() == 0){
			return null;
		}
		List matches = new ArrayList();
		XML[] children = this.getChildren();
		for (int i = 0; i < children.length; i++){
			if (children[i].get(attributeName, "").startsWith(attributePrefix)){
				matches.add(children[i]);
			}
			
		}
		return (XML[])matches.toArray(new XML[matches.size()]);
	}
	
	public String getValue(){
		// For an element, concatenates every descendant text node in document order. CDATA
		// sections add nothing, since only TEXT_NODE children are appended and CDATA nodes have no
		// children to recurse into. Any other node returns its own value, such as an attribute's
		// text.
		if ( node.getNodeType() == Node.ELEMENT_NODE ){
			StringBuffer accum = new StringBuffer();
			getValueFromNode(node, accum);
			return accum.toString();
		}
		
		return node.getNodeValue();
	}
	
	private void getValueFromNode(Node e, StringBuffer accum){
	    NodeList kids = e.getChildNodes();
	    for (int i = 0; i<kids.getLength(); ++i) {
	        Node n = kids.item(i);
	        if ( n.getNodeType() == Node.TEXT_NODE){
	            accum.append(n.getNodeValue());
	        } else{
	            getValueFromNode(n, accum); 
	        }
	    }
	}
	
	///////////////////////////////////////////////////////////
	// static data
	///////////////////////////////////////////////////////////
	protected static DocumentBuilder parser = null;
	protected static Transformer serializer = null;
	public static String[] replacements = null;
	/**
	 * Shared logger used by every instance for parse failures, trace output and exceptions.
	 */
	public static final Log log = LogFactory.create( XML.class );
	
	/**
	 * Loads a class by name, turning a ClassNotFoundException into a NoClassDefFoundError with the
	 * same message.
	 */
	static Class class$(String className) {
    try
    { return Class.forName( className ); }
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
