/*
 * A BufferedReader that decodes its input as UTF-8 rather than with the platform default charset,
 * built either around a caller's stream or around a file it opens itself. Constructors taking sz
 * set the buffer size; the others use the BufferedReader default.
 */
package com.ibm.nlu.lio;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**<p>
* Read lines from UTF encoded streams
* </p>
*/
public class UTFReader extends BufferedReader {
  public UTFReader(InputStream in) throws UnsupportedEncodingException {
    super(new InputStreamReader(in, "UTF-8"));
  }

  public UTFReader(InputStream in, int sz) throws UnsupportedEncodingException {
    super(new InputStreamReader(in, "UTF-8"), sz);
  }

  /**
   * Opens the file here, so a missing file raises FileNotFoundException; closing this reader
   * closes that stream.
   */
  public UTFReader(String filename) throws UnsupportedEncodingException, FileNotFoundException {
    super(new InputStreamReader(new FileInputStream(filename), "UTF-8"));
  }

  public UTFReader(String filename, int sz) throws UnsupportedEncodingException, FileNotFoundException {
    super(new InputStreamReader(new FileInputStream(filename), "UTF-8"), sz);
  }
}
