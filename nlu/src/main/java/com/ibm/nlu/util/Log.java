/*
 * Provides leveled console logging, with a verbosity setting and an in-memory record for each
 * instance, plus a shared default logger. Callers either use the static
 * logError/logWarning/logAppInfo/logInfo/logTrace helpers, which compare a message's level with
 * the chosen logger's logLevel, or the many instance overloads. Those overloads build
 * "Class.method message" text, may swap the text for a resource bundle entry by key, fill {n}
 * placeholders and then call the helpers. Every path ends in log(), which prints when the static
 * write flag is set and appends each non-empty message to the logger's logBuffer. A null logger
 * argument is replaced by the static defaultLogger, and execution positions come from the current
 * stack trace, read reflectively or parsed from printed text.
 */
package com.ibm.nlu.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Each instance holds its own verbosity, indent, timer and message buffer. The stack-trace lookup
 * state, resource bundle, output switches and default logger are static and shared by all
 * instances.
 */
public class Log {
	/**
	 * Starts true and is cleared the first time the reflective lookup or call throws; from then on
	 * both position methods use only the printed-trace parsing.
	 */
	private
	static boolean isGetStackTraceAvailable = true;
	
	/**
	 * Cached Method for Throwable.getStackTrace, filled lazily by whichever position method runs
	 * first and then reused by both.
	 */
	private
	static Method getStackTrace = null;
	
	/**
	 * Bundle read by the _info, _warn and _error overloads when a non-null key is given; it stays
	 * null unless set from outside, so a keyed call made before that throws NullPointerException.
	 */
	public
	static ResourceBundle resources = null;
	
	public static final String IGNORED = "<ignored>";

	/**
	 * Indent depth passed to Util.pad when doIndent is set, and also for the performance note in
	 * log().
	 */
	public int logIndent = -1;
	/**
	 * Verbosity threshold: a message is written only when this value is at least the message's
	 * level, so higher numbers show more. The default 25 lets errors, warnings and app info
	 * through but holds back info (30) and trace (40).
	 */
	protected int logLevel = LOGLEVEL_APPINFO;
	protected Timer timer = new Timer();
	
	/**
	 * Target for every call that passes a null logger; the no-argument trace() and entry() checks
	 * also read its level.
	 */
	private
	static Log defaultLogger = new Log();
	
	/**
	 * When true, log() prefixes each message with padding built from the logger's logIndent.
	 */
	public
	static boolean doIndent = false;
	/**
	 * Global output switch: false stops console printing, but log() still appends to logBuffer.
	 */
	public
	static boolean write = true;
	
	/**
	 * Record of every non-empty message this logger accepted, each followed by a "|" separator.
	 */
	public
	StringBuffer logBuffer = new StringBuffer();
	
	/**
	 * Levels are ordered so that a larger number means more detail; INFO and TRACE are derived
	 * from APPINFO, giving 30 and 40.
	 */
	public static final int LOGLEVEL_ERROR   = 10;
	public static final int LOGLEVEL_WARNING = 20;
	public static final int LOGLEVEL_APPINFO = 25;
	public static final int LOGLEVEL_INFO    = LOGLEVEL_APPINFO + 5;
	public static final int LOGLEVEL_TRACE   = LOGLEVEL_APPINFO + 15;
	
	/**
	 * Maps lowercase level names to their numbers for the string form of setLoggingVerbosity;
	 * HashMap lookup is case-sensitive, so "Trace" is not found.
	 */
	private
	static final Map logLevelMap = new HashMap();
	
	static {
		logLevelMap.put ("error",   new Integer (LOGLEVEL_ERROR));
		logLevelMap.put ("warning", new Integer (LOGLEVEL_WARNING));
		logLevelMap.put ("appinfo", new Integer (LOGLEVEL_APPINFO));
		logLevelMap.put ("info",    new Integer (LOGLEVEL_INFO));
		logLevelMap.put ("trace",   new Integer (LOGLEVEL_TRACE));
	}
	
	/**
	 * Central sink for every message path. The level check is done by the callers, not here, so
	 * anything reaching this method is emitted.
	 */
	public static void log (Log logger, String msg, boolean isError) {
		if (logger == null) logger = Log.defaultLogger;
		
		// The delta from the shared Timer.timer is checked before the empty-message return, so
		// even an empty message can produce the performance note when the logger is at trace level
		// and write is on.
		double delta = Timer.timer.getTimeStamp();
		
		if (delta > 25 && logger.logLevel >= LOGLEVEL_TRACE && write) {
			System.out.println ("" + Util.pad ("", "  ", logger.logIndent, true) + "(Performance) Time delta exceeds 10ms: " + delta + "ms");
		}
		
		// Empty text ends the call here. The level helpers pass "" instead of adding a prefix to
		// an empty msg, so such calls print nothing and add nothing to logBuffer.
		if (msg.length() == 0) return;
		
		if (doIndent) {
			msg = Util.pad ("", "  ", logger.logIndent, true) + msg;
		}
		
		// Errors go to stderr and everything else to stdout; both are gated by the same write
		// flag.
		if (isError) {
			if (write) {
				System.err.println (msg);
			}
		}
		else {
			if (write) {
				System.out.println (msg);
			}
		}
		
		// Appended whatever the value of write, so the buffer still records messages when printing
		// is off.
		logger.logBuffer.append (msg);
		logger.logBuffer.append ("|");
	}
	
	/**
	 * Unlike the other level helpers, this applies no logLevel check, so errors reach log() at any
	 * verbosity.
	 */
	public static void logError (Log logger, String msg) {
		log (logger, (msg.length() > 0) ? "ERROR: " + msg : "", true);
	}
	
	/**
	 * Index 1 makes the reported frame the code that called this one-argument overload, as traced
	 * in the two-argument version.
	 */
	public static void logExecutionPosition (Log log) {
		logExecutionPosition (log, 1);
	}
	
	/**
	 * Writes the source position of a caller's frame, and only when the logger is at trace level.
	 * index counts frames above this method: the array path reads element 1 + index, and element 0
	 * is this method itself. So index 1, passed from the one-argument overload, gives element 2,
	 * which is the code that called that overload.
	 */
	public static void logExecutionPosition (Log log, int index) {
		if (log == null) log = Log.defaultLogger;
		
		// Returns before any stack work when trace is off, so the cost of building a Throwable is
		// paid only at trace level.
		if (log.logLevel < LOGLEVEL_TRACE) return;

		String line = null;
	
		/*
		 * Try to determine the execution position simply by using
		 * Throwable.getStackTrace(), looked up reflectively.
		 */
		if (isGetStackTraceAvailable) {
			try {
				if (getStackTrace == null) {
					// The getStackTrace method is looked up once and cached in a static. Every
					// later call reuses it.
					getStackTrace = Throwable.class.getMethod ("getStackTrace");
				}
				
				// The trace is captured when the Throwable is constructed here, so the reflective
				// invoke below adds no frames to it.
				Throwable t = new Throwable();
				
				Object steList[] = (Object[])getStackTrace.invoke (t);
					
				// An index past the end of the trace throws here. Like any other exception in this
				// block, it clears the static flag for every later call of both position methods.
				line= steList[1 + index].toString();
			}
			catch (Exception e) {
				isGetStackTraceAvailable = false;
			}
		}
	
		if (! isGetStackTraceAvailable) {		
			/*
			 * Fall back to parsing the printed stack trace.
			 */
			try {
				// Throwing and catching gives a Throwable whose printed trace lists one "at" line
				// per frame, starting with this method.
				throw new Throwable();
			}
			catch (Throwable t) {
				StringWriter sw = new StringWriter();
				
				PrintWriter pw = new PrintWriter (sw, true);
				
				t.printStackTrace (pw);
				
				String stackTrace = sw.getBuffer().toString();
				
				int pos = 0;
				
				// Skips past 2 + index occurrences of "at". With index 1 the loop runs three
				// times, and pos ends just after the third marker, at the frame that is element 2
				// in the array path.
				for (int i = 0; i < (2 + index); i++) {
					pos = stackTrace.indexOf ("at", pos) + 2;
				}
				
				// The text from that point up to the next newline, trimmed, is the frame
				// description, in the same form as the array path's toString.
				line = stackTrace.substring (pos, stackTrace.indexOf ("\n", pos)).trim();
			}
		}
	
		// The logged line is "at " plus the frame, written through log() without a level prefix.
		if (line != null) {
			log (log, "at " + line, false);
		}
	}
	
	/**
	 * Returns the frame text by the same index rule as logExecutionPosition, but with no level
	 * check, so it walks the stack on every call. Element 0 here is this method, so
	 * getExecutionPosition(1) called from entry() or exit() names the code that called those.
	 */
	public static String getExecutionPosition (int index) {
		String line = null;
	
		/*
		 * Try to determine the execution position simply by using
		 * Throwable.getStackTrace(), looked up reflectively.
		 */
		if (isGetStackTraceAvailable) {
			try {
				if (getStackTrace == null) {
					getStackTrace = Throwable.class.getMethod ("getStackTrace");
				}
				
				Throwable t = new Throwable();
				
				Object steList[] = (Object[]) getStackTrace.invoke (t);
				
				line= steList[1 + index].toString();
			}
			catch (Exception e) {
				// Shares the static flag with logExecutionPosition, so a failure here also
				// switches that method to the parsing path.
				isGetStackTraceAvailable = false;
			}
		}
	
		if (! isGetStackTraceAvailable) {		
			/*
			 * Fall back to parsing the printed stack trace.
			 */
			try {
				throw new Throwable();
			}
			catch (Throwable t) {
				StringWriter sw = new StringWriter();
				
				PrintWriter pw = new PrintWriter (sw, true);
				
				t.printStackTrace (pw);
				
				String stackTrace = sw.getBuffer().toString();
				
				int pos = 0;
				
				// Same marker count as in logExecutionPosition, with the first "at" line now being
				// this method.
				for (int i = 0; i < (2 + index); i++) {
					pos = stackTrace.indexOf ("at", pos) + 2;
				}
				
				line = stackTrace.substring (pos, stackTrace.indexOf ("\n", pos)).trim();
			}
		}
	
		// The result carries the same "at " prefix that the logging variant writes.
		if (line != null) {
			return "at " + line;
		}
		
		return null;
	}
	
	/**
	 * Each level helper follows one pattern: substitute the default logger, compare its logLevel
	 * with the level constant, add a tag such as "APPINFO: " unless msg is empty, and pass the
	 * text to log() as a non-error.
	 */
	public static void logAppInfo (Log logger, String msg) {
		if (logger == null) logger = Log.defaultLogger;
		
		if (logger.logLevel >= LOGLEVEL_APPINFO) {
			log (logger, (msg.length() > 0) ? "APPINFO: " + msg : "", false);
		}
	}
	
	public static void logInfo (Log logger, String msg) {
		if (logger == null) logger = Log.defaultLogger;
		
		if (logger.logLevel >= LOGLEVEL_INFO) {
			log (logger, (msg.length() > 0) ? "INFO: " + msg : "", false);
		}
	}
	
	/**
	 * Every trace overload ends here, so trace text appears only at level 40 or above.
	 */
	public static void logTrace (Log logger, String msg) {
		if (logger == null) logger = Log.defaultLogger;
		
		if (logger.logLevel >= LOGLEVEL_TRACE) {
			log (logger, (msg.length() > 0) ? "TRACE: " + msg : "", false);
		}
	}
	
	/**
	 * Warnings go to stdout, not stderr, because isError is false.
	 */
	public static void logWarning (Log logger, String msg) {
		if (logger == null) logger = Log.defaultLogger;
		
		if (logger.logLevel >= LOGLEVEL_WARNING) {
			log (logger, (msg.length() > 0) ? "WARNING: " + msg : "", false);
		}
	}
	
	/**
	 * A name not in logLevelMap, or null, leaves the current level unchanged rather than failing.
	 */
	public static void setLoggingVerbosity (Log logger, String logLevel) {
		if (logger == null) logger = Log.defaultLogger;
		
		Integer verbosity = (Integer)Log.logLevelMap.get (logLevel);
		
		if (verbosity != null) {
			logger.logLevel = verbosity.intValue();
		}
	}
	
	/**
	 * Accepts any integer, including values between or beyond the named levels; for example 35
	 * enables info but not trace.
	 */
	public static void setLoggingVerbosity (Log logger, int logLevel) {
		if (logger == null) logger = Log.defaultLogger;
		
		logger.logLevel = logLevel;
	}
	
	public int getLoggingVerbosity () {
		return this.logLevel;
	}
	
	/**
	 * Reads the given logger, or the default one for null, whereas the instance overload above
	 * reads this instance.
	 */
	public static int getLoggingVerbosity (Log logger) {
		if (logger == null) logger = Log.defaultLogger;
		
		return logger.logLevel;
	}
	
	/**
	 * The public entry overloads capture the position here, one frame above, so the reported frame
	 * is the code that called the public overload. Only that position appears in the logged text;
	 * the names and params do not.
	 */
	public void entry (String className, String methodName, Object[] params) {
		String executionPosition = getExecutionPosition(1);
		entry ((Log)null, className, methodName, params, executionPosition);
	}
	
	public void entry (Object obj, String methodName, Object[] params) {
		String executionPosition = getExecutionPosition(1);
		entry ((Log)null, obj.getClass().getName(), methodName, params, executionPosition);
	}
	
	public void entry (Log log, Object obj, String methodName, Object[] params) {
		String executionPosition = getExecutionPosition(1);
		entry (log, obj.getClass().getName(), methodName, params, executionPosition);
	}
	
	public void entry (Log log, String className, String methodName, Object[] params) {
		String executionPosition = getExecutionPosition(1);
		entry (log, className, methodName, params, executionPosition);
	}
	
	/**
	 * Logs through log() directly with no level check, so entry lines appear at every verbosity,
	 * in the given logger or, for null, the default one.
	 */
	private void entry (Log log, String className, String methodName, Object[] params, String executionPosition) {
		log (log, "ENTRY: " + executionPosition, false);
	}
	
	/**
	 * Mirrors the entry overloads: the logged text holds only the caller's position, not the names
	 * or retValue.
	 */
	public void exit (String className, String methodName, Object retValue) {
		String executionPosition = getExecutionPosition(1);
		
		exit ((Log)null, className, methodName, retValue, executionPosition);
	}
	
	public void exit (Object obj, String methodName, Object retValue) {
		String executionPosition = getExecutionPosition(1);
		
		exit ((Log)null, obj.getClass().getName(), methodName, retValue, executionPosition);
	}
	
	public void exit (Log log, String className, String methodName, Object retValue) {
		String executionPosition = Log.getExecutionPosition(1);
		
		exit(log, className, methodName, retValue, executionPosition);
	}
	
	public void exit (Log log, Object obj, String methodName, Object retValue) {
		String executionPosition = getExecutionPosition(1);
		
		exit (log, obj.getClass().getName(), methodName, retValue, executionPosition);
	}
	
	/**
	 * The obj parameter receives the class name string from the public overloads.
	 */
	private void exit (Log log, Object obj, String methodName, Object retValue, String executionPosition) {	
		log (log, "EXIT: " + executionPosition, false);
	}
	
	/**
	 * The trace overloads without a Log argument pass null, so they use the default logger, not
	 * this instance.
	 */
	public void trace (String className, String methodName, String msg) {
		trace ((Log)null, className, methodName, msg);
	}
	
	public void trace (String className, String methodName, String msg, Object parm1) {
		trace ((Log)null, className, methodName, msg, parm1);
	}
	
	public void trace (String className, String methodName, String msg, Object[] parms) {
		trace ((Log)null, className, methodName, msg, parms);
	}
	
	public void trace (Object obj, String methodName, String msg) {
		trace ((Log)null, obj.getClass().getName(), methodName, msg);
	}
	
	public void trace (Object obj, String methodName, String msg, Object parm1) {
		trace ((Log)null, obj.getClass().getName(), methodName, msg, parm1);
	}
	
	public void trace (Object obj, String methodName, String msg, Object[] parms) {
		trace ((Log)null, obj.getClass().getName(), methodName, msg, parms);
	}
	
	public void trace (Log log, Object obj, String methodName, String msg) {
		trace (log, obj.getClass().getName(), methodName, msg);
	}
	
	/**
	 * Formats "Class.method() msg", passing the class name through Util.getRightOf with the full
	 * name as its third argument, then leaves the level check to logTrace.
	 */
	public void trace (Log log, String className, String methodName, String msg) {
		logTrace (log, Util.getRightOf (className, ".", className) + "." + methodName + "() " + msg);
	}
	
	/**
	 * The text, including the placeholder substitution, is built before logTrace checks the level.
	 */
	public void trace (Log log, String className, String methodName, String msg, Object parm1) {
		logTrace (log, Util.getRightOf (className, ".", className) + "." + methodName + "() " + subst (msg, parm1));
	}
	
	public void trace (Log log, String className, String methodName, String msg, Object[] parms) {
		logTrace (log, Util.getRightOf (className, ".", className) + "." + methodName + "() " + subst (msg, parms));
	}
	
	public void exception (Object obj, String methodName, Exception exception) {
		exception (obj.getClass().getName(), methodName, exception);
	}
	
	public void exception (Object obj, String methodName, Throwable exception) {
		exception (obj.getClass().getName(), methodName, exception);
	}
	
	/**
	 * Unlike the trace, info, warn and error overloads, which pass null, the exception overloads
	 * without a Log argument pass this instance, so its level and buffer are used.
	 */
	public void exception (String className, String methodName, Exception exception) {
		exception (this, className, methodName, exception);
	}
	
	public void exception (String className, String methodName, Throwable exception) {
		exception (this, className, methodName, exception);
	}
	
	public void exception (Log log, Object obj, String methodName, Exception exception) {
		exception (log, obj.getClass().getName(), methodName, exception);
	}
	
	public void exception (Log log, Object obj, String methodName, Throwable exception) {
		exception (log, obj.getClass().getName(), methodName, exception);
	}
	
	/**
	 * Logs "ERROR: Class.method message" through logError and then prints the stack trace with
	 * printStackTrace. A null exception message appears as "null" in the text through string
	 * concatenation.
	 */
	public void exception (Log log, String className, String methodName, Exception exception) {
		logError (log, Util.getRightOf (className, ".", className) + "." + methodName + " " + exception.getMessage());
		
		if (log == null || (log.logLevel >= LOGLEVEL_ERROR) && write) {
			exception.printStackTrace();
		}
	}
	
	public void exception (Log log, String className, String methodName, Throwable exception) {
		logError (log, Util.getRightOf(className, ".", className) + "." + methodName + " " + exception.getMessage());
		
		if (log == null || (log.logLevel >= LOGLEVEL_ERROR) && write) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * The info overloads all reduce to one of the three _info forms that take a Log. Names
	 * starting with an underscore take a resource key, and the plain ones pass key as null.
	 */
	public void info (Object obj, String methodName, String msg) {
		_info ((Log)null, obj.getClass().getName(), methodName, null, msg);
	}
	
	public void _info (Object obj, String methodName, String key, String msg) {
		_info ((Log)null, obj.getClass().getName(), methodName, key, msg);
	}
	
	public void info (Object obj, String methodName, String msg, Object parm1) {
		_info ((Log)null, obj.getClass().getName(), methodName, null, msg, parm1);
	}
	
	public void _info (Object obj, String methodName, String key, String msg, Object parm1) {
		_info ((Log)null, obj.getClass().getName(), methodName, key, msg, parm1);
	}
	
	public void info (Object obj, String methodName, String msg, Object[] parms) {
		_info ((Log)null, obj.getClass().getName(), methodName, null, msg, parms);
	}
	
	public void _info(Object obj, String methodName, String key, String msg, Object[] parms) {
		_info((Log)null, obj.getClass().getName(), methodName, key, msg, parms);
	}
	
	public void _info (String className, String methodName, String key, String msg) {
		_info ((Log)null, className, methodName, key, msg);
	}
	
	public void info (String className, String methodName, String msg) {
		_info ((Log)null, className, methodName, null, msg);
	}
	
	public void info (String className, String methodName, String msg, Object parm1) {
		_info ((Log)null, className, methodName, null, msg, parm1);
	}
	
	public void _info (String className, String methodName, String key, String msg, Object parm1) {
		_info ((Log)null, className, methodName, key, msg, parm1);
	}
	
	public void info (String className, String methodName, String msg, Object[] parms) {
		_info ((Log)null, className, methodName, null, msg, parms);
	}
	
	public void _info (String className, String methodName, String key, String msg, Object[] parms) {
		_info ((Log)null, className, methodName, key, msg, parms);
	}
	
	public void info (Log log, Object obj, String methodName, String msg) {
		_info (log, obj.getClass().getName(), methodName, null, msg);
	}
	
	public void _info (Log log, Object obj, String methodName, String key, String msg) {
		_info (log, obj.getClass().getName(), methodName, key, msg);
	}
	
	public void info (Log log, Object obj, String methodName, String msg, Object parm1) {
		_info (log, obj.getClass().getName(), methodName, null, msg, parm1);
	}
	
	public void _info (Log log, Object obj, String methodName, String key, String msg, Object parm1) {
		_info (log, obj.getClass().getName(), methodName, key, msg, parm1);
	}
	
	public void info (Log log, Object obj, String methodName, String msg, Object[] parms) {
		_info (log, obj.getClass().getName(), methodName, null, msg, parms);
	}
	
	public void _info (Log log, Object obj, String methodName, String key, String msg, Object[] parms) {
		_info (log, obj.getClass().getName(), methodName, key, msg, parms);
	}
	
	public void info (Log log, String className, String methodName, String msg) {
		_info (log, className, methodName, null, msg);
	}
	
	public void info (Log log, String className, String methodName, String msg, Object parm1) {
		_info (log, className, methodName, null, msg, parm1);
	}
	
	public void info (Log log, String className, String methodName, String msg, Object[] parms) {
		_info (log, className, methodName, null, msg, parms);
	}
	
	/**
	 * When key is null, msg is used as given. Otherwise the bundle text for key replaces msg
	 * entirely, so msg then has no effect; the level check happens in logInfo.
	 */
	public void _info (Log log, String className, String methodName, String key, String msg) {
		logInfo (log, Util.getRightOf (className, ".", className) + "." + methodName + " " + ((key == null) ? msg : resources.getString (key)));
	}
	
	/**
	 * The substitution runs on whichever text was chosen, so bundle entries can hold "{0}" too.
	 */
	public void _info (Log log, String className, String methodName, String key, String msg, Object parm1) {
		logInfo (log, Util.getRightOf (className, ".", className) + "." + methodName + " " + subst (key == null ? msg : resources.getString (key), parm1));
	}
	
	public void _info (Log log, String className, String methodName, String key, String msg, Object[] parms) {
		logInfo (log, Util.getRightOf (className, ".", className) + "." + methodName + " " + subst (key == null ? msg : resources.getString (key), parms));
	}
	
	/**
	 * The warn overloads follow the info pattern. The forms without a key route to warn or to
	 * _warn with key null, and all of them end in logWarning.
	 */
	public void warn (Object obj, String methodName, String msg) {
		warn ((Log)null, obj.getClass().getName(), methodName, msg);
	}
	
	public void _warn (Object obj, String methodName, String key, String msg) {
		_warn ((Log)null, obj.getClass().getName(), methodName, key, msg);
	}
	
	public void warn (Object obj, String methodName, String msg, Object parm1) {
		warn ((Log)null, obj.getClass().getName(), methodName, msg, parm1);
	}
	
	public void _warn (Object obj, String methodName, String key, String msg, Object parm1) {
		_warn ((Log)null, obj.getClass().getName(), methodName, key, msg, parm1);
	}
	
	public void warn (Object obj, String methodName, String msg, Object[] parms) {
		warn ((Log)null, obj.getClass().getName(), methodName, msg, parms);
	}
	
	public void _warn (Object obj, String methodName, String key, String msg, Object[] parms) {
		_warn ((Log)null, obj.getClass().getName(), methodName, key, msg, parms);
	}
	
	public void warn (String className, String methodName, String msg) {
		warn ((Log)null, className, methodName, msg);
	}
	
	public void _warn (String className, String methodName, String key, String msg) {
		_warn ((Log)null, className, methodName, key, msg);
	}
	
	public void warn (String className, String methodName, String msg, Object parm1) {
		warn ((Log)null, className, methodName, msg, parm1);
	}
	
	public void _warn (String className, String methodName, String key, String msg, Object parm1) {
		_warn ((Log)null, className, methodName, key, msg, parm1);
	}
	
	public void warn (String className, String methodName, String msg, Object[] parms) {
		warn ((Log)null, className, methodName, msg, parms);
	}
	
	public void _warn (String className, String methodName, String key, String msg, Object[] parms) {
		_warn ((Log)null, className, methodName, key, msg, parms);
	}
	
	public void warn (Log log, Object obj, String methodName, String msg) {
		warn (log, obj.getClass().getName(), methodName, msg);
	}
	
	public void _warn (Log log, Object obj, String methodName, String key, String msg) {
		_warn (log, obj.getClass().getName(), methodName, key, msg);
	}
	
	public void warn (Log log, Object obj, String methodName, String msg, Object parm1) {
		warn (log, obj.getClass().getName(), methodName, msg, parm1);
	}
	
	public void _warn (Log log, Object obj, String methodName, String key, String msg, Object parm1) {
		_warn (log, obj.getClass().getName(), methodName, key, msg, parm1);
	}
	
	public void warn (Log log, Object obj, String methodName, String msg, Object[] parms) {
		warn (log, obj.getClass().getName(), methodName, msg, parms);
	}
	
	public void _warn (Log log, Object obj, String methodName, String key, String msg, Object[] parms) {
		_warn (log, obj.getClass().getName(), methodName, key, msg, parms);
	}
	
	public void warn (Log log, String className, String methodName, String msg) {
		logWarning (log, Util.getRightOf (className, ".", className) + "." + methodName + " " + msg);
	}
	
	/**
	 * Same key rule as the _info variant: a non-null key takes its text from resources instead of
	 * msg.
	 */
	public void _warn (Log log, String className, String methodName, String key, String msg) {
		logWarning (log, Util.getRightOf (className, ".", className) + "." + methodName + " " + ((key == null) ? msg : resources.getString (key)));
	}
	
	public void warn (Log log, String className, String methodName, String msg, Object parm1) {
		_warn (log, className, methodName, null, msg, parm1);
	}
	
	public void _warn (Log log, String className, String methodName, String key, String msg, Object parm1) {
		logWarning (log, Util.getRightOf (className, ".", className) + "." + methodName + " " + subst (key == null ? msg : resources.getString (key), parm1));
	}
	
	public void warn (Log log, String className, String methodName, String msg, Object[] parms) {
		_warn (log, className, methodName, null, msg, parms);
	}
	
	public void _warn (Log log, String className, String methodName, String key, String msg, Object[] parms) {
		logWarning (log, Util.getRightOf (className, ".", className) + "." + methodName + " " + subst (key == null ? msg : resources.getString (key), parms));
	}
	
	/**
	 * The error overloads end in logError, which applies no level check. Their messages are
	 * therefore recorded in the logger's buffer at any verbosity and printed to stderr whenever
	 * write is on.
	 */
	public void error (Object obj, String methodName, String msg) {
		error ((Log)null, obj, methodName, msg);
	}
	
	public void _error (Object obj, String methodName, String key, String msg) {
		_error ((Log)null, obj, methodName, key, msg);
	}
	
	public void error (Object obj, String methodName, String msg, Object parm1) {
		error ((Log)null, obj, methodName, msg, parm1);
	}
	
	public void _error (Object obj, String methodName, String key, String msg, Object parm1) {
		_error ((Log)null, obj, methodName, key, msg, parm1);
	}
	
	public void error (Object obj, String methodName, String msg, Object[] parms) {
		_error ((Log)null, obj, methodName, null, msg, parms);
	}
	
	public void _error (Object obj, String methodName, String key, String msg, Object[] parms) {
		_error ((Log)null, obj, methodName, key, msg, parms);
	}
	
	public void error (String className, String methodName, String msg) {
		_error ((Log)null, className, methodName, null, msg);
	}
	
	public void _error (String className, String methodName, String key, String msg) {
		_error ((Log)null, className, methodName, key, msg);
	}
	
	public void error (String className, String methodName, String msg, Object parm1) {
		_error ((Log)null, className, methodName, null, msg, parm1);
	}
	
	public void _error (String className, String methodName, String key, String msg, Object parm1) {
		_error ((Log)null, className, methodName, key, msg, parm1);
	}
	
	public void error (String className, String methodName, String msg, Object[] parms) {
		_error ((Log)null, className, methodName, null, msg, parms);
	}
	
	public void _error (String className, String methodName, String key, String msg, Object[] parms) {
		_error ((Log)null, className, methodName, key, msg, parms);
	}
	
	public void error (Log log, Object obj, String methodName, String msg) {
		_error (log, obj.getClass().getName(), methodName, null, msg);
	}
	
	public void _error (Log log, Object obj, String methodName, String key, String msg) {
		_error (log, obj.getClass().getName(), methodName, key, msg);
	}
	
	public void error (Log log, Object obj, String methodName, String msg, Object parm1) {
		_error (log, obj.getClass().getName(), methodName, null, msg, parm1);
	}
	
	public void _error (Log log, Object obj, String methodName, String key, String msg, Object parm1) {
		_error (log, obj.getClass().getName(), methodName, key, msg, parm1);
	}
	
	public void error (Log log, Object obj, String methodName, String msg, Object[] parms) {
		_error (log, obj.getClass().getName(), methodName, null, msg, parms);
	}
	
	public void _error (Log log, Object obj, String methodName, String key, String msg, Object[] parms) {
		_error (log, obj.getClass().getName(), methodName, key, msg, parms);
	}
	
	public void error (Log log, String className, String methodName, String msg) {
		_error (log, className, methodName, null, msg);
	}
	
	public void _error (Log log, String className, String methodName, String key, String msg) {
		logError (log, Util.getRightOf (className, ".", className) + "." + methodName + " " + ((key == null) ? msg : resources.getString (key)));
	}
	
	public void error (Log log, String className, String methodName, String msg, Object parm1) {
		_error (log, className, methodName, null, msg, parm1);
	}
	
	public void _error (Log log, String className, String methodName, String key, String msg, Object parm1) {
		logError (log, Util.getRightOf (className, ".", className) + "." + methodName + " " + subst (key == null ? msg : resources.getString (key), parm1));
	}
	
	public void error (Log log, String className, String methodName, String msg, Object[] parms) {
		_error (log, className, methodName, null, msg, parms);
	}
	
	public void _error (Log log, String className, String methodName, String key, String msg, Object[] parms) {
		logError (log, Util.getRightOf (className, ".", className) + "." + methodName + " " + subst (key == null ? msg : resources.getString(key), parms));
	}

	/**
	 * Reports whether trace output is enabled on the default logger, not on this instance, so
	 * callers can skip building trace text.
	 */
	public boolean trace () {
		return defaultLogger.logLevel >= LOGLEVEL_TRACE;
	}
	
	/**
	 * Same test as trace(); the entry lines themselves are not gated by it.
	 */
	public boolean entry () {
		return defaultLogger.logLevel >= LOGLEVEL_TRACE;
	}
	
	/**
	 * Each "{i}" token, for i from 0 to params.length - 1, is handed to Util.replace in index
	 * order with the string form of params[i]; two params, for example, give the tokens "{0}" and
	 * then "{1}".
	 */
	private String subst (String str, Object[] params) {
		String result = str;
		
		for (int i = 0; i < params.length; i++) {
			result = Util.replace (result, "{" + i + "}", params[i].toString());
		}
		
		return result;
	}
	
	/**
	 * Only the "{0}" token is targeted, and a null param is passed to Util.replace as null rather
	 * than as the text "null".
	 */
	private String subst (String str, Object param) {
		return Util.replace (str, "{0}", (param == null) ? null : param.toString());
	}
}

/* end Log.java */
