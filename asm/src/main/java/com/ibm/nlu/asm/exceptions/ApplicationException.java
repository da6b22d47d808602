package com.ibm.nlu.asm.exceptions;

/**
 * 
 * Exception thrown by application code, such as a form event handler; the dialog manager reports
 * it to the application through the onError event.
 *
 */
public class ApplicationException extends AsmException {

    /**
     * 
     * Constructor for <code>ApplicationException</code>.
     *
     * @param cause - <code>Throwable</code> thrown by the application code
     *
     */
    public ApplicationException(Throwable cause) {
        // Passes the application's throwable to AsmException unchanged.
        super(cause);
    }
}
