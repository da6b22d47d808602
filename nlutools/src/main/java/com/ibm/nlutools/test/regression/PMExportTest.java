/*
 * Exports the BALANCE_PARSER parser model to tests/pmexport.xml and logs the file contents as read
 * back.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.util.Export;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class PMExportTest extends TestCase {

  public PMExportTest() {
    super();
  }

  public void run(Data d) throws Exception{
    // The output path matches the one read on the next line.
    Export.exportParser(d, "tests/pmexport.xml", "BALANCE_PARSER", null, null);
    log(getFileContents("tests/pmexport.xml"));
  }

  /**
   * Same line-by-line reader as in LMExportTest: a newline is appended to every line, so an empty
   * file gives an empty string.
   */
  private static String getFileContents(String fn) throws IOException{
    StringBuffer sb = new StringBuffer();
    BufferedReader br = new BufferedReader(new FileReader(fn));
    String line = null;
    while((line = br.readLine()) != null){
      sb.append(line + "\n");
    }
    return sb.toString();
  }
}
