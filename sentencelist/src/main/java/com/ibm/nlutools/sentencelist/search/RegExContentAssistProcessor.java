/*
 * Offers the rows of a fixed table of regular expression constructs as completion proposals for a
 * content-assist subject control such as a text field. Each row gives the text to insert, the
 * caret offset inside it after insertion, and a description used in the display string and as
 * extra info. Only the subject-control path builds proposals; the text-viewer method and the
 * context-information methods answer null.
 */
package com.ibm.nlutools.sentencelist.search;

import java.util.ArrayList;

import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.contentassist.ISubjectControlContentAssistProcessor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Content assist for the find dialog's pattern field in regular expression mode: proposes the
 * regular expression constructs. After a backslash only the backslash constructs are offered, and
 * they replace that backslash.
 */
final class RegExContentAssistProcessor implements IContentAssistProcessor, ISubjectControlContentAssistProcessor {

	// construct, cursor position after inserting it, description
	private static final Object[][] CONSTRUCTS = {
		{ ".", new Integer(1), "Any character" },
		{ "*", new Integer(1), "The previous item zero or more times" },
		{ "+", new Integer(1), "The previous item one or more times" },
		{ "?", new Integer(1), "The previous item zero times or once" },
		{ "{n,m}", new Integer(1), "The previous item at least n and at most m times" },
		{ "|", new Integer(1), "Either the expression on the left or the one on the right" },
		{ "^", new Integer(1), "Beginning of the text" },
		{ "$", new Integer(1), "End of the text" },
		{ "[]", new Integer(1), "Any one of the characters between the brackets" },
		{ "[^]", new Integer(2), "Any character not between the brackets" },
		{ "()", new Integer(1), "A group" },
		{ "\\d", new Integer(2), "A digit" },
		{ "\\D", new Integer(2), "A character that is not a digit" },
		{ "\\s", new Integer(2), "A white space character" },
		{ "\\S", new Integer(2), "A character that is not white space" },
		{ "\\w", new Integer(2), "A word character (letter, digit or underscore)" },
		{ "\\W", new Integer(2), "A character that is not a word character" },
		{ "\\b", new Integer(2), "A word boundary" },
		{ "\\\\", new Integer(2), "A backslash" } };

	public ICompletionProposal[] computeCompletionProposals(IContentAssistSubjectControl control, int offset) {
		String text = control.getDocument().get();
		// Only the character just before the cursor is checked, and the bounds test keeps charAt
		// from failing at offset 0. For text a\ with offset 2, charAt(1) is a backslash, so the
		// flag is set.
		boolean afterBackslash = offset > 0 && offset <= text.length() && text.charAt(offset - 1) == '\\';
		ArrayList proposals = new ArrayList();
		for (int i = 0; i < CONSTRUCTS.length; i++) {
			String construct = (String) CONSTRUCTS[i][0];
			int cursor = ((Integer) CONSTRUCTS[i][1]).intValue();
			if (afterBackslash && construct.charAt(0) != '\\')
				continue;
			// After a backslash the proposal starts one character back and replaces that
			// backslash. Choosing \d at offset 5 replaces the range 4 to 5, so the text ends up
			// with one backslash, not two. Otherwise the replaced length is 0.
			int start = afterBackslash ? offset - 1 : offset;
			// The cursor value counts from the replacement start, so [^] with 2 leaves the caret
			// between ^ and ].
			proposals.add(new CompletionProposal(construct, start, offset - start, cursor, null,
					construct + " - " + CONSTRUCTS[i][2], null, (String) CONSTRUCTS[i][2]));
		}
		return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	public IContextInformation[] computeContextInformation(IContentAssistSubjectControl control, int offset) {
		return null;
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		return null;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		// A backslash narrows the list to the backslash constructs through the check above. [ and
		// ( bring up the full list, since neither is a backslash.
		return new char[] { '\\', '[', '(' };
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
