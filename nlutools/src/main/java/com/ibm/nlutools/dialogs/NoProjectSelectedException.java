package com.ibm.nlutools.dialogs;

/**
 * Signals that no project has been selected.
 */

public class NoProjectSelectedException extends RuntimeException {
    
}
