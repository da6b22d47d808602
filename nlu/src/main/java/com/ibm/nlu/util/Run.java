package com.ibm.nlu.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Run {
	final static Log log = LogFactory.create(Run.class);

	static public int exec(
		String cmd[],
		String env[],
		String dir,
		final InputStream in,
		final OutputStream os,
		final OutputStream eos)
		throws IOException, InterruptedException {
		final Process p = Runtime.getRuntime().exec(cmd, env, dir == null ? null : new File(dir));

		// Output and error are drained on separate threads so the child never blocks on a full
		// pipe while we wait for it.
		Thread outThread = new Thread() {
			public void run() {
				IO.copy(new BufferedInputStream(p.getInputStream()), os);
			}
		};
		outThread.start();

		Thread errThread = new Thread() {
			public void run() {
				IO.copy(new BufferedInputStream(p.getErrorStream()), eos);
			}
		};
		errThread.start();

		// Stdin is fed on the calling thread after the readers start; the reader threads are
		// joined after waitFor, so os and eos have received all data before the return.
		if (in != null) {
			IO.copy(in, p.getOutputStream());
		}

		// Returns the process exit code.
		int rc = p.waitFor();
		outThread.join();
		errThread.join();
		return rc;
	}

	static public int exec(
		final String cmd[],
		final String env[],
		final File dir,
		final OutputStream os,
		final OutputStream eos)
		throws IOException, InterruptedException {
		final Process p = Runtime.getRuntime().exec(cmd, env, dir);

		Thread outThread = new Thread() {
			public void run() {
				Util.write(new BufferedInputStream(p.getInputStream()), os);
			}
		};
		outThread.start();

		Thread errThread = new Thread() {
			public void run() {
				Util.write(new BufferedInputStream(p.getErrorStream()), eos);
			}
		};
		errThread.start();

		// As above, the copy threads are joined before the exit code is returned.
		int rc = p.waitFor();
		outThread.join();
		errThread.join();
		return rc;
	}

	/** 
	 * Runs any shell-provided command line and returns its result as a String
	 * If the result is empty, the return value of the command is returned
	 * as a string
	 * @param command - String representing the command line
	 * @param env - Name/Value pairs to be established as environment variables
	 * @param dir - Starting directory for the command, null defaults to "."
	 * @return String of the command output or the return value if no output
	 */
	static public String exec(final String command, String env[], String dir)
		throws InterruptedException, IOException {
		final StringBuffer result = new StringBuffer("");
		Process p =
			Runtime
				.getRuntime()
				.exec(command, env, dir == null ? new File(".") : new File(dir));
		// must handle both streams or hang will occur
		final BufferedInputStream err = new BufferedInputStream(p.getErrorStream());
		final BufferedInputStream out = new BufferedInputStream(p.getInputStream());
		// The error stream is only read to keep the child from blocking; its text goes to the
		// trace log when tracing is on.
		traceErrors(err);
		Thread reader = new Thread() {
			public void run() {
				result.append(Util.streamToString(out));
			}
		};
		reader.start();
		// The reader thread is joined, so all output has been appended before the result is built.
		int r = p.waitFor();
		reader.join();
		// Empty output yields the exit code as text, e.g. "0"; the caller cannot tell this from a
		// command that printed "0".
		return result.length() == 0 ? Integer.toString(r) : result.toString();
	}

	/** Reads the error stream on its own thread, so the child can't block; its text goes to the trace log. */
	private static void traceErrors(final InputStream err) {
		new Thread() {
			public void run() {
				String cerr = Util.streamToString(err);
				if (log.trace())
					log.trace(Run.class.getName(), "exec", cerr);
			}
		}.start();
	}

	/** 
	 * Runs any shell-provided command line and returns its output as a String.
	 * On failure an empty string is returned.
	 * @param command - String representing the command line
	 * @param env - Name/Value pairs to be established as environment variables
	 * @param dir - Starting directory for the command, null defaults to "."
	 * @param toStdin - optional stream to write on stdin of command
	 * @return String of the command output
	 */
	static public String exec(
		String command,
		String env[],
		String dir,
		InputStream toStdin) {
		String result = "";
		try {
			Process p =
				Runtime
					.getRuntime()
					.exec(command, env, dir == null ? new File(".") : new File(dir));
			// This wrapper is never read; output is taken straight from the process stream below.
			BufferedInputStream in = new BufferedInputStream(p.getInputStream());
			BufferedOutputStream out = new BufferedOutputStream(p.getOutputStream());
			// All of stdin is written before stdout is read; stderr is drained on its own thread,
			// so a command chatty on stderr cannot block this call.
			final BufferedInputStream err = new BufferedInputStream(p.getErrorStream());
			traceErrors(err);
			if (toStdin != null)
				IO.copy(toStdin, out);
			result = Util.streamToString(p.getInputStream());
			p.waitFor();
			p.destroy();
		} catch (Exception e) {
			e.printStackTrace();
			log.exception(Run.class.getName(), "exec", e);
		}
		return result;
	}

	// For conveniance
	static public Object runMethod(Object o, String methodName, Object args) {
		return runMethod(o, methodName, args, false, false);
	}

	// For conveniance
	static public Object runMethod(
		Object o,
		String methodName,
		Object args,
		boolean bIgnoreNotFound) {
		return runMethod(o, methodName, args, bIgnoreNotFound, false);
	}

	/**
	 * Runs a method, looked up by name using reflection, on an object,
	 * a class, or each element of an array until one has a matching method.
 	 * @param o - Object ( single, Class, class name or array) on which method will be called
	 * @param methodName - No signature on the method, names are compared case insensitively;
	 * a '-' is treated as '_' and the part before the first '_' is tried as well
	 * @param args - Array of arguments or a single argument
	 * @param bIgnoreNotFound - only invoke a method whose name matches exactly
	 * @param throwExceptions - rethrow exceptions instead of only logging them
	 * @return result of the invoked method
	 */
	static public Object runMethod(
		Object o,
		String methodName,
		Object args,
		boolean bIgnoreNotFound,
		boolean throwExceptions) {

		Object result = null;
		Object[] list = null;
		boolean isClass = false;

		// A '-' in the name is treated as '_', so "get-name" and "get_name" look up the same
		// method.
		methodName = methodName.replace('-','_');
				
		try {
			// may pass a classname and not object
			if (o instanceof String)
				o = Class.forName((String) o);
			if (o instanceof Class)
				isClass = true;
			// An array is searched element by element; anything else becomes a one-element list.
			if (o.getClass().isArray()) 
				list = (Object[]) o;
			else 
				list = new Object[] { o };
			

			// A single non-array argument is wrapped, so an Object[] argument is spread as several
			// arguments.
			if (!args.getClass().isArray()) 
				args = new Object[] { args };

			boolean bOk = false;
			// iterate over all objects
			for (int j = 0; (j < list.length) && !bOk; j++) {

				Method methods[] =
					(isClass
						? ((Class) list[j]).getMethods()
						: list[j].getClass().getMethods());

				// uses case insensitve compare
				Method targetMethod = null;

				// 1st pass to verify name prefix, parameters, and declared class
				for (int i = 0; (i < methods.length) && !bOk; i++) {
					boolean doParameterTypesMatch = false;
					doParameterTypesMatch = Util.doTypesMatch((Object[]) args, methods[i].getParameterTypes());
					// The first two passes match only the part before the first '_', e.g. "get_x"
					// matches a method named "get"; a name with no '_' or starting with '_' skips
					// them.
					int endIndex = methodName.indexOf('_');
					if ( 	doParameterTypesMatch &&
							endIndex > 0 &&
							methodName.substring(0, endIndex).equalsIgnoreCase(methods[i].getName())
							&& methods[i]
								.getDeclaringClass()
								.getName()
								.equals(isClass ? ((Class) o).getName() : o.getClass().getName())) {
						targetMethod = methods[i];
						bOk = true;
						break;
					}
				}

				// 2nd pass to verify name prefix and parameters
				for (int i = 0; (i < methods.length) && !bOk; i++) {
					boolean doParameterTypesMatch = false;
					doParameterTypesMatch = Util.doTypesMatch((Object[]) args, methods[i].getParameterTypes());
					int endIndex = methodName.indexOf('_');
					if ( 	doParameterTypesMatch &&
							endIndex > 0 &&
							methodName.substring(0, endIndex).equalsIgnoreCase(methods[i].getName())) {
						targetMethod = methods[i];
						bOk = true;
						break;
					}
				}

				// 3rd pass to verify name, parameters, and declared class
				for (int i = 0; i < methods.length; i++) {
					boolean doParameterTypesMatch = false;
					doParameterTypesMatch = Util.doTypesMatch((Object[]) args, methods[i].getParameterTypes());
					if ( 	doParameterTypesMatch &&
							methods[i].getName().equalsIgnoreCase(methodName) &&
							methods[i]
								.getDeclaringClass()
								.getName()
								.equals(isClass ? ((Class) o).getName() : o.getClass().getName()))
					{
						targetMethod = methods[i];
						bOk = true;
						break;
					}
				}

				// if not found, 4th pass to verify name and parameters
				for (int i = 0; (i < methods.length) && (targetMethod == null); i++) {
					boolean doParameterTypesMatch = false;
					doParameterTypesMatch = Util.doTypesMatch((Object[]) args, methods[i].getParameterTypes());
					if ( 	doParameterTypesMatch &&
							methods[i].getName().equalsIgnoreCase(methodName) )
					{
						targetMethod = methods[i];
						bOk = true;
						break;
					}
				}

				// In this mode a method found only by case-insensitive or prefix match is dropped,
				// so nothing is invoked.
				if (bIgnoreNotFound) {
					if (targetMethod != null && !methodName.equals(targetMethod.getName()))
						targetMethod = null;
				}

				try {
					if (targetMethod != null)
						result = targetMethod.invoke(list[j], (Object[]) args);
					else
						result = null;
				} catch (Throwable t) {
					log.warn(
						Run.class.getName(),
						"runMethod",
						"Application Warning. Unable to invoke an expected target method {0}",
						methodName);

					// Only the target's own exception is rethrown; reflection access errors are
					// logged only.
					if ( throwExceptions && t instanceof InvocationTargetException )
						throw ((InvocationTargetException)t).getTargetException();
					else
						log.exception(
							Run.class.getName(),
							"runMethod",
							t);
				}
			} // end iteration over  list
		} catch (Throwable e) {
			// Only runtime exceptions propagate; checked ones, including a rethrown target
			// exception, are logged and null is returned.
			if ( throwExceptions && e instanceof RuntimeException )
				throw ((RuntimeException)e);
			else
				log.exception(
					Run.class.getName(),
					methodName,
					e);
		}
		return result;
	} // end of runMethod


}
