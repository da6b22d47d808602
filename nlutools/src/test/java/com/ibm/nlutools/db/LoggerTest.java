package com.ibm.nlutools.db;

import static org.junit.Assert.assertTrue;

import com.ibm.nlutools.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Logging switched on by a command-line tool (Import, Export) without the IDE's log file goes to
 * the console.
 */
public class LoggerTest {

	@Test
	public void enabledLoggerWithoutLogFileWritesToTheConsole() {
		// System.out and the Logger switch are both global, so the finally block restores them
		// even if printing throws. The asserts then run on the captured text, not the console.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			Logger.setEnabled(true);
			Logger.print("hello from the logger");
			Logger.printSQL("SELECT 1");
		} finally {
			Logger.setEnabled(false);
			System.setOut(out);
		}
		assertTrue(buffer.toString(), buffer.toString().contains("hello from the logger"));
		assertTrue(buffer.toString(), buffer.toString().contains("SELECT 1"));
	}
}
