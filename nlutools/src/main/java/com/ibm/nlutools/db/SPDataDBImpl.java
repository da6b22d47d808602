package com.ibm.nlutools.db;

/**
 * Adds nothing to DataDBImpl beyond the SPData type.
 */
class SPDataDBImpl extends DataDBImpl implements SPData {

}// end of class
