package com.ibm.nlutools.dictionary;

/**
 * Holds the id of the project the dictionary works on.
 */
public class DictionaryManager {
    /**
     * The id is static, so one value is shared across the whole plugin and a later call to
     * setProjectId replaces it for every reader.
     */
    private static String projectId;

    public static void setProjectId(String pId) {
        projectId = pId;
    }

}
