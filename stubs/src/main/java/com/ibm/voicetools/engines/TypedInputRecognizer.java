/*
 * Stand-in for a speech recognizer running an NLU test. No microphone or speech engine is used:
 * while the test listens, each line typed on the standard input of the program is recognized as
 * said, and handed to the listener as the phrase.
 */
package com.ibm.voicetools.engines;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class TypedInputRecognizer implements EngineNLUTestInterface {

	private static BufferedReader input;

	private final EngineNLUTestListener listener;
	private volatile boolean listening;

	public TypedInputRecognizer(EngineNLUTestListener listener) {
		this.listener = listener;
	}

	public void connect(String task) {
		listener.engineState(1.0F);
	}

	public void startTest(String vocabulary, String context) {
		listening = true;
		listener.engineState(2.0F);
		Thread reader = new Thread("typed input recognizer") {
			public void run() {
				try {
					String line;
					while (listening && (line = readLine()) != null) {
						if (listening && line.trim().length() > 0) {
							Hashtable word = new Hashtable();
							word.put("Phrase", line.trim());
							listener.wordRecognized(word);
						}
					}
				} catch (IOException e) {
					listener.engineState(101.0F);
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public void stopTest() {
		listening = false;
		listener.engineState(3.0F);
	}

	private static synchronized String readLine() throws IOException {
		if (input == null)
			input = new BufferedReader(new InputStreamReader(System.in));
		return input.readLine();
	}
}
