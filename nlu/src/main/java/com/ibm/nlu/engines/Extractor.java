/*
 * Turns a phrase into n-gram features. tokenize splits the phrase on whitespace, extract wraps the
 * words in the start and end markers, and computeNGrams emits every n-gram from the configured
 * order down to unigrams, each becoming a Feature of weight 1.0. Settings can be written back
 * under the same keys that handleProperties reads.
 */
package com.ibm.nlu.engines;

import com.ibm.nlu.util.StringList;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Basic ngram extractor
 * 
 *
 */
public class Extractor {
	String start = "s";
	String end="e";
	int order = 4;
	
	/**
	 * load configuration from properties
	 * @param props
	 */
	public void handleProperties(Properties props) {
		String p;
		// Only keys present in props override the current values; a non-numeric order makes
		// parseInt throw NumberFormatException.
		if ((p = props.getProperty("order")) != null) {
			order = Integer.parseInt(p);
		}
		if ((p = props.getProperty("startmarker")) != null) {
			start = p;
		}
		if ((p = props.getProperty("endmarker")) != null) {
			end = p;
		}
		
	}
	
	/**
	 * extractor type
	 * @return
	 */
	public String type() {
		return "ngram";
	}
	
	/**
	 * basic tokenizer
	 * @param phrase
	 * @return
	 */
	public StringList tokenize(String phrase) {
		// Splits on StringTokenizer's default whitespace delimiters, so a blank phrase yields an
		// empty list.
		StringTokenizer tok = new StringTokenizer(phrase);
		StringList res = new StringList();
		while (tok.hasMoreTokens()) {
			res.add(tok.nextToken());
		}
		return res;
	}
	
	/**
	 * extract features from phrase
	 * @param phrase
	 * @return
	 */
	public Feature[] extract(String phrase) {
		return extract(tokenize(phrase));
	}
	
	/**
	 * extract features from word list
	 * @param words
	 * @return
	 */
	Feature[] extract(StringList words) {
			// The markers go into the caller's own list, so that list is changed. Duplicate
			// n-grams stay as separate features.
			words.add(0,start);
			words.add(end);
			StringList ngrams = computeNGrams(words);
			Feature[] features = new Feature[ngrams.size()];
			for (int i = 0; i < ngrams.size(); i++) {
				features[i] = new Feature(ngrams.getString(i),1.0);
			}
			return features;
	}
	
	public int getOrder() {
		return order;
	}

	public void setOrder(int o) {
		order = o;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}
	
	/**
	 * factory method
	 * @return
	 */
	public static Extractor getExtractor() {
		return new Extractor();
	}

	public static void main(String[] args) {

	}

	public StringList computeNGrams(StringList words) {
		// The longest n-gram length is capped at the list size. Example: [s, a, b, e] with order 4
		// yields one 4-gram, two 3-grams, three bigrams and four unigrams, ten strings, longest
		// first.
		int ngorder = (order < words.size())  ? order : words.size();
		StringList ngrams = new StringList();
		int i;
		// Runs at least once and ends after the unigram pass, when ngorder drops to 0.
		do {
			for (i = 0; i <= words.size() - ngorder; i++) {

				StringBuffer tmp = new StringBuffer(words.getString(i));
				for (int j = 1; j < ngorder; j++) {
					tmp.append(" ");
					tmp.append(words.getString(i + j));
				}
				ngrams.add(tmp.toString());

			}
		} while (--ngorder > 0);

		return ngrams;
	}
	
	/**
	 * write as text
	 * @param out
	 */
	public void saveText(PrintWriter out) {
		// Key-space-value lines are a form Properties.load accepts.
		out.println("order " + order);
		out.println("startmarker " + start);
		out.println("endmarker " + end);
	}
	
	/**
	 * write as Binary
	 * @param out
	 * @throws IOException
	 */
	public void saveBinary(DataOutputStream out) throws IOException {
		out.writeUTF("order");
		out.writeUTF(Integer.toString(order));
		out.writeUTF("startmarker");
		out.writeUTF(start);
		out.writeUTF("endmarker");
		out.writeUTF(end);
	}

}
