/*
 * Builds a plain Log that reads its messages from the resources.DefaultMessages bundle; the
 * component, short name and file name arguments are not used.
 */
package com.ibm.nlu.util;

import java.util.ResourceBundle;

/**
 * The default log factory
 */
public class DefaultLogFactory extends LogFactory {

    public Log createLog(String component, String fileName) {

        Log result = new Log();

        result.resources =
            ResourceBundle.getBundle("resources.DefaultMessages");
        return result;
    }

    public Log createLog(String component, String shortName, String fileName) {
        return createLog(component, fileName);
    }
}
