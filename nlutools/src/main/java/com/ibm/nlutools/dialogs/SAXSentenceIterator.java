package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.util.WordUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * Iterates over the sentences of an xml file, parsing them with SAX on a
 * separate thread, one sentence at a time.
 */

public class SAXSentenceIterator implements SentenceIterator {

  /**
   * Temporary variable to hold active data while parsing. Values are added
   * to this map when encountered.
   */
  private Map sentence;
  
  /**
   * XMLReader instance which sends 'SAX' events at data transitions encountered 
   * within the raw, backing xml data.
   */
  XMLReader parser;
  
  /**
   * Encapsulated reference to raw backing data.
   */
  InputSource is;

  /**
   * A cache of anonymous, functor objects which are called in response to xml
   * parse events.
   */
  private Map onContent;
  /**
   * Keyed by attribute qName; each callable receives an Object[] holding the attribute value.
   */
  private Map onAttribute;
  /**
   * Keyed by element qName; called with null before that element's attributes are read.
   */
  private Map onStartElement;
  /**
   * Keyed by element qName; called with null when that element closes.
   */
  private Map onEndElement;
  
  /**
   * The name of the element most recently started; its character content is
   * stored under this name.
   */
  private String state;
  
  /**
   * A functor type called in response to xml parse events.
   */
  private  interface Callable {
    /**
     * The shape of args depends on the map the callable sits in, so each implementation casts it
     * itself.
     */
    Object call(Object args);
  }
  
 /**
  * Stores the character content of an element in the current sentence under
  * the given name, appending to any content already stored there.
  */
  private class CallableContentHandler implements Callable{
    
  String name;
  public CallableContentHandler(String name) {
    this.name = name;
  }
  
  /**
   * Caches the xml content stored within the content handler.
   */
  public Object call(Object args) {
    // args is {char[] buffer, Integer start, Integer length}, as built in characters().
    char[] xs = (char[]) ((Object[]) args)[0];
    int start = ((Integer)((Object[]) args)[1]).intValue();
    int length = ((Integer)((Object[]) args)[2]).intValue();
    String s = new String(xs,start,length).trim();
    /**
     * Skip content that is only whitespace.
     */
    if(s.length() == 0) return null;
    
    // SAX may deliver one element's text over several characters() calls, so later chunks are
    // appended to the first.
    StringBuffer sb = (StringBuffer)sentence.get(name);
    if(sb == null) {
      /**
       * Stub has not yet been created for this name-value pair. There are no
       * concurrency issues here simply because only one state can be in effect
       * at a time.
       * TODO: this new String is redundant
       */
      sentence.put(name,new StringBuffer(new String(xs,start,length)));
    } else {
      sb.append(new String(xs,start,length));
    }
    
    return null;
  }
}
  
  /**
   * Whether a parsed sentence is currently available.
   */
  private boolean hasNext = false;
  /**
   * Updated atomically with this iterator's parsing thread.
   */
  private boolean isSentenceWaiting = false;
  /**
   * Updated atomically with this iterator's parsing thread.
   */
  private boolean isDocumentComplete = false;
  /**
   * Updated atomically with this iterator's parsing thread.
   */
  private boolean isDocumentOpen = false;
  
  /**
   * The lock used to prevent unwanted concurrent access to the reference
   * object that backs this iterator.
   */
  private Object lock = new Object();
  
  /**
   * ContentHandler with empty event methods; subclasses override the events
   * they need.
   */
  private class ContentHandlerAdapter implements ContentHandler {
    public void setDocumentLocator(Locator arg0) {
    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    public void startPrefixMapping(String arg0, String arg1)
        throws SAXException {
    }

    public void endPrefixMapping(String arg0) throws SAXException {
    }

    public void startElement(String arg0, String arg1, String arg2,
        Attributes arg3) throws SAXException {
    }

    public void endElement(String arg0, String arg1, String arg2)
        throws SAXException {
    }

    public void characters(char[] arg0, int arg1, int arg2)
        throws SAXException {
    }

    public void ignorableWhitespace(char[] arg0, int arg1, int arg2)
        throws SAXException {
    }

    public void processingInstruction(String arg0, String arg1)
        throws SAXException {
    }

    public void skippedEntity(String arg0) throws SAXException {
    }
  }
 /**
  * Opens the given file and waits until the parser has parsed the first
  * sentence or reached the end of the document.
  * @param source - filepath to the xml file
  * @throws SAXException
  * @throws ParserConfigurationException
  * @throws FactoryConfigurationError
  * @throws FileNotFoundException
  */
  public SAXSentenceIterator(String source) throws SAXException,
      ParserConfigurationException, FactoryConfigurationError,
      FileNotFoundException {
    this.is = new InputSource(new FileInputStream(source));
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // do not resolve external entities
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    this.parser = factory.newSAXParser().getXMLReader();
    this.sentence = new HashMap();
    // The handler maps belong to this instance and are created here; each callable uses this instance's
    // sentence and lock.
    onContent = new HashMap();
    onAttribute = new HashMap();
    onStartElement = new HashMap();
    onEndElement = new HashMap();
    
    /**
     * Specify the behaviour of each xml event handler: attribute values and
     * element character content are stored in the current sentence.
     */
    onAttribute.put("count", new Callable() {
      public Object call(Object args) {
        String count = (String)((Object[]) args)[0];
        sentence.put("count",count);
        return null;
      }
      
    });
    
    onContent.put("context",new CallableContentHandler("context"));
    onContent.put("action",new CallableContentHandler("action"));
    onContent.put("classedtext",new CallableContentHandler("classedtext"));
    
    // A sentence start clears the previous sentence's values, so nothing carries over between
    // sentences.
    onStartElement.put("sentence", new Callable(){
      public Object call(Object args) {
        sentence.clear();
        return null;
      }});
    
    onEndElement.put("sentence", new Callable(){
      public Object call(Object args) {
        synchronized(lock) {
          // An empty sentence element gives hasNext false, and the parser does not park on it.
          hasNext = (sentence.size()>0);
          try {
            // Wakes the consumer in the constructor or in next() to read this sentence.
            lock.notify();
            if(isDocumentOpen && hasNext) {
              isSentenceWaiting = true;
              // The parser thread parks here, with the lock released, until next() notifies it;
              // the consumer reads sentence while it waits.
              lock.wait();
              isSentenceWaiting = false;
            }
          } catch(InterruptedException e) {
            e.printStackTrace();
          }
          // Set once the parser resumes, so between sentences hasNext reports false.
          hasNext = false;
        }
        return null;
      }});

    /**
     * Actions are separated with ','; a comma is appended at the end of each
     * action element.
     */
    onEndElement.put("action", new Callable() {
      public Object call(Object args) {
        // With two action elements the buffer holds "open,close," before getAction splits it.
        StringBuffer sb = (StringBuffer)sentence.get("action");
        if(sb != null) {
          sb.append(",");
        }

        return null;
      }});
    
    
    parser.setContentHandler(new ContentHandlerAdapter() {
      public void startElement(String notused, String notused2, String qName, Attributes attrs)
      throws SAXException {
        state = qName;
        // The start callback runs before the attribute loop, so a count attribute on the sentence
        // element is stored after the clear, not wiped by it.
        if(onStartElement.containsKey(state))
          ((Callable)onStartElement.get(state)).call(null);
        for(int i=0;i<attrs.getLength();i++) {
          String name = attrs.getQName(i);
          if(onAttribute.containsKey(name))
            ((Callable)onAttribute.get(name)).call(new Object[] {attrs.getValue(i)});
        }
      }

      public void endElement(String arg0, String arg1, String qName)
      throws SAXException {
        if(onEndElement.containsKey(qName))
            ((Callable)onEndElement.get(qName)).call(null);
      }
      
      // Text is routed by the most recently started element, since state is not reset at end tags.
      public void characters(char[] xs, int start, int length) {
        if(onContent.containsKey(state))
          ((Callable)onContent.get(state)).call(new Object[] {xs,new Integer(start),new Integer(length)});
      }
      
      public void startDocument() throws SAXException {
        synchronized(lock) {
          isDocumentOpen = true;
        }
      }

      public void endDocument() throws SAXException {
        synchronized(lock) {
          isDocumentOpen = false; 
          isDocumentComplete = true;
          // Wakes a consumer still waiting in the constructor or in next(), which then sees the
          // document closed.
          lock.notify();
        }
      }
      
    });
    (new SentenceParserThread(this)).start();
    // Blocks until the first sentence is parked or the document has ended, so hasNext is
    // meaningful right after construction.
    synchronized(lock) {
      try {
        // Looped so that a wakeup without either condition waits again.
        while(!isSentenceWaiting && !isDocumentComplete)
          lock.wait();
      } catch(InterruptedException e) {
        // On interrupt the constructor returns without waiting for the first sentence.
        e.printStackTrace();
      }
    }
  }

  /**
   * True iff there is a current sentence.
   * @see SentenceIterator#hasNext()
   */
  public boolean hasNext() {
    return hasNext;
  }

  /**
   * Parse the next sentence.
   * @see SentenceIterator#next()
   */
  public void next() {
    // Once the document has ended, there is nothing further to parse and the call returns at once.
    if(!isDocumentOpen) return;
    
    synchronized(lock) {
      try {
        // Releases the parser from its wait at the end of the current sentence.
        lock.notify();
        // Waits at least once, returning when a non-empty sentence is parked or the document
        // closes.
        do {
          lock.wait();
        } while(!hasNext && isDocumentOpen);
      } catch(InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
  
  public String getContext() {
    return getSomeProperty("context");
  }

  public String[] getAction() {
    return getMultivaluedProperty("action");
  }

  /**
   * The content of the current sentence's classedtext element.
   * @see SentenceIterator#getClassedSentence()
   */
  public String getClassedSentence() {
    return getSomeProperty("classedtext");
  }
  
  /**
   * The sentence's count attribute, used as its weight.
   */
  public double getWeight() {
    // With count="3" this gives 3.0; a missing or non-numeric count throws NumberFormatException.
    return Integer.parseInt((String)sentence.get("count"));
  }
  
  /**
   * Splits the stored value of the given property at each ','.
   */
  private String[] getMultivaluedProperty(String propertyname) {
    StringBuffer sb = (StringBuffer)sentence.get(propertyname);
    if(sb != null) {
      List pieces = (List)WordUtil.split(new ArrayList(), sb.toString(),",",false);
      String[] values = (String[])pieces.toArray(new String[pieces.size()]);
      for(int i=0;i<values.length;i++) values[i] = values[i].trim();
      return values;
    } else {
      // No action elements gives an empty array, never null.
      return new String[0];
    }
  }
  
  /**
   * Assumes one string is enough.
   */
  private String getSomeProperty(String propertyname) {
    StringBuffer sb = null;
    if((sb = (StringBuffer)sentence.get(propertyname)) == null) {
      // Null when the current sentence has no such element.
      return null;
    } else {
      return sb.toString().trim();
    }
  }
  
  public static void main(String[] args) throws Throwable {
    SentenceIterator si = new SAXSentenceIterator("C:\\sample.xml");
    System.out.println("SAXSentenceIterator.main()");
    while(si.hasNext()) {
      System.out.println("BuildAC.build() sentence - " + si.getClassedSentence()
          + " action - " + si.getAction() + " - " + si.getWeight());
      si.next();
    }
    System.out.println("SAXSentenceIterator.enclosing_method()");
  }
}
