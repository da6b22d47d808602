package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;

/**
 * 
 * Tests editing a property value so that the value is already taken.
 *
 */
public class EditExistingPropertyValueErrorTest extends TestCase {

  /**
   * Renames a CONTEXT value to one that already exists and expects this to fail.
   */
  public void run(Data d) throws Exception{
    System.out.println("Editing CONTEXT property value to existing value, should generate eror");
    try{
      // A DataAccessException is caught and logged; any other exception escapes run.
      d.editPropertyValue("CONTEXT", ":MAINMENU :MAYIHELPYOU", ":FUND-INFO :FUND");
    }catch(DataAccessException dae){
      log("Error: " + dae.getClass());
    }
  }

}
