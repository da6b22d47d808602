/*
 * Checks that search criteria whose values contain colons survive a serialize and deserialize
 * round trip with their property order intact.
 */
package com.ibm.nlutools.util;

import static org.junit.Assert.assertEquals;

import com.ibm.nlutools.db.SearchCriteria;
import java.util.Arrays;
import org.junit.Test;

/** The filter navigator stores each filter's criteria with serialize and restores them with deserialize. */
public class SearchCriteriaUtilTest {

  @Test
  public void criteriaWhoseValuesHoldColonsComeBack() {
    SearchCriteria sc = new SearchCriteria();
    sc.include("CONTEXT", Arrays.asList(new String[] {":FUND-INFO :FUND", ":MAINMENU"}));
    sc.include("ACTION", SearchCriteria.ALL);
    String stored = SearchCriteriaUtil.serialize(sc);

    SearchCriteria back = SearchCriteriaUtil.deserialize(stored);
    assertEquals(Arrays.asList(new String[] {"CONTEXT", "ACTION"}), back.getIncludedProperties());
    // Serializing the restored criteria must give the same string, so the values and the ALL
    // marker came back unchanged.
    assertEquals(stored, SearchCriteriaUtil.serialize(back));
  }
}
