/*
 * Reads a buffered stream to its end on a separate thread, then logs the text as one error.
 */
package com.ibm.nlu.util;

import java.io.BufferedInputStream;

class StreamErrorLogger extends Thread{
   private final BufferedInputStream err;

   StreamErrorLogger(BufferedInputStream bis){
     err = bis;
   }

   public void run(){
     String cerr = Util.streamToString(err);
     // Empty text logs no message, because logError passes an empty message through unprefixed.
     Log.logError(null, cerr);
   }
}
