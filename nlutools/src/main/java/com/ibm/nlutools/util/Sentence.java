/*
 * Declares an empty Sentence class with no fields or methods.
 */
package com.ibm.nlutools.util;

public class Sentence {
}
