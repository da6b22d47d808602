package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyValueResult;

import java.util.Collection;

/**
 * 
 * Tests Getting CLASSED_TEXT_LENGTH property values, which is a non by_value property
 *
 */
public class GetPropertyValuesNonByValTest extends TestCase {

  /**
   * Lists values of a property that is not by-value, to check that values still come back.
   */
  public void run(Data d) throws Exception{
    // Goes to standard output and not through log, so it may not appear in the log.
    System.out.println("Getting CLASSED_TEXT_LENGTH property values");
    for(PropertyValueResult pvr : (Collection<PropertyValueResult>)d.getPropertyValues("CLASSED_TEXT_LENGTH")){
      log(pvr.getValue().toString());		
    }
  }

}
