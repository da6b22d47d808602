package com.ibm.nlu.util;

public class Cache {
	/** Changing this will effect overall caching **/
	public static boolean enableCache = false;
	/**
	 * Entries are held through a SoftHashMap, so get may return null for a key that was put
	 * earlier.
	 */
	protected SoftHashMap cache = new SoftHashMap();
	public static Cache defaultCache = new Cache();
	
	public Object get(String key) {
		if(!enableCache)
			return null;
		else
			return cache.get(key);
	}
	
	/** Always returns the input value, only puts it in the cache when caching is enabled **/
	public Object put(String key, Object value) {
		if(!enableCache)
			return value;
		else {
			cache.put(key, value);
			return value;
		}
	}
	
}
