/*
 * Reads classer results from the "classer" element under the NluContext node and holds the classer
 * engine and request. Each getResponse call wraps that element anew, so the helpers below see its
 * current content. Both the utterance and the pair lookups use only the first result, and give an
 * empty value rather than null when there is no result.
 */
package com.ibm.nlu.asm.context;

import com.ibm.nlu.asm.engines.ClasserEngine;
import com.ibm.nlu.asm.engines.ClasserRequest;
import com.ibm.nlu.asm.engines.ClasserResponse;
import com.ibm.nlu.asm.engines.ClasserResponseImpl;
import com.ibm.nlu.asm.engines.ClasserResult;

public class Classer {

	private NluContext ctx;

	private ClasserEngine engine;

	private ClasserRequest req;

	private ClasserResponse[] resp;

	Classer(NluContext ctx) {
		this.ctx = ctx;
	}

	public ClasserRequest getRequest() {
		return req;
	}

	public void setRequestImpl(ClasserRequest request) {
		this.req = request;
	}

	public ClasserResponse getResponse() {
		return new ClasserResponseImpl(ctx.node.get(true, true, "classer")[0]);
	}

	public void setEngine(ClasserEngine engine) {
	  this.engine = engine;
	}

    public ClasserEngine getEngine() {
        return engine;
    }

	/**
	 * The feedback comes from the stored response, not from the request held here.
	 */
	public String getFeedback() {
	  return getResponse().getFeedback();
	}

	public String getClassedUtterance() {
      ClasserResult[] results = getResponse().getResults();
      if (results.length > 0)
          return results[0].getClassedUtterance(false);
      else
          return "";
	}

    /**
     *  Class/words pairs of the first classer result, or an empty array if there is none.
     */
    public String[][] getClassWordsPairs() {
    	if(this.getResponse().getResults().length > 0)
    		return getResponse().getResults()[0].getClassWordsPairs();
    	else
    		return new String[0][];
    }

}
