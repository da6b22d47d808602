package com.ibm.nlu.asm.exceptions;

/**
 * 
 * Runtime exception signalling a fatal error.
 * 
 */
public class FatalException extends RuntimeException {

    /**
     * 
     * No-op constructor.
     *
     */
    public FatalException() {
    }

    /**
     * 
     * Constructor for <code>FatalException</code> exception.
     *
     * @param message - exception message
     *
     */
    public FatalException(String message) {
        // Unlike AsmException, the message is passed to the superclass, so getMessage() returns
        // it.
        super(message);
    }
}
