/*
 * Acts as the sentence editor's UI plugin: it keeps the last constructed instance in a static
 * field, loads an optional resource bundle for localized strings, and seeds the preference store
 * with defaults. Colors are stored as "r,g,b" strings, written by RGBToString and read back by
 * stringToRGB. The numeric layout values are stored as integers.
 */
package com.ibm.nlutools.sentenceeditor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SentencePlugin extends AbstractUIPlugin {
  
  /**
   * Keys into the plugin's preference store; their defaults are set in
   * initializeDefaultPreferences.
   */
  public final static String PREF_PROMPT_TEXT_CHANGE = "text_change_prompt";
  public final static String PREF_PROMPT_ENTITY_MODEL_CHANGE = "namedentity_change_prompt";
  public final static String PREF_NAMEDENTITY_PROMPT_ADDITEM = "namedentity_prompt_additem";
  public final static String PREF_NAMEDENTITY_BGCOLOR = "namedentity_bgcolor";
  public final static String PREF_NAMEDENTITY_SELECTIONCOLOR = "namedentity_selectioncolor";
  public final static String PREF_NAMEDENTITY_TEXTCOLOR = "namedentity_textcolor";
  public final static String PREF_NAMEDENTITY_BORDERCOLOR = "namedentity_bordercolor";
  public final static String PREF_NAMEDENTITY_ENTITYCOLOR = "namedentity_entitycolor";
  public final static String PREF_NAMEDENTITY_NEWGROUPINGCOLOR = "namedentity_newgroupingcolor";
  public final static String PREF_NAMEDENTITY_MARGINHEIGHT = "namedentity_marginheight";
  public final static String PREF_NAMEDENTITY_MARGINWIDTH = "namedentity_marginwidth";
  public final static String PREF_NAMEDENTITY_WORDSPACING = "namedentity_wordspacing";
  public final static String PREF_PARSE_PROMPT_ADDITEM = "parse_prompt_additem";
  public final static String PREF_PARSE_BGCOLOR = "parse_bgcolor";
  public final static String PREF_PARSE_SELECTIONCOLOR = "parse_selectioncolor";
  public final static String PREF_PARSE_TEXTCOLOR = "parse_textcolor";
  public final static String PREF_PARSE_BORDERCOLOR = "parse_bordercolor";
  public final static String PREF_PARSE_TAGCOLOR = "parse_tagcolor";
  public final static String PREF_PARSE_LABELCOLOR = "parse_labelcolor";
  public final static String PREF_PARSE_NEWGROUPINGCOLOR = "parse_newgroupingcolor";
  public final static String PREF_PARSE_MARGINHEIGHT = "parse_marginheight";
  public final static String PREF_PARSE_MARGINWIDTH = "parse_marginwidth";
  public final static String PREF_PARSE_WORDSPACING = "parse_wordspacing";
  public final static String PREF_PARSE_WORDTAGHEIGHT = "parse_wordtagheight";
  public final static String PREF_PARSE_LEVELHEIGHT = "parse_levelheight";
  
	/**
	 * Set by the constructor and returned by getDefault; it is null until an instance has been
	 * constructed.
	 */
	private static SentencePlugin plugin;
	
	//Resource bundle.
	private ResourceBundle resourceBundle;

	/**
	 * A missing bundle leaves resourceBundle null, and getResourceString then falls back to
	 * returning keys.
	 */
	public SentencePlugin(IPluginDescriptor descriptor) {
		super(descriptor);
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.nlutools.sentenceeditor.SentencePluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}
  
  /**
   * Parses "r,g,b" into an RGB, e.g. "255,234,205" gives RGB(255,234,205); null, blank, fewer than
   * three tokens or a non-integer token give null.
   */
  public static RGB stringToRGB(String str) {
    if (str == null)
      return null;
    else {
      str = str.trim();
      if (str.length() == 0)
        return null;
      
      // Tokens beyond the third are ignored, and only the whole string is trimmed, so " 2" after a
      // comma fails Integer.parseInt and yields null.
      StringTokenizer st = new StringTokenizer(str, ",");
      if (st.countTokens() < 3)
        return null;
      
      int i1 = 0;
      int i2 = 0;
      int i3 = 0;
      String s1 = st.nextToken();
      try {
        i1 = Integer.parseInt(s1);
      } catch (Exception e) {
        return null;
      }
      String s2 = st.nextToken();
      try {
        i2 = Integer.parseInt(s2);
      } catch (Exception e) {
        return null;
      }
      String s3 = st.nextToken();
      try {
        i3 = Integer.parseInt(s3);
      } catch (Exception e) {
        return null;
      }
      return new RGB(i1, i2, i3);
    }


  }
  
  /**
   * Produces the same comma-separated form stringToRGB accepts, with no spaces, so the two
   * round-trip.
   */
  public static String RGBToString(RGB rgb) {
    if (rgb == null)
      return null;
    else
      return rgb.red + "," + rgb.green + "," + rgb.blue;
  }
  
  /**
   * Color defaults are strings in the stringToRGB format and spacing defaults are integers; the
   * named-entity and parse tabs share the same color defaults except the tag and label colors.
   */
  protected void initializeDefaultPreferences(IPreferenceStore store) {
    super.initializeDefaultPreferences(store);
    //general
    store.setDefault(PREF_PROMPT_TEXT_CHANGE, true);
    store.setDefault(PREF_PROMPT_ENTITY_MODEL_CHANGE,true);
    //named entity tab
    store.setDefault(PREF_NAMEDENTITY_PROMPT_ADDITEM, true);
    store.setDefault(PREF_NAMEDENTITY_BGCOLOR, "197,194,197");
    store.setDefault(PREF_NAMEDENTITY_SELECTIONCOLOR, "222,222,255");
    store.setDefault(PREF_NAMEDENTITY_TEXTCOLOR, "0,0,0");
    store.setDefault(PREF_NAMEDENTITY_BORDERCOLOR, "0,0,0");
    store.setDefault(PREF_NAMEDENTITY_ENTITYCOLOR, "255,234,205");
    store.setDefault(PREF_NAMEDENTITY_NEWGROUPINGCOLOR, "197,26,65");
    store.setDefault(PREF_NAMEDENTITY_MARGINWIDTH, 50);
    store.setDefault(PREF_NAMEDENTITY_MARGINHEIGHT, 175);
    store.setDefault(PREF_NAMEDENTITY_WORDSPACING, 12);
    //word parse tab
    store.setDefault(PREF_PARSE_PROMPT_ADDITEM, true);
    store.setDefault(PREF_PARSE_BGCOLOR, "197,194,197");
    store.setDefault(PREF_PARSE_SELECTIONCOLOR, "222,222,255");
    store.setDefault(PREF_PARSE_TEXTCOLOR, "0,0,0");
    store.setDefault(PREF_PARSE_BORDERCOLOR, "0,0,0");
    store.setDefault(PREF_PARSE_TAGCOLOR, "255,234,205");
    store.setDefault(PREF_PARSE_LABELCOLOR, "246,255,230");
    store.setDefault(PREF_PARSE_NEWGROUPINGCOLOR, "197,26,65");
    store.setDefault(PREF_PARSE_MARGINHEIGHT, 50);
    store.setDefault(PREF_PARSE_MARGINWIDTH, 50);
    store.setDefault(PREF_PARSE_WORDSPACING, 12);
    store.setDefault(PREF_PARSE_LEVELHEIGHT, 18);
    store.setDefault(PREF_PARSE_WORDTAGHEIGHT, 6);
  }

	/**
	 * Returns the singleton instance.
	 * @return SentencePlugin plugin
	 */
	public static SentencePlugin getDefault() {
		return plugin;
	}

	/**
	 * Delegates to the resources plugin's workspace rather than to anything held by this plugin.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Returns the string for the key from the plugin's resource bundle,
	 * or the key itself if it cannot be found.
	 */
	public static String getResourceString(String key) {
		// When the bundle is null, bundle.getString throws, and the catch returns the key, just as
		// it does for a missing key.
		ResourceBundle bundle = SentencePlugin.getDefault().getResourceBundle();
		try {
			return bundle.getString(key);
		} catch (Exception x) {
			return key;
		}
	}

	/**
	 * Returns the plugin's main resource bundle
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

}
