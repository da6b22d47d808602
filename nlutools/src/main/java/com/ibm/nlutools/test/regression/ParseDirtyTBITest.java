/*
 * Parses a fixed dirty TBI string into a Tree with TreeUtil.parseDirtyTBI. It logs both the input
 * and the TBI text regenerated from the tree, so the two can be compared.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

/**
 * 
 * Tests parsing in a dirty tbi string
 *
 */
public class ParseDirtyTBITest extends TestCase {

  public void run(Data d) throws Exception{
    String dirtyTBI = "{!YKT! :DEFINFO_fb :CONTRIB-TYPE_fb {TRANSACTION {DEFERRAL-GR {ALL all_all ALL} {MTYPE-REF types_mtypes-ref MTYPE-REF} DEFERRAL-GR} TRANSACTION} ._. !YKT!} ";

    log("Parsing dirty tbi string: ");
    log(dirtyTBI);
    Tree tree = TreeUtil.parseDirtyTBI(dirtyTBI);

    log("Retrieving tbi: ");
    // getTBI rebuilds the text from the parsed tree rather than echoing the input, which makes
    // this a round trip.
    log(TreeUtil.getTBI(tree));
  }

}
