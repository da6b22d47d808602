/*
 * Drives a dialog manager through a text-only call-routing conversation and keeps its latest XML
 * response. startSimulation creates MyDialogManager on the base path, asks for vxml markup and
 * sends a null utterance to get the opening response. Each processUtterance call replaces that
 * response, and the getters read the prompt text, audio sources, target id and confirmation flag
 * from it. stopSimulation clears the state, after which most getters return empty values and
 * processUtterance does nothing. main runs the loop from the console until a target appears or
 * input ends.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlu.asm.DialogManager;
import com.ibm.nlu.util.XML;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Call router simulation
 */
public class CallRouterSimulator {
	
	private String base = null;
	private DialogManager DM = null;
	private XML lastResponse = null;

	public CallRouterSimulator(String base) {
		this.base = base;
	}
	
	/**
	 * Joins the direct children of the first response/prompt/vxml element with single spaces. Text
	 * nodes add their trimmed value, and audio elements add their first text child. For children
	 * "Welcome" and <audio>Hi there</audio>, the result is "Welcome Hi there".
	 */
	private String getPromptText(XML response) {
		XML[] prompts = response.get("response/prompt/vxml");
		if (prompts.length == 0) {
			return new String();
		}
		
		// Only the first vxml prompt is read; any later ones are ignored.
		NodeList elements = prompts[0].node.getChildNodes();
		
		StringBuffer promptText = new StringBuffer();
		for (int j = 0; j < elements.getLength(); j++) {
			Node element = elements.item(j);
			if (element.getNodeName().equals("audio")) {
				// Use the audio element's text content, if any
				if (element.getChildNodes().getLength() > 0 && element.getChildNodes().item(0).getNodeName().equals("#text")) {
					String name = element.getChildNodes().item(0).getNodeValue().trim();
					
					if (name.length() > 0) {
						promptText.append(name);
						promptText.append(" ");
					}
				}
				
				continue;
			}
			
			// Non-audio children without a node value, such as element children, are skipped.
			String text = element.getNodeValue();
			if (text == null) {
				continue;
			}
			text = text.trim();
			if (text.length() > 0) {
				promptText.append(text);
				promptText.append(" ");
			}
		}
		
		// The final trim drops the trailing space left by the last append.
		return promptText.toString().trim();
	}
	
	private String getTarget(XML response) {
		return response.getString("response/prompt/target/id");
	}
	
	/**
	 * Collects the src attribute of each audio child of the first vxml prompt, in document order.
	 */
	private String[] extractAudio(XML response) {
		XML[] prompts = response.get("response/prompt/vxml");
		if (prompts.length == 0) {
			return new String[0];
		}
		
		NodeList elements = prompts[0].node.getChildNodes();
		
		StringBuffer promptText = new StringBuffer();
		Vector audioFiles = new Vector();
		for (int j = 0; j < elements.getLength(); j++) {
			Node element = elements.item(j);
			if (element.getNodeName().equals("audio")) {				
				audioFiles.add(element.getAttributes().getNamedItem("src").getNodeValue());
			}
		}
		
		String[] ret = new String[audioFiles.size()];
		for (int j = 0; j < audioFiles.size(); j++) {
			ret[j] = (String)audioFiles.get(j);
		}
		
		return ret;
	}
	
	public void startSimulation() throws IOException {
		DM = new MyDialogManager(base);
		DM.setAttribute("markup", "vxml");
		// A null utterance starts the dialog and produces the opening prompt.
		DM.processUtterance(null);	// init
		String xmlResponse = DM.getResponse();
		lastResponse = new XML(xmlResponse);
		System.out.println("Last Response: (" + lastResponse.toString() + ")");
	}
	
	public void processUtterance(String[] utterances, double[] confidences) {
		// Ignored before startSimulation or after stopSimulation.
		if (DM == null) {
			return;
		}
		
		DM.processUtterance(utterances, confidences);
		String xmlResponse = DM.getResponse();
		lastResponse = new XML(xmlResponse);
		System.out.println("Last Response: (" + lastResponse.toString() + ")");
	}
	
	public boolean isTargetIdentified() {
		if (DM == null || lastResponse == null) {
			return false;
		}
		
		String target = getTarget(lastResponse);
		
		// An id of only whitespace counts as no target.
		if (target == null || target.trim().length() <= 0) {
			return false;
		}
		
		return true;
	}
	
	public boolean isConfirmation() {
		// Any non-empty confirm-target marks the current prompt as a confirmation.
		String targ = lastResponse.getString("response/prompt/confirm-target");
		if (targ != null && targ.length() > 0) {
			return true;
		}
		
		return false;
	}
	
	public String getTarget() {
		if (!isTargetIdentified()) {
			return "";
		}
		
		return getTarget(lastResponse).trim();
	}
	
	public String getPromptText() {
		if (DM == null || lastResponse == null) {
			return "";
		}
		
		return getPromptText(lastResponse);
	}
	
	public String[] getPromptAudio() {
		if (DM == null || lastResponse == null) {
			return new String[0];
		}
		
		return extractAudio(lastResponse);
	}
	
	/** The last response of the dialog manager as XML, "" when no simulation runs. */
	public String getPromptXML() {
		if (DM == null || lastResponse == null) {
			return "";
		}
		
		return lastResponse.toString();
	}
	
	public void stopSimulation() {
		// Drops the manager, so a new run needs startSimulation again.
		DM = null;
		lastResponse = null;
	}
	
	public static void main(String[] args) throws Throwable {
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		
		CallRouterSimulator sim = new CallRouterSimulator("WebContent");
		sim.startSimulation();
		
		while (!sim.isTargetIdentified()) {
			String prompt = sim.getPromptText();
			String[] audios = sim.getPromptAudio();
			
			System.out.println("----------------");
			
			if (sim.isConfirmation()) {
				System.out.println("IN CONFIRMATION PROMPT");
			}
			
			System.out.println("Prompt: " + prompt);
			for (int j = 0; j < audios.length; j++) {
				System.out.println(" Audio File " + j + ": " + audios[j]);
			}
			
			String utterance = input.readLine();
			// End of standard input stops the simulation without a target.
			if (utterance == null) {
				sim.stopSimulation();
				return;
			}
			
			String[] utteranceArray = new String[1];
			double[] confidenceArray = new double[1];
			utteranceArray[0] = utterance;
			// Each typed line is sent as a single hypothesis at full confidence.
			confidenceArray[0] = 1.00;
			
			sim.processUtterance(utteranceArray, confidenceArray);
		}
		
		String target = sim.getTarget();
		String prompt = sim.getPromptText();
		String[] audios = sim.getPromptAudio();
		
		System.out.println("----------------");
		System.out.println("Identified Target: " + target);
		System.out.println("Final Prompt: " + prompt);
		for (int j = 0; j < audios.length; j++) {
			System.out.println(" Audio File " + j + ": " + audios[j]);
		}
		
		sim.stopSimulation();
	}
}
