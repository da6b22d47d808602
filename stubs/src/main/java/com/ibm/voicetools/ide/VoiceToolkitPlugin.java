/*
 * Stand-in for the host voice toolkit's core plug-in (id com.ibm.voicetools.ide). Its preference
 * store holds the toolkit's default locale under DEFAULT_LOCALE. Outside a running platform (no
 * bundle) the store is kept in memory.
 */
package com.ibm.voicetools.ide;

import java.util.Locale;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class VoiceToolkitPlugin extends AbstractUIPlugin {

	public static final String DEFAULT_LOCALE = "DEFAULT_LOCALE";

	private static VoiceToolkitPlugin plugin;

	private IPreferenceStore memoryStore;

	public VoiceToolkitPlugin() {
		plugin = this;
	}

	public static synchronized VoiceToolkitPlugin getDefault() {
		if (plugin == null)
			new VoiceToolkitPlugin();
		return plugin;
	}

	public IPreferenceStore getPreferenceStore() {
		if (getBundle() != null)
			return super.getPreferenceStore();
		if (memoryStore == null) {
			memoryStore = new PreferenceStore();
			initializeDefaultPreferences(memoryStore);
		}
		return memoryStore;
	}

	protected void initializeDefaultPreferences(IPreferenceStore store) {
		store.setDefault(DEFAULT_LOCALE, Locale.getDefault().toString());
	}

	/** Preference naming the encoding of the files the toolkit writes. */
	public static final String ENCODING = "ENCODING";

	/** The encoding of the files the toolkit writes: the ENCODING preference, UTF-8 when unset. */
	public String getCurrentEncoding() {
		String encoding = getPreferenceStore().getString(ENCODING);
		return encoding.length() > 0 ? encoding : "UTF-8";
	}
}
