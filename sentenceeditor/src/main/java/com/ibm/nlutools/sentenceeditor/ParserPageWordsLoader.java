/*
 * Runs as a progress runnable that reads the PARSE_TREE vocabulary entries of word type through
 * the find action's page and appends their spellings to a vector owned by the caller.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.VocabResult;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Collects the words (PARSE_TREE vocabulary, type 1) known to the database for the search dialog.
 */
class ParserPageWordsLoader implements IRunnableWithProgress {

	private final ParserPageFindAction findAction;
	private final Vector words;

	ParserPageWordsLoader(ParserPageFindAction findAction, Vector words) {
		this.findAction = findAction;
		this.words = words;
	}

	public void run(IProgressMonitor m) {
		// A null monitor is replaced, so beginTask and done below need no checks.
		if (m == null)
			m = new NullProgressMonitor();
		// The number of entries is not known beforehand, so progress is shown as open-ended.
		m.beginTask(SentencePlugin.getResourceString("ParserPage.Loading_list_of_available_items_7"), IProgressMonitor.UNKNOWN);
		try {
			Iterator j = findAction.page.parent.sentence.getData().getVocab("PARSE_TREE", SentenceItem.TYPE_WORD).iterator();
			while (j.hasNext()) {
				VocabResult vr = (VocabResult) j.next();
				// Entries with no spelling and the ROOT entry are left out of the word list.
				if (vr.getSpelling() != null && !vr.getSpelling().equals("ROOT"))
					words.add(vr.getSpelling());
			}
		} catch (DataAccessException e) {
			// A database error is only printed; the words gathered so far stay in the vector and
			// done is still called.
			e.printStackTrace();
		}
		m.done();
	}
}
