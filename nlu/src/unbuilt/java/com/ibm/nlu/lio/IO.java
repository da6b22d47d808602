/*
 * Static factories wrap file names, byte streams or existing java.io readers and writers into this
 * package's Reader and Writer types. Each overload funnels into reader(java.io.Reader,int) or
 * writer(java.io.Writer,int). Those two return anonymous implementations backed by a
 * BufferedReader or BufferedWriter, sized 8*1024*1024 unless the caller passes a size. read
 * returns one line per call, writeln appends the platform line separator, and close flushes before
 * closing.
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

public class IO {

  /**
   * Read once from the line.separator system property at class load, so writeln output uses the
   * platform's line ending.
   */
  private static final String LINE_SEPARATOR = System.getProperty("line.separator");

  /**
   * BufferedReader and BufferedWriter count this size in chars, not bytes.
   */
  private static final int READER_BUFFER_SZ = 8*1024*1024; // 8MB buffer
  private static final int WRITER_BUFFER_SZ = READER_BUFFER_SZ;

  public static Reader reader(String fileName) throws FileNotFoundException { return reader(fileName,READER_BUFFER_SZ); }
  /**
   * FileReader uses the platform default charset and throws FileNotFoundException when the file
   * cannot be opened. The enc overloads below pick the charset explicitly.
   */
  public static Reader reader(String fileName, int bufferSize) throws FileNotFoundException { return reader(new FileReader(fileName),bufferSize); }

  public static Reader reader(InputStream is) { return reader(new InputStreamReader(is),READER_BUFFER_SZ); }
  public static Reader reader(InputStream is, int bufferSize) throws FileNotFoundException { return reader(new InputStreamReader(is),bufferSize); }

  public static Reader reader(InputStream is, String enc) throws UnsupportedEncodingException { return reader(new InputStreamReader(is,enc),READER_BUFFER_SZ); }
  public static Reader reader(InputStream is, String enc, int bufferSize) throws UnsupportedEncodingException { return reader(new InputStreamReader(is,enc),bufferSize); }

  public static Reader reader(final java.io.Reader reader) { return reader(reader,READER_BUFFER_SZ); }
  /**
   * Every reader overload ends here. The returned object's read gives one line per call without
   * its terminator, and null once input is exhausted, as BufferedReader.readLine does.
   */
  public static Reader reader(final java.io.Reader reader, final int bufferSize) {
    try {
      return new Reader() {
        private BufferedReader r = new BufferedReader(reader, bufferSize);
        @Override public void         close() throws IOException {       r.close(); } // TODO: add error handling
        @Override public String read() throws IOException { return r.readLine(); } // TODO: add error handling
      };
    }
    finally {
      // TODO: error handling
    }
  }

  public static Writer writer(String fileName)                      throws IOException                      { return writer(fileName,false,WRITER_BUFFER_SZ);             }
  public static Writer writer(String fileName, boolean append)      throws IOException                      { return writer(fileName,append,WRITER_BUFFER_SZ);            }
  /**
   * With append true the file is opened for appending; otherwise it is truncated.
   */
  public static Writer writer(String fileName, boolean append, int bufferSize) throws IOException          { return writer(new FileWriter(fileName,append),bufferSize);  }

  public static Writer writer(OutputStream os,String enc, int bufferSize) throws UnsupportedEncodingException { return writer(new OutputStreamWriter(os,enc),bufferSize); }
  public static Writer writer(OutputStream os, int bufferSize)      { return writer(new OutputStreamWriter(os),bufferSize); }

  /**
   * Every writer overload ends here. Text stays in the buffer until it fills, flush is called or
   * close runs. close flushes first, so buffered text reaches the underlying writer before it
   * closes.
   */
  public static Writer writer(final java.io.Writer writer, final int bufferSize) {
    try {
      return new Writer() {
        private BufferedWriter w = new BufferedWriter(writer,bufferSize);
        @Override public void write  (String s) throws IOException { w.write(s); }
        // Goes through write so the separator lands in the same buffer, directly after s.
        @Override public void writeln(String s) throws IOException { write(s); write(LINE_SEPARATOR); }
        @Override public void    flush()        throws IOException { w.flush(); }
        @Override public void    close()        throws IOException { w.flush(); w.close(); }
      };
    }
    finally {
      // TODO: error handling
    }
  }
}
