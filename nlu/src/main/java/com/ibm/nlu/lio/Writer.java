package com.ibm.nlu.lio;

import java.io.IOException;

/**<p>
* Line-oriented writer, like a PrintWriter
* </p>
*/
public interface Writer {
  /**
   * Writes s followed by a line separator; the separator depends on the implementation.
   */
  public void writeln( String s ) throws IOException;
  public void write( String s ) throws IOException;
  public void close() throws IOException;
  public void flush() throws IOException;
}
