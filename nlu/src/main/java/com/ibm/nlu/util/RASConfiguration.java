package com.ibm.nlu.util;

import com.ibm.nlu.lio.Reader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

public class RASConfiguration {

    /* call name (info, warn, error) to key suffix */
    private static final Map callId = new HashMap();

    /* mappings of class name regexp to configuration item */
    private Map configuration = null;

    /* component to key cache */
    private Map componentToKey = null;

    private Map classToConfigurationCache = null;

    static {
        callId.put("info", "I");
        callId.put("warn", "W");
        callId.put("error", "E");
    }

    /**
     * Formats with at least four digits, for example 7 becomes "0007"; 10000 prints five digits,
     * which breaks the fixed-length key layout.
     */
    private MessageFormat mf = new MessageFormat("{0,number,0000}");

    public RASConfiguration() {

    }

    /* general properties object */
    private Properties properties;

    /* properties file location */
    private String propertiesLocation;

    /**
     * Assumes configuration file is in same directory as this class and named
     * "raslog.cfg".
     * 
     * @return the configuration items read from raslog.cfg
     */
    public RASConfigurationItem[] getRASConfiguration() {
        // raslog.cfg is looked up relative to this class's package; if the resource is absent the
        // stream is null and reading fails.
        Reader r = com.ibm.nlu.lio.IO.reader(new InputStreamReader(getClass()
                .getResourceAsStream("raslog.cfg")));

        String line = null;
        List cfg = new ArrayList();

        try {
            while ((line = r.read()) != null) {
                // Blank lines, lines starting with '#' and lines that do not fit the item pattern
                // are skipped silently.
                if (RASConfigurationItem.matches(line)) {
                    cfg.add(new RASConfigurationItem(line));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return (RASConfigurationItem[]) cfg.toArray(new RASConfigurationItem[cfg
                .size()]);
    }

    /**
     * a RASConfigurationItem object. The first regexp encountered that matches
     * the provided clazz will be returned as the configuration. If no matches
     * of the provided clazz are found, then null is returned.
     * 
     * @param clazz
     *                Class for which we require a configuration (short name,
     *                component code, prefix, description, etc)
     * @return a RASConfigurationItem object.
     */
    public RASConfigurationItem getConfigurationItem(String clazz) {
        RASConfigurationItem item = null;

        // A miss is cached as null too, so an unmatched class is looked up against the patterns
        // only once.
        if (!getClassToConfigurationCache().containsKey(clazz)) {
            Set regexp = getConfiguration().keySet();
            Pattern pattern = null;
            // Patterns are tried in file order, so an earlier, broader pattern wins over a later,
            // more specific one.
            for (Iterator i = regexp.iterator(); i.hasNext();) {
                pattern = (Pattern) i.next();
                if (pattern.matcher(clazz).matches()) {
                    item = (RASConfigurationItem) getConfiguration().get(
                            pattern);
                    break;
                }
            }
            getClassToConfigurationCache().put(clazz, item);
        } else {
            item = (RASConfigurationItem) getClassToConfigurationCache().get(
                    clazz);
        }
        return item;
    }

    private Map getClassToConfigurationCache() {
        if (classToConfigurationCache == null) {
            classToConfigurationCache = new HashMap();
        }
        return classToConfigurationCache;
    }

    /**
     * Lazily builds the map of class name patterns to configuration items,
     * keeping the order in which they are read from the raslog.cfg file.
     * 
     * @return Map of Pattern to RASConfigurationItem
     */
    public Map getConfiguration() {
        if (configuration == null) {
            configuration = new LinkedHashMap();
            String[] regexp = null;
            RASConfigurationItem[] items = getRASConfiguration();
            for (int i = 0; i < items.length; i++) {
                regexp = items[i].getClassNameRegexp();
                for (int j = 0; j < regexp.length; j++) {
                    // A regexp repeated in the file compiles to a distinct Pattern key, so both
                    // entries are kept and the first still wins.
                    configuration.put(Pattern.compile(regexp[j]), items[i]);
                }
            }
        }

        return configuration;
    }

    /**
     * Sets the properties file location and loads it, creating the file if it
     * does not exist.
     * 
     * @param file
     */
    public void setPropertiesFile(String file) {
        propertiesLocation = file;
        properties = new Properties();

        File propFile = null;
        try {
            // A missing file is created empty before loading, so the first load yields no
            // properties.
            if ((propFile = new File(propertiesLocation)).exists()
                    || propFile.createNewFile()) {
                // The input stream is never closed here.
                properties.load(new FileInputStream(propertiesLocation));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the properties loaded by setPropertiesFile, or null if it has not
     * been called.
     * 
     * @return Properties object
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Maps each component code found in "CAW" keys of the properties to the
     * highest key number in use for it.
     * 
     * @return Map component code to key number
     */
    public Map getComponentCodeToKeyNumber() {
        Map componentToKey = new HashMap();
        String key = null;
        String keyNumber = null;
        String component = null;

        // getProperties() is null until setPropertiesFile has run, which makes this loop throw
        // NullPointerException.
        for (Enumeration e = getProperties().keys(); e.hasMoreElements();) {
            key = (String) e.nextElement();
            // Only keys of exactly ten characters count: "CAW", a two-character component, a
            // four-digit number and a one-character call suffix.
            if (key != null && key.startsWith("CAW") && key.length() == 10) {
                component = key.substring(3, 5);
                keyNumber = key.substring(5, 9);
                // Numbers are compared as strings, which matches numeric order only because all
                // have four digits.
                if (!componentToKey.containsKey(component)
                        || (keyNumber.compareTo((String) componentToKey
                                .get(component)) > 0)) {
                    componentToKey.put(component, keyNumber);
                }
            }
        }

        return componentToKey;
    }

    /**
     * Adds the key and its ".code.msg" entry and persists the properties.
     * 
     * @param key
     * @param msg
     */
    private void addProperty(String key, String msg) {
        // Both the key and its ".code.msg" entry store the aliased "key: msg" text.
        msg = aliasMessage(key, msg);
        getProperties().put(key, msg);
        getProperties().put(key + ".code.msg", msg);
        // The whole property set is rewritten to disk on every added key.
        persist(properties);
    }

    private void persist(Properties properties) {
        try {
            FileOutputStream fos = new FileOutputStream(this.propertiesLocation);
            getProperties().store(fos, null);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds the key with its message, replacing any message already stored
     * under that key.
     * 
     * @param clazz
     * @param key
     * @param msg
     */
    public void appendKeyMessage(String clazz, String key, String msg) {
        // The result is discarded; this line only fails with NullPointerException when no pattern
        // matches clazz.
        getConfigurationItem(clazz).getComponentCode();
        addProperty(key, msg);
    }

    /**
     * Passes an empty msg, since the client has assumed this key-msg pair is
     * already assigned thru the desired msg id. Assumes user will update the
     * empty msg value thru the properties file after the classes of this
     * package construct the component and key suite.
     * 
     * @param clazz
     * @param key
     */
    public void appendKeyMessage(String clazz, String key) {
        appendKeyMessage(clazz, key, "");
    }

    /**
     * Produces a new key for the class passed in as clazz. Will be provided as
     * CAW<component_code><key_number_incremental><call>
     * 
     * @param clazz
     * @param call
     * @return the new key, or null if no configuration matches clazz
     */
    public String getNextAvailableKey(String clazz, String call) {
        RASConfigurationItem i = getConfigurationItem(clazz);
        String keyNumber = i == null ? null : getNextAvailableKeyNumber(i
                .getComponentCode());

        if (i != null && keyNumber != null) {
            return "CAW" + i.getComponentCode() + keyNumber + callId.get(call);
        }

        return null;
    }

    /**
     * appended to the keyId number after "CAW" for every Unique key.
     * 
     * @return keyId value as String
     */
    public String getNextAvailableKeyNumber(String componentCode) {
        String keyNumber = (String) getComponentCodeToKeyNumber().get(
                componentCode);
        if (keyNumber == null) {
            // The first key for a component gets number "0000".
            keyNumber = "0000";
        } else {
            // next number after the highest one in use, as four digits
            keyNumber = mf.format(new Object[] { new Integer(Integer
                    .parseInt(keyNumber) + 1) });
        }

        return keyNumber;
    }

    /**
     * Updates the data file with the corresponding key and message
     * 
     * @param key
     * @param msg
     */
    public void updateKeyMessage(String key, String msg) {
        update(key, msg);
    }

    /**
     * @param key
     * @param msg
     * @return the message prefixed with "key: "
     */
    private String aliasMessage(String key, String msg) {
        // For example, key "CAWAB0001I" and msg "ready" give "CAWAB0001I: ready".
        return key + ": " + msg;
    }

    /**
     * Updates the ".code.msg" entry of the key and persists the properties.
     * 
     * @param key
     * @param msg
     */
    private void update(String key, String msg) {
        msg = aliasMessage(key, msg);
        getProperties().put(key + ".code.msg", msg);
        persist(properties);
    }

}
