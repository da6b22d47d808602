/*
 * Stand-in for the outside RAS library's message logger (not served by any registry). Holds the
 * members that com.ibm.nlu.util.RASLog and RASLogFactory call, and hands every message on to
 * java.util.logging: type 1 is INFO, 2 WARNING, 4 SEVERE. Texts use {0}-style placeholders; keyed
 * messages are looked up in the bundle named by setMessageFile.
 */
package com.ibm.ras;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RASMessageLogger {

	private final Logger logger;

	private String messageFile;

	public RASMessageLogger(String name) {
		logger = Logger.getLogger(name);
	}

	public void setMessageFile(String messageFile) {
		this.messageFile = messageFile;
	}

	public void textMessage(long type, String className, String methodName, String text) {
		textMessage(type, className, methodName, text, (Object[]) null);
	}

	public void textMessage(long type, String className, String methodName, String text, Object parm1) {
		textMessage(type, className, methodName, text, new Object[] { parm1 });
	}

	public void textMessage(long type, String className, String methodName, String text, Object[] parms) {
		logger.logp(level(type), className, methodName, text, parms);
	}

	public void message(long type, String className, String methodName, String key) {
		message(type, className, methodName, key, (Object[]) null);
	}

	public void message(long type, String className, String methodName, String key, Object parm1) {
		message(type, className, methodName, key, new Object[] { parm1 });
	}

	public void message(long type, String className, String methodName, String key, Object[] parms) {
		logger.logrb(level(type), className, methodName, messageFile, key, parms);
	}

	private static Level level(long type) {
		if (type >= 4L) return Level.SEVERE;
		if (type >= 2L) return Level.WARNING;
		return Level.INFO;
	}
}
