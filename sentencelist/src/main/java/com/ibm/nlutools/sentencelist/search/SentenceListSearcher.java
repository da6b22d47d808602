package com.ibm.nlutools.sentencelist.search;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.sentencelist.SentenceListPlugin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SentenceListSearcher {
	/**
	 * the find option used to search parameters
	 */
	FindOption findOption;

	{
		findOption = null;
	}

	/**
	 * the pattern for include option
	 */
	Pattern[] includePattern;

	{
		includePattern = null;
	}

	/**
	 * the pattern for excluding option
	 */
	Pattern[] excludePattern;

	{
		excludePattern = null;
	}

	/**
	 * the pattern for start option
	 */
	Pattern startPattern;

	{
		startPattern = null;
	}

	/**
	 * the pattern for end option
	 */
	Pattern endPattern;

	{
		endPattern = null;
	}

	/**
	 * target property
	 */
	String targetPropLabel;

	{
		targetPropLabel = null;
	}

	/**
	 * Constructor of SentenceListSearcher
	 * 
	 * @param findOption
	 *            a Findoption instance
	 */
	public SentenceListSearcher(FindOption findOption) {
		super();
		this.findOption = findOption;

		// create patterns for the various pattern options
		createPatterns();
	}

	/**
	 * create patterns for related patter criteria
	 */
	private void createPatterns() {
		Pattern[] p = null;
		Pattern ap = null;

		// set pattern and matcher
		if (findOption.usePattern()) {
			// Each piece of the split input becomes its own include pattern; every include pattern
			// must match for a sentence to pass.
			String[] patternStr = (new InputSplitter(findOption.getPattern()))
					.split();
			includePattern = new Pattern[patternStr.length];
			for (int i = 0; i < patternStr.length; i++)
				includePattern[i] = PatternConstructor.createPattern(
						patternStr[i], findOption.isCaseSensitive,
						findOption.isWholeWord, findOption.isRegex);
		}

		// set exclude pattern
		if (findOption.useExclude()) {
			String[] excludeStr = (new InputSplitter(findOption.getExclude()))
					.split();
			excludePattern = new Pattern[excludeStr.length];
			for (int i = 0; i < excludeStr.length; i++)
				excludePattern[i] = PatternConstructor.createPattern(
						excludeStr[i], findOption.isCaseSensitive,
						findOption.isWholeWord, findOption.isRegex);

		}

		// set start pattern
		if (findOption.useStart()) {
			String startStr = findOption.getStart();
			startPattern = PatternConstructor.createPattern(startStr,
					findOption.isCaseSensitive, findOption.isWholeWord,
					findOption.isRegex);
		}
		// set end pattern
		if (findOption.useEnd()) {
			String endStr = findOption.getEnd();
			endPattern = PatternConstructor.createPattern(endStr,
					findOption.isCaseSensitive, findOption.isWholeWord,
					findOption.isRegex);

		}
	}

	/**
	 * match One sentence with related search array
	 */
	public boolean matchOne(SentenceGroup sg) {
		Pattern p = null;
		int start = -1;
		boolean result = true;

		Matcher m = null;
		String matchStr = null;

		String targetPropLabel = findOption.getPropertyName();
		try {

			Object value = sg.get(targetPropLabel);
			// If get throws DataAccessException, matchStr stays null and the matcher calls below
			// fail with a NullPointerException.
			matchStr = value.toString();
		} catch (DataAccessException e) {
			IdePlugin.writeLog(SentenceListPlugin.getDefault().getBundle()
					.getSymbolicName(), e.getMessage());
		}
		//Start and end patterns are matched against the trimmed string.
		//End pattern appends the \z(End of input but for final terminator, if any) for an exact regex pattern match
		if (startPattern != null) {
			m = startPattern.matcher(matchStr.trim());
			if (!m.lookingAt()) {
				result = false;
			}
		}
		if (endPattern != null) {
			// This rewrites the field, so each call adds one more \z to the pattern; the first
			// call anchors it to the end of the trimmed text.
			endPattern = Pattern.compile(endPattern.pattern() + "\\z", endPattern.flags());
			m = endPattern.matcher(matchStr.trim());
			if (!m.find()) {
				result = false;
			}
		}
		if (excludePattern != null) {
			// The loop stops at the first failure, so a sentence already rejected by the start or
			// end checks is not scanned again.
			for (int i = 0; i < excludePattern.length && result; i++) {
				m = excludePattern[i].matcher(matchStr);
				if (m.find())
					result = false;
			}
		}

		int searchStartPos = 0;
		if (includePattern != null) {
			// With isInOrder, each include pattern is searched only after the previous match ends,
			// so "a","b" matches "a x b" but not "b x a".
			for (int i = 0; i < includePattern.length && result; i++) {
				m = includePattern[i].matcher(matchStr);
				if (!m.find(searchStartPos))
					result = false;
				else {
					if (findOption.isInOrder)
						searchStartPos = m.end();
				}
			}
		}
		return result;
	}

}
