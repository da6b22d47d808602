package com.ibm.nlutools.models;

/**
 * One output word; Classifier reads input_index, where -1 marks a phrase boundary, and spelling
 * when it builds trees.
 */
public class ClassifierWord {
	int flags;
	int input_index;
	float score;
	float cum_score;
	String vocab;
	String spelling;

	public int getFlags() {
		return flags;
	}

	public int getInput_index() {
		return input_index;
	}

	public float getScore() {
		return score;
	}

	public String getSpelling() {
		return spelling;
	}

	public String getVocab() {
		return vocab;
	}
}
