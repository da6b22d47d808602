package com.ibm.nlu.asm.util;

import com.ibm.nlu.asm.plugin.forms.EVENT;
import com.ibm.nlu.util.XML;

import java.util.ArrayList;
import java.util.List;

public class AV {
	public XML node;
	public AV(String Attribute, String Value) {
		this.node = new XML("<av attribute='" + Attribute + "' value='" + Value + "'/>");
	}
	public AV(XML node) {
		this.node = node;
	}
	public String getAttribute() {
		return node.get("attribute","");
	}
	public String getValue() {
		return node.get("value", "");
	}
	public static AV[] filter(AV[] av, boolean filterAction, boolean filterUnsupported, boolean filterParsetree) {
		List avs = new ArrayList();
		if (null != av) {
			for (int i=0;i<av.length;i++) {
				// The action filter drops only the first entry, and only when its value is
				// "abstract" and its attribute is not in EVENT.attribs; later entries are never
				// dropped by it.
				if (filterAction && 
					!EVENT.attribs.contains(av[i].getAttribute().toLowerCase()) &&
					(i==0 && av[0].getValue().equalsIgnoreCase("abstract")))
					continue;
				if (filterUnsupported && av[i].getAttribute().equalsIgnoreCase("unsupported"))
					continue;
				if (filterParsetree && av[i].getAttribute().equalsIgnoreCase("parsetree"))
					continue;
				avs.add(av[i]);
			}
		}
		return (AV[])avs.toArray(new AV[avs.size()]);
	}
	/**
	 * Keeps only entries whose attribute, after folding helptype, is in EVENT.attribs; a null
	 * array yields an empty one.
	 */
	public static AV[] getDomainIndependent(AV[] av) {
		av = filter(av, true, false, true);
		List avs = new ArrayList();
		for (int i=0;i<av.length;i++) {
			String attrib  = av[i].getAttribute().toLowerCase();
			String value = av[i].getValue();
			// A helptype entry is judged by its value: any value starting "clarify" counts as
			// "clarify", others count as the lowercased value itself.
			if (attrib.equals("helptype")) {
				if (value.toLowerCase().startsWith("clarify"))
					attrib = "clarify"; else
						attrib = value.toLowerCase();
			}
			if (EVENT.attribs.contains(attrib))
				avs.add(av[i]);
		}
		return (AV[])avs.toArray(new AV[avs.size()]);
	}
	public String toString() {
		return this.getAttribute() + "=" + this.getValue();
	}
}
