/*
 * Reads the current encoding from the voice toolkit plugin, which it looks up through the Eclipse
 * platform by its plugin id.
 */
package com.ibm.nlutools.designer.generation;

import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import org.eclipse.core.runtime.Platform;

public class VoiceEncoding {

    public static String getEncodingFromPreferences() {
        String encoding = "";
        VoiceToolkitPlugin vp = (VoiceToolkitPlugin) Platform.getPlugin("com.ibm.voicetools.ide");
        encoding = vp.getCurrentEncoding();
        return encoding;
    }
}
