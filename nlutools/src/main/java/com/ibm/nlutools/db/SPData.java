package com.ibm.nlutools.db;

/**
 * Marker type with no members beyond Data.
 */
public interface SPData extends Data {

}// end of class
