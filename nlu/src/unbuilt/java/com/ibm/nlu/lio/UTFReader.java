/*
 * A BufferedReader that always decodes its input stream as UTF-8, with an optional caller-chosen
 * buffer size in chars.
 */
package com.ibm.nlu.lio;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class UTFReader extends BufferedReader {

  public UTFReader(InputStream in) throws UnsupportedEncodingException {
    super(new InputStreamReader(in,"UTF-8"));
  }

  public UTFReader(InputStream in, int sz) throws UnsupportedEncodingException {
    super(new InputStreamReader(in,"UTF-8"),sz);
  }
}
