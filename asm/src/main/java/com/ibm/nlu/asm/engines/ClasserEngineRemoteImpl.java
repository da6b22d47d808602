package com.ibm.nlu.asm.engines;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.util.Map;

public class ClasserEngineRemoteImpl extends EngineRemoteImpl implements ClasserEngine  {
	protected ASM asm;
	
	/**
	 * Constructor
	 * @param	plugin	EJB or WSDL
	 * @param	url	end point URL
	 */
	public ClasserEngineRemoteImpl(ASM asm, String plugin, String url) {
		super(plugin, url);
		this.asm = asm;
	}
	
	/**
	 * Applies utterance engine classer remote call
	 * @return updated classer response
	 */
	public ClasserResponse process(ClasserRequest req, ClasserResponseImpl resp) {
		XML xml = null;
			
		// Any failure leaves an empty classer element in the response and is logged, so callers
		// always get a response.
		try {
			resp.node.set(super.process(req));
		}
		catch(Throwable t) {
			resp.node.set(new ClasserResponseImpl().node);
			Log.logError(asm.log, Util.getStacktrace(t));
		}
		
		return resp;
	}
	
	/**
	 * Populates map of request parameters for remote call to remote engine
	 * @param	parameters	map of request parameters
	 * @return	parameters	map of request parameters
	 */
	protected Map populateRequestParameters(Map parameters, EngineRequest req) {
		parameters.put("utterance", ((ClasserRequest)req).getUtterance());
		parameters.put("feedback", ((ClasserRequest)req).getFeedback());
		return parameters;
	}
}
