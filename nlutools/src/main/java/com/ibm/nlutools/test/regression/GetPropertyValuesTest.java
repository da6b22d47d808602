/*
 * Lists every value of the CONTEXT property via getPropertyValues, logging the string form of each
 * value.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyValueResult;

import java.util.Collection;

/**
 * 
 * Tests Getting CONTEXT property values
 *
 */
public class GetPropertyValuesTest extends TestCase {

  public void run(Data d) throws Exception{
    log("Getting CONTEXT property values");
    for(PropertyValueResult pvr : (Collection<PropertyValueResult>)d.getPropertyValues("CONTEXT")){
      // getValue() is turned into text with toString, so a null value would throw here.
      log(pvr.getValue().toString());
    }
  }

}
