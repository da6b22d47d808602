/*
 * Plugin that reacts to ASM DOM-change notices for AVE. On "reloadPlugins" it installs the AVE
 * request handler: a class named in the plugin properties if one can be built, otherwise the
 * default AvRequestImpl. On "app/state/event/ave" it creates the engine on first use. It then runs
 * the engine on the current request, with the response bound to the context's ave element.
 */
package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.asm.context.AVE;
import com.ibm.nlu.asm.context.NluContext;
import com.ibm.nlu.asm.engines.AvEngine;
import com.ibm.nlu.asm.engines.AvRequest;
import com.ibm.nlu.asm.engines.AvRequestImpl;
import com.ibm.nlu.asm.engines.AvResponseImpl;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

/**
 * This class is responsible for initializing AVE.
 * 	It checks to see if the user defined a customizable request handler
 * and also creates a new instance of the AVE engine. 
 */

public class AvPlugin implements IPlugin {

	protected ASM asm;

	/**
	 * @see com.ibm.nlu.asm.IPlugin#handleDOMChanged(ASM, XML, String)
	 */
	public void handleDOMChanged(ASM model, XML changedNode, String xpath) {
		// Matching ignores case, and any other xpath does nothing.
		if ( xpath.equalsIgnoreCase("reloadPlugins") ) {
			onReloadPlugins(model);
		}
		else 
			if ( xpath.equalsIgnoreCase("app/state/event/ave") ) {
			onAppStateEventAve(model);
		}
	}

	private void onReloadPlugins(ASM model) {
		Log.logExecutionPosition(model.log);
		this.asm = model;
		NluContext ctx = model.getContext();
		XML plugin = NLUUtility.getPlugin(model, this.getClass().getName());
		AvRequest req = null;
		if (plugin.has("property[name=avRequestImpl]")) {
			Log.logTrace(model.log, getClass().getName() + 
				".onReloadPlugins(): attempting to override default request implementation");
			String requestPackage = plugin.get("property[name=requestHandlerPackage]/value", "");
			// Example: package "pkg" and class "MyReq" give "pkg.MyReq". A package already ending
			// in "." gets no second dot, and an empty package leaves the class name unchanged.
			String impl = ((requestPackage.length() > 0) ? 
					((requestPackage.endsWith(".") ? requestPackage : (requestPackage + ".")                               
						)) : "") + plugin.get("property[name=avRequestImpl]/value", "");
			// Built through a constructor that takes the NluContext. A null result counts as
			// failure and is logged.
			req = (AvRequest)Util.getInstance(impl, 
				new Class[] { NluContext.class }, 
						new Object[] { ctx }, null);
			if (req == null) {
				Log.logError(model.log, getClass().getName() + 
				".onReloadPlugins(): failed to use user-defined request implementation " + impl + 
				", please check the spelling of the class name and ensure that it implements " + 
				AvRequest.class.getName());
			} else {
				ctx.getAVE().setRequestImpl(req); // install user-defined request handler
				Log.logTrace(model.log, getClass().getName() + 
					".onReloadPlugins(): default request implementation has been overriden using " + impl);
			}
		} 
		// Reached when no override is configured and also when it failed, so AVE gets a handler in
		// both cases.
		if (req == null) {
			// install default request handler
			ctx.getAVE().setRequestImpl(new AvRequestImpl(ctx));
		}
	}

	protected void onAppStateEventAve(ASM model) {
		NluContext ctx = model.getContext();
		AVE av = ctx.getAVE();
		if (av.getEngine() == null) {
			av.setEngine(new AvEngine());
		}
		// The first "ave" element from the context node becomes the response's target.
		av.getEngine().process(av.getRequest(), new AvResponseImpl(ctx.node.get(true, true, "ave")[0]));
	}
}
