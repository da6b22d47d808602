/*
 * Wraps JDK character readers and writers in this package's line-oriented Reader and Writer
 * interfaces. Each overload that takes a file name or stream builds a java.io reader or writer and
 * passes it to one of the two factories taking a java.io type, which add a BufferedReader or
 * BufferedWriter of the given size, by default 8388608 chars. readlines drains a Reader into a
 * caller's collection. Callers own the returned objects and must close them; written text stays
 * buffered until flush or close.
 */
package com.ibm.nlu.lio;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collection;

/**<p>
* Utils for dealing with low level IO. We use a simpler IO stream
* reader and writer than the one built into Java so we can set the
* buffer size for content.
* </p>
*/
public class IO {
  private static final String LINE_SEPARATOR = System.getProperty("line.separator");
  /**
   * BufferedReader allocates a char array of this size as soon as it is built, so each open reader
   * holds that memory.
   */
  private static final int READER_BUFFER_SZ = 8388608;
  private static final int WRITER_BUFFER_SZ = 8388608;
  
  public static Reader reader( String fileName ) throws FileNotFoundException {
    return reader( fileName, READER_BUFFER_SZ );
  }
  
  /**
   * FileReader decodes with the platform default charset and opens the file here, so a missing
   * file fails before any buffer is made.
   */
  public static Reader reader( String fileName, int bufferSize ) throws FileNotFoundException {
    return reader( new FileReader( fileName ), bufferSize );
  }
  
  public static Reader reader( InputStream is ) {
    return reader( new InputStreamReader( is ), READER_BUFFER_SZ );
  }
  
  public static Reader reader( InputStream is, int bufferSize ) throws FileNotFoundException {
    return reader( new InputStreamReader( is ), bufferSize );
  }
  
  /**
   * enc must name a charset the JVM supports, otherwise UnsupportedEncodingException is thrown.
   */
  public static Reader reader( InputStream is, String enc ) throws UnsupportedEncodingException {
    return reader( new InputStreamReader( is, enc ), READER_BUFFER_SZ );
  }
  
  public static Reader reader( InputStream is, String enc, int bufferSize ) throws UnsupportedEncodingException {
    return reader( new InputStreamReader( is, enc ), bufferSize );
  }
  
  public static Reader reader( final java.io.Reader reader ) {
    return reader( reader,READER_BUFFER_SZ );
  }

  /**
   * Every reader overload ends here; bufferSize must be positive or BufferedReader throws
   * IllegalArgumentException.
   */
  public static Reader reader( final java.io.Reader reader, final int bufferSize ) {
    return new Reader() {
      private BufferedReader r = new BufferedReader( reader, bufferSize );
      
      public void close() throws IOException {
        r.close();
      }

      // readLine strips the line terminator and returns null at end of stream, which is the end
      // signal of the Reader interface.
      public String read() throws IOException {
        return r.readLine();
      }
      
    };
  }
  
  /**
   * Adds lines until read returns null and returns c itself; the reader is left open. For input
   * "a\nb\n", c gains "a" then "b".
   */
  public static Collection readlines( Collection c, Reader r ) throws IOException {
    String line = null;
    while( ( line = r.read() ) != null ) {
      c.add( line );
    }
    return c;
  }

  public static Writer writer( String fileName ) throws IOException {
    return writer( fileName, false, WRITER_BUFFER_SZ );
  }

  public static Writer writer( String fileName, boolean append ) throws IOException {
    return writer( fileName, append, WRITER_BUFFER_SZ );
  }

  /**
   * append true writes after the existing file content; false truncates the file first.
   */
  public static Writer writer( String fileName, boolean append, int bufferSize ) throws IOException {
    return writer( new FileWriter( fileName, append ), bufferSize );
  }
  
  public static Writer writer( OutputStream os, String enc, int bufferSize ) throws UnsupportedEncodingException {
    return writer( new OutputStreamWriter( os, enc ), bufferSize );
  }
  
  public static Writer writer( OutputStream os, int bufferSize ) {
    return writer( new OutputStreamWriter( os ), bufferSize );
  }

  public static Writer writer( java.io.Writer writer ) {
    return writer( writer, WRITER_BUFFER_SZ );
  }
  
	/**
	 * Every writer overload ends here; bufferSize must be positive, as for readers.
	 */
	public static Writer writer( final java.io.Writer writer, final int bufferSize ) {
		return new Writer() {
			private BufferedWriter w = new BufferedWriter( writer, bufferSize );

			public void write( String s ) throws IOException {
				w.write( s );
			}
			
			// Uses the system line separator, so written files differ by platform even though read
			// accepts any terminator.
			public void writeln( String s ) throws IOException {
				write( s );
				write( IO.LINE_SEPARATOR );
			}

			public void flush() throws IOException {
				w.flush();
			}
			
			// Closing also closes the wrapped writer and its underlying stream.
			public void close() throws IOException {
				w.flush();
				w.close();
			}
			
		}; 
	}
}
