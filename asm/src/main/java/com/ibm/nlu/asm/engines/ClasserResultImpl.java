package com.ibm.nlu.asm.engines;

import com.ibm.nlu.util.XML;

public class ClasserResultImpl implements ClasserResult {
	public XML node;

	public ClasserResultImpl() {
		node = new XML("<result/>");
	}
	
	public ClasserResultImpl(XML node) {
		this.node = node;
	}

	/**
	 * gets classed utterance
	 * @return classed utterance
	 */
	public String getClassedUtterance(boolean strip) {
		if (strip) {
			return node.get("stripped-classed-utterance", "");
		}
		return node.get("classed-utterance", "");
	}
	
	/** 
	 * gets cumilative score
	 * @return cumilative score
	 */
	public double getCumilativeScore() {
		return node.get("cumilative-score", 0.0);
	}		
	
	/**
	 * gets word count
	 * @return word count
	 */
	public int getWordCount() {
		// Word getters index the word list directly and throw for an index outside 0 to count
		// minus 1.
		return node.get("word").length;
	}	
	
	/**
	 * gets spelling 
	 * @return spelling
	 */
	public String getWordSpelling(int word) {
		return node.get("word")[word].get("spelling", "");
	}
	
	/**
	 * gets word vocabulary
	 * @return vocabulary
	 */
	public String getWordVocabulary(int word) {
		return node.get("word")[word].get("vocabulary", "");
	}	
	
	/**
	 * gets word score
	 * @return word score
	 */
	public double getWordScore(int word) {
		return node.get("word")[word].get("score", 0.0);
	}	
	
	/**
	 * gets word running score 
	 * @return running score
	 */
	public double getWordRunningScore(int word) {
		return node.get("word")[word].get("running-score", 0.0);
	}	
	
	/**
	 * gets classer words pairs
	 * @return word pairs
	 */
	public String[][] getClassWordsPairs() {
		XML[] nodes = node.get("class");
		String[][] pairs = new String[nodes.length][2];
		for(int i = 0; i < pairs.length; i++) {
			pairs[i][0] = nodes[i].get("name", "");
			pairs[i][1] = nodes[i].get("value", "");
		}
		
		return pairs;
	}
	
	/**
	 * sets classed utterance
	 */	
	public void setClassedUtterance(String utterance) {
		node.set("classed-utterance", utterance);
	}
	
	/**
	 * sets stripped classed utterance
	 */	
	public void setStrippedClassedUtterance(String utterance) {
		node.set("stripped-classed-utterance", utterance);
	}
	
	/**
	 * sets cumilative score
	 */		
	public void setCumilativeScore(double score) {
		node.set("cumilative-score", Double.toString(score));
	}	
		
	/**
	 * sets pair of class words
	 */	
	public void setClassWordsPair(String className, String classValue) {
		// Finds or creates the class element with this name, so setting the same class again
		// overwrites its value instead of adding a duplicate.
		XML node = this.node.get(true, true, "class[name=" + className + "]")[0];
		node.set("value", classValue);
	}
	
	/**
	 * sets word spelling 
	 */	
	public void setWordSpelling(int word, String spelling) {
		getWordNode(word).set("spelling", spelling);
	}
	
	/**
	 * sets word score 
	 */	
	public void setWordScore(int word, double score) {
		getWordNode(word).set("score", Double.toString(score));
	}	

	/**
	 * sets word running score
	 */		
	public void setWordRunningScore(int word, double runningScore) {
		getWordNode(word).set("running-score", Double.toString(runningScore));
	}
	
	/** 
	 * gets a word node
	 * @return word node
	 */	
	protected XML getWordNode(int index) {
		XML[] nodes = node.get("word");
		XML word = null;
		
		// Any index at or beyond the current count appends one new word element, so an index of 5
		// with 2 words creates word 2, not word 5.
		if(index >= nodes.length)
			word = node.appendChild(new XML("<word/>"));
		else
			word = nodes[index];
		
		return word;
	}	
}
