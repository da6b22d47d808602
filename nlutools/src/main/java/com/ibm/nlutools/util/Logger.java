/*
 * Times code and writes log lines through static state shared by every caller. startTimer sets a
 * base time, and each getTimeStamp or printTimeStamp returns the milliseconds since the previous
 * call and moves that base forward. Named timings work by label: beginDelta records a start, and
 * getDelta returns the elapsed time, adding it to a running total and count when beginAverageDelta
 * was called first. Output appears only after setEnabled(true).
 */
package com.ibm.nlutools.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;

import org.eclipse.core.runtime.Platform;

/**
 * A tiny logger tool that provides timestamps and delta times for things
 */
public class Logger {
	/**
	 * Null until setupLogFile() finds the install location (it does not outside the IDE); while
	 * it is null, printSQL and print write to the console.
	 */
	private static File logFile = null;
	protected static long startTime;
	protected static long lastTime;
	
	/**
	 * Builds the path from the install directory's canonical path, a separator and
	 * "\\logs\\nludb.log"; createNewFile leaves an existing file alone. Any exception is
	 * swallowed, and a logFile left pointing at a missing file makes print and printSQL call this
	 * again.
	 */
	public static void setupLogFile()
	{
		if (logFile == null || !logFile.exists()) {	
			try {
				logFile = new File(new String(new File(
					Platform.getInstallLocation().getURL().getFile())
					.getCanonicalPath() + File.separatorChar + "\\logs\\nludb.log"));
				logFile.createNewFile();	
			} catch (Exception e) { 
				
			}
		}
	}

	public File getLogFile() {
		return logFile;
	}

	private static boolean enabled = false;
	private static boolean SQLDeltaEnabled = false;
	private static boolean ModifySQLDeltaEnabled = false;
	public static Hashtable beginDeltas = new Hashtable();
	public static Hashtable deltas = new Hashtable();
	public static Hashtable deltaCounts = new Hashtable();

	public static void startTimer()
	{
		lastTime = (new java.util.Date()).getTime();
		startTime = lastTime;
	}

	public static double printTimeStamp(String note)
	{
		
		double delta = getTimeStamp();
		
		if (enabled)
		{
			System.out.println("Delta: " + delta + "ms Notes: " + note);
		}

		return delta;
	}

	/**
	 * Uses lastTime as the base and then replaces it: with lastTime 1000 and the clock at 1250 it
	 * returns 250.0 and stores 1250. Without startTimer the base is 0, so the first result is the
	 * whole epoch time.
	 */
	public static double getTimeStamp()
	{
		java.util.Date time = new java.util.Date();
		long delta = time.getTime() - lastTime;
		lastTime = time.getTime();

		return delta;
	}

	public static void printSQL(String sql) {
		if (enabled)
		{
			try {
				if (logFile == null) {
					System.out.println(sql);
				} else if (logFile.exists()) {
					BufferedWriter out = new BufferedWriter(new FileWriter(logFile, true));
					out.write(sql);
					out.newLine();
					out.flush();
					out.close();
				} else {
					setupLogFile();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void print(String sql) {
		if (enabled)
		{
			try {
				if (logFile == null) {
					System.out.println(sql);
				} else if (logFile.exists()) {					
					BufferedWriter out = new BufferedWriter(new FileWriter(logFile, true));
					out.write(sql);
					out.newLine();
					out.flush();
					out.close();
				} else {
					setupLogFile();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setEnabled(boolean enable)
	{
		enabled = enable;
	}

	public static void setSQLDeltaEnabled(boolean enable)
	{
		SQLDeltaEnabled = enable;
	}

	public static void beginAverageDelta(String label)
	{
		deltas.put(label, new Long(0));
		deltaCounts.put(label, new Integer(0));
	}

	public static void beginDelta(String label)
	{
		beginDeltas.put(label, new Long(System.currentTimeMillis()));
	}

	/**
	 * A label with no beginDelta is measured from 0, which gives the epoch time. The start is
	 * removed, so each beginDelta serves one getDelta. Begun at 5000 and ended at 5120 gives
	 * "120", and an averaged label goes from count 0 and total 0 to count 1 and total 120.
	 */
	public static String getDelta(String label, String sql)
	{
		Long delta;
		Long beginDelta;
		long endDelta = System.currentTimeMillis();

		beginDelta = (Long) beginDeltas.get(label);
		if (beginDelta == null) {
			beginDelta = new Long(0);
		}

		delta = endDelta - beginDelta;

		beginDeltas.remove(label);

		//If we are tracking average times for this label, add it in.
		if (deltaCounts.get(label) != null) {
			int count = ((Integer) deltaCounts.get(label)).intValue();
			deltaCounts.put(label, new Integer(count + 1));

			long total = ((Long) deltas.get(label)).longValue();
			deltas.put(label, new Long(total + delta));
		}

		return Long.toString(delta);
	}

	public static String getDelta(String label)
	{
		return getDelta(label, "");
	}

	/**
	 * Needs beginAverageDelta for the label. Totals of 120 and 80 over two calls give "100.0", and
	 * zero calls give "NaN". Both entries are removed, so the label must be begun again before
	 * another average.
	 */
	public static String getAverageDelta(String label) {
		long total = ((Long) deltas.get(label)).longValue();
		int count = ((Integer) deltaCounts.get(label)).intValue();

		deltas.remove(label);
		deltaCounts.remove(label);

		return String.valueOf((double) total / (double) count);
	}

}
