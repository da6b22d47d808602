/*
 * Wraps an <av> XML element that holds one attribute/value pair, and converts between NLP
 * interpretations and arrays of such pairs for the dialog manager. siAVtoDMAV builds pairs from an
 * SI through newPair, while filter and getDomainIndependent prune pair arrays, the latter running
 * filter first.
 */
package com.ibm.nlu.asm.util;

import com.ibm.nlu.asm.plugin.forms.EVENT;
import com.ibm.nlu.nlp.SI;
import com.ibm.nlu.util.XML;

import java.util.ArrayList;
import java.util.List;

public class AV {
	public XML node;
	public AV(String Attribute, String Value) {
		// Attribute and value are spliced straight into the markup, so they must already be text
		// that is valid inside an XML attribute.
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
				// The action test drops only the first pair, and only when its value is abstract
				// and its attribute is not an event attribute; later abstract pairs pass.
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
	public static AV[] getDomainIndependent(AV[] av) {
		// Drops a leading abstract action and any parsetree pairs but keeps unsupported pairs,
		// which then survive only if unsupported is an event attribute.
		av = filter(av, true, false, true);
		List avs = new ArrayList();
		for (int i=0;i<av.length;i++) {
			String attrib  = av[i].getAttribute().toLowerCase();
			String value = av[i].getValue();
			// A helptype pair is judged by its value: helptype=clarifyDate is checked as clarify,
			// and helptype=Repeat as repeat; the kept pair itself is unchanged.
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
	/**
	 * Converts an NLP interpretation into dialog manager pairs: first a pair named after a status
	 * other than accept (an ambiguous one carries the targets as "name:score+name:score"), or for an
	 * accepted interpretation an "abstract" pair for its (first) target; then its av pairs and
	 * entities, whose value is also the pair's text (the value a field takes), with an entity's
	 * words in utt.
	 */
	public static AV[] siAVtoDMAV(SI si) {
		List avs = new ArrayList();
		if (si == null)
			return new AV[0];
		// Only the first emma:interpretation is read, and the SI node must contain at least one.
		XML interp = new XML(si.getNode()).get(".//emma:interpretation")[0];
		String status = si.getStatus("accept").toLowerCase();
		XML[] targets = interp.get("target");
		if (status.equals("ambiguous")) {
			StringBuffer value = new StringBuffer();
			for (int i = 0; i < targets.length; i++)
				value.append((i > 0 ? "+" : "") + targets[i].get("name", "") + ":" + targets[i].get("score", ""));
			avs.add(newPair("ambiguous", value.toString(), null));
		} else if (status.length() > 0 && !status.equals("accept")) {
			avs.add(newPair(status, "", null));
		} else if (targets.length > 0) {
			// This pair is built with the string constructor, so it has no text content and no
			// utt.
			avs.add(new AV(targets[0].get("name", ""), "abstract"));
		}
		XML[] pairs = interp.get("av");
		for (int i = 0; i < pairs.length; i++)
			avs.add(newPair(pairs[i].get("attribute", ""), pairs[i].get("value", ""), null));
		SI.Entity[] entities = si.getEntities();
		for (int i = 0; i < entities.length; i++)
			avs.add(newPair(entities[i].getName(), entities[i].getValue(), entities[i].getText()));
		return (AV[])avs.toArray(new AV[avs.size()]);
	}
	private static AV newPair(String attribute, String value, String utt) {
		AV av = new AV(new XML("<av/>"));
		av.node.set("attribute", attribute);
		av.node.set("value", value);
		if (utt != null && utt.length() > 0)
			av.node.set("utt", utt);
		// The value is also copied into the element text, so an empty value leaves the element
		// without text.
		if (value.length() > 0)
			av.node.set(value);
		return av;
	}
	public String toString() {
		return this.getAttribute() + "=" + this.getValue();
	}
}
