/*
 * A BufferedWriter that encodes its output as UTF-8 rather than with the platform default charset,
 * built either around a caller's stream or around a file it creates itself. Constructors taking sz
 * set the buffer size; the others use the BufferedWriter default.
 */
package com.ibm.nlu.lio;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**<p>
* UTF writer
* </p>
*/
public class UTFWriter extends BufferedWriter {
  public UTFWriter(OutputStream out) throws UnsupportedEncodingException {
    super(new OutputStreamWriter(out, "UTF-8"));
  }

  public UTFWriter(OutputStream out, int sz) throws UnsupportedEncodingException {
    super(new OutputStreamWriter(out, "UTF-8"), sz);
  }

  /**
   * FileOutputStream truncates an existing file; these constructors have no append option.
   */
  public UTFWriter(String filename) throws UnsupportedEncodingException, FileNotFoundException {
    super(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"));
  }

  public UTFWriter(String filename, int sz) throws UnsupportedEncodingException, FileNotFoundException {
    super(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"), sz);
  }
}
