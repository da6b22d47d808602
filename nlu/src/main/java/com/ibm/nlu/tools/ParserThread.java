package com.ibm.nlu.tools;

import org.xml.sax.SAXException;

class ParserThread extends Thread
{
    private final SentenceList sentenceList;

    ParserThread(SentenceList sentenceList)
    {
        this.sentenceList = sentenceList;
    }

    public synchronized void start()
    {
        // Daemon, so a parser blocked waiting for next() does not keep the program alive.
        setDaemon(true);
        super.start();
    }

    public void run()
    {
        try
        {
            sentenceList.parser.parse(sentenceList.is);
        }
        catch (Exception e)
        {
            // Parse errors are only printed; the end of the document is signalled all the same, so
            // a waiting reader gets no further sentence instead of blocking.
            e.printStackTrace();
            try
            {
                sentenceList.parser.getContentHandler().endDocument();
            }
            catch (SAXException x)
            {
                x.printStackTrace();
            }
        }
    }
}
