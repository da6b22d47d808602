/*
 * Holds static, process-wide timing and console logging helpers. print and printSQL write only
 * after setEnabled(true). getTimeStamp measures the interval since lastTime and then moves
 * lastTime forward; startTimer resets it. For named deltas, beginDelta records a start time;
 * getDelta returns the elapsed milliseconds and, for names registered with beginAverageDelta, adds
 * them to a running total and count that getAverageDelta divides and then clears.
 */
package com.ibm.nlutools.util;

import java.util.Hashtable;

public class Logger {
	public static int DEBUG_MODE = 0;
	
	protected static long startTime;
	protected static long lastTime;
	
	private static boolean enabled = false;
	private static boolean SQLDeltaEnabled = false;
	private static boolean ModifySQLDeltaEnabled = false;
	
	public static Hashtable beginDeltas = new Hashtable();
	public static Hashtable deltas = new Hashtable();
	public static Hashtable deltaCounts = new Hashtable();

	public static void startTimer() {
		lastTime = System.currentTimeMillis();
		startTime = lastTime;
	}
	
	/**
	 * Prints the delta since the last time stamp.
	 * @return the delta in milliseconds.
	 */
	public static double printTimeStamp(String message) {
		double timeStamp = getTimeStamp();
		if (enabled) {
			System.out.println("Delta: " + timeStamp + "ms Notes: " + message);
		}
		return timeStamp;
	}

	/**
	 * Gets the delta since the last time stamp.
	 * @return the delta in milliseconds.
	 */
	public static double getTimeStamp() {
		long currentTime = System.currentTimeMillis();
		long delta = currentTime - lastTime;
		lastTime = currentTime;
		// If startTimer was never called, lastTime is 0 and the first delta equals the current
		// epoch time in milliseconds.
		return delta;
	}
	
	public static void printSQL(String message) {
		if (enabled) {
			System.out.println(message);
		}
	}
	
	public static void print(String message) {
		if (enabled) {
			System.out.println(message);
		}
	}
	
	public static void setEnabled(boolean enabledArg) {
		enabled = enabledArg;
	}
	
	public static void setSQLDeltaEnabled(boolean deltaEnabled) {
		SQLDeltaEnabled = deltaEnabled;
	}

	public static void beginAverageDelta(String name) {
		deltas.put(name, new Long(0));
		deltaCounts.put(name, new Integer(0));
	}
	
	public static void beginDelta(String name) {
		beginDeltas.put(name, new Long(System.currentTimeMillis()));
	}
	
	public static String getDelta(String name, String message) {
		long now = System.currentTimeMillis();
		Long startTimeLong = (Long) beginDeltas.get(name);
		long startTime;
		// A name with no recorded start is measured from 0, so its delta is the whole epoch time.
		if (startTimeLong == null) {
			startTime = 0;
		} else {
			startTime = startTimeLong.longValue();
		}
		long delta = now - startTime;
		// Removing the start makes each beginDelta good for one measurement.
		beginDeltas.remove(name);
		// Only names registered through beginAverageDelta accumulate a total and a count.
		if (deltaCounts.get(name) != null) {
			int count = ((Integer) deltaCounts.get(name)).intValue();
			deltaCounts.put(name, new Integer(count + 1));
			long total = ((Long)deltas.get(name)).longValue();
			deltas.put(name, new Long(total + delta));
		}
		return Long.toString(delta);
	}
	
	public static String getDelta(String name) {
		return getDelta(name, "");
	}
	
	public static String getAverageDelta(String name) {
		long delta = ((Long)deltas.get(name)).longValue();
		int count = ((Integer)deltaCounts.get(name)).intValue();
		deltas.remove(name);
		deltaCounts.remove(name);
		// For example, a total of 300 ms over 4 calls gives "75.0", while a count of 0 with a
		// total of 0 gives "NaN". Both entries are removed afterwards.
		return String.valueOf((double)delta/(double)count);
	}
}
