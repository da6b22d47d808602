/*
 * Wraps a native classing engine kept in static state. loadDLL loads the native libraries once,
 * loadModel and unloadModel manage a single loaded model, and queryModel(String) sends a tokenized
 * sentence to that model and splits the flat native output into one ClassifierResult per
 * alternative. The tree overload builds an augmented sentence from the input tokens plus the text
 * of each child of a criteria tree. It classes that sentence with the native model or a supplied
 * Classer, then turns each result into a ROOT tree of matched phrase nodes. The dllLoaded and
 * initialized flags are shared by every method.
 */
package com.ibm.nlutools.models;

import com.ibm.nlu.engines.Classer;
import com.ibm.nlu.engines.ClasserResult;
import com.ibm.nlu.engines.ClasserWord;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeImpl;
import com.ibm.voicetools.ide.VoiceToolkit;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class Classifier
{
	/**
	 * Native entry points provided by the libraries loaded in loadDLL; calling them before that
	 * load succeeds throws UnsatisfiedLinkError.
	 */
	private static native boolean loadNativeEngine(String modelPath);
	private static native ClassifierNativeResult queryNativeEngine(String[] sentence, int num_tokens);
	private static native void unloadNativeEngine();

	/**
	 * True only while a native model is loaded; set from loadNativeEngine's result and cleared by
	 * unloadModel.
	 */
	private static boolean initialized = false;
	/**
	 * Set once both libraries load; it stays false after a failure, so each later call to loadDLL
	 * tries again.
	 */
	private static boolean dllLoaded = false;

	private static void loadDLL() {
		if (!dllLoaded) {
			try {
				String path = new File(VoiceToolkit.getPlatformURLPath("platform:/plugin/com.ibm.voicetools.engines.wvs")).getCanonicalPath();
				// libclasser.dll is loaded by absolute path under the plugin directory before
				// jniclasser is loaded by name from the library path; if either throws, the stack
				// trace is printed and dllLoaded stays false.
				System.load(path + "/os/win32/x86/libclasser.dll");
				System.loadLibrary("jniclasser");
				dllLoaded = true;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	public static boolean loadModel(String modelPath)
	{
		// A null or blank path is rejected before any library loading, and any model already
		// loaded stays in place.
		if (modelPath == null || modelPath.trim().length() == 0)
		{
			return false;
		}

		loadDLL();
		
		if (!dllLoaded)
		{
			return false;
		}
		
		// Only one model is held at a time, so a loaded one is released first; if the new load
		// then fails, initialized ends false and no model is loaded.
		if (initialized)
		{
			unloadModel();
		}

		initialized = loadNativeEngine(modelPath);
		
		return initialized;
	}

	public static void unloadModel()
	{
		loadDLL();
		
		if (!dllLoaded)
		{
			return;
		}
		
		// The native unload runs only when a model is loaded, so a second call does nothing.
		if (initialized)
		{
			unloadNativeEngine();
			initialized = false;
		}
	}

    /**
     * Classes with the native model; returns null when the library cannot be loaded, otherwise
     * whatever the three-argument overload returns.
     */
    public static Vector<Tree> queryModel(String serializedCriteria, Tree root) 
    {
		loadDLL();
		
		if (!dllLoaded)
		{
			return null;
		}
		
        return queryModel(null, serializedCriteria, root);
    }

    /**
     * Same as queryModel(String, Tree), with the classing done by the given engine, or by the
     * loaded native model when it is null.
     */
    public static Vector<Tree> queryModel(Classer classer, String serializedCriteria, Tree root) 
    {
        // These cases return null, unlike the empty Vector returned further down when the engine
        // gives no results.
        if (root == null || serializedCriteria == null || serializedCriteria.trim().length() == 0) {
            return null;
        }
        Vector<Tree> nodesToSearch = (Vector<Tree>)root.getChildren();
        if (nodesToSearch == null || nodesToSearch.size() == 0) {
            return null;
        }
        
        StringBuffer augmentedTexts = new StringBuffer();
        int currentWordNumber = 0;
        int numOfInputSentenceWords = 0;

        Vector<Integer> indexTokenIndices = new Vector<Integer>();

        // copy the tokens of the input sentence, counting them
        StringTokenizer st = new StringTokenizer(serializedCriteria);
        while (st.hasMoreTokens()) {
            augmentedTexts.append(st.nextToken());
            augmentedTexts.append(' ');
            currentWordNumber++;
            numOfInputSentenceWords++;
        }

        // append the word class of each child node to the augmented texts
        ArrayList<TreePhraseMatch> treePhraseMatches = new ArrayList<TreePhraseMatch>(nodesToSearch.size());

        // Each child with non-blank text adds its text as one token after the sentence tokens and
        // gets a TreePhraseMatch in the same order, so phrase index i in a result maps to the i-th
        // such child; children with blank text add nothing.
        for (int i = 0; i < nodesToSearch.size(); i++) {

            TreePhraseMatch tpm = new TreePhraseMatch();
            Tree child = nodesToSearch.get(i);
            String text = child.getText();

            if (text != null && text.trim().length() != 0) {

                Vector valueChildren = child.getChildren();

                // The non-blank texts of a child's own children go into valueList and later become
                // the children of the matched phrase node.
                if (valueChildren != null && valueChildren.size() > 0) {

                    tpm.wordClass = text;
                    indexTokenIndices.add(new Integer(currentWordNumber));
                    currentWordNumber++;

                    StringBuffer sb = new StringBuffer();
                    ArrayList valueList = new ArrayList();

                    for (int k = 0; k < valueChildren.size(); k++) {

                        Tree valueChild = (Tree)valueChildren.get(k);

                        if (valueChild != null && valueChild.getText() != null && valueChild.getText().trim().length() != 0) {
                            valueList.add(valueChild.getText());
                            sb.append(valueChild.getText() + ' ');
                            currentWordNumber++;
                        }
                    }
                    augmentedTexts.append(text);
                    augmentedTexts.append(' ');
                    indexTokenIndices.add(new Integer(currentWordNumber));
                    tpm.valueList = valueList;
                    currentWordNumber++;
                }
                else {
                    // An empty valueList later marks this phrase as a plain word-class leaf.
                    tpm.wordClass = text;
                    tpm.valueList = new ArrayList(0);
                    augmentedTexts.append(text);
                    augmentedTexts.append(' ');
                    currentWordNumber++;
                }
                treePhraseMatches.add(tpm);
            }
        }

        // A null classer means the loaded native model; a non-null one is queried directly and its
        // results converted, so that path makes no native calls.
        final Vector<ClassifierResult> classifierResults = classer == null
                ? queryModel(augmentedTexts.toString()) : toClassifierResults(classer.queryModel(augmentedTexts.toString()));

        final Vector<Tree> classifications = new Vector<Tree>();

        // No results gives an empty Vector rather than null.
        if (classifierResults == null) {
            return classifications;
        }

        for (int i = 0; i < classifierResults.size(); i++) {

            ClassifierResult cr = classifierResults.get(i);

            if (cr.words == null) {
                continue;
            }

            // The first numOfInputSentenceWords words of each result are skipped, so matching
            // starts right after the sentence's token count; for a three-token sentence, j starts
            // at index 3.
            int j = numOfInputSentenceWords;
            // Counts the non-null words read from j onward, starting at -1 so the first one maps
            // to phrase 0.
            int treePhraseIndex = -1;

            // Each result becomes one tree: a type-3 ROOT node whose children are the phrase nodes
            // in output order.
            TreeImpl currentTree = new TreeImpl();
            currentTree.setText("ROOT");
            currentTree.setType(3);
            currentTree.setChildren(new Vector());

            // search the ClassifierResult for each phrase
            while (j < cr.words.length) {

                ClassifierWord ccw =  cr.words[j++];
                if (ccw == null) {
                    continue;
                }
                treePhraseIndex++;

                TreeImpl leafNode = new TreeImpl();
                leafNode.setChildren(new Vector());
                leafNode.setText(ccw.spelling);

                // input_index -1 opens a group: the following words up to the next word with
                // input_index -1 become type-1 children, and that closing word is consumed too.
                // For example, X(-1) a b X(-1) Y gives node X with children a and b, and scanning
                // resumes at Y. The group still takes one phrase index.
                if (ccw.input_index == -1) {

                    // coindexed index
                    
                    leafNode.setType(3);

                    int endOfIndex = -1;
                    int k = j;
                    
                    currentIndexLoop: while ((k < cr.words.length) && (endOfIndex == -1)) {

                        if (cr.words[k].input_index == -1) {
                            endOfIndex = k;
                            break currentIndexLoop;
                        }
                        TreeImpl terminalNode = new TreeImpl();
                        terminalNode.setChildren(new Vector());
                        terminalNode.setText(cr.words[k].spelling);
                        terminalNode.setType(1);
                        leafNode.getChildren().add(terminalNode);

                        k++;
                    }

                    // With no closing word the method returns the trees built so far, and the
                    // current result's tree is not added.
                    if (endOfIndex == -1) {
                        return classifications;
                    }
                    else {
                        j = endOfIndex + 1;
                    }
                }
                else {
                    // not a coindexed index
                    
                    if (treePhraseIndex >= treePhraseMatches.size()) {
                        continue;
                    }

                    // get the current TreePhraseMatch object
                    TreePhraseMatch tpm = treePhraseMatches.get(treePhraseIndex);
                    
                    // The node text is always the engine's spelling; the TreePhraseMatch only
                    // decides between a type-1 leaf and a type-3 node holding the valueList
                    // entries as type-1 children.
                    if (tpm.valueList.isEmpty()) {

                        // phrase is a word class
                        // do not add anything new to the tree
                        leafNode.setType(1);
                    }
                    else {
                        // phrase has index terminals
                        // generate an internal node
                        leafNode.setType(3);
                        for (int k = 0; k < tpm.valueList.size(); k++) {

                            TreeImpl indexNode = new TreeImpl();
                            indexNode.setChildren(new Vector());
                            indexNode.setText((String)tpm.valueList.get(k));
                            indexNode.setType(1);
                            leafNode.getChildren().add(indexNode);
                        }
                    }
                }
                currentTree.getChildren().add(leafNode);
            }
            classifications.add(currentTree);
        }
        return classifications;
    }	
	
	
	/**
	 * The engine's results as ClassifierResults, word by word.
	 */
	private static Vector<ClassifierResult> toClassifierResults(ClasserResult[] results)
	{
		// Copies every ClasserWord field by field into a new ClassifierWord, keeping order;
		// results and each result's words array must be non-null.
		final Vector<ClassifierResult> r = new Vector<ClassifierResult>();
		for (int i = 0; i < results.length; i++) {
			final ClassifierResult current = new ClassifierResult();
			current.words = new ClassifierWord[results[i].words.length];
			for (int j = 0; j < current.words.length; j++) {
				final ClasserWord w = results[i].words[j];
				current.words[j] = new ClassifierWord();
				current.words[j].input_index = w.input_index;
				current.words[j].score = w.score;
				current.words[j].cum_score = w.cum_score;
				current.words[j].vocab = w.vocab;
				current.words[j].spelling = w.spelling;
			}
			r.add(current);
		}
		return r;
	}

	/**
	 * Checks only initialized, which can be true only after the library has loaded; sentence must
	 * be non-null and is split on whitespace before the native call.
	 */
	public static Vector queryModel(String sentence)
	{
		loadDLL();

		if (!initialized)
		{
			return null;
		}
			
		final StringTokenizer st = new StringTokenizer(sentence);
		final int len = st.countTokens();
		final String[] tokens = new String[len];
		for (int i = 0; i < len; i++) {
			tokens[i] = new String(st.nextToken());
		}
		// The native result holds the words of all alternatives in one flat out_words array, and
		// outphrase_indices gives where each alternative starts.
		final ClassifierNativeResult result = queryNativeEngine(tokens, len);

		if ((result != null) && (result.out_words != null) && (result.outphrase_indices != null))
		{
			final Vector<ClassifierResult> r = new Vector<ClassifierResult>();

			for (int i = 0; i < result.outphrase_indices.length; i++)
			{
				// get the range for the current result
				int beginIndex = result.outphrase_indices[i];
				// An alternative ends where the next one starts, and the last ends at the end of
				// out_words; with 7 out_words and indices {0, 3}, the results hold words 0-2 and
				// 3-6.
				int endIndex = 0;

				if (i == result.outphrase_indices.length - 1)
				{
					endIndex = result.out_words.length;
				}
				else 
				{
					endIndex = result.outphrase_indices[i+1];
				}

				// copy the ClassifierWords into the current result
				final ClassifierResult current = new ClassifierResult();
				current.words = new ClassifierWord[endIndex - beginIndex];
				
				for (int j = beginIndex; j < endIndex; j++) {
				    
					// The ClassifierWord objects are shared with the native result rather than
					// copied.
					current.words[j - beginIndex] = result.out_words[j];
				}
				r.add(current);
				
			}
			
			return r;
		}
		
		// null when the engine returns nothing or either array is missing.
		return null;
	}

    /**
     * Manual check: loads a fixed model directory, runs three queries whose results are discarded,
     * then unloads.
     */
    public static void test()
	{
		final String modelDir = "C:\\foo\\tasks\\cgm7";
		Classifier.loadModel(modelDir);
		Classifier.queryModel(":MAINMENU :MAYIHELPYOU i want to transfer five hundred dollars of EXT_FUND to EXT_FUND");
		Classifier.queryModel(":MAINMENU :MAYIHELPYOU what is my fund balance");
		Classifier.queryModel(":MAINMENU :MAYIHELPYOU where can I find help on investments");
		
		Classifier.unloadModel();
	}
	

}
