/*
 * Gives access to the attribute/value pairs stored under the "ave" element of an NluContext's XML
 * node, and holds the AV engine and request used to produce them. Reads and appends go straight to
 * that node, so pairs added through addAvPair are seen by any later getPairs or getResponse call.
 */
package com.ibm.nlu.asm.context;

import com.ibm.nlu.asm.engines.AvEngine;
import com.ibm.nlu.asm.engines.AvRequest;
import com.ibm.nlu.asm.engines.AvResponse;
import com.ibm.nlu.asm.engines.AvResponseImpl;
import com.ibm.nlu.asm.util.AV;

import java.util.HashMap;
import java.util.Map;

public class AVE {

	private NluContext ctx;

	private AvEngine engine;

	private AvRequest req;

	public AVE(NluContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * Later pairs overwrite earlier ones with the same attribute, so the map keeps the last value
	 * per attribute; an empty array gives an empty map.
	 */
	public static Map arrayToMap(AV[] avs) {
		Map map = new HashMap();
		for (int i = 0; i < avs.length; i++)
			map.put(avs[i].getAttribute(), avs[i].getValue());
		return map;
	}

	public AvResponse getResponse() {
		return new AvResponseImpl(ctx.node.get(true, true, "ave")[0]);
	}

	public AV[] getPairs() {
	  return new AvResponseImpl(ctx.node.get(true,true,"ave")[0]).getPairs();
	}

	public void addAvPair(AV av) {
		ctx.node.get(true, true, "ave")[0].appendChild(av.node);
	}

	public AvEngine getEngine() {
		return engine;
	}

	public void setEngine(AvEngine engine) {
		this.engine = engine;
	}

	public AvRequest getRequest() {
		return req;
	}

	public void setRequestImpl(AvRequest req) {
		this.req = req;
	}

}
