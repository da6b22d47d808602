package com.ibm.nlu.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * File and stream helpers for the tools: path joining, copying, deleting and renaming.
 */
public class IO {

  /**
   * Copies everything from in to out, then closes both, so a process reading out sees the end
   * of its input. Errors are logged, not thrown.
   */
  public static void copy(InputStream in, OutputStream out) {
    try {
      append(in, out);
    } finally {
      try { in.close(); } catch (IOException e) { }
      try { out.close(); } catch (IOException e) { }
    }
  }

  /**
   * Copies everything from in to out and leaves both open, so more can follow on out.
   */
  public static void append(InputStream in, OutputStream out) {
    // read returns -1 only at end of stream. Shorter reads write just the bytes read.
    byte[] buf = new byte[8192];
    int len;
    try {
      while ((len = in.read(buf)) > -1) {
        out.write(buf, 0, len);
      }
      out.flush();
    } catch (IOException e) {
      // Bytes written before the error stay written, and out is not flushed.
      Log.logError(null, "IO.append: " + e.getLocalizedMessage());
    }
  }

  public static String join(String dir, String name) {
    // No separator is trimmed. join("a", "b") gives "a/b" where the separator is '/', and a dir
    // ending in a separator gets it twice.
    return dir + File.separator + name;
  }

  public static String join(String dir, String sub, String name) {
    return join(join(dir, sub), name);
  }

  /**
   * Deletes a file or a directory; a directory that is not empty is deleted only when recursive
   * is set. Returns false when nothing was deleted.
   */
  public static boolean delete(String path, boolean recursive) {
    return delete(new File(path), recursive);
  }

  private static boolean delete(File f, boolean recursive) {
    // listFiles returns null for a plain file, so files skip the loop.
    File[] kids = f.listFiles();
    if (recursive && kids != null) {
      for (int i = 0; i < kids.length; i++) {
        // Child results are ignored. If a child stays, the directory is not empty and f.delete()
        // returns false.
        delete(kids[i], true);
      }
    }
    return f.delete();
  }

  public static void rename(String from, String to) throws IOException {
    if (!new File(from).renameTo(new File(to))) {
      throw new IOException("Cannot rename " + from + " to " + to);
    }
  }

  public static BufferedWriter writer(String fileName, String encoding) throws IOException {
    // The file is created or truncated at once, and the caller must close the writer.
    return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), encoding));
  }

  /**
   * The text after the last '.' of the file name, without the dot; "" when there is none.
   */
  public static String getExtension(String fileName) {
    // Only the name part counts, so "a.b/c" gives "" and ".profile" gives "profile".
    String name = new File(fileName).getName();
    int pos = name.lastIndexOf('.');
    return pos < 0 ? "" : name.substring(pos + 1);
  }
}
