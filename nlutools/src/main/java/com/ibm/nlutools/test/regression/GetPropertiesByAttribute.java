/*
 * Builds an AttributeValues filter with DISPLAY_IN_FILTER set to true and fetches the matching
 * properties. Each name is logged with its DISPLAY_IN_FILTER attribute.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.util.AttributeValues;

import java.util.Collection;

/**
 * 
 * Tests retrieving properties by attribute
 *
 */
public class GetPropertiesByAttribute extends TestCase {

  public void run(Data d) throws Exception{
    log("Retrieving all properties with DISPLAY_IN_FILTER set to true:");
    AttributeValues a = new AttributeValues();
    a.setValue("DISPLAY_IN_FILTER", true);
    for(PropertyResult p : (Collection<PropertyResult>)d.getProperties(a)){
      log(p.getName());
      // Reading the attribute back from each result shows whether every returned property really
      // carries the filtered value.
      log("DISPLAY_IN_FILTER: " + p.getAttribute("DISPLAY_IN_FILTER"));
    }	
  }

}
