package com.ibm.nlu.nlp.util;

import com.ibm.nlu.util.Util;

import java.net.URL;
import java.util.StringTokenizer;

public class EngineInitializer {
  public static String[] initializeEngineLibraries(Initializable initable){
    // A system property named after the implementing class lists libraries separated by commas.
    String libraries = System.getProperty(initable.getClass().getName(),"");
    String[] libs = getLibraries(libraries);
    // the property overrides the contents of getEngineLibraries
    if (libs.length == 0) {
      libs = initable.getEngineLibraries();
    }
    // Initialize the libraries
    String[] inited = new String[libs.length];
    for (int i=0; i < libs.length; i++) {
      String mapping;
      libraries= libs[i];
      // A "lib" prefix is dropped on .so and .a platforms, since the mapping adds it back.
      if(libraries.startsWith("lib") && (System.mapLibraryName("").endsWith(".so") ||
                                                 System.mapLibraryName("").endsWith(".a"))) {
        libraries = libraries.substring(3);
      }
      mapping = System.mapLibraryName(libraries);
      // An .a mapping is turned into a .so name, e.g. "libx.a" becomes "libx.so".
      if(mapping.endsWith(".a")) {
        mapping = mapping.substring( 0 ,mapping.lastIndexOf(".a"));
        mapping +="." + "so";
      }
      // A library bundled beside the class is loaded by URL; otherwise the system library path is
      // used.
      URL url = initable.getClass().getResource(mapping);
      if (url != null){
        try {
          synchronized (EngineInitializer.class) {
            // avoid race condition
            // the following call will only be executed if mapping
            // was found by the resource method above

            inited[i] = Util.loadOnce(url)?url.toString():null;
          }
        } catch (UnsatisfiedLinkError e) {
          // Each result slot holds the loaded URL or name, null, or the link error message, so one
          // failure does not stop the remaining libraries.
          inited[i] = e.getLocalizedMessage();
        }
      } else {
        try{
          System.loadLibrary(libraries);
          inited[i] = mapping;
        } catch ( UnsatisfiedLinkError e) {
          inited[i] = e.getLocalizedMessage();
        }
      }
    }
    return inited;
  }
  private static String[] getLibraries(String libraries) {
    StringTokenizer t = new StringTokenizer(libraries, ",", false);
    String[] tokens = new String[t.countTokens()];
    for (int i = 0; i<tokens.length; i++){
      tokens[i] = t.nextToken();
    }
    return tokens;
  }
  public static void main(String[] args){
    System.err.println(System.mapLibraryName("libjnicanon"));
  }
}
