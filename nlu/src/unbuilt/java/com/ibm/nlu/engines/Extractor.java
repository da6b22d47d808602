/*
 * Turns a phrase into n-gram features, each with weight 1.0. tokenize splits the phrase on
 * whitespace, extract wraps the words in start and end marker tokens, and computeNGrams emits
 * every n-gram from the configured order down to single words. The order and both markers come
 * from the field defaults, the setters or handleProperties. saveText and saveBinary write those
 * same three settings under the keys that handleProperties reads.
 */
package com.ibm.nlu.engines;

import com.ibm.nlu.util.StringList;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.StringTokenizer;

public class Extractor {

    String start = "s";
    String end = "e";
    int order = 4;

    /**
     * Only keys present in props replace the current values. A non-numeric order makes
     * Integer.parseInt throw NumberFormatException before either marker is read.
     */
    public void handleProperties(Properties props) {
	String p = props.getProperty("order");
	if(p != null) {
	    order = Integer.parseInt(p);
	}
	p = props.getProperty("startmarker");
	if(p != null) {
	    start = p;
	}
	p = props.getProperty("endmarker");
	if(p != null) {
	    end = p;
	}
    }
    
    public String type() {
	return "ngram";
    }
    
    //
    // Input is a phrase. Tokenization generates
    // a StringList of words, i.e. the tokenized
    // input.
    //
    public StringList tokenize(String phrase) {
	StringTokenizer tok = new StringTokenizer(phrase);
	StringList res = new StringList();
	while(tok.hasMoreTokens()) {
	    res.add(tok.nextToken());
	}
	return res;
    }
    
    public Feature[] extract(String phrase) {
	return extract(tokenize(phrase));
    }

    //
    // This is the real extraction method. The words are wrapped
    // in the start and end markers and turned into n-gram features.
    //
    Feature[] extract(StringList words) {
	// The markers go into the words list itself, so n-grams can span the sentence start and end.
	words.add(0, start);
	words.add(end);
	StringList ngrams = computeNGrams(words);
	Feature[] features = new Feature[ngrams.size()];	
	for(int i=0; i<ngrams.size(); i++) {
	    features[i] = new Feature(ngrams.getString(i), 1.0);
	}
	return features;
    }

    public int getOrder() {
    	return(order);
    }

    public void setOrder(int o) {
    	order=o;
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

    static public Extractor getExtractor() {
	return new Extractor();
    }

    public static void main(String[] args) {
    }
    
    //
    // Defaults to ngram(4)
    //
    public Extractor() {
    }
    
    /**
     * Caps n at the list size. Then, for each n from there down to 1, it slides a window over the
     * list and joins each window with single spaces. For example, [s, a, b, e] with order 4 gives
     * 1 four-gram, 2 trigrams, 3 bigrams and 4 unigrams: 10 strings in all, longest first.
     */
    public StringList computeNGrams(StringList words) {
	int ngorder = order < words.size() ? order : words.size();
	StringList ngrams = new StringList();
	do {
	    for(int i=0; i<=words.size()-ngorder; i++) {
		StringBuffer tmp = new StringBuffer(words.getString(i));
		for(int j=1; j<ngorder; j++) {
		    tmp.append(" ");
		    tmp.append(words.getString(i+j));
		}
		ngrams.add(tmp.toString());
	    }
	} while(--ngorder > 0);
	return ngrams;
    }

    public void saveText(PrintWriter out) {
	out.println("order "+order);
	out.println("startmarker "+start);
	out.println("endmarker "+end);
    }
    
    public void saveBinary(DataOutputStream out) throws IOException {
	out.writeUTF("order");
	out.writeUTF(Integer.toString(order));
	out.writeUTF("startmarker");
	out.writeUTF(start);
	out.writeUTF("endmarker");
	out.writeUTF(end);
    }
}
