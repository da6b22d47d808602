/*
 * Declares a property source: Registry calls has, then get only when has returns true.
 */
package com.ibm.nlu.registry;

public interface RegistryProperties 
{
	boolean has(String property);
	String get(String property);
}
