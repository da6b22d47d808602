package com.ibm.nlu.util;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Represents one line requried by a configuration to enable a proper
 * instantiation of a RASLog object.
 * 
 */
public class RASConfigurationItem {

	/**
	 * Groups: 2 holds the space-separated class regexps, 3 the component code, 4 the short name, 5
	 * the prefix, and 7 the description; quotes in groups 1 and 6 must be paired.
	 */
	private static final String regexp = "(\"?)([^\"]+?)\\1\\s+?([^\\s]+?)\\s+?([^\\s]+?)\\s+?([^\\s]+?)\\s+?(\"?)([^\"]+?)\\6\\s*";

	private static Pattern space = Pattern.compile(" ");

	private static Pattern pattern = null;

	private Matcher matcher = null;

	/**
	 * @param cfg
	 *            configuration line string
	 */
	public RASConfigurationItem(String cfg) {
		matcher = getPattern().matcher(cfg);
		if (!matcher.matches()) {
			// Callers should test the line with matches() first, since a non-matching line throws
			// here.
			throw new PatternSyntaxException(
					"the provided configuration string does not match the required regular expression",
					regexp, -1);
		}
	}

	/**
	 * @param line
	 * @return boolean
	 */
	public static boolean matches(String line) {
		return
		// not empty
		line.trim().length() > 0 &&
		// not a comment
				line.trim().charAt(0) != '#' &&
				// matches right pattern
				getPattern().matcher(line).matches();
	}

	/**
	 * @return the compiled configuration line pattern
	 */
	public static Pattern getPattern() {
		// Unsynchronized lazy compile; a race only compiles the pattern twice.
		if (pattern == null) {
			pattern = Pattern.compile(regexp);
		}
		return pattern;
	}

	/**
	 * Get regular expressions which match against Class name. Each class that
	 * matches an expression in this list will behave the same when passed into
	 * the {@link LogFactory#createLog(Class)} method.
	 * 
	 * @return the class name regular expressions
	 */
	public String[] getClassNameRegexp() {
		// Splitting on single spaces means two spaces in a row produce an empty regexp, which
		// matches only an empty class name.
		return space.split(matcher.group(2));
	}

	/**
	 * Get the component code
	 * 
	 * @return the component code
	 */
	public String getComponentCode() {
		return matcher.group(3);
	}

	/**
	 * Get the short name
	 * 
	 * @return the short name
	 */
	public String getShortName() {
		return matcher.group(4);
	}

	/**
	 * @return the prefix
	 */
	public String getPrefix() {
		return matcher.group(5);
	}

	/**
	 * Get the description specific to the config item
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return matcher.group(7);
	}

	/**
	 * String representation
	 */
	public String toString() {
		return "class - "
				+ Arrays.asList(getClassNameRegexp())
				+ " - "
				+ "component code - "
				+ getComponentCode()
				+ " - "
				+ "short name - "
				+ getShortName()
				+ " - "
				+ "prefix - "
				+ getPrefix()
				+ " - "
				+ "description - "
				+ getDescription();
	}

}
