package com.ibm.nlutools.dialogs;

import org.xml.sax.SAXException;

class SentenceParserThread extends Thread {
  private final SAXSentenceIterator iterator;

  SentenceParserThread(SAXSentenceIterator iterator) {
    this.iterator = iterator;
  }
  
  public synchronized void start() {
    // Set as a daemon so a parser parked at a sentence end does not keep the JVM alive.
    this.setDaemon(true);
    super.start();
  }
  
  public void run() {
    try {
      this.iterator.parser.parse(this.iterator.is);
    } catch(Exception e) {
      e.printStackTrace();
      // The end of the document is signalled all the same, so a waiting reader does not block.
      try {
        this.iterator.parser.getContentHandler().endDocument();
      } catch(SAXException x) {
        x.printStackTrace();
      }
    }
  }
}
