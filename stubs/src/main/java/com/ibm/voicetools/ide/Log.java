/*
 * Stand-in for the host voice toolkit's trace log: each message goes to java.util.logging, under
 * the class name of the object that logs it.
 */
package com.ibm.voicetools.ide;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

	public static void log(Object source, String message) {
		String name = source == null ? Log.class.getName() : source.getClass().getName();
		Logger.getLogger(name).logp(Level.INFO, name, null, message);
	}
}
