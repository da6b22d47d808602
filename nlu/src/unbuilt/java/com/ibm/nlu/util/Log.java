package com.ibm.nlu.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Log contains methods for recording error, warning, trace, and performance information.  Messages are
 * appended to an internal logBuffer of the logger.
 * Performance information is reported when elapsed time exceeds 10ms, when the log level is set to LOGLEVEL_TRACE
 * or 100ms when when log level set to LOGLEVEL_APPINFO
 */
public class Log {


	/**
	 * Cleared after the first reflective failure, so later calls go straight to parsing the
	 * printed trace.
	 */
	private static boolean isGetStackTraceAvailable = true;
	private static Method getStackTrace = null;



	/** The indentation depth used when <code>doIndent</code> is set. */
	public int logIndent = -1;

	/** the current log level. */
	protected int logLevel = Log.LOGLEVEL_APPINFO;


	/** Performance timer */
	protected Timer timer = new Timer();

	/**
	 * Used whenever a static method is given a null logger; all such callers share its buffer and
	 * level.
	 */
	private static Log defaultLogger = new Log();


	/**
	 * Static, so indentation is turned on or off for every logger at once.
	 */
	public static boolean doIndent = false;





	/** synchronized buffer for the log messages */
	public StringBuffer logBuffer = new StringBuffer();


	/** Log level indicating that only errors are logged. */
	public static final int LOGLEVEL_ERROR = 10;
	/** Log level indicating that only errors and warnings are logged. */
	public static final int LOGLEVEL_WARNING = 20;
	/**
	 * Log level indicating that errors, warnings, application disambiguation information and timers are logged.
	 */
	public static final int LOGLEVEL_APPINFO = 25;
	/** Log level indicating that errors, warnings, application information and timers are logged. */
	public static final int LOGLEVEL_INFO = 30;
	/** Log level indicating that all information is logged. */
	public static final int LOGLEVEL_TRACE = 40;

	// name to value map
	private static final Map logLevelMap = new HashMap();
	static {
		// Names are matched exactly, so "Error" or "TRACE" is not recognised.
		logLevelMap.put("error", new Integer(LOGLEVEL_ERROR));
		logLevelMap.put("warning", new Integer(LOGLEVEL_WARNING));
		logLevelMap.put("appinfo", new Integer(LOGLEVEL_APPINFO));
		logLevelMap.put("info", new Integer(LOGLEVEL_INFO));
		logLevelMap.put("trace", new Integer(LOGLEVEL_TRACE));
	}




	private static final String msgAt = "at ";
	private static final String msgError = "ERROR: ";
	private static final String msgWarning = "WARNING: ";
	private static final String msgAppInfo = "APPINFO: ";
	private static final String msgInfo = "INFO: ";
	private static final String msgTrace = "TRACE: ";

	/**
	 * Internal method to log messages.
	 * @param logger	the logger; if null, the default logger is used
	 * @param msg	the message to log
	 * @param isError	<code>true</code> to print the message to standard error
   */
	public static void log(Log logger, String msg, boolean isError) {

		if (logger == null)
			logger = defaultLogger;


		// The performance check runs before the level filters of the callers, and also for empty
		// messages.
		double delta = Timer.timer.getTimeStamp();
		// At TRACE the 10ms threshold applies; at APPINFO and INFO only the 100ms one does; at
		// WARNING or ERROR neither does.
		if (delta > 10 && logger.logLevel >= LOGLEVEL_TRACE) {
			System.out.println(Util.pad("", "  ", logger.logIndent, true) + "(Performance) Time delta exceeds 10ms: " + delta + "ms");
		}
		else if (delta > 100 && logger.logLevel >= LOGLEVEL_APPINFO) {
			System.out.println(Util.pad("", "  ", logger.logIndent, true) + "(Performance) Time delta exceeds 100ms: " + delta + "ms");
		}

		// An empty message is neither printed nor buffered; the logX methods pass "" for empty
		// input so no bare prefix appears.
		if (msg.length() == 0)
			return;

		if (doIndent) {
			msg = Util.pad("", "  ", logger.logIndent, true) + msg;
		}

		// first log to the console
		if (isError) {
			System.err.println(msg);
		}
		else {
			System.out.println(msg);
		}

		// then log to the buffer
		logger.logBuffer.append(msg);
		// Entries are separated by "|", so a message containing "|" cannot be split back apart
		// reliably.
		logger.logBuffer.append("|");

	}	// /static void log(logger, msg, isError)



	/**
	 * Log an error message, prefixed with 'ERROR: '.
	 * @param logger	the logger; if null, the default logger is used
	 * @param message	the error message
	 */
	public static void logError(Log logger, String message)
	{
		// Errors are logged at every level, with no level check, and go to standard error.
		log(logger, message.length() > 0 ? msgError + message : "", true);
	}	// /static void logError(logger, message)




	/**
	 * Log the position in the executing code from which the caller was called.
	 * The position is determined by accessing the Java environment's calling stack.
	 * @param logBuffer	the logger; if null, the default logger is used
	 */
	public static void logExecutionPosition(Log logBuffer)
	{
		// Skips one further frame so the reported position is this overload's caller.
		logExecutionPosition(logBuffer, 1);
	}	// /static void logExecutionPosition(logBuffer)
	/**
	 * Log the position in the executing code from which the caller was called.
	 * The position is determined by accessing the Java environment's calling stack.
	 * @param logger	the logger; if null, the default logger is used
	 * @param stackIndex	the number of further stack entries to skip
	 */
	public static void logExecutionPosition(Log logger, int stackIndex)
	{

		if (logger == null)
			logger = defaultLogger;


		//
		//  don't even bother with creating a stack trace if tracing is disabled
		//

		if (logger.logLevel < LOGLEVEL_TRACE)
			return;


		// create a stack trace

		String line = null;

		// The stack frame lookup is skipped entirely below TRACE level.
		if (isGetStackTraceAvailable) {


			try {
				// Throwable.getStackTrace() is looked up and invoked reflectively;
				// the method is cached after the first lookup
				if (getStackTrace == null) {
					Class throwableClass = classForName("java.lang.Throwable");
					getStackTrace = throwableClass.getMethod("getStackTrace", new Class[0]);
				}

				Throwable t = new Throwable();
				// Index 0 is this method, so 1 + stackIndex selects the frame stackIndex steps
				// above the direct caller.
				Object[] steList = (Object[]) getStackTrace.invoke (t, new Object[0]);
				// skip the entry of this method
				line = steList[1 + stackIndex].toString();

			} catch (Exception e) {
				// Any failure, including an index past the end of the trace, switches this whole
				// class to the fallback for the rest of the run.
				isGetStackTraceAvailable = false;
			}
		}

		if (!isGetStackTraceAvailable) {
			// fall back to parsing the printed stack trace
			try {
				throw new Throwable();
			}
			catch (Throwable t) {
				StringWriter sw = new StringWriter();
				t.printStackTrace(new PrintWriter(sw, true));
				String stackTrace = sw.getBuffer().toString();

				int pos=0;
				for(int i = 0; i < 2 + stackIndex; i++) {
					// Searches the plain substring "at", so class or method names containing "at"
					// can shift which frame is picked.
					pos  = stackTrace.indexOf("at", pos) + 2;
				}
				// Throws StringIndexOutOfBoundsException if no newline follows the chosen
				// position.
				line = stackTrace.substring(pos, stackTrace.indexOf("\n", pos)).trim();
			}
		}

		if (line != null) {
			log(logger, msgAt + line, false);
		}


	}	// logExecutionPosition(logger, stackIndex)




	/**
	 * Log a message, prefixed with 'APPINFO: ' This is intended for application "disambiguation"
	 * messages which are logged at the APPINFO log levels.
	 * @param logger	the logger; if null, the default logger is used
	 * @param message	the appinfo message
	 */
	public static void logAppInfo(Log logger, String message)
	{
		if (logger == null)
			logger = defaultLogger;

		if (logger.logLevel >= LOGLEVEL_APPINFO) {
			log(logger, message.length() > 0 ? msgAppInfo + message : "", false);
		}

	}	// /static void logAppInfo(logger, message)




	/**
	 * Log an INFO message, prefixed with 'INFO: '. This is intended to log application and system
	 * related information.
	 * @param logger	the logger; if null, the default logger is used
	 * @param message	the info message
	 */
	public static void logInfo(Log logger, String message)
	{
		if (logger == null)
			logger = defaultLogger;

		if (logger.logLevel >= LOGLEVEL_INFO) {
			log(logger, message.length() > 0 ? msgInfo + message : "", false);
		}

	}	// /static void logInfo(logger, message)




	/**
	 * Log a Trace message, prefixed with 'TRACE: '. This is intended for debugging purposes and is logged
	 * at the LOGLEVEL_TRACE log level.
	 * @param logger	the logger; if null, the default logger is used
	 * @param message	the trace message
	 */
	public static void logTrace(Log logger, String message)
	{
		if (logger == null)
			logger = defaultLogger;

		if (logger.logLevel >= LOGLEVEL_TRACE) {
			log(logger, message.length() > 0 ? msgTrace + message : "", false);
		}

	}	// /static void logTrace(logger, message)




	/**
	 * Log a warning message, prefixed with 'WARNING: '.
	 * @param logger	the logger; if null, the default logger is used
	 * @param message	the warning message
	 */
	public static void logWarning(Log logger, String message)
	{
		if (logger == null)
			logger = defaultLogger;

		if (logger.logLevel >= LOGLEVEL_WARNING) {
			log(logger, message.length() > 0 ? msgWarning + message : "", false);
		}


	}	// /static void logWarning(logger, message)




	/**
	 * Set the logging verbosity according to the logging verbosity name.
	 * @param loggingVerbosityName	one of <code>"error"</code>, <code>"warning"</code>,
	 *  <code>"appinfo"</code>, <code>"info"</code>, or <code>"trace"</code>
	 */
	public static void setLoggingVerbosity(Log logger, String loggingVerbosityName) {

		if (logger == null)
			logger = defaultLogger;

		Integer logLevel = (Integer)Log.logLevelMap.get(loggingVerbosityName);
		if (logLevel != null) {
			// An unknown name leaves the level unchanged.
			logger.logLevel = logLevel.intValue();
		}
	}	// /setLoggingVerbosity(logger, loggingVerbosityName)




	/**
	 * Set the logging verbosity level.
	 * @param loggingVerbosity	one of <code>LOGLEVEL_ERROR</code>, <code>LOGLEVEL_WARNING</code>,
	 * <code>LOGLEVEL_APPINFO</code>, <code>LOGLEVEL_INFO</code>, or <code>LOGLEVEL_TRACE</code>
	 */
	public static void setLoggingVerbosity(Log logger, int loggingVerbosity) {

		if (logger == null)
			logger = defaultLogger;

		// Any int is accepted; levels only need to compare with the LOGLEVEL constants.
		logger.logLevel = loggingVerbosity;


	}	// /setLoggingVerbosity(logger, loggingVerbosity)


	/**
	 * Retrieves the current logging verbosity level.
	 */
	public int getLoggingVerbosity() {


		return this.logLevel;

	}	// /getLoggingVerbosity()

	public static int getLoggingVerbosity(Log logger) {

		if (logger == null)
			logger = defaultLogger;

		return logger.logLevel;

	}	// /static getLoggingVerbosity(logger)






	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an Error.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}



}	// /class Log
