/*
 * Stand-in for the host voice toolkit's pool writer (not served by any registry). It checks the
 * vocabulary handed to the pool: an entry stays only when the lexicon can give it a baseform (it
 * has a letter) and it is not a repeat, ignoring case, of an earlier entry.
 */
package com.ibm.voicetools.manager.pool;

import com.ibm.voicetools.lexicon.LexiconManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

public class PoolWriter {

	private final LexiconManager lexicon;

	public PoolWriter(LexiconManager lexicon) {
		this.lexicon = lexicon;
	}

	/**
	 * Removes from words the entries that cannot go into the project's pool; returns how many.
	 */
	public int checkVocabulary(IProject project, List words) {
		Set seen = new HashSet();
		int removed = 0;
		for (Iterator it = words.iterator(); it.hasNext();) {
			String word = (String) it.next();
			if (word == null || lexicon.baseform(word).length() == 0 || !seen.add(word.toLowerCase())) {
				it.remove();
				removed++;
			}
		}
		return removed;
	}
}
