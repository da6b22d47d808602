/*
 * Callback telling a plugin that the ASM model changed at a path.
 */
package com.ibm.nlu.asm;

import com.ibm.nlu.util.XML;

public interface IPlugin {
	abstract void handleDOMChanged(ASM domModel, XML node, String path);
}
