/*
 * Turns a request into pairs: the action, if any, with an empty value, then each class/words pair.
 */
package com.ibm.nlu.asm.engines;

public class AvEngine {

	public AvEngine() {
	}

	public AvResponse process(AvRequest req, AvResponseImpl response) {
		String action = req.getAction();
		if (action != null)
			response.setAvPair(action, "");
		response.setAvPair(req.getClassWordsPairs());
		return response;
	}

}
