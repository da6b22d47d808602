/*
 * Stand-in for the outside relational-database tools' driver entry (not served by any registry):
 * a JDBC driver class name and the jar it comes from (null: on the class path).
 */
package com.ibm.etools.rdblib;

public class RDBDriver {

	private final String className;
	private final String classLocation;

	public RDBDriver(String className, String classLocation) {
		this.className = className;
		this.classLocation = classLocation;
	}

	public String getClassName() {
		return className;
	}

	public String getClassLocation() {
		return classLocation;
	}
}
