/*
 * Adapts a pair of RAS loggers to the Log interface and can echo each call to a second Log. Entry,
 * exit, trace and exception calls go to the trace logger with a fixed type mask per kind, while
 * info, warn and error go to the message logger with masks 1, 2 and 4. Overloads that take an
 * Object reduce it to its runtime class name and delegate to the String form, so every path ends
 * in one of a few four- or five-argument methods. The underscore variants log by message key when
 * a key is given and fall back to the plain text when the key is null. Entry, exit and trace
 * overloads without a Log argument use the stored secondary log, while info, warn and error
 * overloads without one reach only the message logger.
 */
package com.ibm.nlu.util;

import com.ibm.ras.RASMessageLogger;
import com.ibm.ras.RASTraceLogger;

/**
 * Implementation which wraps RAS message and trace loggers and provides
 * required methods.
 *
 */
public class RASLog extends Log {

    /**
     * Receives every info, warn and error call; each message method dereferences it without a
     * check, so a null here fails on the first such call.
     */
    RASMessageLogger messageLogger;

    /**
     * Receives entry, exit, trace and exception calls and answers the trace() and entry() level
     * checks; those paths need it to be non-null.
     */
    RASTraceLogger traceLogger;

    /**
     * Secondary log used by the entry, exit and trace overloads that take no Log argument; it may
     * be null, in which case only the RAS trace logger sees those calls.
     */
    Log log;

    /**
     * @param messageLogger
     * @param traceLogger
     * @param log
     */
    public RASLog(RASMessageLogger messageLogger, RASTraceLogger traceLogger,
            Log log) {
        // Stores the three collaborators exactly as given with no checks, so a null surfaces only
        // when a method first uses that field.
        super();
        this.messageLogger = messageLogger;
        this.traceLogger = traceLogger;
        this.log = log;
    }

    /**
     * @see Log#entry(java.lang.String,
     *      java.lang.String, java.lang.Object[])
     */
    public void entry(String className, String methodName, Object[] params) {
        // Passes the stored secondary log so the event reaches both the trace logger and, when
        // set, that log.
        entry(this.log, className, methodName, params);
    }

    /**
     * @see Log#entry(java.lang.Object,
     *      java.lang.String, java.lang.Object[])
     */
    public void entry(Object obj, String methodName, Object[] params) {
        // Goes through the four-argument Object form, which resolves the runtime class name; an
        // ArrayList instance, for example, is logged as "java.util.ArrayList".
        entry(this.log, obj, methodName, params);
    }

    /**
     * @see Log#entry(com.ibm.nlu.util.Log,
     *      java.lang.String, java.lang.String, java.lang.Object[])
     */
    public void entry(Log log, String className, String methodName,
            Object[] params) {
        // Mask 4 is the value entry() checks with isLoggable, so callers can skip building params
        // when entry() returns false.
        this.traceLogger.entry(4L, className,
                methodName, params);
        // The null check lets this one method serve both callers that pass a secondary log and
        // callers that pass none.
        if (log != null) {
            // The secondary log gets its three-argument form, which carries no further Log
            // argument.
            log.entry(className, methodName, params);
        }
    }

    /**
     * @see Log#entry(com.ibm.nlu.util.Log,
     *      java.lang.Object, java.lang.String, java.lang.Object[])
     */
    public void entry(Log log, Object obj, String methodName, Object[] params) {
        // getClass() is called on obj, so a null obj throws NullPointerException before anything
        // is logged.
        entry(log, obj.getClass().getName(), methodName, params);
    }

    /**
     * @see Log#exit(java.lang.String,
     *      java.lang.String, java.lang.Object)
     */
    public void exit(String className, String methodName, Object retValue) {
        // As with entry, the stored secondary log is passed so exit events are mirrored to it.
        this.exit(this.log, className, methodName, retValue);
    }

    /**
     * @see Log#exit(java.lang.Object,
     *      java.lang.String, java.lang.Object)
     */
    public void exit(Object obj, String methodName, Object retValue) {
        this.exit(this.log, obj, methodName, retValue);
    }

    /**
     * @see Log#exit(com.ibm.nlu.util.Log,
     *      java.lang.String, java.lang.String, java.lang.Object)
     */
    public void exit(Log log, String className, String methodName,
            Object retValue) {
        // Exit shares mask 4 with entry, so a single level setting turns both on or off together.
        this.traceLogger.exit(4L, className,
                methodName, retValue);
        // Skipped when no secondary log was given, leaving the trace logger as the only output.
        if (log != null) {
            log.exit(className, methodName, retValue);
        }
    }

    /**
     * @see Log#exit(com.ibm.nlu.util.Log,
     *      java.lang.Object, java.lang.String, java.lang.Object)
     */
    public void exit(Log log, Object obj, String methodName, Object retValue) {
        // Resolves the runtime class name of obj and reuses the String overload, which needs obj
        // to be non-null.
        this.exit(log, obj.getClass().getName(), methodName, retValue);
    }

    /**
     * @see Log#trace(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    public void trace(String className, String methodName, String msg) {
        // Passes the stored secondary log, unlike info, warn and error without a Log argument,
        // which do not echo.
        this.trace(this.log, className, methodName, msg);
    }

    /**
     * @see Log#trace(java.lang.Object,
     *      java.lang.String, java.lang.String)
     */
    public void trace(Object obj, String methodName, String msg) {
        // The class name is taken from the object's runtime class, so a subclass instance is
        // logged under the subclass name.
        this.trace(this.log, obj.getClass().getName(), methodName, msg);
    }

    /**
     * @see Log#trace(com.ibm.nlu.util.Log,
     *      java.lang.String, java.lang.String, java.lang.String)
     */
    public void trace(Log log, String className, String methodName, String msg) {
        // Mask 16 is what trace() checks, so it serves as the guard for every trace overload in
        // this class.
        this.traceLogger.trace(16L, className, methodName,
                msg);
        if (log != null) {
            // The secondary log receives the same class, method and message, with no second Log
            // argument.
            log.trace(className, methodName, msg);
        }
    }

    /**
     * One-parameter trace; parm1 goes unchanged to both the trace logger and the secondary log,
     * and no form without a Log argument exists for this shape here.
     */
    public void trace(Log log, String className, String methodName, String msg,
            Object parm1) {
        this.traceLogger.trace(16L, className, methodName,
                msg, parm1);
        if (log != null) {
            log.trace(className, methodName, msg, parm1);
        }
    }

    /**
     * Array form of the same; parms is handed on as one array rather than being spread over
     * separate arguments.
     */
    public void trace(Log log, String className, String methodName, String msg,
            Object[] parms) {
        this.traceLogger.trace(16L, className, methodName,
                msg, parms);
        if (log != null) {
            log.trace(className, methodName, msg, parms);
        }
    }

    /**
     * @see Log#trace(com.ibm.nlu.util.Log,
     *      java.lang.Object, java.lang.String, java.lang.String)
     */
    public void trace(Log log, Object obj, String methodName, String msg) {
        // Reduces obj to its class name and reuses the four-argument String form, keeping the same
        // mask and forwarding rule.
        this.trace(log, obj.getClass().getName(), methodName, msg);
    }

    /**
     * @see Log#exception(java.lang.Object,
     *      java.lang.String, java.lang.Exception)
     */
    public void exception(Object obj, String methodName, Exception exception) {
        // Reduces obj to its class name and goes through the String form, which substitutes this
        // instance as the log argument.
        this.exception(obj.getClass().getName(), methodName, exception);
    }

    /**
     * Throwable overload of the form above; Java picks it for arguments typed as Throwable and the
     * Exception overload for arguments typed as Exception.
     */
    public void exception(Object obj, String methodName, Throwable exception) {
        this.exception(obj.getClass().getName(), methodName, exception);
    }

    /**
     * @see Log#exception(java.lang.String,
     *      java.lang.String, java.lang.Exception)
     */
    public void exception(String className, String methodName,
            Exception exception) {
        // Passes this instance as the log; since forwarding skips any RASLog, the exception
        // reaches only the trace logger and not the stored secondary log.
        this.exception(this, className, methodName, exception);
    }

    public void exception(String className, String methodName,
            Throwable exception) {
        // Same substitution of this for Throwable arguments, so here too only the trace logger
        // records the exception.
        this.exception(this, className, methodName, exception);
    }

    /**
     * @see Log#exception(com.ibm.nlu.util.Log,
     *      java.lang.Object, java.lang.String, java.lang.Exception)
     */
    public void exception(Log log, Object obj, String methodName,
            Exception exception) {
        // Keeps the caller's log argument, so a non-RASLog log given here is still forwarded to
        // after the trace logger call.
        this.exception(log, obj.getClass().getName(), methodName, exception);
    }

    /**
     * @see Log#exception(com.ibm.nlu.util.Log,
     *      java.lang.Object, java.lang.String, java.lang.Throwable)
     */
    public void exception(Log log, Object obj, String methodName,
            Throwable exception) {
        this.exception(log, obj.getClass().getName(), methodName, exception);
    }

    /**
     * @see Log#exception(com.ibm.nlu.util.Log,
     *      java.lang.String, java.lang.String, java.lang.Exception)
     */
    public void exception(Log log, String className, String methodName,
            Exception exception) {
        // Exceptions use mask 8, separate from entry and exit (4) and trace (16); neither trace()
        // nor entry() reports on it.
        this.traceLogger.exception(8L, className,
                methodName, exception);
        // Skipping RASLog recipients stops the String overloads, which pass this, from calling
        // back into this same method without end.
        if (log != null && !(log instanceof RASLog)) {
            // The recipient is handed itself as the log argument of its own four-argument
            // exception method.
            log.exception(log, className, methodName, exception);
        }
    }

    /**
     * @see Log#exception(com.ibm.nlu.util.Log,
     *      java.lang.String, java.lang.String, java.lang.Throwable)
     */
    public void exception(Log log, String className, String methodName,
            Throwable exception) {
        this.traceLogger.exception(8L, className,
                methodName, exception);
        // Same RASLog exclusion as the Exception overload, for the same reason: the String
        // overloads pass this as the log.
        if (log != null && !(log instanceof RASLog)) {
            log.exception(log, className, methodName, exception);
        }
    }

    /**
     * @see RASLog#info(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    public void info(String className, String methodName, String msg) {
        // Mask 1 marks info; this form reaches only the message logger and never the stored
        // secondary log.
        this.messageLogger.textMessage(1L, className,
                methodName, msg);
    }

    /**
     * A non-null key selects message(), which logs by key and drops msg; a null key logs msg as
     * text. For example, _info(c, m, null, "started") logs "started", while _info(c, m, k,
     * "started") logs by k alone.
     */
    public void _info(String className, String methodName, String key, String msg) {
        if (key == null) {
            this.messageLogger.textMessage(1L, className,
                    methodName, msg);
        } else {
            this.messageLogger.message(1L, className,
                    methodName, key);
        }
    }

    /**
     * @see RASLog#info(java.lang.String,
     *      java.lang.String, java.lang.String, java.lang.Object)
     */
    public void info(String className, String methodName, String msg,
            Object parm1) {
        this.messageLogger.textMessage(1L, className,
                methodName, msg, parm1);
    }

    /**
     * Same key-or-text choice as the three-argument form, with parm1 passed to whichever call is
     * made.
     */
    public void _info(String className, String methodName, String key,
            String msg, Object parm1) {
        if (key == null) {
            this.messageLogger.textMessage(1L, className,
                    methodName, msg, parm1);
        } else {
            this.messageLogger.message(1L, className,
                    methodName, key, parm1);
        }
    }

    /**
     * @see RASLog#info(java.lang.String,
     *      java.lang.String, java.lang.String, java.lang.Object[])
     */
    public void info(String className, String methodName, String msg,
            Object[] parms) {
        this.messageLogger.textMessage(1L, className,
                methodName, msg, parms);
    }

    /**
     * Array form; parms goes unchanged to either textMessage or message depending on the key.
     */
    public void _info(String className, String methodName, String key,
            String msg, Object[] parms) {
        if (key == null) {
            this.messageLogger.textMessage(1L, className,
                    methodName, msg, parms);
        } else {
            this.messageLogger.message(1L, className,
                    methodName, key, parms);
        }
    }

    /**
     * @see RASLog#info(com.ibm.nlu.util.Log,
     *      java.lang.String, java.lang.String, java.lang.String)
     */
    public void info(Log log, String className, String methodName, String msg) {
        // Logs to the message logger first, then echoes to the log argument given here rather than
        // the stored one.
        this.messageLogger.textMessage(1L, className,
                methodName, msg);
        if (log != null) {
            log.info(className, methodName, msg);
        }
    }

    /**
     * Both key and msg are handed on, so the recipient can make the same key-or-text choice.
     */
    public void _info(Log log, String className, String methodName,
            String key, String msg) {
        if (key == null) {
            this.messageLogger.textMessage(1L, className,
                    methodName, msg);
        } else {
            this.messageLogger.message(1L, className,
                    methodName, key);
        }
        if (log != null) {
            log._info(className, methodName, key, msg);
        }
    }

    /**
     * @see RASLog#info(com.ibm.nlu.util.Log,
     *      java.lang.String, java.lang.String, java.lang.String,
     *      java.lang.Object)
     */
    public void info(Log log, String className, String methodName, String msg,
            Object parm1) {
        // Message logger first, then the given log, each receiving parm1 unchanged.
        this.messageLogger.textMessage(1L, className,
                methodName, msg, parm1);
        if (log != null) {
            log.info(className, methodName, msg, parm1);
        }
    }

    public void _info(Log log, String className, String methodName, String key,
            String msg, Object parm1) {
        if (key == null) {
            this.messageLogger.textMessage(1L, className,
                    methodName, msg, parm1);
        } else {
            this.messageLogger.message(1L, className,
                    methodName, key, parm1);
        }
        if (log != null) {
            log._info(className, methodName, key, msg, parm1);
        }
    }

    /**
     * @see RASLog#info(com.ibm.nlu.util.Log,
     *      java.lang.String, java.lang.String, java.lang.String,
     *      java.lang.Object[])
     */
    public void info(Log log, String className, String methodName, String msg,
            Object[] parms) {
        // Array variant of info with the same order: message logger, then the optional given log.
        this.messageLogger.textMessage(1L, className,
                methodName, msg, parms);
        if (log != null) {
            log.info(className, methodName, msg, parms);
        }
    }

    public void _info(Log log, String className, String methodName,
            String key, String msg, Object[] parms) {
        if (key == null) {
            this.messageLogger.textMessage(1L, className,
                    methodName, msg, parms);
        } else {
            this.messageLogger.message(1L, className,
                    methodName, key, parms);
        }
        if (log != null) {
            log._info(className, methodName, key, msg, parms);
        }
    }

    /**
     * @see Log#warn(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    public void warn(String className, String methodName, String msg) {
        // Mask 2 marks warn; like info without a Log argument, nothing is echoed to the stored
        // secondary log.
        this.messageLogger.textMessage(2L, className,
                methodName, msg);
    }

    public void _warn(String className, String methodName, String key,
            String msg) {
        // A null key means no message key was assigned, so the raw text is logged instead.
        if (key == null) {
            this.messageLogger.textMessage(2L,
                    className, methodName, msg);
        } else {
            this.messageLogger.message(2L, className,
                    methodName, key);
        }
    }

    /**
     * @see Log#warn(java.lang.String,
     *      java.lang.String, java.lang.String, java.lang.Object)
     */
    public void warn(String className, String methodName, String msg,
            Object parm1) {
        this.messageLogger.textMessage(2L, className,
                methodName, msg, parm1);
    }

    public void _warn(String className, String methodName, String key,
            String msg, Object parm1) {
        if (key == null) {
            this.messageLogger.textMessage(2L,
                    className, methodName, msg, parm1);
        } else {
            this.messageLogger.message(2L, className,
                    methodName, key, parm1);
        }
    }

    /**
     * Array form of warn; parms is passed as one array to textMessage.
     */
    public void warn(String className, String methodName, String msg,
            Object[] parms) {
        this.messageLogger.textMessage(2L, className,
                methodName, msg, parms);
    }

    public void _warn(String className, String methodName, String key,
            String msg, Object[] parms) {
        if (key == null) {
            this.messageLogger.textMessage(2L,
                    className, methodName, msg, parms);
        } else {
            this.messageLogger.message(2L, className,
                    methodName, key, parms);
        }
    }

    /**
     * @see Log#warn(com.ibm.nlu.util.Log,
     *      java.lang.String, java.lang.String, java.lang.String)
     */
    public void warn(Log log, String className, String methodName, String msg) {
        // Message logger first, then the given log when it is non-null.
        this.messageLogger.textMessage(2L, className,
                methodName, msg);
        if (log != null) {
            log.warn(className, methodName, msg);
        }
    }

    public void _warn(Log log, String className, String methodName,
            String key, String msg) {
        if (key == null) {
            this.messageLogger.textMessage(2L,
                    className, methodName, msg);
        } else {
            this.messageLogger.message(2L, className,
                    methodName, key);
        }
        if (log != null) {
            // As with info, the wrapped log also chooses between the key and the text.
            log._warn(className, methodName, key, msg);
        }
    }

    /**
     * @see Log#warn(com.ibm.nlu.util.Log,
     *      java.lang.String, java.lang.String, java.lang.String,
     *      java.lang.Object)
     */
    public void warn(Log log, String className, String methodName, String msg,
            Object parm1) {
        this.messageLogger.textMessage(2L, className,
                methodName, msg, parm1);
        if (log != null) {
            log.warn(className, methodName, msg, parm1);
        }
    }

    public void _warn(Log log, String className, String methodName,
            String key, String msg, Object parm1) {
        // Key-or-text choice for warn with one parameter; parm1 follows whichever branch is taken.
        if (key == null) {
            this.messageLogger.textMessage(2L,
                    className, methodName, msg, parm1);
        } else {
            this.messageLogger.message(2L, className,
                    methodName, key, parm1);
        }
        if (log != null) {
            log._warn(className, methodName, key, msg, parm1);
        }
    }

    /**
     * @see Log#warn(com.ibm.nlu.util.Log,
     *      java.lang.String, java.lang.String, java.lang.String,
     *      java.lang.Object[])
     */
    public void warn(Log log, String className, String methodName, String msg,
            Object[] parms) {
        // Array variant of warn with the same order: message logger, then the optional given log.
        this.messageLogger.textMessage(2L, className,
                methodName, msg, parms);
        if (log != null) {
            log.warn(className, methodName, msg, parms);
        }
    }

    public void _warn(Log log, String className, String methodName,
            String key, String msg, Object[] parms) {
        if (key == null) {
            this.messageLogger.textMessage(2L,
                    className, methodName, msg, parms);
        } else {
            this.messageLogger.message(2L, className,
                    methodName, key, parms);
        }
        if (log != null) {
            log._warn(className, methodName, key, msg, parms);
        }
    }

    /**
     * @see Log#error(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    public void error(String className, String methodName, String msg) {
        // Mask 4 for error goes to the message logger, so it is unrelated to the entry and exit
        // mask 4 on the trace logger.
        this.messageLogger.textMessage(4L, className,
                methodName, msg);
    }

    public void _error(String className, String methodName, String key,
            String msg) {
        // Null key falls back to text, as in the info and warn variants.
        if (key == null) {
            this.messageLogger.textMessage(4L,
                    className, methodName, msg);
        } else {
            this.messageLogger.message(4L, className,
                    methodName, key);
        }
    }

    /**
     * @see Log#error(java.lang.String,
     *      java.lang.String, java.lang.String, java.lang.Object)
     */
    public void error(String className, String methodName, String msg,
            Object parm1) {
        this.messageLogger.textMessage(4L, className,
                methodName, msg, parm1);
    }

    public void _error(String className, String methodName, String key,
            String msg, Object parm1) {
        if (key == null) {
            this.messageLogger.textMessage(4L,
                    className, methodName, msg, parm1);
        } else {
            this.messageLogger.message(4L, className,
                    methodName, key, parm1);
        }
    }

    public void error(String className, String methodName, String msg,
            Object[] parms) {
        this.messageLogger.textMessage(4L, className,
                methodName, msg, parms);
    }

    public void _error(String className, String methodName, String key,
            String msg, Object[] parms) {
        if (key == null) {
            this.messageLogger.textMessage(4L,
                    className, methodName, msg, parms);
        } else {
            this.messageLogger.message(4L, className,
                    methodName, key, parms);
        }
    }

    /**
     * @see Log#error(com.ibm.nlu.util.Log,
     *      java.lang.String, java.lang.String, java.lang.String)
     */
    public void error(Log log, String className, String methodName, String msg) {
        // Error with a log argument: message logger first, then the given log when it is non-null.
        this.messageLogger.textMessage(4L, className,
                methodName, msg);
        if (log != null) {
            log.error(className, methodName, msg);
        }
    }

    public void _error(Log log, String className, String methodName,
            String key, String msg) {
        if (key == null) {
            this.messageLogger.textMessage(4L,
                    className, methodName, msg);
        } else {
            this.messageLogger.message(4L, className,
                    methodName, key);
        }
        if (log != null) {
            // As with info, the wrapped log also chooses between the key and the text.
            log._error(className, methodName, key, msg);
        }
    }

    /**
     * @see Log#error(com.ibm.nlu.util.Log,
     *      java.lang.String, java.lang.String, java.lang.String,
     *      java.lang.Object)
     */
    public void error(Log log, String className, String methodName, String msg,
            Object parm1) {
        this.messageLogger.textMessage(4L, className,
                methodName, msg, parm1);
        if (log != null) {
            log.error(className, methodName, msg, parm1);
        }
    }

    public void _error(Log log, String className, String methodName,
            String key, String msg, Object parm1) {
        // Same key-or-text rule at error level, with parm1 passed to the chosen call.
        if (key == null) {
            this.messageLogger.textMessage(4L,
                    className, methodName, msg, parm1);
        } else {
            this.messageLogger.message(4L, className,
                    methodName, key, parm1);
        }
        if (log != null) {
            log._error(className, methodName, key, msg, parm1);
        }
    }

    /**
     * @see Log#error(com.ibm.nlu.util.Log,
     *      java.lang.String, java.lang.String, java.lang.String,
     *      java.lang.Object[])
     */
    public void error(Log log, String className, String methodName, String msg,
            Object[] parms) {
        this.messageLogger.textMessage(4L, className,
                methodName, msg, parms);
        if (log != null) {
            log.error(className, methodName, msg, parms);
        }
    }

    public void _error(Log log, String className, String methodName,
            String key, String msg, Object[] parms) {
        // Array form of the keyed error; the recipient log gets key, msg and parms so it can
        // choose the same way.
        if (key == null) {
            this.messageLogger.textMessage(4L,
                    className, methodName, msg, parms);
        } else {
            this.messageLogger.message(4L, className,
                    methodName, key, parms);
        }
        if (log != null) {
            log._error(className, methodName, key, msg, parms);
        }
    }

    /**
     * @see Log#trace()
     */
    public boolean trace() {
        // Reports whether mask 16 is enabled, the mask used by every trace overload, so callers
        // can skip building messages.
        return this.traceLogger.isLoggable(16L);
    }

    /**
     * @see Log#entry()
     */
    public boolean entry() {
        // Reports whether mask 4 is enabled, which governs both entry and exit events.
        return this.traceLogger.isLoggable(4L);
    }

}
