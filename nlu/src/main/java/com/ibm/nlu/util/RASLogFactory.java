/*
 * Builds loggers backed by RAS message and trace loggers. The three-argument createLog gets both
 * loggers from the RAS Manager, points the message logger at the resources bundle, and wraps them
 * in a RASLog together with a log from DefaultLogFactory. Each result is cached in the static
 * loggers table by component name. The two-argument form hands off to LogFactory.create.
 */
package com.ibm.nlu.util;

import com.ibm.ras.RASMessageLogger;
import com.ibm.ras.RASTraceLogger;
import com.ibm.websphere.ras.Manager;

import java.util.Hashtable;

public class RASLogFactory extends LogFactory {
	private Log log;

	public static final String ORGANIZATION = "IBM";
	public static final String PRODUCT = "CAW";
	public static final String resources = "resources.DefaultMessages";

	public static Hashtable loggers = new Hashtable();

	/* (non-Javadoc)
	 * @see com.ibm.nlu.util.LogFactory#createLog(java.lang.String, java.lang.String)
	 */
	public Log createLog(String componentName, String className) {
		return LogFactory.create(componentName, className);
	}

	/* (non-Javadoc)
	 * @see com.ibm.nlu.util.LogFactory#createLog(java.lang.String, java.lang.String, java.lang.String)
	 */
	public Log createLog(
		String componentName,
		String shortName,
		String className) {

		Log.write = false;

		Manager mgr = Manager.getManager();
		RASMessageLogger msgLogger = null;
		RASTraceLogger trcLogger = null;

		// The cache key is componentName only, so a later call with the same component returns the
		// first RASLog, whatever shortName or className it passes.
		if (loggers.containsKey(componentName))
			return (RASLog) loggers.get(componentName);

		msgLogger =
			mgr.createRASMessageLogger(ORGANIZATION, PRODUCT, componentName, shortName);
		trcLogger =
			mgr.createRASTraceLogger(ORGANIZATION, PRODUCT, componentName, shortName);

		msgLogger.setMessageFile(resources);
		// Built under the same component and class name, and passed to the RASLog together with
		// both RAS loggers.
		Log defaultLog = new DefaultLogFactory().createLog(componentName, className);
		RASLog rasLog = new RASLog(msgLogger, trcLogger, defaultLog);
		loggers.put(componentName, rasLog);
		return rasLog;
	}

}
