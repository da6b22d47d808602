package com.ibm.nlu.asm.engines;

/**
 * Outcome of an action classification, stored by name in the classifier response.
 */
public class ClassifierStatus {
	/**
	 * These four constants are the only instances, so they can be compared by identity. Both
	 * getStatus methods return these same objects.
	 */
	public static final ClassifierStatus ACCEPT = new ClassifierStatus("ACCEPT");
	public static final ClassifierStatus AMBIGUOUS = new ClassifierStatus("AMBIGUOUS");
	public static final ClassifierStatus NOMATCH = new ClassifierStatus("NOMATCH");
	public static final ClassifierStatus UNKNOWN = new ClassifierStatus("UNKNOWN");

	private static final ClassifierStatus[] all = { ACCEPT, AMBIGUOUS, NOMATCH, UNKNOWN };

	private final String name;

	private ClassifierStatus(String name) {
		this.name = name;
	}

	/**
	 * The status of the given name, ignoring case, or null when there is none.
	 */
	public static ClassifierStatus getStatus(String name) {
		for (int i = 0; i < all.length; i++) {
			if (all[i].name.equalsIgnoreCase(name))
				return all[i];
		}
		return null;
	}

	/**
	 * Maps the status of an action classifier result list: accept, reject (no match) or ambiguous.
	 */
	public static ClassifierStatus getStatus(int acStatus) {
		// Any other code, negative ones included, gives UNKNOWN rather than null.
		switch (acStatus) {
		case 0: return ACCEPT;
		case 1: return NOMATCH;
		case 2: return AMBIGUOUS;
		default: return UNKNOWN;
		}
	}

	public String toString() {
		return name;
	}
}
