package nlu.util.legacy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The Tcl interpreter that the legacy classifier and parser scripts run in: one tclsh process
 * (program named by the system property "tcl.shell", default "tclsh"), fed one command at a time.
 * The served Java Tcl (jacl 1.2.6) cannot start on Java 9 and later, as it reads its init.tcl
 * through the boot class loader.
 */
public class TCL {
	/**
	 * Reads each command as a length line plus the command text, evaluates it at global level and
	 * answers with "code length" and the result text.
	 */
	private static final String SERVER =
		"fconfigure stdin -encoding utf-8 -translation lf; fconfigure stdout -encoding utf-8 -translation lf\n"
		+ "while {[gets stdin n] >= 0} { set c [read stdin $n]; set code [catch {uplevel #0 $c} r]; "
		+ "puts \"$code [string length $r]\"; puts -nonewline $r; flush stdout }\n";

	/**
	 * One tclsh process per JVM; all callers share its global state.
	 */
	private static TCL theOnlyInstance;

	private Process process;
	private Writer in;
	private BufferedReader out;

	/**
	 * Returns the interpreter shared by the application, started on the first call.
	 * @param initScript Tcl commands run when the interpreter starts, or null
	 */
	public static synchronized TCL getTheOnlyInstance(String initScript) {
		// Only the first caller's initScript runs; later callers get the running interpreter and
		// their script is ignored.
		if (theOnlyInstance == null) {
			theOnlyInstance = new TCL();
			if (initScript != null)
				theOnlyInstance.eval(initScript);
		}
		return theOnlyInstance;
	}

	private TCL() {
		try {
			// stderr is inherited, so the interpreter's error output goes to the server's stderr
			// rather than to a pipe nobody reads.
			process = new ProcessBuilder(new String[] { System.getProperty("tcl.shell", "tclsh") }).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			in = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
			out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			// The read loop has to be in place before eval sends any length-framed command.
			in.write(SERVER);
			in.flush();
		} catch (IOException e) {
			throw new RuntimeException("cannot start the Tcl interpreter: " + e.getMessage(), e);
		}
	}

	/**
	 * Evaluates the commands in order and returns the result of the last one.
	 */
	public String eval(String[] commands) {
		// An empty array returns "" without touching the interpreter.
		String result = "";
		for (int i = 0; i < commands.length; i++)
			result = eval(commands[i]);
		return result;
	}

	/**
	 * Evaluates a command and returns its result; a Tcl error is thrown with the error message.
	 */
	public synchronized String eval(String command) {
		try {
			// The length line tells the loop how many characters to read, so a command may span
			// lines.
			in.write(command.length() + "\n" + command);
			in.flush();
			String header = out.readLine();
			if (header == null)
				throw new RuntimeException("the Tcl interpreter has ended");
			// Header "code length", e.g. "0 5" then 5 result characters. Only code 1, a Tcl error,
			// throws; other codes return the text.
			int code = Integer.parseInt(header.substring(0, header.indexOf(' ')));
			char[] result = new char[Integer.parseInt(header.substring(header.indexOf(' ') + 1))];
			// A single read may return fewer characters than asked for.
			for (int read = 0; read < result.length;) {
				int n = out.read(result, read, result.length - read);
				if (n < 0)
					throw new RuntimeException("the Tcl interpreter has ended");
				read += n;
			}
			if (code == 1)
				throw new RuntimeException("Tcl error: " + new String(result));
			return new String(result);
		} catch (IOException e) {
			throw new RuntimeException("Tcl interpreter failure: " + e.getMessage(), e);
		}
	}
}
