package com.ibm.nlu.tools.ac;

import com.ibm.nlu.adt.ADTUtil;
import com.ibm.nlu.adt.BidiHashMap;
import com.ibm.nlu.adt.BidiMap;
import com.ibm.nlu.engines.AC;
import com.ibm.nlu.engines.Extractor;
import com.ibm.nlu.lio.IO;
import com.ibm.nlu.lio.Reader;
import com.ibm.nlu.lio.Writer;
import com.ibm.nlu.tools.SentenceList;
import com.ibm.nlu.tools.SentenceTree;
import com.ibm.nlu.util.StringList;
import com.ibm.nlu.util.WordUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Trainer that collects sentences, writes the events and features files for the jnimaxent native
 * trainer, then builds the model from the features and .param files it produces.
 */
public class MaxEntTrainer extends AC implements Trainer {
	
	/**
	 * A HashSet holds the sentences, so iteration order is not insertion order, and the class and
	 * context indices given out in prepdata depend on that order.
	 */
	private Set sentences = new HashSet();

	public int ngramOrder = 2;
	public boolean persistContextAndClass = false; // used for debug
	
	private BidiMap context2idx = new BidiHashMap();
	private int contextIdx = 0;
	private BidiMap classes2idx = new BidiHashMap();
	private int classIdx = 0;
	
	private Collection tmp = new ArrayList();
	
	private int debug;
	
	/**
	 * Load the JNI wrapper lib from the java.library.path
	 * @throws IOException
	 */
	public MaxEntTrainer() throws IOException {
		System.loadLibrary("jnimaxent");
	}

	/**
	 * Load the JNI wrapper from a pathname
	 * @param jnimaxent Canonical pathname containing the JNI native methods
	 * @throws IOException
	 */
	public MaxEntTrainer(String jnimaxent) throws IOException {
		this(new File(jnimaxent));
	}

	/**
	 * Load the JNI wrapper from a file
	 * @param jnimaxent Lib containing JNI native methods
	 * @throws IOException
	 */
	public MaxEntTrainer(File jnimaxent) throws IOException {
		System.load(jnimaxent.getCanonicalPath());
	}

	private void loadNative(String libname) {
		System.load(libname);
	}
	
	private native void train
		(byte[] eventsFileName, byte[] featuresFileName, byte[] model,
		byte[] auxFile1, byte[] auxFile2, byte[] auxFile3,
		byte[] auxFile4, byte[] auxFile5, byte[] auxFile6,
		int intOpt1, int intOpt2, int intOpt3,
		int intOpt4, int intOpt5, int intOpt6,
		double doubleOpt1, double doubleOpt2);
	
	private void train(byte[] eventsFileName, byte[] featuresFileName, byte[] model) {
		// Fills the unused auxiliary file names with null and passes fixed option values.
		train(eventsFileName, featuresFileName, model, null, null, null, null, null, null, -1, -1, 1, -1, -1, -1, 2.0, 0.5);
	}

	/**
	 * Add a training sentence
	 * @param text Text to train against
	 * @param target Target classification
	 * @param weight Weighting for this sample
	 */
	public void addSentence(String text, String target, double weight) {
		addSentence(new SentenceData(text, target, weight));
	}

	public void addSentence(SentenceData sentence) {
		sentences.add(sentence);
	}

	public void addSentence(SentenceData[] sentences) {
		for (int i = 0; i < sentences.length; i++)
			addSentence(sentences[i]);
	}

	/**
	 * Do the actual training
	 * @param file File name for the output AC model
	 * @return The finished AC model
	 * @throws Exception
	 */
	public AC train(String file) throws Exception {
		// Convert to a canonical file path if possible
		file = new File(file).getCanonicalPath();
		
		// Build the base file name
		String prefix = new File(System.getProperty("java.io.tmpdir")).getCanonicalPath() + File.separator + new File(file).getName();

		// Write out training data to the filesystem:
		// lists of contexts, outcome numbers (i.e. classes)
		// and the training data, named prefix.contexts,
		// prefix.classes and prefix.events respectively
		prepdata(prefix);

		// Use the names of files above to create the features and param
		// 	named prefix.features and .param respectively
		System.out.println("MaxEntTrainer.train()");
		train(
			(prefix + ".events").getBytes(),	 /* eventsFileName - pathname for events data file */ 
			(prefix + ".features").getBytes(),   /* featuresFileName - pathname for the features data file */
			prefix.getBytes()		/* model - model filename */ 
		);

		/* Parse the features file and get weights from the .param
		 */
		Reader features = IO.reader(prefix + ".features");
		Reader param = IO.reader(prefix + ".param");

		extractor = new Extractor();
		// The extractor uses ngramOrder, so it produces the same contexts that were trained.
		extractor.setOrder(ngramOrder);
		extractor.setStart("^");
		extractor.setEnd("$");
		scaling=2;

		targetList = new StringList(new String[classes2idx.inverse().size()]);
		String line = null;
		String[] tmp = new String[2];
		// The features and param files are read in step, one weight line for each "class context"
		// line.
		while ( (line = features.read()) != null ) {
			tmp = WordUtil.split(tmp, line);
			line = param.read();
				
			// Set target list member
			String tgtname = (String)classes2idx.inverse().get(tmp[0]);
			int tgtidx = Integer.parseInt(tmp[0]);
			targetList.set(tgtidx, tgtname);
			
			// Add the weight to the model
			add(
				(String)this.context2idx.inverse().get(tmp[1]),
				new AC.TargetWt(
					Integer.parseInt(tmp[0]),
					Double.parseDouble(line)
				)
			);
		}
		
		features.close();
		param.close();
		
		save(file, true);

		return new AC(file);
	}
	
	private void prepdata(String prefix) throws IOException {
		// Get a list of all of the contexts (matches *.contexts and *.classes)
		Writer contexts = persistContextAndClass ? IO.writer(prefix + ".contexts") : null;
		Writer classes = persistContextAndClass ? IO.writer(prefix + ".classes") : null;

		Iterator i = sentences.iterator();
		while (i.hasNext()) {
			SentenceData sentence = (SentenceData)i.next();
			
			// Interned so that equal targets share one instance, which the index maps reuse.
			final String target = sentence.target.intern();
			
			// Detect new targets / classes
			if (!classes2idx.containsKey(target)) {
				String idx = Integer.toString(classIdx).intern();
				classes2idx.put(target, idx);
				if (classes != null) classes.writeln(idx + " " + target);
				classIdx++;
			}

			// Detect new contexts
			tmp = (List)WordUtil.ngrams(tmp, sentence.text, ngramOrder);
			Iterator j = tmp.iterator();
			while (j.hasNext()) {
				String ngram = ((String)j.next()).intern();
				if (!context2idx.containsKey(ngram)) {
					String idx = Integer.toString(contextIdx).intern();
					context2idx.put(ngram, idx);
					if (contexts != null) contexts.writeln(idx + " " + ngram);
					contextIdx++;
				}
			}
			tmp.clear();
		}
		if (contexts != null) contexts.close();
		if (classes != null) classes.close();
		
		List featureList = new ArrayList();
		// Write out *.events
		Writer events = IO.writer(prefix + ".events");
		i = sentences.iterator();
		while (i.hasNext()) {
			SentenceData sentence = (SentenceData)i.next();
			featureList.clear();
			tmp.clear();
			ADTUtil.map(WordUtil.ngrams(tmp, sentence.text, ngramOrder), featureList, context2idx);
			// Each event line has a count of 1, then the class index, then the sentence's context
			// indices. The sentence weight is not written.
			events.writeln("1 " + classes2idx.get(sentence.target) + " " + WordUtil.join(featureList));
		}
		events.close();
		
		// Write out *.features
		Writer features = IO.writer(prefix + ".features");
		// Writes every class/context pair, so the features file has classes times contexts lines.
		i = classes2idx.values().iterator();
		while (i.hasNext()) {
			Object classIdx = i.next();
			Iterator j = context2idx.values().iterator();
			while (j.hasNext())
				features.writeln( classIdx + " " + j.next() );
		}
		features.close();
	}

	public AC trainIncremental(AC model) {
		return null;
	}

	public void setIterations(int iters) {
	}

	public int getIterations() {
		return 0;
	}

	public void addIterListener(TrainerListener listener) {
	}

	public List trainingReport() {
		return null;
	}

	public void setSpeedVsAccuracy(double knob) {
	}

	public int getSpeedVsAccuracy() {
		return 0;
	}

	public void setParam(String name, String value) {
	}

	public void setParam(String name, double value) {
	}

	public void setParam(String name, int value) {
	}

	public int numSteps() {
		return 0;
	}
	
	public static void main(String[] argv) throws Exception {
		MaxEntTrainer t = new MaxEntTrainer();
				
		long t1 = System.currentTimeMillis();
		
		if (argv.length < 2) {
			System.err.println ("train outprefix doclist");
			System.exit (-1);
		}

		String out = argv[0];
	
		for (int i=1; i<argv.length;i++) {
			String train = argv[i];
			SentenceList sl = new SentenceList(train);
			SentenceTree tree;
			while ((tree = sl.next()) != null) {
				StringList actions = tree.getActions();
				for (int j=0; j<actions.size();j++) {
					SentenceData s = new SentenceData (tree.getClassedText(), tree.getActions(j), tree.getWeight());
					t.addSentence(s);
				}
			}
		}

		System.out.println ("\nTraining ...");
		t.train (out + ".acmod");
		long t2 = System.currentTimeMillis();
		System.err.println ("Elapsed time = " + ((t2-t1)/1000));
		
	}

	public void setDebug(int level) {
		debug=level;
	}

}
