/*
 * Stand-in for the outside RAS library's trace logger (not served by any registry). Holds the
 * members that com.ibm.nlu.util.RASLog calls and hands entries, exits, trace texts and exceptions
 * on to java.util.logging at level FINER, whatever the trace type.
 */
package com.ibm.ras;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RASTraceLogger {

	private final Logger logger;

	public RASTraceLogger(String name) {
		logger = Logger.getLogger(name);
	}

	public boolean isLoggable(long type) {
		return logger.isLoggable(Level.FINER);
	}

	public void entry(long type, String className, String methodName, Object[] parms) {
		logger.entering(className, methodName, parms);
	}

	public void exit(long type, String className, String methodName, Object retValue) {
		logger.exiting(className, methodName, retValue);
	}

	public void trace(long type, String className, String methodName, String text) {
		logger.logp(Level.FINER, className, methodName, text);
	}

	public void trace(long type, String className, String methodName, String text, Object parm1) {
		logger.logp(Level.FINER, className, methodName, text, parm1);
	}

	public void trace(long type, String className, String methodName, String text, Object[] parms) {
		logger.logp(Level.FINER, className, methodName, text, parms);
	}

	public void exception(long type, String className, String methodName, Throwable t) {
		logger.throwing(className, methodName, t);
	}
}
