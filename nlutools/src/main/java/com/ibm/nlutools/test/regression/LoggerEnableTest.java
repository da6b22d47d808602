/*
 * Starts a plain delta and an average delta, both named test, then prints a message once with the
 * Logger enabled and once disabled. It switches on SQL delta logging for one sentence search and
 * finally prints both deltas for test.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.util.Logger;

/**
 * Tests enabling and disabling the logger and its delta logging
 *  
 */

public class LoggerEnableTest extends TestCase {

  public void run(Data d) throws Exception{		
    log("Starting average delta for logger");
    // Both deltas are started before anything else, so the values printed at the end cover the
    // whole run, including the search.
    Logger.beginAverageDelta("test");
    log("Starting delta for logger");
    Logger.beginDelta("test");
    log("Enabling logger, you should see a message");
    Logger.setEnabled(true);
    Logger.print("Hello from logger");
    log("Disabling logger, you should not see anything");
    // Per the log line above, the print that follows should produce no output.
    Logger.setEnabled(false);
    Logger.print("Hello from logger"); 
    log("Enabling sql delta logging.  Running a sentence search.  You should see some sql logging");
    // Logging is re-enabled before SQL delta logging is turned on, because the logger was left
    // disabled just above.
    Logger.setEnabled(true);
    Logger.setSQLDeltaEnabled(true);
    SearchCriteria sc = new SearchCriteria();
    sc.includeMultiple("ACTION", SearchCriteria.ALL, SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST, 1);
    sc.include("CLASSED_TEXT", SearchCriteria.ALL, 2);
    d.getSentences(sc);
    Logger.print("Delta: " + Logger.getDelta("test"));
    Logger.print("Average Delta: " + Logger.getAverageDelta("test"));
  }		
}
