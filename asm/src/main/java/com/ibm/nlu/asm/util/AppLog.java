package com.ibm.nlu.asm.util;

import com.ibm.nlu.util.Log;

/**
 * The application log of one dialog session: what the application logs through it (Log.logInfo(asm.appLog, ...)
 * and the like) collects in logBuffer, which LoggerPlugin writes to the session log each turn. Its
 * verbosity is set apart from the framework's log.
 */
public class AppLog extends Log {
	/**
	 * Target of the calls that pass a null AppLog.
	 */
	private static final AppLog defaultAppLog = new AppLog();

	/**
	 * A null appLog changes the shared default instance, so every caller that passes null shares
	 * that verbosity.
	 */
	public static void setLoggingVerbosity(AppLog appLog, int logLevel) {
		Log.setLoggingVerbosity(appLog == null ? defaultAppLog : appLog, logLevel);
	}
}
