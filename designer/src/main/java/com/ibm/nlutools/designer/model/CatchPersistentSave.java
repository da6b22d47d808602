/*
 * Serializes the catch handlers held in a vector of ten strings into one catch element. The
 * vector's positions follow the CatchPropertySource tables: nine help, no-input and no-match
 * prompts, then the goto target. The first pass writes every slot as an attribute. The second pass
 * writes an event child only for non-empty slots: a speech element with an audio file path for
 * prompts, or a link for the goto slot.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.generation.ConversionStringReplacement;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;
import com.ibm.nlutools.util.StringUtil;

import java.util.Vector;

public class CatchPersistentSave
{
	public static String generateCode(String fileName, String promptsDir, Vector catchers)
	{
		StringBuffer persistentSave = new StringBuffer();
		persistentSave.append("<").append(CallFlowResourceHandler.getString("CatchElement")).append(" ");
		for (int i = 0; i < CatchPropertySource.catcherSz; i++)
		{
			String name = CatchPropertySource.getCatchEventName(i);
			String count = CatchPropertySource.getCatchEventCount(i);
			// The attribute name joins event name and count, so index 3 gives noinput1 and index 9
			// gives goto1.
			persistentSave.append(name).append(count).append("=\"");
			persistentSave.append(StringUtil.escapeXML((String )catchers.get(i))).append("\" ");
		}
		persistentSave.append(">");
		for (int i = 0; i < CatchPropertySource.catcherSz; i++)
		{
			String catchData = (String )catchers.get(i);
			if (catchData != null && catchData.compareTo("") != 0)
			{
				String name = CatchPropertySource.getCatchEventName(i);
				String count = CatchPropertySource.getCatchEventCount(i);
				// Every count in catchersCode is non-empty, so all nine prompt slots take this
				// branch and get both name and count.
				if (count.compareTo("") != 0 && name.compareTo(CatchPropertySource.ID_GOTO) != 0)
					persistentSave.append("<").append(CallFlowResourceHandler.getString("EventElement")).append(" ").append(CallFlowResourceHandler.getString("NameAttribute")).append("=\"").append(name).append("\" ").append(CallFlowResourceHandler.getString("CountAttribute")).append("=\"").append(count).append("\">");
				else
					if (name.compareTo(CatchPropertySource.ID_GOTO) == 0)
					{
						// The goto slot gets an event with count 1 and a link whose next is the
						// raw stored target with goto="true"; it has no speech element.
						persistentSave.append("<").append(CallFlowResourceHandler.getString("EventElement")).append(" ").append(CallFlowResourceHandler.getString("NameAttribute")).append("=\"").append(name).append("\" ").append(CallFlowResourceHandler.getString("CountAttribute")).append("=\"").append(count).append("\">");
						persistentSave.append("<").append(CallFlowResourceHandler.getString("LinkElement")).append(" ").append(CallFlowResourceHandler.getString("NextAttribute")).append("=\"").append(catchData).append("\" ").append(CallFlowResourceHandler.getString("GotoElement")).append("=\"true\"").append("/>");
					}
					else 
					{
						persistentSave.append("<").append(CallFlowResourceHandler.getString("EventElement")).append(" ").append(CallFlowResourceHandler.getString("NameAttribute")).append("=\"").append(name).append("\">");
					}

				// The speech element is left open here so the audio attribute can be appended
				// before it is closed.
				if (name.compareTo(CatchPropertySource.ID_GOTO) != 0)
					persistentSave.append("<").append(CallFlowResourceHandler.getString("SpeechElement")).append(" ").append(CallFlowResourceHandler.getString("TTSAttribute")).append("=\"").append(ConversionStringReplacement.utteranceStringReplacement(catchData)).append("\" ");
				// catchNames has nine entries, so only the prompt slots get an audio path. For
				// example, promptsDir "p", fileName "main" and index 0 give "p/main_help_1.wav".
				if (i < CatchPropertySource.catchNames.length)
				{
					String audio = promptsDir + "/" + fileName + "_" + CatchPropertySource.catchNames[i] + ".wav";
					persistentSave.append(CallFlowResourceHandler.getString("AudioAttribute")).append(" =\"").append(audio).append("\"");
				}
				if (name.compareTo(CatchPropertySource.ID_GOTO) != 0) persistentSave.append("/>\n");

				persistentSave.append("</").append(CallFlowResourceHandler.getString("EventElement")).append(">");
			}
		}
		persistentSave.append("</").append(CallFlowResourceHandler.getString("CatchElement")).append(">");
		return persistentSave.toString();
	}
}
