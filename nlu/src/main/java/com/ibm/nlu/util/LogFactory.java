package com.ibm.nlu.util;

/**
 * @see DefaultLogFactory
 * 
 */
public abstract class LogFactory {

    private RASConfiguration cfg = null;

    //XXX: can we have a System property to setInstance with?
    private static LogFactory logFactory = new DefaultLogFactory();

    /**
     * @param factory
     */
    public static void setInstance(LogFactory factory) {
        // Only Log objects created after this call come from the new factory; existing ones are
        // unaffected.
        logFactory = factory;
    }

    /**
     * @param componentName used both as short name and as id
     * @param className
     * @return <code>Log</code> object from the current factory
     */
    public static final Log create(String componentName, String className) {
        // The component name fills both the prefix and id arguments; className becomes the
        // description.
        return logFactory.createLog(componentName, componentName, className);
    }

    /**
     * @param clazz the Class of the Object for whcih you want a Log
     * @return <code>Log</code> object configured appropriately
     */
    public static final Log create(Class clazz) {
        return logFactory.createLog(clazz);
    }

    /**
     * @param prefix
     * @param description
     * @return <code>Log</code> object
     */
    public abstract Log createLog(String prefix, String description);

    /**
     * @param prefix
     * @param id
     * @param description
     * @return <code>Log</code> object
     */
    public abstract Log createLog(String prefix, String id, String description);

    /**
     * Be lazy and create a Log initialized with information from the
     * raslog.cfg configuration file.
     * 
     * @param clazz
     *                the Class for which you desire a Log
     * @return Log henceforth initialized to the information requried to log.
     */
    public Log createLog(Class clazz) {
        String className = clazz.getName();
        // If no raslog.cfg pattern matches the class name, classCfg is null and the next line
        // throws NullPointerException.
        RASConfigurationItem classCfg = getRASConfiguration()
                .getConfigurationItem(className);
        // The id is built as prefix + "." + shortName, for example prefix "com" and short name
        // "Parser" give "com.Parser".
        return createLog(classCfg.getShortName(),
                classCfg.getPrefix() + "." + classCfg.getShortName(), className);
    }

    /**
     * Lazyily returns RASConfiguration object
     * 
     * @return the shared RASConfiguration
     */
    private RASConfiguration getRASConfiguration() {
        // Each factory instance reads raslog.cfg at most once; the check is not synchronized, so
        // concurrent first calls may each build a configuration.
        if (cfg == null) {
            cfg = new RASConfiguration();
        }
        return cfg;
    }

}
