package com.ibm.nlutools.util;

import java.util.Collection;

/**
 * WordUtil provides utilities on strings.
 */
public class WordUtil
{
	static public final String FORWARD_SLASH = "/";
	static public final String EMPTY = "";
	static public final String COMMA = ",";
	static public final String SPACE = " ";
	
	/**
	 * Keeps only letters and digits, dropping every separator run; "a-b c1" gives "abc1".
	 */
	static public String getAlphaNumericCharacters(String string)
	{
		final StringBuffer result = new StringBuffer();
		int start = 0;
		int end = 0;
		for (end = 0; end < string.length(); end++)
		{
			// Skip the alphanumeric sub-string
			for (; end < string.length(); end++)
			{
				if (!Character.isLetterOrDigit(string.charAt(end)))
				{
					break;
				}
			}

			result.append(string.substring(start, end));

			// Skip the separator sub-string
			for (; end < string.length(); end++)
			{
				if (Character.isLetterOrDigit(string.charAt(end)))
				{
					break;
				}
			}
			start = end;
		}

		return result.toString();
	}

	/**
	 * Return the head of the given string, which is the sub-string before the
	 * first occurence of the given separator in the string. If the given separator
	 * does not exist in the string, the method will return the string itself.
	 */
	static public String head(String string, String separator)
	{
		return WordUtil.head(string, separator, string);
	}

	/**
	 * Return the head of the given string, which is the sub-string before the
	 * first occurence of the given separator in the string. If the given separator
	 * does not exist in the string, the method will return the default value.
	 */
	static public String head(String string, String separator, String defaultValue)
	{
		if ((string == null) || (separator == null))
		{
			return null;
		}

		if (string.indexOf(separator) == -1)
		{
			return defaultValue;
		}
		return string.substring(0, string.indexOf(separator));
	}

	/**
	 * Return the head of the given string, which is the sub-string before the
	 * nth occurence of the given separator in the string, counted from the end.
	 * If the given separator does not occur n times in the string, the method
	 * will return the string itself.
	 */
	static public String head(String string, String separator, int n)
	{
		return WordUtil.head(string, separator, n, string);
	}

	/**
	 * Return the head of the given string, which is the sub-string before the
	 * nth occurence of the given separator in the string, counted from the end.
	 * If the given separator does not occur n times in the string, the method
	 * will return the default value.
	 */
	static public String head(String string, String separator, int n, String defaultValue)
	{
		if ((string == null) || (separator == null))
		{
			return null;
		}

		int end = string.length();
		int i = 0;
		while ((i < n) && (end > 0))
		{
			// Searching from end - 1 skips a match found on the previous step; with n = 2, "a/b/c"
			// and "/" gives "a".
			end = string.lastIndexOf(separator, end - 1);	// -1: string offset of last character
			i++;
		}
		// Fewer than n separators makes lastIndexOf return -1, so the default is returned.
		if (end < 0)
		{
			return defaultValue;
		}
		return string.substring(0, end);
	}

	/**
	 * Add each space separated string in 'string' to 'c'. Return Collection 'c'.
	 */
	static public Collection split(Collection c, String string) {
		int start = 0;
		int end = 0;
		// Each single space ends a field, so consecutive spaces give empty strings and the
		// remaining text is always added, even when empty.
		while ((end = string.indexOf(SPACE, start)) != -1) {
			c.add(string.substring(start, end));
			start = end + 1; // +1: end of space (' ') character at end
		}
		c.add(string.substring(start, string.length()));
		return c;
	}

	/**
	 * Add each 'separator' separated string in 'string' to 'c'. Return Collection 'c'. 
	 */
	static public Collection split(Collection c, String string, String separator)
	{
		return split(c, string, separator, true /* include last string */);
	}

	/**
	 * Add each 'separator' separated string in 'string' to 'c'. Return Collection 'c'.
	 */
	static public Collection split(Collection c, String string, String separator, boolean includeLastString)
	{
		int slen = separator.length();
		int start = 0;
		int end = 0;
		while ((end = string.indexOf(separator, start)) != -1)
		{
			c.add(string.substring(start, end));
			// Skips the whole separator, so separators longer than one character work.
			start = end + slen;
		}
		if (includeLastString)
		{
			c.add(string.substring(start, string.length()).intern());
		}
		return c;
	}
	
	/**
	 * Add each space separated string in 'string' to 'strings'. Return array 'strings'.
	 */
	static public String[] split(String[] strings, String string) {
		return split(strings, string, SPACE);
	}

	/**
	 * Add each 'separator' separated string in 'string' to 'strings'. Return array 'strings'. 
	 */
	static public String[] split(String[] strings, String string, String separator)
	{
		return split(strings, string, separator, true /* include last string */);
	}

	/**
	 * Add each 'separator' separated string in 'string' to 'strings'. Return array 'strings'.
	 */
	static public String[] split(String[] strings, String string, String separator, boolean includeLastString)
	{
		// The caller must size the array for every field; it is not grown here and extra fields
		// overrun it.
		int slen = separator.length();
		int start = 0;
		int end = 0;
		int c = 0;
		while ((end = string.indexOf(separator, start)) != -1)
		{
			strings[c] = string.substring(start, end);
			c++;
			start = end + slen;
		}
		if (includeLastString)
		{
			strings[c] = string.substring(start, string.length()).intern();
		}
		return strings;
	}

}
