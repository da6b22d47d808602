/*
 * Stand-in for the host voice toolkit's lexicon manager (not served by any registry). The
 * toolkit's letter-to-sound rules are not rebuilt: a word's baseform is its letters, one a phone.
 * The pool file it writes is a pronunciation table as the engine stand-ins read it: one line a
 * word, the spelling followed by the phones. Paths may use the toolkit's Windows separator '\'.
 * The recognizer it hands out for NLU tests is a stand-in reading typed input (TypedInputRecognizer).
 */
package com.ibm.voicetools.lexicon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import com.ibm.voicetools.engines.EngineNLUTestInterface;
import com.ibm.voicetools.engines.EngineNLUTestListener;
import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.engines.TypedInputRecognizer;

import org.eclipse.core.resources.IProject;

public class LexiconManager {

	private final IProject project;

	public LexiconManager() {
		this(null);
	}

	public LexiconManager(IProject project) {
		this.project = project;
	}

	public EngineNLUTestInterface testNLU(EngineNLUTestListener listener) throws EngineNotFoundException {
		return new TypedInputRecognizer(listener);
	}

	/**
	 * Writes the pool file of the words; 0 when it was written, 1 when it could not be.
	 */
	public int generatePool(IProject project, String fileName, List words) {
		File file = new File(fileName.replace('\\', File.separatorChar));
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				for (Iterator it = words.iterator(); it.hasNext();) {
					String word = (String) it.next();
					out.write(word + " " + baseform(word) + "\n");
				}
			} finally {
				out.close();
			}
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		}
	}

	/**
	 * The letters of the word in lower case, separated by blanks.
	 */
	public String baseform(String word) {
		StringBuffer phones = new StringBuffer();
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			if (Character.isLetter(c))
				phones.append(phones.length() > 0 ? " " : "").append(Character.toLowerCase(c));
		}
		return phones.toString();
	}
}
