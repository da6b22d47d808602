package com.ibm.nlu.tools.ac.modeltest;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;

/**
 * Utility class for reporting to a file.
 */
public abstract class FileReporter {
	/**
	 * All report output goes through this one writer; it is buffered, so text may not reach the
	 * file until closeFile.
	 */
	private PrintWriter filepw; // file used to store experiment report
	private DecimalFormat df = new DecimalFormat("#.##"); // formatter for numbers
	
	/**
	 * Constructs a FileReporter object. Given a filename, it will create and open a file for writing
	 * obtain filepw object (for PrintWriter)
	 * 
	 * @param filename
	 * @throws IOException
	 */
	public FileReporter(String filename) throws IOException
	{
		filepw = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
	}
	
	/**
	 * Closes the file.
	 */
	public void closeFile()
	{
		filepw.close();
	}
	
	/**
	 * Writes a partial message to the file.
	 * Does not skip to a new line.
	 * 
	 * @param msg
	 */
	public void reportPartialMsg(String msg)
	{
		filepw.print(msg);
	}
	
	/**
	 * Skips a new line message to a file.
	 */
	public void reportNewLine()
	{
		filepw.println();
	}
	
	/**
	 * Writes a message to a file.
	 * <p>
	 * Skips to a new line.
	 * 
	 * @param msg
	 */
	public void reportMsg(String msg) {
		filepw.println(msg);
	}
	
	/**
	 * Utility method for writing to a file.
	 * Allows specifying different nested levels for an indented message.
	 * @param nestedlevel
	 * @param msg
	 */
	public void reportMsg(int nestedlevel, String msg) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < nestedlevel; i++)
			sb = sb.append("\t");
		
		sb.append(msg);		
		filepw.println(sb.toString());
	}
	
	/**
	 * Formats a double number to a string with at most 2 decimal places.
	 * @param d
	 * @return The string equivalent of d rounded to at most 2 decimal places.
	 */
	protected String formatNumber(double d)
	{
		return (df.format(d));
	}	
	
	/**
	 * Writes a title line and an indented statistics line, both starting with the given prefix.
	 */
	public void reportMsg(String prefix,
			String title,
			int number,
			int total,
			int numberdup,
			int totaldup)
	{	
		// A total of zero gives NaN or infinity rather than an exception, since the division is in
		// float.
		float pstat = (float)(number * 100) / (float)total;
		float pstatdup = (float)(numberdup * 100) / (float)totaldup;
		
		reportMsg(prefix + title);
		// With number 186 and total 200 this writes "93% (186/200)"; the number format drops
		// trailing zeros.
		reportMsg(prefix + "\t" + formatNumber(pstat) + "% (" + number + "/" + total + "), " +
			"duplicated: " + formatNumber(pstatdup) + "% (" + numberdup + "/" +
			totaldup + ")");		
	}

	/**
	 * Utility method for writing statistics to a file.
	 * Automatically calculates a percentage after given the current stat, total, and unique stat.
	 * <p>
	 * For example:
	 * 
	 * SUCCESSFUL TRAIN
	 * 	93% (186/200), duplicated: 94.51% (172/182)
	 * @param number
	 * @param total
	 * @param numberdup
	 */
	public void reportMsg(String title,
								int number,
								int total,
								int numberdup,
								int totaldup) {
			
		reportMsg("", title, number, total, numberdup, totaldup);
	}
}
