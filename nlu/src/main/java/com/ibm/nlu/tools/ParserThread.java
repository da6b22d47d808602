package com.ibm.nlu.tools;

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
            // Parse errors are only printed; endDocument is then never called, so a waiting reader
            // may block.
            e.printStackTrace();
        }
    }
}
