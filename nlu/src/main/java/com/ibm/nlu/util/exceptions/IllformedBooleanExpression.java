/*
 * Unchecked exception, created with or without a message, that callers need not declare or catch.
 */
package com.ibm.nlu.util.exceptions;

public class IllformedBooleanExpression extends RuntimeException {
  public IllformedBooleanExpression() {
    super();
  }

  public IllformedBooleanExpression(String message) {
    super(message);
  }
}
