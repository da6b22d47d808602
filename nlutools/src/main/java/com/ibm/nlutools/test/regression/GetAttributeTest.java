package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;

/**
 * 
 * Tests being able to retrieve an attribute from a property
 *
 */
public class GetAttributeTest extends TestCase {

  /**
   * Reads one attribute of the CONTEXT property and logs it as text.
   */
  public void run(Data d) throws Exception{
    log("Getting the attribute DISPLAY_IN_FILTER for property CONTEXT");
    String val = d.getPropertyAttributeValue("CONTEXT", "DISPLAY_IN_FILTER");
    // A null value is logged as "null".
    log("This is the value of DISPLAY_IN_FILTER: " + val);
  }

}
