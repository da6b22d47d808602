/*
 * Parses a training-data XML file through SAX callbacks on a second thread and hands its sentence
 * elements one at a time to a consumer calling hasNext and next. Attribute and text hooks, keyed
 * by tag, fill a per-sentence map with count, context, action and classedtext. Elements nested
 * inside parsetree are built into a SentenceNode tree instead. At each sentence end the parser
 * thread packs these into a SentenceTree, notifies the consumer and waits on the shared lock until
 * next takes it. endDocument sets a flag under the same lock, which makes hasNext return false.
 */
package com.ibm.nlu.tools;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SentenceList
{
    /**
     * Qualified name of the latest start element. It is not reset at end tags, so character data
     * is routed by the most recently opened element.
     */
    private String state;
    /**
     * Fields of the sentence being parsed: count maps to a String, and the content names map to
     * StringBuffers.
     */
    private Map sentence;
    /**
     * True while inside parsetree; every element there becomes a tree node instead of going
     * through the hook maps.
     */
    private boolean inTree;
    /**
     * root is the unlabeled node standing for parsetree, and node is the one currently being
     * filled.
     */
    private SentenceNode root, node;
    /**
     * Builds no parser, hooks or thread, so nothing sets hasNext or isDocumentComplete on such an
     * instance, and hasNext or next would wait forever.
     */
    public SentenceList ()
    {
    }
    /**
     * Character data gathered for the current tree node, split into word nodes when that element
     * ends.
     */
    private StringBuffer text = new StringBuffer ();
    private SentenceTree stree;

    /**
     * Implements every ContentHandler method as a no-op, so the parser's handler below overrides
     * only the events it uses.
     */
    private class ContentHandlerAdapter
        implements ContentHandler
        {
            public void setDocumentLocator (Locator locator) {}
            public void startDocument () throws SAXException {}
            public void endDocument () throws SAXException {}
            public void startPrefixMapping (String prefix, String uri) throws SAXException
                {
                }
            public void endPrefixMapping (String prefix) throws SAXException {}
            public void startElement (String uri, String localName, String qName,
                                      Attributes atts) throws SAXException {}
            public void endElement (String uri, String localName, String qName)
                throws SAXException {}
            public void characters (char[] ch, int start, int length)
                throws SAXException {}
            public void ignorableWhitespace (char[] ch, int start, int length)
                throws SAXException {}
            public void processingInstruction (String target, String data)
                throws SAXException {}
            public void skippedEntity (String name) throws SAXException {}
        }

    /**
     * Hook stored in the maps below. Its argument is null for start and end tags, a one-element
     * array holding the value for attributes, and {chars, start, length} for character data.
     */
    private interface Callable
    {
        Object call (Object obj);
    }
    /**
     * Accumulates text into the sentence map under a fixed key. SAX may deliver one element's text
     * in several characters calls, so later pieces are appended to the same buffer.
     */
    private class CallableContentHandler
        implements Callable
    {
	String name;

	public CallableContentHandler (String name)
	{
	    this.name = name;
	}
	public Object call (Object o)
	{
	    Object[] obj = (Object[]) o;
	    char[] ch = (char[]) obj[0];
	    int start = ((Integer) obj[1]).intValue ();
	    int length = ((Integer) obj[2]).intValue ();
	    String s = new String (ch, start, length);
	    if (s.length () == 0)
		return null;
	    StringBuffer buf =
		(StringBuffer) sentence.get (name);
	    if (buf == null)
		sentence.put (name, new StringBuffer (s));
	    else
		buf.append (new String (ch, start, length));
	    return null;
	}
    }


    XMLReader parser;
    InputSource is;
    /**
     * These maps are built by every constructor, so each list has its own handlers, bound to
     * that instance.
     */
    private Map onContent;
    private Map onAttribute;
    private Map onStartElement;
    private Map onEndElement;

    /**
     * Both are read and written only while holding lock. hasNext is true while a finished tree
     * waits to be taken; isDocumentComplete becomes true once endDocument has run.
     */
    private boolean hasNext = false;
    private boolean isDocumentComplete = false;

    private Object lock = new Object ();

    /**
     * Opens the file, which throws FileNotFoundException if it cannot be opened. It then creates a
     * reader from the default SAX factory, which is not namespace-aware, so the hooks key on tag
     * names as written. Finally it registers the hooks and starts the parsing thread.
     */
    public SentenceList (String xmlFile) throws SAXException, ParserConfigurationException,
        javax.xml.parsers.FactoryConfigurationError, java.io.FileNotFoundException
    {
	is = new InputSource (new FileReader (xmlFile));


        parser = SAXParserFactory.newInstance ().newSAXParser ().getXMLReader ();
        // Do not resolve external entities from the input document
        parser.setFeature ("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
        /* Set up maps to handle different elements and attributes */
        sentence = new HashMap ();

        onContent = new HashMap ();
        onAttribute = new HashMap ();
        onStartElement = new HashMap ();
        onEndElement = new HashMap ();

        // Fires for a count attribute on any element outside a parse tree. Attributes are handled
        // after the start hook, so a count on the sentence element survives that element's
        // sentence.clear().
        onAttribute.put ("count", new Callable ()
                         {
                             public Object call (Object o)
                                 {
                                     Object[] obj = (Object[]) o;
                                     String count = (String) obj[0];
                                     sentence.put ("count", count);
                                     return null;
                                 }
                         });
	onContent.put ("context", new CallableContentHandler ("context"));
        onContent.put ("action", new CallableContentHandler ("action"));
	onContent.put ("classedtext", new CallableContentHandler ("classedtext"));

        // Clears the previous sentence's fields and makes a fresh SentenceTree, so a tree already
        // returned by next is not refilled by later parsing.
        onStartElement.put ("sentence", new Callable ()
                          {
                              public Object call (Object o)
                                  {
                                      sentence.clear ();
				      stree = new SentenceTree ();
                                      return null;
                                  }
                          });
        // Opens a parse tree: root stands for the parsetree element itself, and the elements that
        // follow become its descendants.
        onStartElement.put ("parsetree", new Callable ()
                          {
                              public Object call (Object o)
                                  {
                                      root = new SentenceNode ();
                                      node = root;
                                      text.delete (0, text.length ());
                                      inTree = true;
                                      return null;
                                  }
                          });
        // Producer side of the hand-off: publishes the finished tree, wakes a consumer waiting in
        // hasNext or next, then waits until next has taken the tree before parsing continues.
        onEndElement.put ("sentence", new Callable ()
                        {
                            public Object call (Object o)
                                {
				    synchronized (lock)
				    {
					stree.classedtext = getClassedSentence ();
					stree.context.setList (getContext (), " ");
					stree.actions.add (getAction ());
					// A sentence with no count attribute passes null to parseDouble, which throws
					// NullPointerException on the parser thread.
					stree.weight = Double.parseDouble ((String) sentence.get ("count"));
					// rootnode becomes the first element nested directly in parsetree.
					if (root != null && root.numChildren () != 0)
					    stree.rootnode = root.child (0);
					hasNext = sentence.size () > 0;
					try
					{
					    lock.notify ();
					    // wait releases lock so next can run. next's notify lets this thread
					    // resume only after next leaves its synchronized block.
					    lock.wait ();
					}
					catch (InterruptedException e)
					{
					    e.printStackTrace ();
					}
					hasNext = false;
				    }
                                    return null;
                                }
                        });
        onEndElement.put ("parsetree", new Callable ()
                        {
                            public Object call (Object o)
                                {
                                    inTree = false;
                                    return null;
                                }
                        });

        parser.setContentHandler (new ContentHandlerAdapter ()
                                {
                                    public void startElement (String nsURI,
                                                              String strippedName,
                                                              String tagName,
                                                              Attributes attributes)
                                        throws SAXException
                                        {
                                            state = tagName;
                                            if (inTree)
                                            {
                                                // Clearing here drops text that precedes a nested
                                                // element, so a node's words come only from text
                                                // after its last child element.
                                                text.delete (0, text.length ());
                                                SentenceNode snode = new SentenceNode (node, tagName);
                                                node.pushChild (snode);
                                                node = snode;
                                            }
                                            else
                                            {
                                                if (onStartElement.containsKey (state))
                                                    ((Callable) onStartElement.get (state)).call (null);
                                                for (int i = 0; i < attributes.getLength (); i++)
                                                {
                                                    String attr = attributes.getQName (i);
                                                    if (onAttribute.containsKey (attr))
                                                        ((Callable) onAttribute.get (attr)).call (new Object[] {attributes.getValue (i)});
                                                }
                                            }
                                        }

                                    public void endElement (String uri, String localName, String qName)
                                        throws SAXException
                                        {
                                            // Splits the element's collected text into word leaves
                                            // of node, so "book a flight" gives three leaves, then
                                            // climbs to the parent. Reaching root means this is
                                            // the end of parsetree, which leaves tree mode.
                                            if (inTree)
                                            {
                                                StringTokenizer tok = new StringTokenizer (text.toString ());
                                                while (tok.hasMoreTokens ())
                                                    node.pushChild (new SentenceNode (node, tok.nextToken ()));
                                                text.delete (0, text.length ());                                    
                                                if (node == root)
                                                    inTree = false;
                                                else
                                                    node = node.parentnode;
                                            }
                                            else if (onEndElement.containsKey (qName))
                                                ((Callable) onEndElement.get (qName)).call (null);
                                        }

                                    // Inside a tree, text goes to the node buffer. Otherwise it
                                    // goes to the content hook for the latest opened tag, if there
                                    // is one, with start and length boxed to fit the Callable
                                    // argument.
                                    public void characters (char[] ch, int start, int length)
                                        {
                                            if (inTree)
                                                text.append (ch, start, length);
                                            else if (onContent.containsKey (state))
                                                ((Callable) onContent.get (state)).call (new Object[] {ch,new Integer (start),new Integer (length)});
                                        }


                                    public void startDocument ()
                                        throws SAXException
                                        {
                                        }

                                    // Wakes a consumer blocked in hasNext or next. With no tree
                                    // pending, that consumer then returns false or null.
                                    public void endDocument ()
                                        throws SAXException
                                        {
                                            synchronized (lock)
                                            {
                                                isDocumentComplete = true;
                                                lock.notify ();
                                            }
                                        }
                                });



        // The constructor then blocks in hasNext until the first sentence is ready or the document
        // has ended.
        new SentenceListClosure7 (this).start ();
        hasNext ();
    }


    /**
     * Waits until the parser thread has published a sentence or finished the document.
     */
    public boolean hasNext ()
    {
        synchronized (lock)
        {
            try
            {
                // Loops, so a wake-up with neither condition set goes back to waiting. Unlike next
                // it sends no notify, so calling it repeatedly leaves the pending tree in place.
                while (!hasNext && !isDocumentComplete)
                    lock.wait ();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace ();
            }
            return hasNext;
        }
    }

    /**
     * Waits like hasNext, then notifies the parser thread, which resumes once this block exits. It
     * clears the flag and returns the pending tree, or null when the document ended with none
     * pending.
     */
    public SentenceTree next ()
    {
        synchronized (lock)
        {
            try
            {
                while (!hasNext && !isDocumentComplete)
                    lock.wait ();

                lock.notify ();
                if (!hasNext)
                    return null;
                hasNext = false;
                return stree;
            }
            catch (InterruptedException e)
            {
                e.printStackTrace ();
                return null;
            } 
        }
    }

    /**
     * Called by the sentence end hook to fill the tree. Each getter returns its element's text
     * with whitespace normalized, or an empty string when the element was absent.
     */
    public String getContext ()
    {
        return getSomeProperty ("context", "");
    }

    public String getAction ()
    {
        return getSomeProperty ("action", "");
    }

    public String getClassedSentence ()
    { 
        return getSomeProperty ("classedtext", "");
    }

    /**
     * Parses count as an int, so a count such as 2.5, which the sentence end hook accepts, makes
     * this throw NumberFormatException. A missing count throws as well.
     */
    public double getWeight ()
    {
        return Integer.parseInt ((String) sentence.get ("count"));
    }
    
    /**
     * Splits the buffer on whitespace and rejoins it with single spaces, so "  book   a flight "
     * becomes "book a flight". This also absorbs whitespace that reaches the buffer after the
     * element closes. A missing key gives dflt, and a whitespace-only buffer gives the empty
     * string.
     */
    private String getSomeProperty (String name, String dflt)
    {
        StringBuffer tmp = (StringBuffer) sentence.get (name);
        if (tmp == null)
            return dflt;
        StringTokenizer tok = new StringTokenizer (tmp.toString ());
        if (!tok.hasMoreTokens ())
            return "";
        tmp = new StringBuffer (tok.nextToken ());
        while (tok.hasMoreTokens ())
            tmp.append (" " + tok.nextToken ());
        return tmp.toString ();
    }

    /**
     * Reads nludata.xml from the working directory and prints each sentence's classed text, first
     * action and weight. Each next call lets the parser move on to the following sentence.
     */
    public static void main (String args[])
        throws Throwable
    {
        SentenceList si = new SentenceList ("nludata.xml");
	System.out.println ("SentenceList.main()");
	while (si.hasNext ())
	{
	    SentenceTree stree = si.next ();
	    System.out.println ("BuildAC.build() sentence - "+stree.getClassedText ()+" action - " + stree.getActions (0)+" - "+stree.getWeight ());
	}
	System.out.println ("SentenceList.enclosing_method()");
    }
}
