/*
 * Classifies an utterance into ranked actions, either by reading actions already written into the
 * utterance string or by running an AC action classifier. The constructor resolves each model path
 * to a local file. It then gets from EngineCache an AC with all models loaded and both score
 * thresholds set. process fills the given ClassifierResponseImpl with a status and one result per
 * action, and returns that same object.
 */
package com.ibm.nlu.asm.engines;

import com.ibm.nlu.asm.exceptions.ApplicationException;
import com.ibm.nlu.engines.AC;
import com.ibm.nlu.util.Closure;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.Util;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ClassifierEngineImpl implements ClassifierEngine {
	private AC ac;
	private int nbest;
	private Map classifiers = new HashMap();
	
	public ClassifierEngineImpl() {
		
	}
	
	/**
	 * @param model
	 */
	public ClassifierEngineImpl(String model) {
	    this(new String[] { model });
	}

	/**
	 * @param model
	 */
	public ClassifierEngineImpl(String model, int nbest) {
		this(new String[]{model}, nbest, 0.0d, 0.0d);
	}

	/**
	 * @param model
	 */
	public ClassifierEngineImpl(String model, int nbest, double minRawScore, double minRelativeScore) {
		this(new String[]{model}, nbest, minRawScore, minRelativeScore);
	}	
	
	/**
	 * @param models
	 */
	public ClassifierEngineImpl(String[] models) {
		this(models, 4, 0.0d, 0.0d);
	}
	
	/**
	 * @param models
	 */
	public ClassifierEngineImpl(final String[] models, int nbest, final double minRawScore, final double minRelativeScore) {
		// Any nbest below 1 falls back to 4, the default the models-only constructor passes.
		this.nbest = nbest < 1 ? 4 : nbest;

		// Each model is followed by a bar, e.g. {a.acm, b.acm} gives a.acm|b.acm|.
		String key = "";
		for(int i = 0; i < models.length; i++) {
			key += models[i] + "|";
		}
		
		this.ac = (AC)classifiers.get(key);
		if(this.ac == null) {
			final String localModels[] = new String[models.length];
			for(int i = 0; i < models.length; i++) {
				// A model path that exists as a file is kept; anything else is resolved from a URL
				// to a local file.
				if(new File(models[i]).exists())
					localModels[i] = models[i];
				else
					localModels[i] = Util.resolveUrlAsFile(models[i]);
			}			
			
			// The cache key is nbest plus the resolved model list and the score thresholds, e.g.
			// 4[a.acm, b.acm]:0.0:0.0, so engines with the same models, nbest and thresholds
			// share one AC.
			this.ac = (AC)EngineCache.get(nbest + Arrays.asList(localModels).toString() + ":" + minRawScore + ":" + minRelativeScore, new Closure() {
				public Object call(Object arg) {
					AC tmpAc = null;
				
					// debug output only at the highest logging verbosity
					AC.debug = (Log.getLoggingVerbosity(null) == Log.LOGLEVEL_TRACE ? true: false);
					try {
						// The first model creates the AC and each later one is loaded into it, in
						// array order.
						if(localModels.length > 0)
							tmpAc = new AC(localModels[0]);
						for(int i = 1; i < localModels.length; i++)
							tmpAc.load(localModels[i]);
		
						tmpAc.setMinimumRawScore(minRawScore);
						tmpAc.setMinimumRelativeScore(minRelativeScore);
						
						return tmpAc;
					} catch (Throwable t) {
						Log.logError(null, "ClassifierEngineImpl(): Failed to load action classifier:" + localModels[0]);
						t.printStackTrace();
						throw new ApplicationException(t);
					}					
				}				
			}, null);
			this.classifiers.put(key, this.ac);
		}
	}

	/**
	 * processes classifier engine
	 * @return classifiers
	 */
	public ClassifierResponse process(ClassifierRequest req, ClassifierResponseImpl response)  {
		// The utterance may carry preset actions as text;actions,rest. Only the first comma
		// segment after the semicolon counts as actions, and only the text before the semicolon is
		// classified.
		String utt = req.getClassedUtterance();
		String actions = Util.segStr(Util.segStr(utt, ";", 1), ",", 0);
		utt = Util.segStr(utt, ";", 0);

		ClassifierResultImpl[] resultImpls;
		// With no text but preset actions, the classifier is skipped. ;BILLING:80+PAYMENT gives
		// ACCEPT with BILLING 80 and PAYMENT 100, while ;AMBIGUOUS=A+B keeps what follows '=' and
		// gives AMBIGUOUS with A and B at 0.
		if(utt.length() == 0 && actions.length() > 0) {			
			boolean isAmbiguous = actions.indexOf("AMBIGUOUS") >= 0;
			if(isAmbiguous)
				actions = Util.segStr(actions, "=", 1);
			
			response.setStatus(isAmbiguous ? ClassifierStatus.AMBIGUOUS : ClassifierStatus.ACCEPT);			

			resultImpls = new ClassifierResultImpl[Util.segCount(actions, "+")];
			for(int i = 0; i < Util.segCount(actions, "+"); i++) {
				resultImpls[i] = new ClassifierResultImpl();
				String action = Util.segStr(actions, "+", i);
				String score = Util.segStr(action, ":", 1);
				resultImpls[i].setAction(Util.segStr(action, ":", 0));
				resultImpls[i].setScore(score.length() > 0 ? Util.stringToDouble(score) : isAmbiguous ? 0 : 100);
			}
		} else {
			// Otherwise the AC's status and up to nbest targets are copied in rank order.
			AC.ResultList rl = ac.classify(utt, nbest);
			response.setStatus(ClassifierStatus.getStatus(rl.getStatus()));		
			
			AC.Result[] results = rl.getResults();
			resultImpls = new ClassifierResultImpl[results.length];
			for(int i = 0; i < resultImpls.length; i++) {	
				resultImpls[i] = new ClassifierResultImpl();
				resultImpls[i].setScore(results[i].getScore());
				resultImpls[i].setAction(results[i].getTarget());
			}
		}
		response.setResults(resultImpls);

		return response;
	}
	
	/**
	 * main method
	 * @param args
	 */
	public static void main(String[] args) {	
		try {						
			System.out.println((new ClassifierEngineImpl("d:/workspace/sampleapp/WebContent/acm/gm.acm")).process(new ClassifierRequest() {
				public String getClassedUtterance() {
					return "where can i find a dealer near me";
				}

				public String getFeedback() {
					return ":MAINMENU :MAYIHELPYOU";
				}				
			}, new ClassifierResponseImpl()));
		} catch (Throwable t) {
			// For an ApplicationException, the wrapped target's stack trace is printed instead.
			if(t instanceof ApplicationException) {
				((ApplicationException)t).getTargetException().printStackTrace();
			} else {
				t.printStackTrace();
			}
		} 

	}
}
