/*
 * Answers registry property lookups from the application's data node, reading the value under the
 * properties/property entry whose name equals the requested property.
 */
package com.ibm.nlu.asm;

import com.ibm.nlu.registry.RegistryProperties;

public class DialogManagerRegistryProperties implements RegistryProperties {
	public DialogManagerRegistryProperties(ASM asm) {
		this.asm = asm;
	}

	private ASM asm;
	
	public boolean has(String property) {
		return asm.getApp().getDataNode().has("properties/property[name=" + property + "]/value");
	}

	public String get(String property) {
		return asm.asm.getApp().getDataNode().get("properties/property[name=" + property + "]/value", null);
	}
}
