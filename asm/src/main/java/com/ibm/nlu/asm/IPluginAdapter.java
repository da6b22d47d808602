/*
 * Dispatches a change by path to a method named from it: "/app/form-data" calls
 * onappformdata(domModel, node) on this adapter.
 */
package com.ibm.nlu.asm;

import com.ibm.nlu.util.Run;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

public class IPluginAdapter implements IPlugin {
	public void handleDOMChanged(ASM domModel, XML node, String path) {
		String methodName = "on" + Util.replace(Util.replace(path, "/", ""), "-", "");
		Run.runMethod(this, methodName, new Object[]{domModel, node}, false, true);
	}
}
