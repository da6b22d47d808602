package com.ibm.nlu.lio;

import java.io.IOException;

/**<p>
* Line-oriented reader I/O.
* </p>
*/
public interface Reader {
  /**<p>
  * @return The next line, or <code>null</code> if no more data.
  * @throws IOException If one occurs while reading.
  */
  public String read() throws IOException;

  /**<p>
  * @throws IOException If one occurs while closing the underlying reader.
  */
  public void close() throws IOException ;

}
