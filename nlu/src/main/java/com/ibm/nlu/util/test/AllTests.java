/*
 * Builds a JUnit suite that has a name but no tests added to it, so running the suite executes
 * nothing.
 */
package com.ibm.nlu.util.test;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

	public static Test suite() {
		TestSuite suite= new TestSuite("Test for com.ibm.nlu.util.test");
		return suite;
	}

}
