package com.ibm.nlu.util;

import java.util.Map;

/**
 * Reaches an engine through the EJB that the engine servlets are configured with. Stand-in for the
 * EJB container, which is not part of this project: the engine always runs in-process, so the
 * local implementation is what the caller gets, whatever EJB is named.
 */
public class EJBUtil {
	/**
	 * @param homes EJB homes already looked up, by EJB name
	 * @param ejb the JNDI name of the EJB, empty for none
	 * @param interfaces the business interfaces the EJB implements
	 * @param args the arguments of the EJB's create call
	 * @param local the in-process implementation
	 * @return the engine to call
	 */
	public static Object createEJB(Map homes, String ejb, Class[] interfaces, Object[] args, Object local) {
		// The map, name, interfaces and arguments are ignored; callers always get local back
		// unchanged.
		return local;
	}
}
