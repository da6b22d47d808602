/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ibm.nlu.tools.ac.modeltest;

class ACTestClosure {
}
