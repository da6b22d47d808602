/*
 * Stand-in for the application server's RAS manager (not served by any registry). Holds the
 * members that com.ibm.nlu.util.RASLogFactory calls: one shared manager that builds message and
 * trace loggers, each handing on to the java.util.logging logger named
 * organization.product.component.name.
 */
package com.ibm.websphere.ras;

import com.ibm.ras.RASMessageLogger;
import com.ibm.ras.RASTraceLogger;

public class Manager {

	private static final Manager manager = new Manager();

	public static Manager getManager() {
		return manager;
	}

	public RASMessageLogger createRASMessageLogger(String organization, String product, String component, String name) {
		return new RASMessageLogger(loggerName(organization, product, component, name));
	}

	public RASTraceLogger createRASTraceLogger(String organization, String product, String component, String name) {
		return new RASTraceLogger(loggerName(organization, product, component, name));
	}

	private static String loggerName(String organization, String product, String component, String name) {
		return organization + "." + product + "." + component + "." + name;
	}
}
