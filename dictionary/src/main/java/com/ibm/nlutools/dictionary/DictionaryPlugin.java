package com.ibm.nlutools.dictionary;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DictionaryPlugin extends AbstractUIPlugin {
	public static final String PREF_WORD_DICTIONARY_THRESHOLD = "word_dictionary_threshold";
	public static final String PREF_WORD_DICTIONARY_COLOR = "word_dictionary_color";
	public static final String PREF_PHRASE_DICTIONARY_THRESHOLD = "phrase_dictionary_threshold";
	public static final String PREF_PHRASE_DICTIONARY_COLOR = "phrase_dictionary_color";

	private static DictionaryPlugin plugin;
	private ResourceBundle resourceBundle;

	public DictionaryPlugin(IPluginDescriptor descriptor) {
		super(descriptor);
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.nlutools.dictionary.DictionaryPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	/**
	 * Returns a rgb color from the rgb representation obtained from RGBToString()
	 * @param rgb a string of the form "red,green,blue" where red,green & blue are respect
	 * 				between 0 and 255
	 * @return an instance of RGB or null if the string was not valid
	 */
	public static RGB stringToRGB(String rgb) {
		if (rgb == null) return null;
		rgb = rgb.trim();
		if (rgb.length() == 0) return null;
		StringTokenizer st = new StringTokenizer(rgb, ",");
		// Fewer than three comma-separated parts cannot name a color; tokens past the third are
		// ignored, so "1,2,3,4" still gives (1,2,3).
		if (st.countTokens() < 3) return null;

		String tmp = st.nextToken();
		int red;
		try {
			red = Integer.parseInt(tmp);
		} catch (Exception e) {
			return null;
		}
		tmp = st.nextToken();
		int green;
		try {
			green = Integer.parseInt(tmp);
		} catch (Exception e) {
			return null;
		}
		tmp = st.nextToken();
		int blue;
		try {
			blue = Integer.parseInt(tmp);
		} catch (Exception e) {
			return null;
		}

		// Components are not range-checked here, so values outside 0 to 255 reach the RGB
		// constructor as parsed.
		return new RGB(red, green, blue);
	}

	/**
	 * Returns a string representation of the input which can be used to restore the
	 * color components.
	 * @param rgb a standard SWT RGB object
	 * @return a string of the form "red,green,blue" where red,green & blue are respect
	 * 				between 0 and 255
	 */
	public static String RGBToString(RGB rgb) {
		if (rgb == null) return null;
		return rgb.red + "," + rgb.green + "," + rgb.blue;
	}
	
	protected void initializeDefaultPreferences(IPreferenceStore store) {
		super.initializeDefaultPreferences(store);

		store.setDefault(PREF_WORD_DICTIONARY_THRESHOLD, 5);
		// Stored as text in the "red,green,blue" form read back by stringToRGB.
		store.setDefault(PREF_WORD_DICTIONARY_COLOR, "197,26,65");
		store.setDefault(PREF_PHRASE_DICTIONARY_THRESHOLD, 2);
		store.setDefault(PREF_PHRASE_DICTIONARY_COLOR, "197,26,65");
	}


	public static DictionaryPlugin getDefault() {
		return plugin;
	}


	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}


	public static String getResourceString(String key) {
		// Fails with a NullPointerException if called before the plugin instance is constructed,
		// since getDefault is still null then.
		ResourceBundle bundle = DictionaryPlugin.getDefault().getResourceBundle();
		try {
			// If the bundle failed to load it is null here, the call throws, and the key itself is
			// returned, so a missing bundle shows raw keys instead of failing.
			return bundle.getString(key);
		} catch (Exception e) {
			return key;
		}
	}


	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

}
