/*
 * Holds the NLU state of an ASM: an XML node at "app/state/nlu-context" under the ASM's node, plus
 * Reco, Classer, Classifier and AVE views over it. Each view is built on its first request and
 * then reused, and all of them read and write this same node.
 */
package com.ibm.nlu.asm.context;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.util.AV;
import com.ibm.nlu.util.XML;

import java.util.Map;

public class NluContext {

	public ASM asm;

	public XML node;

	private Reco reco;

	private Classer classer;

	private Classifier classifier;

	private AVE av;

	public NluContext(ASM asm) {
		this.asm = asm;
		if (node == null) {
			node = asm.node.get(true, true, "app/state/nlu-context")[0];
		}
	}

	public ASM getAsm() {
		return asm;
	}

	public Reco getReco() {
		if (reco == null)
			reco = new Reco(this);
		return reco;
	}

	public Classer getClasser() {
		if (classer == null)
			classer = new Classer(this);
		return classer;
	}

	public Classifier getClassifier() {
		if (classifier == null)
			classifier = new Classifier(this);
		return classifier;
	}

	public AVE getAVE() {
		if (av == null)
			av = new AVE(this);
		return av;
	}

	/**
	 * Rebuilt from the current pairs on each call, and a repeated attribute keeps its last value.
	 */
	public Map getAV() {
		return AVE.arrayToMap(getAVE().getPairs());
	}

	public void addAV(String attribute, String value) {
		getAVE().addAvPair(new AV(attribute, value));
	}

	public AV[] getDomainIndependentAvPairs() {
		return AV.getDomainIndependent(getAVE().getPairs());
	}
	

	public String toString() {
		return node.toString();
	}

}
