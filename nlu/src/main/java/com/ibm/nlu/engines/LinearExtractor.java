/*
 * Builds a bag-of-n-grams vector. It counts the repeated n-grams from the base computation, caps
 * each count at clip, scales the counts so their Euclidean length equals norm, and appends a
 * constant _BIAS_ feature. The linear.norm and linear.clip keys extend the base settings, both
 * when read and when saved.
 */
package com.ibm.nlu.engines;

import com.ibm.nlu.adt.Flt;
import com.ibm.nlu.util.StringList;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Feature extractor for the bag-of-ngrams technique.
 * 
 * <p>the ngram features have an order (use 2 for bigrams 3 for trigrams, etc), a <em>clip</em> value and a <em>norm</em> value.
 * <dl>
 * <dt>order
 * <dd>order of the ngrams (default 2)
 * <dt>clip
 * <dd>maximum ngram count. (ngram counts above clip are treated as clip)
 * <dt>norm
 * <dd>norm of the ngram vector.
 * </dl>
 *
 */
public class LinearExtractor extends Extractor {

	static final float normDef = 5; 
	static final float clipDef = 2.5F; 
	static final int orderDef = 2;
	static final String startDef = "^",
						endDef = "$";
	float  norm, clip;
	
	public LinearExtractor() {
		order = orderDef;
		norm = normDef;
		clip = clipDef;
		start = startDef;
		end = startDef;
	}
	/**
	 * Base keys are read first; a malformed number makes parseFloat throw NumberFormatException.
	 */
	public void handleProperties(Properties props) {
		super.handleProperties(props);
		String p;
		if ((p = props.getProperty("linear.norm")) != null) {
			norm = Float.parseFloat(p);
		}
		if ((p = props.getProperty("linear.clip")) != null) {
			clip = Float.parseFloat(p);
		}
	}

	public String type() {
		return "linear";
	}
	
	public Feature[] extract(StringList words) {
		words.add(0,start);
		words.add(end);
		StringList ngrams = computeNGrams(words);
		// Counts each distinct n-gram string; for the phrase "a a" the unigram a reaches 2.
		HashMap ngcounts = new HashMap();
		for (int i = 0; i < ngrams.size(); i++) {
			Flt f = (Flt)ngcounts.get(ngrams.get(i));
			if (f != null) {
				f.v++;
			} else {
				ngcounts.put(ngrams.get(i),new Flt(1));
			}
		}
		

		// The extra slot holds the bias. The other features follow HashMap iteration order, not
		// phrase order.
		Feature[] features = new Feature[ngcounts.size()+1];
		int j = 0;
		float v;
		for (Iterator i = ngcounts.entrySet().iterator(); i.hasNext(); ){
			Map.Entry e = (Map.Entry)i.next();
			v = ((Flt)e.getValue()).v; 
			// Counts above clip become clip: with the default 2.5, a count of 3 becomes 2.5.
			features[j++] = new Feature((String)e.getKey(), (v > clip) ? clip : v);
		}
		
		
		// A norm of zero or less leaves the clipped counts unscaled.
		if (norm > 0) {
			// normalize the values
			double scl = 1e-10;
			Feature f;
			for (int i = 0; i < features.length-1; i++) {
				f = features[i];
				scl = scl + f.wt * f.wt;
			}
			scl = norm / Math.sqrt(scl);
			for (int i = 0; i < features.length-1; i++) {
				features[i].wt *= scl;
			}
		}
		features[features.length-1] = new Feature("_BIAS_",1.0);
		return features;
	}
	
	public float getClip() {
		return clip;
	}
	public void setClip(float clip) {
		this.clip = clip;
	}
	public float getNorm() {
		return norm;
	}
	public void setNorm(float norm) {
		this.norm = norm;
	}
	
	public void saveText(PrintWriter out) {
		super.saveText(out);
		out.println("linear.norm " + norm);
		out.println("linear.clip " + clip);
	}
	
	public void saveBinary(DataOutputStream out) throws IOException {
		super.saveBinary(out);
		out.writeUTF("linear.norm");
		out.writeUTF(Float.toString(norm));
		out.writeUTF("linear.clip");
		out.writeUTF(Float.toString(clip));
	}

}
