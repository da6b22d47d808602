package com.ibm.nlutools.sentencelist.search;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The PatternConstructor class will construct a regular expression
 * Pattern object.  If the Regex flag is false the string will be
 * treated as a string not regular expression.  The caseSensitive flag
 * determines if the pattern is case sensitive or insensitive.  The
 * wholeWord flag determines that the pattern must match the whole
 * word in other words; "ing" does not match "working" if the wholeWord
 * flag is set to true (Yes).
 *
 */
public class PatternConstructor {

    /*
     * Prevent instantiation of PatternConstructor
     */
    private PatternConstructor() {
    }

    /**
     * Creates a regular expression pattern object.
     *
     * @param  _searchString  The search string used to construct the pattern. 
     *
     * @param  caseSensitive  An inidcator to construct a pattern which
     * either considers case (true) or does not consider case (false).
     *
     * @param  wholeWord      An inidcator to construct a pattern which
     * either matches the whole word (true) or does not match the whole
     * word (false).
     *
     * @param  isRegex        An indicator that the searchString is
     * either a regular expression (true) or a simple string (false).
     *
     * @return  Pattern       A regular expression pattern.
     *
     * @throws  PatternSyntaxException   If the expression's syntax 
     * is invalid.
     */     
    public static Pattern createPattern(
        String _searchString,
        boolean caseSensitive,
        boolean wholeWord,
        boolean isRegex)
        throws PatternSyntaxException {

        // Literal text is escaped before the word boundaries are added, so the \b markers are
        // never quoted.
        if ( ! isRegex) {
            _searchString = asRegEx(_searchString);
        }
        if (wholeWord) {
            _searchString = "\\b"+_searchString+"\\b";
        }
        if ( ! caseSensitive) {
            // UNICODE_CASE extends case-insensitive matching beyond ASCII letters.
            return Pattern.compile(_searchString,
                Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE|Pattern.MULTILINE);
        }
        return Pattern.compile(_searchString, Pattern.MULTILINE);
    }


    /*
     * Converts a simple search string utilizing * and ? to
     * a search string appropriate for regular expressions.
     */
    private static String asRegEx(String _searchString) {
        // Wildcard text becomes quoted literals plus patterns. Example: a*b? becomes
        // \Qa\E[\S]*\Qb\E. which keeps literal runs inside \Q...\E.
        StringBuffer result = new StringBuffer (_searchString.length());
        boolean lastWasBackslash = false;
        boolean needToEscape = false;
        int pos = 0;
        
        while (pos < _searchString.length()) {
            char c = _searchString.charAt(pos++);
            if (c == '*' && ! lastWasBackslash) {
                if (needToEscape) {
                    result.append("\\E");
                    needToEscape = false;
                }
                // The * wildcard matches only non-whitespace, so it never spans across words.
                result.append("[\\S]*");
                lastWasBackslash = false;
            }
            else if (c == '?' && ! lastWasBackslash) {
                if (needToEscape) {
                    result.append("\\E");
                    needToEscape = false;
                }
                result.append(".");
                lastWasBackslash = false;
            }
            else if (c == '\\' && ! lastWasBackslash) {
                // A backslash is held back and decides how the next character is read.
                lastWasBackslash = true;
            }
            else if (c == '\\' && lastWasBackslash) {
                lastWasBackslash = false;
                if (needToEscape) {
                    result.append("\\E");
                    needToEscape = false;
                }
                // A doubled backslash yields one literal backslash, emitted outside any quoted
                // run.
                result.append("\\\\");                    
            }
            else {
                if ( ! needToEscape) {
                    result.append("\\Q");
                    needToEscape = true;                
                }
                // An escaped * or ? arrives here and is added as a plain literal inside the quoted
                // run.
                if (lastWasBackslash && c != '*' && c != '?' && c != '\\')
                    result.append('\\');
                result.append(c);
                lastWasBackslash = c == '\\' ? true : false;
            }
        }
        // Closes an open quote. A lone trailing backslash produces nothing.
        if (needToEscape) result.append("\\E");
        return result.toString();    
    }
}
