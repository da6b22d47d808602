package com.ibm.nlu.asm.exceptions;

/**
 * 
 * Exception class used when invalid operations are attempted.
 *
 */
public class AsmException extends RuntimeException {

    /**
     *    Get the exception that caused this exception.
     *
     * @return <code>Throwable</code> exception that caused this exception
     */
    public Throwable getTargetException() {
        // The cause lives in this class's own field, not in the superclass, so getCause() and
        // getMessage() of RuntimeException do not report it.
        return cause;
    }

    /**
     * 
     * Constructor for <code>Asm</code> exception.
     *
     * @param message - <code>String</code> message associated with the exception
     *
     */
    public AsmException(String message) {
        // The message is wrapped in a new Throwable rather than passed to super, so getMessage()
        // on this exception returns null.
        cause = new Throwable(message);
    }

    /**
     * 
     * Constructor for <code>Asm</code> exception.
     *
     * @param cause - <code>Throwable</code> exception that generated this exception
     *
     */
    public AsmException(Throwable cause) {
        this.cause = cause;
    }

    private Throwable cause;
}
