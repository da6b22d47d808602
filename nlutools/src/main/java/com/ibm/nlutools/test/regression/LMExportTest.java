/*
 * Exports the language model to tests/lmexport.xml and then logs the file's text as read back.
 */
package com.ibm.nlutools.test.regression;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.util.Export;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Tests exporting  a LM
 *
 */
public class LMExportTest extends TestCase {

  public void run(Data d) throws Exception{
    // The file written here is the same path read on the next line. The two trailing arguments are
    // null.
    Export.exportLM(d, "tests/lmexport.xml", null, null);
    log(getFileContents("tests/lmexport.xml"));
  }
  
  /**
   * Reads fn line by line and appends each line plus a newline, so line endings become \n. An
   * empty file yields an empty string.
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
