package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Translates prompt text into recorded audio: each segment of a prompt (a sentence, or the data
 * annotated as " type-E data type-E" by the prompt generator) whose text is in the prompt map
 * (promptaudio.xml: &lt;audio src="file" text="words"/&gt; entries) is played from its file, the
 * rest is left as text to speak. After each turn the prompts of the response are translated into
 * app/state/prompt/audio-segments.
 */
public class PromptTranslatorPlugin implements IPlugin {

	/**
	 * Any path containing the response event fragment triggers a new translation, including paths
	 * below that node.
	 */
	public void handleDOMChanged(ASM dom, XML node, String path) {
		if (path.indexOf("app/state/event/response") >= 0)
			onAppStateEventResponse(dom);
	}

	public void onAppStateEventResponse(ASM dom) {
		XML[] prompts = dom.node.get("app/state/response/prompt");
		StringBuffer segments = new StringBuffer("<audio-segments>");
		for (int i = 0; i < prompts.length; i++)
			segments.append("<prompt>" + translatePrompt(dom.node, prompts[i].getValue()) + "</prompt>");
		// The whole audio-segments node is replaced on each response, with one prompt element per
		// response prompt, in order. With no prompts it is stored empty.
		dom.getAppState().set("prompt/audio-segments", new XML(segments.append("</audio-segments>").toString()));
	}

	/**
	 * Returns the prompt as markup: an audio element for each segment with a recording, escaped text
	 * for the others.
	 */
	public String translatePrompt(XML node, String prompt) {
		// The map is read from file on every call, so edits to the file apply to the next prompt.
		Map textToAudio = getTextToAudioMap(getPromptMapPath(node));
		StringBuffer result = new StringBuffer();
		String seg;
		// For non-empty text every segment is a non-empty prefix of it, so each pass shortens the
		// prompt and the loop ends when nothing is left.
		while ((seg = getNextPromptSegment(prompt)).length() > 0) {
			prompt = prompt.substring(seg.length());
			String text = isEmbeddedData(seg) ? stripAnnotations(seg) : seg;
			// The key is cleaned at both ends in the same way as the map keys, so " Hello there."
			// finds the entry for "Hello there". Case still has to match.
			String src = (String) textToAudio.get(cleanStart(cleanEnd(seg, false)));
			// Data segments stay as text even when their words match an entry.
			if (src != null && !isEmbeddedData(seg))
				result.append("<audio src=\"" + escape(src) + "\">" + escape(Util.removeExtraSpaces(text).trim()) + "</audio>");
			else
				result.append(escape(text));
		}
		return result.toString();
	}

	/**
	 * The prompt map of the application: the prompt-map-uri property, or promptaudio.xml in the
	 * project directory.
	 */
	public String getPromptMapPath(XML node) {
		XML root = node.getRoot();
		String path = root.get("app/data/properties/property[name=prompt-map-uri]/value", "");
		return path.length() > 0 ? path : root.get("app/state/projectpath", ".") + File.separator + "promptaudio.xml";
	}

	/**
	 * Maps the cleaned text of each entry of the prompt map to its audio file; a missing map gives an
	 * empty one.
	 */
	public Map getTextToAudioMap(String path) {
		Map map = new HashMap();
		// A missing file or a directory gives an empty map, so every segment stays as text.
		if (!new File(path).isFile())
			return map;
		XML[] audio = new XML(path).get("audio");
		for (int i = 0; i < audio.length; i++)
			map.put(cleanStart(cleanEnd(audio[i].get("text", ""), false)), audio[i].get("src", ""));
		return map;
	}

	/**
	 * Returns the leading segment of the text: an annotated datum, or the text up to and including
	 * the end of the first sentence or up to the next datum.
	 */
	public String getNextPromptSegment(String text) {
		// Only a marker followed by a space counts here, such as "date-E " in " date-E May 5
		// date-E".
		int data = text.indexOf("-E ");
		// When the text ends in a marker and no marker is followed by a space, the last marker is
		// used.
		if (text.trim().endsWith("-E") && data < 0)
			data = text.lastIndexOf("-E");
		int end = text.length();
		for (int i = 0; i < text.length(); i++) {
			if (".?!".indexOf(text.charAt(i)) >= 0) {
				end = i + 1;
				break;
			}
		}
		if (data < 0)
			return text.substring(0, end);
		// The type word before the first marker starts the datum; the same marker ends it.
		int typeStart = text.lastIndexOf(' ', data) + 1;
		// When text comes before the type word, only that text is returned, cut at the sentence
		// end if that comes sooner. The datum then starts a later segment.
		if (typeStart > 0 && text.substring(0, typeStart).trim().length() > 0)
			return text.substring(0, Math.min(end, typeStart));
		// Example: " date-E May 5 date-E rest" gives the marker "date-E" and the segment " date-E
		// May 5 date-E".
		String marker = text.substring(typeStart, data + 2);
		int close = text.indexOf(marker, data + 2);
		// With no closing marker, the rest of the text is one datum.
		return close < 0 ? text : text.substring(0, close + marker.length());
	}

	public boolean isEmbeddedData(String seg) {
		String[] words = Util.segBuildArray(seg.trim(), " ");
		for (int i = 0; i < words.length; i++)
			if (words[i].endsWith("-E") || words[i].startsWith("EXT_"))
				return true;
		return false;
	}

	public String cleanStart(String text) {
		int i = 0;
		while (i < text.length() && !Character.isLetterOrDigit(text.charAt(i)))
			i++;
		// Text with no letter or digit gives an empty string.
		return text.substring(i);
	}

	/**
	 * Drops trailing blanks and punctuation; with keepSentenceEnd a closing ".", "?" or "!" stays.
	 */
	public String cleanEnd(String text, boolean keepSentenceEnd) {
		int i = text.length();
		while (i > 0 && !Character.isLetterOrDigit(text.charAt(i - 1)))
			i--;
		String cleaned = text.substring(0, i);
		String rest = text.substring(i).trim();
		// Example: "Really?!" with keepSentenceEnd gives "Really?", and without it "Really".
		if (keepSentenceEnd && rest.length() > 0 && ".?!".indexOf(rest.charAt(0)) >= 0)
			cleaned += rest.charAt(0);
		return cleaned;
	}

	/**
	 * Writes the prompt map of the application document at appPath with an entry for every prompt
	 * segment, keeping the audio files already listed; new entries point to audio/&lt;text&gt;.wav.
	 * With reportOnly, the segments without a recording are only listed.
	 */
	public void checkPrompts(String appPath, boolean reportOnly) {
		XML app = new XML(appPath);
		String mapPath = getPromptMapPath(app);
		// A TreeMap sorts the keys, so the file is written in text order.
		Map map = new TreeMap(getTextToAudioMap(mapPath));
		XML[] prompts = app.get(".//prompt");
		for (int i = 0; i < prompts.length; i++) {
			String prompt = prompts[i].getMarkup("text");
			String seg;
			while ((seg = getNextPromptSegment(prompt)).length() > 0) {
				prompt = prompt.substring(seg.length());
				String key = cleanStart(cleanEnd(seg, false));
				// Texts already in the map are skipped, so their listed audio files are kept.
				if (key.length() == 0 || seg.indexOf('(') >= 0 || isEmbeddedData(seg) || map.containsKey(key))
					continue;
				if (reportOnly)
					System.out.println("No recording for: " + key);
				else
					map.put(key, "audio/" + key.toLowerCase().replaceAll("[^a-z0-9]+", "_") + ".wav");
			}
		}
		// A report never writes the map file.
		if (reportOnly)
			return;
		StringBuffer buf = new StringBuffer("<prompts>\n");
		Object[] texts = map.keySet().toArray();
		for (int i = 0; i < texts.length; i++)
			buf.append("<audio src=\"" + escape((String) map.get(texts[i])) + "\" text=\"" + escape((String) texts[i]) + "\"/>\n");
		Util.putFile(mapPath, buf.append("</prompts>\n").toString(), false);
	}

	private static String stripAnnotations(String seg) {
		String[] words = Util.segBuildArray(seg.trim(), " ");
		// The leading blank is kept so the data stays apart from the text before it. Example: "
		// date-E May 5 date-E" gives " May 5 ".
		StringBuffer text = new StringBuffer(seg.startsWith(" ") ? " " : "");
		for (int i = 0; i < words.length; i++)
			if (!words[i].endsWith("-E") && !words[i].startsWith("EXT_"))
				text.append(words[i] + " ");
		return text.toString();
	}

	private static String escape(String s) {
		// "&" is replaced first, so the entities added by the later replacements are not escaped
		// again.
		return Util.replace(Util.replace(Util.replace(Util.replace(s, "&", "&amp;"), "<", "&lt;"), ">", "&gt;"), "\"", "&quot;");
	}
}
