/*
 * Runs four property lookups in turn: all properties by name, CONTEXT alone, those whose
 * DISPLAY_IN_FILTER attribute is true, and every property with its DISPLAY_IN_IMPORT attribute.
 * Each section is followed by a logged newline.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.util.AttributeValues;

import java.util.Collection;
import java.util.Iterator;

/**
 * 
 * Tests returning a list of properties
 *
 */
public class GetPropertiesTest extends TestCase {

  public void run(Data d) throws Exception{
    log("Retrieving all properties:");
    for(PropertyResult pr : (Collection<PropertyResult>)d.getProperties()){
      log(pr.getName());
    }
    log("\n");
    log("Retreving a single prop (CONTEXT)");	
    log(d.getProperty("CONTEXT").toString());
    log("\n");
    AttributeValues a = new AttributeValues();
    a.setValue("DISPLAY_IN_FILTER", true);
    // A raw Iterator is used here, so each element has to be cast to PropertyResult.
    Iterator it = d.getProperties(a).iterator();
    log("DISPLAY_IN_FILTER properties");
    while(it.hasNext()){
      log(((PropertyResult)it.next()).getName());
    }
    log("\n");

    // it is reassigned to a fresh iterator over all properties, because the filtered one above is
    // already exhausted.
    it = d.getProperties().iterator();
    log("DISPLAY_IN_IMPORT PROPERTIES/VALUES");
    PropertyResult pr;
    while(it.hasNext()){
      pr = (PropertyResult)it.next();
      log(pr.getName() + ", DISPLAY_IN_IMPORT: " + pr.getAttribute("DISPLAY_IN_IMPORT"));
    }
  }

}
