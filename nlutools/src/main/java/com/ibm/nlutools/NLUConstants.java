package com.ibm.nlutools;

/**
 * Provides constants used to identify NLU strings
 */

public class NLUConstants
{
    /**
     * Marker text used for no value.
     */
    public static final String NONE = "<NONE>";

    public static final String PARSE_MODEL = "PARSETREE";

    public static final String NAMEDENTITY_MODEL = "NAMEDENTITY";

    public static final String CDD_MODEL = "CDD";
    
    public static final String AC_MODEL = "AC";

    /** FSG constant **/
    public static final String FSG = "FSG";
}
