/*
 * Renames one CONTEXT value through editPropertyValue and then lists every CONTEXT value, so the
 * log shows whether the old value is still present.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyValueResult;

import java.util.Collection;

/**
 * 
 * Tests data function editPropertyValue(..);
 *
 */
public class EditPropertyValueTest extends TestCase {

  public void run(Data d) throws Exception{
    log("Editing CONTEXT property value to one that exists");
    d.editPropertyValue("CONTEXT", ":MAINMENU :MAYIHELPYOU", ":FUNDINFO :FUND");
    log("Printing out context values, :MAINMENU :MAYIHELPYOU should be replaced with 'My Context'");
    // getPropertyValues is cast to Collection<PropertyValueResult> for the enhanced loop. Each
    // value is logged through toString.
    for(PropertyValueResult pvr : (Collection<PropertyValueResult>)d.getPropertyValues("CONTEXT")){
      log(pvr.getValue().toString());
    }
  }

}
