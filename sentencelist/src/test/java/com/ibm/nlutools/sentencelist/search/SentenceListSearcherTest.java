package com.ibm.nlutools.sentencelist.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.nlutools.db.SentenceGroup;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * The find rules of the sentence list (Find, Find All): a sentence group matches when the value of
 * the chosen property passes the include, exclude, start and end fields of the find dialog.
 */
public class SentenceListSearcherTest {

	/** A sentence group whose TEXT property has the given value. */
	private static SentenceGroup group(final String text) {
		// Only get("TEXT") is answered. Any other call throws, so a test fails if matching reads
		// another property.
		return (SentenceGroup) Proxy.newProxyInstance(SentenceGroup.class.getClassLoader(),
				new Class[] { SentenceGroup.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("get") && "TEXT".equals(args[0]))
							return text;
						throw new UnsupportedOperationException(m.getName());
					}
				});
	}

	/** The options as the find dialog fills them: every text field is set, empty when unused. */
	private static FindOption option(String include, String exclude, String start, String end) {
		FindOption option = new FindOption();
		option.setPropertyName("TEXT");
		option.setPattern(include);
		option.setExclude(exclude);
		option.setStart(start);
		option.setEnd(end);
		return option;
	}

	private static boolean matches(FindOption option, String text) {
		return new SentenceListSearcher(option).matchOne(group(text));
	}

	@Test
	public void emptyFieldsOfTheDialogDoNotFilter() {
		// the dialog hands over the combo texts, new empty strings for unused fields
		FindOption option = option("flight", new String(""), new String(""), new String(""));
		// The unused fields are distinct empty String objects, so emptiness has to be judged by
		// content, not by identity.
		assertTrue(matches(option, "I want to book a flight"));
		assertFalse(matches(option, "check my balance"));
	}

	@Test
	public void everyIncludedWordMustOccur() {
		FindOption option = option("book flight", "", "", "");
		// The words may occur in any order and need not be next to each other.
		assertTrue(matches(option, "book a flight to Boston"));
		assertFalse(matches(option, "book a hotel"));
		option.isInOrder = true;
		assertTrue(matches(option, "book a flight"));
		// Both words occur here but in the wrong order, so isInOrder rejects the sentence.
		assertFalse(matches(option, "a flight to book"));
	}

	@Test
	public void quotedPhraseIsOneTerm() {
		FindOption option = option("\"a flight\"", "", "", "");
		// The quotes keep "a flight" together, so the words must appear adjacent and in this
		// order.
		assertTrue(matches(option, "book a flight"));
		assertFalse(matches(option, "a cheap flight"));
	}

	@Test
	public void caseAndWholeWordOptions() {
		FindOption option = option("Flight", "", "", "");
		// Without the case option, Flight is found inside flights as a substring.
		assertTrue(matches(option, "flights to Boston"));
		option.isCaseSensitive = true;
		assertFalse(matches(option, "flights to Boston"));
		option.isCaseSensitive = false;
		option.isWholeWord = true;
		// Whole-word matching rejects flights but accepts the word flight on its own.
		assertFalse(matches(option, "flights to Boston"));
		assertTrue(matches(option, "one flight to Boston"));
	}

	@Test
	public void wildcardsAndRegularExpressions() {
		assertTrue(matches(option("fl*t", "", "", ""), "a flight"));
		// * does not reach across a space. In "fly out" the only t after fl lies beyond the space.
		assertFalse(matches(option("fl*t", "", "", ""), "fly out"));
		// ? stands for exactly one character.
		assertTrue(matches(option("b?ok", "", "", ""), "book it"));
		// without the regex option, regular expression characters are plain text
		assertFalse(matches(option("a.c", "", "", ""), "abc"));
		FindOption regex = option("a.c", "", "", "");
		regex.isRegex = true;
		assertTrue(matches(regex, "abc"));
	}

	@Test
	public void excludeStartAndEnd() {
		assertFalse(matches(option("flight", "cancel", "", ""), "cancel my flight"));
		// Leading spaces are ignored when checking the start field.
		assertTrue(matches(option("", "", "book", ""), "  book a flight"));
		// The start field must match at the beginning, not anywhere in the text.
		assertFalse(matches(option("", "", "flight", ""), "book a flight"));
		FindOption end = option("", "", "", "flight");
		SentenceListSearcher searcher = new SentenceListSearcher(end);
		// the same searcher checks every row of the list
		for (int i = 0; i < 3; i++) {
			// Trailing spaces are ignored for the end field. The same searcher must keep no state
			// between rows.
			assertTrue(searcher.matchOne(group("book a flight ")));
			assertFalse(searcher.matchOne(group("a flight home")));
		}
	}
}

