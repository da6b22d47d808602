package com.ibm.nlu.tools;

import com.ibm.nlu.util.StringList;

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

/**
 * This class wraps an XML sentence list.  It is in the form of an iterator:
 * the hasNext() method will check if there is a next available sentence,
 * and next() retrieves a sentence.
 * 
 * The document is parsed with SAX on a separate thread, and the parse tree
 * of the current sentence is kept in memory.
 */
public class SentenceList
{
    private Map sentence;

    public SentenceList()
    {
    }

    private class ContentHandlerAdapter implements ContentHandler
    {
        public void setDocumentLocator(Locator locator){}
        public void startDocument() throws SAXException{}
        public void endDocument() throws SAXException{}
        public void startPrefixMapping(String prefix, String uri) throws SAXException{}
        public void endPrefixMapping(String prefix) throws SAXException{}
        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException{}
        public void endElement(String uri, String localName, String qName) throws SAXException{}
        public void characters(char[] ch, int start, int length) throws SAXException{}
        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException{}
        public void processingInstruction(String target, String data) throws SAXException{}
        public void skippedEntity(String name) throws SAXException{}
    }
    
    private interface Callable {
        Object call(Object o);
    }
    
    private class CallableContentHandler implements Callable
    {
        String name;

        public CallableContentHandler(String name)
        {
            this.name = name;
        }
        
        public Object call(Object o)
        {
            Object[] args = (Object[])o;
            char[] ch = (char[])args[0];
            int start = ((Integer)args[1]).intValue();
            int length = ((Integer)args[2]).intValue();

            String value = new String(ch,start,length);
            if(value.length()==0)
                return null;
            // Character data for one element may arrive in several calls, so pieces are appended
            // to one buffer per name.
            StringBuffer buf = (StringBuffer)sentence.get(name);
            if(buf==null)
                sentence.put(name, new StringBuffer(value));
            else
                buf.append(new String(ch,start,length));
            return null;
        }
        
    }
    
    private String state;
    private boolean inTree;
    
    private SentenceNode root;
    private SentenceNode node; //We'll be doing a lot of pointer manipulation here
    private StringBuffer text = new StringBuffer();
    
    private SentenceTree stree;
    
    XMLReader parser;
    InputSource is;

    /**
     * These maps are filled by the constructor and hold the handlers of this instance.
     */
    private Map onContent;
    private Map onAttribute;
    private Map onStartElement;
    private Map onEndElement;
    
    // We need to allow pulling sentences from this class while it parses on another thread.
    private boolean hasNext = false;
    private boolean isDocumentComplete = false;
    private Object lock = new Object();
    
    /**
     * This constructor intializes an instance of the class, and kicks off a separate
     * running of the parser. Once this constructor completes, we know
     * <code>hasNext</code> will return the right answer to all questions 
     * about the availability of sentences. 
     * 
     * @param xmlFile - The XML file containing the sentences
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws FactoryConfigurationError
     * @throws FileNotFoundException
     */
    public SentenceList(String xmlFile) throws SAXException, ParserConfigurationException, FactoryConfigurationError, FileNotFoundException
    {
        // The reader is opened here and parsed later on the parser thread.
        this.is = new InputSource(new FileReader(xmlFile));
        this.parser = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        // Do not resolve external entities.
        this.parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        this.parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        this.sentence = new HashMap();

        // Handlers are keyed by element name; attributes are keyed by attribute name on any
        // element outside the parse tree.
        onContent = new HashMap();
        onAttribute = new HashMap();
        onStartElement = new HashMap();
        onEndElement = new HashMap();
        
        // sentence
        onAttribute.put("count", new Callable()
                {
                    public Object call(Object o)
                    {
                        Object[] args = (Object[]) o;
                        String count = (String)args[0];
                        sentence.put("count",count);
                        return null;
                    }
                });

        // context
        onContent.put("context", new CallableContentHandler("context"));

        // action
        onContent.put("action", new CallableContentHandler("action"));

        // classedtext
        onContent.put("classedtext", new CallableContentHandler("classedtext"));

        onStartElement.put("sentence", new Callable()
                {
                    public Object call(Object o)
                    {
                        // Each sentence starts with empty properties and a new tree, so next()
                        // returns a distinct SentenceTree for every sentence.
                        sentence.clear();
                        stree = new SentenceTree();
                        return null;
                    }
                });
        onStartElement.put("parsetree", new Callable()
                {
                    public Object call(Object o)
                    {
                        // A blank root collects the top element of the parse tree as its first
                        // child.
                        root = new SentenceNode();
                        node = root;
                        text.delete(0,text.length());
                        inTree = true;
                        return null;
                    }
                });
        
        onEndElement.put("sentence", new Callable()
                {
                    public Object call(Object o)
                    {
                        // The parser thread stops here after each sentence: it publishes the tree,
                        // wakes the reader, and waits until next() notifies before it parses on.
                        synchronized(lock) {
                            stree.classedtext = getSomeProperty("classedtext",true);
                            stree.context.setList(getSomeProperty("context",false));
                            stree.actions.setList(getSomeProperty("action",false));
                            // A sentence without a count attribute makes parseDouble fail here.
                            stree.weight = Double.parseDouble((String)sentence.get("count"));
                            
                            // Only the first top-level element of the parse tree becomes the root
                            // node.
                            if(root != null && root.numChildren()!=0)
                                stree.rootnode = root.child(0);
                            hasNext = sentence.size()>0;
                            try {
                                lock.notify();
                                lock.wait();
                            } catch(InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Cleared after resuming so hasNext() stays false while the next
                            // sentence is being parsed.
                            hasNext = false;
                        }
                        return null;
                    }
                });
        onEndElement.put("parsetree", new Callable()
                {
                    public Object call(Object o)
                    {
                        inTree = false;
                        return null;
                    }
                });
        
        this.parser.setContentHandler(new ContentHandlerAdapter() {
            public void startElement(String nsURI, String strippedName, String tagName, Attributes attributes) throws SAXException
            {
                // The last opened tag decides where later character data goes, even after that tag
                // has closed.
                state = tagName;
                if(!inTree) {
                    if(onStartElement.containsKey(state))
                        ((Callable)onStartElement.get(state)).call(null);
                    // Check for any associated attributes.
                    for (int i = 0; i < attributes.getLength(); i++) {
                        String attr = attributes.getQName(i);
                        if (onAttribute.containsKey(attr))
                        {
                            ((Callable)onAttribute.get(attr)).call(new Object[] {attributes
                                    .getValue(i)});
                        }
                    }
                    return;
                }
                
                text.delete(0,text.length());
                // Inside the tree every element becomes a child of the current node and then the
                // new current node.
                SentenceNode snode = new SentenceNode(node,tagName);
                node.pushChild(snode);
                node = snode;
            }
            public void endElement(String uri, String localName, String qName) throws SAXException
            {
                if(inTree) {
                    // This is the other part of the tree-building,
                    // values have to be collected as you go up the tree.
                    StringTokenizer tok = new StringTokenizer(text.toString());
                    while(tok.hasMoreTokens())
                        node.pushChild(new SentenceNode(node,tok.nextToken()));
                    text.delete(0,text.length());
                    // Moving up to the parent; the closing parsetree tag, reached at the blank
                    // root, falls through so inTree is cleared.
                    if(node != root) {
                        node = node.parentnode;
                        return;
                    }
                }
                if (onEndElement.containsKey(qName))
                {
                    ((Callable) onEndElement.get(qName)).call(null);
                }
            }

            public void characters(char[] ch, int start, int length)
            {
                if(inTree)
                    text.append(ch,start,length);
                else if (onContent.containsKey(state))  
                    ((Callable) onContent.get(state)).call(new Object[] { ch,
                            new Integer(start), new Integer(length) });
            }
            
            // signal the iterator once the document has finished.
            public void startDocument() throws SAXException
            {
            }
            // Wakes a reader waiting in the constructor or next() so it can return null when no
            // sentence is left.
            public void endDocument() throws SAXException
            {
                synchronized(lock) {
                    isDocumentComplete = true;
                    lock.notify();
                }
            }
            
        });

        
        // Kick off the parser on its own thread, and wait until a sentence is available
        // or the document is complete, so that hasNext() can be answered correctly.
        new ParserThread(this).start();
        
        // Waits until the first sentence is ready or the document ends, so hasNext() is correct
        // right after construction.
        hasNext();
    }
    
    public boolean hasNext()
    {
        synchronized(lock) {
            try {
                while(!hasNext && !isDocumentComplete)
                    lock.wait();
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
            return hasNext;
        }
    }
    
    public SentenceTree next()
    {
        synchronized(lock) {
            try {
                // Blocks until the parser thread hands over a sentence or finishes; the notify
                // below lets the parser continue once the lock is released.
                while(!hasNext && !isDocumentComplete)
                    lock.wait();
                lock.notify();
                // Returns null once the document is complete and nothing is pending.
                if(!hasNext)
                    return null;
                hasNext = false;
                
                return stree;
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            return null;
        }
    }

    public String getContext()
    {
        return getSomeProperty("context",true);
    }
    
    /**
     * Reads the sentence currently held; throws if it had no action element.
     */
    public StringList getAction()
    {
        return new StringList(((StringBuffer)sentence.get("action")).toString());
    }
    
    public String getClassedSentence()
    {
        return getSomeProperty("classedtext",true);
    }
    
    public double getWeight() {
        // Unlike the weight set on the tree, this parses the count as an integer, so "1.5" fails
        // here.
        return Integer.parseInt((String)sentence.get("count"));
    }
    
    private String getSomeProperty(String name, boolean trim)
    {
        StringBuffer tmp = (StringBuffer)sentence.get(name);
        if(tmp==null)
            return "";
        // For example "  a \n b " becomes "a b"; all-blank text gives "".
        if(trim) { // this collapses runs of whitespace into single spaces
            StringTokenizer tok = new StringTokenizer(tmp.toString());
            if(!tok.hasMoreTokens())
                return "";
            tmp = new StringBuffer(tok.nextToken());
            while(tok.hasMoreTokens())
                tmp.append(' ').append(tok.nextToken());
        }
        return tmp.toString();
    }
    
    public static void main(String[] args) throws Throwable
    {
        SentenceList si = new SentenceList("nludata.xml");
        System.out.println("SentenceList.main()");
        while(si.hasNext()) {
            SentenceTree stree = si.next();
            System.out.println("BuildAC.build() sentence - "+stree.getClassedText()
                    +" action - "+stree.getActions(0)+" - "+stree.getWeight());
        }
        System.out.println("SentenceList.enclosing_method()");
    }
}
