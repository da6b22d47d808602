/*
 * Packs a directory tree into a zip archive, and unpacks an archive, read from a file or from a
 * stream, into a directory. zip walks the tree recursively through zipOne, naming each entry by
 * its path below the parent of the given directory, so the directory's own name becomes the first
 * path segment. Both unzip methods pass every entry through checkInside before creating anything
 * for it. An entry whose name resolves outside the destination therefore stops extraction with an
 * IOException, which the file-based variant wraps in a RuntimeException.
 */
package com.ibm.nlu.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zip {
  /**
   * Provides utils for zipping and unzipping files.
   */

  public final static Log log = LogFactory.create(Zip.class);

  /**
   * Zip the contents of a directory (and all its sub-directories) into a single
   * zip file.
   */
  public static void zip(String file, String dir) throws IOException{
    ZipOutputStream os = new ZipOutputStream (new FileOutputStream (file));
    File f = new File (dir);
    // With an empty base, the top directory's name leads every entry: zipping /a/b that holds a
    // file c yields the entry b/c.
    zipOne (os, f, "");
    os.close();
  }

  /**
   * Directories get no entry of their own and only files are written, so an empty directory leaves
   * nothing in the archive.
   */
  private static void zipOne (ZipOutputStream os, File f, String base) throws IOException{
    if (f.isDirectory()){ // add each file in directory
      File kids[] = f.listFiles();
      for (int i = 0; i < kids.length; i ++){
        zipOne (os, kids [i], base + f.getName() + "/");
      }
    }else{
      f.getName();
      ZipEntry e = new ZipEntry (base + f.getName());
      // putNextEntry closes any previous entry first, so each file's bytes land under its own
      // entry.
      os.putNextEntry(e);
      FileInputStream fs = new FileInputStream (f);
      IO.append (fs, os);
      fs.close();
    }
  }

  /**
   * Unzip all files in a zip file into a directory.  Will create the directory.
   */
  public static void unzip(String file, String destination){
    // Backslashes become forward slashes and a trailing slash is added so entry names can be
    // appended directly, e.g. C:\out plus the entry d/f.txt gives C:/out/d/f.txt.
    String base = destination.replace('\\','/') + "/";
    try{
      // Make sure the output directory exists
      new File (base).mkdirs();

      ZipFile zipFile = new ZipFile(file);

      for (Enumeration entries = zipFile.entries(); entries.hasMoreElements();){
        ZipEntry entry = (ZipEntry)entries.nextElement();
        // Runs before any directory or file is made for this entry, so a name such as ../x stops
        // extraction with nothing written for it; entries extracted earlier remain.
        checkInside(new File(base), new File(base + entry.getName()));

        if (entry.isDirectory()) {  // Make the directory

          new File (base + entry.getName()).mkdirs();

          continue;
        }

        // Creates the parent directories even when the archive has no directory entry for them, or
        // lists that entry after the files inside it.
        new File(new File (base + entry.getName()).getParent()).mkdirs();
        if (log.trace()) {
          log.trace(Zip.class.getName(),"unzip","Extracting file: " + base + entry.getName());
        }
        IO.copy(
            zipFile.getInputStream(entry),
            new BufferedOutputStream(new FileOutputStream(base + entry.getName()))
        );

      }

      zipFile.close();

    }catch (IOException e){
      // Callers get an unchecked exception carrying only the original message, such as the
      // checkInside text.
      throw new RuntimeException (e.getMessage());
    }
  }

  /**
   * Unpack all entries of a zip stream into a directory.  Will create the directory.
   */
  public static void unzip(ZipInputStream zin, File base) throws IOException {
      BufferedOutputStream out;
      // One 4096-byte buffer is reused for every entry.
      byte[] buf = new byte[4096];
      // Make the output directory if if doesn't already exist
      base.mkdirs();

      // getNextEntry moves the stream to the start of the next entry's data and returns null after
      // the last entry.
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            checkInside(base, new File(base, e.getName()));
            if (e.isDirectory()) {
              new File(base, e.getName()).mkdirs();
              continue;
            }
            File ofile = new File(base, e.getName());
            new File(ofile.getParent()).mkdirs();
            if (log.trace()) {
              log.trace(Zip.class.getName(), "unzip", "Extracting file: " + ofile.getName());
            }
            out = new BufferedOutputStream(new FileOutputStream(ofile));

            // ZipInputStream.available() returns 0 only after the end of the current entry has
            // been reached, so the loop copies until then; the last read can return -1, which the
            // check below skips.
            for (int nb; zin.available() != 0;) {
              nb=zin.read(buf);
              if (nb != -1) {
                out.write(buf, 0, nb);
              }
            }
            out.close();
            zin.closeEntry();
        }
  }

  /**
   * Zips one fixed directory into one fixed file path; the command-line arguments are not read.
   */
  public static void main (String args[]) throws IOException{
    zip ("/home/someuser/junk.zip", "/usr/project/nlu/nluapps/wpsdemo/balance/parser/runtime");
  }

  /**
   * Both paths are canonicalised, which resolves .. segments and symbolic links, and the target
   * must equal the root or start with the root plus a separator; adding the separator keeps
   * /out2/x from passing as inside /out.
   */
  private static void checkInside(File dir, File target) throws IOException {
    String root = new File(dir, "").getCanonicalPath();
    String path = target.getCanonicalPath();
    String prefix = root.endsWith(File.separator) ? root : root + File.separator;
    if (!path.equals(root) && !path.startsWith(prefix)) {
      throw new IOException("Zip entry is outside of the target directory: " + target.getPath());
    }
  }
}
